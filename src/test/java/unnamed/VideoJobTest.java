/*
 * Calls the listeners that VideoViewIF registered on its VideoView shadow directly, with no media
 * player, and checks the callbacks and the ready flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanrino.ioioscript.VideoViewIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Vid job: a video loads and reports ready; a failure reaches the error callback. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

	@Test
	public void aLoadedVideoReportsReadyAndAFailureReportsAnError() throws Exception {
		RecordingEvents events = new RecordingEvents();
		VideoViewIF video = new VideoViewIF(RuntimeEnvironment.getApplication(), events, "");
		video.setOnReady("OnReady");
		video.setOnError("OnVidError");
		video.setFile("/sdcard/movie.mp4");
		assertEquals("/sdcard/movie.mp4", shadowOf(video).getVideoPath());

		// Preparing sets ready and calls OnReady; an error then clears ready and calls OnVidError,
		// so the flag follows the last event.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals("OnReady()", events.next());
		assertTrue(video.isReady());

		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals("OnVidError()", events.next());
		assertEquals(false, video.isReady());
	}
}
