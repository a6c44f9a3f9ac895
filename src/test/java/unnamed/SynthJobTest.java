package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/** The Syn job: a tone reaches the AudioTrack at its pitch, shaped by the amplifier envelope. */
@RunWith(RobolectricTestRunner.class)
public class SynthJobTest {

	@Test
	public void aToneHasItsPitchAndDecaysToTheSustainLevel() throws Exception {
		final ByteArrayOutputStream written = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (written) {
				written.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		SynthClient synth = new SynthClient(RuntimeEnvironment.getApplication(), new RecordingEvents(), "");
		synth.playTone(441, 500);
		short[] samples;
		do {
			Thread.sleep(50);
			synchronized (written) {
				samples = samples(written.toByteArray());
			}
		} while (start(samples) < 0 || samples.length < start(samples) + 22050);
		synth.shutdown();
		ShadowAudioTrack.removeAudioDataListener(listener);

		int start = start(samples);
		int crossings = 0;
		for (int i = start + 2205; i < start + 4410; i++)
			if (samples[i - 1] < 0 && samples[i] >= 0) crossings++;
		assertEquals(44, crossings, 1); // 441 Hz over a tenth of a second
		int early = peak(samples, start, start + 441);
		int late = peak(samples, start + 8820, start + 9261);
		assertTrue("the attack reaches full level", early > 25000);
		assertTrue("the decay falls towards the sustain level (0.25)", late < early * 0.8 && late > early * 0.2);
		assertTrue("released after 0.5 s", peak(samples, start + 17640, start + 22050) < 1000);
	}

	private static short[] samples(byte[] bytes) {
		short[] s = new short[bytes.length / 2];
		for (int i = 0; i < s.length; i++) s[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		return s;
	}

	private static int start(short[] s) {
		for (int i = 0; i < s.length; i++) if (Math.abs(s[i]) > 100) return i;
		return -1;
	}

	private static int peak(short[] s, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) peak = Math.max(peak, Math.abs(s[i]));
		return peak;
	}
}
