/*
 * Plays tones through SynthClient and checks the PCM it writes to its AudioTrack, caught through a
 * ShadowAudioTrack listener. record collects 16-bit little-endian samples until a sound starts and
 * enough samples follow it. start finds the first sample above 100 in size, and peak measures
 * loudness over a window. The counts assume 22050 samples a second, so 441 samples are 20 ms and
 * 2205 are a tenth of a second. One test also compares, by reflection, a synth set by
 * whole-envelope calls with one set by single setters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/** The Syn job: a tone reaches the AudioTrack at its pitch, shaped by the amplifier envelope and the phaser. */
@RunWith(RobolectricTestRunner.class)
public class SynthJobTest {

	@Test
	public void aToneHasItsPitchAndDecaysToTheSustainLevel() throws Exception {
		SynthClient synth = new SynthClient(RuntimeEnvironment.getApplication(), new RecordingEvents(), "");
		short[] samples = record(synth, 441, 500, 22050);
		int start = start(samples);
		int crossings = 0;
		// Crossings from negative to non-negative are counted from 0.1 s to 0.2 s after the start;
		// at 441 Hz that gives about 44.
		for (int i = start + 2205; i < start + 4410; i++)
			if (samples[i - 1] < 0 && samples[i] >= 0) crossings++;
		assertEquals(44, crossings, 1); // 441 Hz over a tenth of a second
		// The first 20 ms hold the attack. The 20 ms from 0.4 s lie in the decay, before the 0.5 s
		// note ends.
		int early = peak(samples, start, start + 441);
		int late = peak(samples, start + 8820, start + 9261);
		assertTrue("the attack reaches full level", early > 25000);
		assertTrue("the decay falls towards the sustain level (0.25)", late < early * 0.8 && late > early * 0.2);
		// From 0.8 s to 1 s the release must be almost silent.
		assertTrue("released after 0.5 s", peak(samples, start + 17640, start + 22050) < 1000);
	}

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

	@Test
	public void theWholeEnvelopeSettersSoundAsTheSingleOnes() throws Exception {
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateSynth(''); c.SetVca(10, 100, 0.5, 800);"
				+ " c.SetVcf(20, 200, 0.3, 900, 1500, 0.7, 1.5); s = app.CreateSynth(''); s.SetVcaAttack(10); s.SetVcaDecay(100);"
				+ " s.SetVcaSustain(0.5); s.SetVcaRelease(800); s.SetVcfAttack(20); s.SetVcfDecay(200); s.SetVcfSustain(0.3);"
				+ " s.SetVcfRelease(900); s.SetVcfCutoff(1500); s.SetVcfResonance(0.7); s.SetVcfDepth(1.5);");
		// Script objects are looked up by the id each one reports, and value holds the Java synth.
		java.util.Map<String, ChainNode> objects = com.lanrino.ioioscript.IOIOScript.getObjects();
		assertEquals(settings(objects.get(app.eval("s.id")).value), settings(objects.get(app.eval("c.id")).value));
		app.eval("app.Exit()");
	}

	/** What a synthesizer's amplifier and filter stages play with. */
	private static String settings(Object synth) throws Exception {
		StringBuilder s = new StringBuilder();
		for (String name : new String[] { "vca", "vcf" }) {
			Object stage = ReflectionHelpers.getField(synth, name);
			// Primitive instance fields of each stage and of its envelope are written as
			// name.field=value, so the two strings match only if every such field matches.
			for (Object part : new Object[] { stage, ReflectionHelpers.getField(stage, "envelope") })
				for (java.lang.reflect.Field f : part.getClass().getDeclaredFields())
					if (f.getType().isPrimitive() && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						s.append(name).append('.').append(f.getName()).append('=').append(f.get(part)).append(' ');
					}
		}
		return s.toString();
	}

	@Test
	public void thePhaserSweepsASteadyTone() throws Exception {
		SynthClient synth = new SynthClient(RuntimeEnvironment.getApplication(), new RecordingEvents(), "");
		synth.setPhaserEnabled(true);
		synth.setPhaser(0.5f, 2, 1, 0);
		// 2.2 s of samples are kept, so the window from 1.1 s to 2.1 s lies inside the 3 s tone.
		short[] samples = record(synth, 441, 3000, 2 * 22050 + 4410);
		int start = start(samples), least = Integer.MAX_VALUE, most = 0;
		for (int from = start + 24255; from < start + 46305; from += 441) { // 1.1 s to 2.1 s: the sustained tone
			least = Math.min(least, peak(samples, from, from + 441));
			most = Math.max(most, peak(samples, from, from + 441));
		}
		// The loudest 20 ms window must be more than one and a half times the quietest.
		assertTrue("the level swings: " + least + " to " + most, most > least * 1.5);
	}

	/** Plays a tone and returns what reaches the synth's AudioTrack, at least count samples from its start. */
	private static short[] record(SynthClient synth, float frequency, int ms, int count) throws Exception {
		final ByteArrayOutputStream written = new ByteArrayOutputStream();
		Object playback = ReflectionHelpers.getField(synth, "playback");
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			// The track field is read on each call; data from any track but this synth's playback
			// track is ignored.
			if (track != ReflectionHelpers.getField(playback, "track")) return;
			synchronized (written) {
				written.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		synth.playTone(frequency, ms);
		short[] samples;
		// The loop polls every 50 ms with no time limit, and ends only when a sample above 100
		// appears and count samples follow it.
		do {
			Thread.sleep(50);
			synchronized (written) {
				samples = samples(written.toByteArray());
			}
		} while (start(samples) < 0 || samples.length < start(samples) + count);
		synth.shutdown();
		ShadowAudioTrack.removeAudioDataListener(listener);
		return samples;
	}

	private static short[] samples(byte[] bytes) {
		short[] s = new short[bytes.length / 2];
		// The low byte comes first and the high byte keeps its sign: bytes 0x34 and 0x12 give
		// 0x1234.
		for (int i = 0; i < s.length; i++) s[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		return s;
	}

	private static int start(short[] s) {
		// Samples of size 100 or less count as silence; -1 means no sound has come yet.
		for (int i = 0; i < s.length; i++) if (Math.abs(s[i]) > 100) return i;
		return -1;
	}

	private static int peak(short[] s, int from, int to) {
		int peak = 0;
		for (int i = from; i < to; i++) peak = Math.max(peak, Math.abs(s[i]));
		return peak;
	}
}
