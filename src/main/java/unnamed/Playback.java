package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the synthesizer through an AudioTrack (22050 Hz, mono, 16 bit) on its own thread: the
 * sequencer's notes, or the bare oscillator between start() and stop().
 */
public final class Playback implements Runnable {

	/**
	 * 32 blocks of 128 bytes make 4096 bytes, or 2048 mono samples, about 93 ms at 22050 Hz per
	 * write.
	 */
	private static final int BLOCKS = 32;

	private AudioTrack track;
	private Thread thread;
	private volatile boolean running;
	private volatile boolean playing;
	/**
	 * Volatile because setters run on the caller's thread while the loop reads on the Synth
	 * thread.
	 */
	private volatile SoundSource source;
	private Sequencer sequencer;
	private volatile double volume = 1;
	private volatile double targetVolume = 1;
	private volatile double volumeStep;

	public final void setOscillator(ExtensionHelper oscillator) {
		// Does not set playing, so the oscillator stays silent until start().
		source = oscillator;
		begin();
	}

	public final void setSequencer(Sequencer sequencer) {
		this.sequencer = sequencer;
		// A sequencer sounds at once.
		source = sequencer;
		playing = true;
		begin();
	}

	/** Sounds the oscillator. */
	public final void start() {
		playing = true;
	}

	/** Ends what sounds now: the tune, or the oscillator until start(). */
	public final synchronized void stop() {
		// With a sequencer, playing stays true and the sequencer is told to stop. Without one, the
		// oscillator goes silent.
		if (sequencer != null) sequencer.stop();
		else playing = false;
		if (track != null) {
			// Pause, flush, play: flush only discards queued audio while the track is paused or
			// stopped, so the stop is heard at once.
			track.pause();
			track.flush();
			track.play();
		}
	}

	/** Moves the volume (0 to 1) to vol over fade seconds. */
	public final void setEnvelope(float fade, float vol) {
		targetVolume = vol;
		// The step is applied once per sample. A 0.5 s fade from 0 to 1 takes 11025 samples of
		// about 0.0000907 each. A fade shorter than one sample jumps in a single step.
		volumeStep = (vol - volume) / Math.max(1, fade * 22050);
	}

	/** Stops the sound thread and frees the AudioTrack. */
	public final void release() {
		// The loop ends after the write in progress. join waits at most 1 s, and is skipped on the
		// Synth thread, which cannot wait for itself.
		running = false;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Cleared so a later begin() starts a fresh thread and track.
		thread = null;
	}

	public final void shutdown() {
		release();
		source = null;
	}

	private synchronized void begin() {
		// At most one sound thread. Later calls only change the source.
		if (thread != null) return;
		// At least one full output chunk, or the platform minimum if that is larger.
		int size = Math.max(BLOCKS * 128, AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT));
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		track.play();
		running = true;
		thread = new Thread(this, "Synth");
		thread.start();
	}

	@Override
	public void run() {
		byte[] block = new byte[128];
		byte[] out = new byte[BLOCKS * block.length];
		while (running) {
			for (int b = 0; b < BLOCKS; b++) {
				// Read once per block, so a source swapped mid-block takes effect at the next
				// block. When not playing, silence still goes out to keep the track fed.
				SoundSource s = source;
				if (playing && s != null) s.process(block);
				else java.util.Arrays.fill(block, (byte) 0);
				// 64 samples per 128-byte block. The volume ramp advances once per sample.
				for (int i = 0; i < 64; i++) {
					if (volume != targetVolume) {
						volume += volumeStep;
						// Once a step overshoots the target, the volume is set exactly to the
						// target and the ramp stops.
						if ((volumeStep > 0) == (volume > targetVolume)) volume = targetVolume;
					}
					// AudioTrack takes little-endian samples; the synthesizer's are high byte first
					short sample = (short) Math.round(SoundSource.sample(block, i) * volume * 32767);
					out[b * 128 + 2 * i] = (byte) sample;
					out[b * 128 + 2 * i + 1] = (byte) (sample >> 8);
				}
			}
			// A blocking write in stream mode paces the loop to the playback rate.
			track.write(out, 0, out.length);
		}
		// The track is stopped and released on this thread, after the loop ends.
		track.stop();
		track.release();
	}
}
