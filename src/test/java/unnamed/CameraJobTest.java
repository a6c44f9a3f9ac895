package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import com.lanrino.androidscriptfree.AndroidScriptFree;
import com.lanrino.ioioscript.IOIOScript;
import org.robolectric.shadows.ShadowCamera;

import com.lanrino.ioioscript.CamView;

/** The Cam job: the preview opens the camera and motion in its frames reaches the script. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

	@Test
	public void motionInAWindowOfThePreviewIsReported() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		IOIOScript activity = Robolectric.buildActivity(AndroidScriptFree.class).setup().get();
		RecordingEvents events = new RecordingEvents();
		CamView cam = new CamView(activity, activity, events, "qvga");
		cam.setSurfaceCreatedEvent("OnReady");
		cam.surfaceCreated(cam.getHolder());
		assertEquals("OnReady()", events.calls.poll());
		cam.surfaceChanged(cam.getHolder(), 0, 320, 240);
		int w = cam.getPreviewWidth(), h = cam.getPreviewHeight();

		cam.setMotionDetection(4, 2, 50, 0, null);
		cam.setMotionEventName("OnMotion");
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 60);
		cam.onPreviewFrame(frame.clone(), null); // the first frame is the reference
		Thread.sleep(300);
		for (int y = 0; y < h / 2; y++)
			for (int x = 0; x < w / 4; x++) frame[y * w + x] = (byte) 200; // the top-left window brightens
		cam.onPreviewFrame(frame, null);
		assertEquals("OnMotion([1,0,0,0,0,0,0,0])", events.calls.poll());
	}
}
