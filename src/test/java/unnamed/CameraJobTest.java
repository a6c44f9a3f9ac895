/*
 * Tests CamView without a real device. A back camera is registered with ShadowCamera, a CamView is
 * built over a script activity, and its surface callbacks are driven by hand. Frames sized for YUV
 * 4:2:0 (w*h luma bytes plus half as many chroma bytes) are fed to onPreviewFrame. Each test then
 * checks what the view produced: call strings queued in RecordingEvents, or datagrams caught on
 * loopback sockets. The last test builds the camera view from a script instead.
 */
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

import com.lanrino.ioioscript.IOIOScript;
import org.robolectric.shadows.ShadowCamera;

import com.lanrino.ioioscript.CamView;

/** The Cam job: the preview opens the camera and motion in its frames reaches the script. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real bitmaps, in one sandbox: its native library loads once
public class CameraJobTest {

	private final RecordingEvents events = new RecordingEvents();

	/** A back camera's preview, open in an app, in portrait. */
	private CamView open() throws Exception {
		// Registers camera 0 as back-facing so there is a camera to open.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		IOIOScript activity = new ScriptHarness(folder.getRoot(), "").activity;
		CamView cam = new CamView(activity, activity, events, "qvga");
		cam.setSurfaceCreatedEvent("OnReady");
		// The surface callbacks are called directly. Creation must raise the ready event, and the
		// view is then given a 320 by 240 surface.
		cam.surfaceCreated(cam.getHolder());
		assertEquals("OnReady()", events.calls.poll());
		cam.surfaceChanged(cam.getHolder(), 0, 320, 240);
		return cam;
	}

	@Test
	public void motionInAWindowOfThePreviewIsReported() throws Exception {
		CamView cam = open();
		int w = cam.getPreviewWidth(), h = cam.getPreviewHeight();

		// A 4 by 2 grid gives eight windows, which matches the eight values expected below.
		cam.setMotionDetection(4, 2, 50, 0, null);
		cam.setMotionEventName("OnMotion");
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 60);
		// A clone is passed because the array is changed below, and the pause lets time pass
		// before the next frame.
		cam.onPreviewFrame(frame.clone(), null); // the first frame is the reference
		Thread.sleep(300);
		// Raises luma from 60 to 200 over the top half of rows and the left quarter of columns,
		// which is exactly one window, so only the first value is 1.
		for (int y = 0; y < h / 2; y++)
			for (int x = 0; x < w / 4; x++) frame[y * w + x] = (byte) 200; // the top-left window brightens
		cam.onPreviewFrame(frame, null);
		assertEquals("OnMotion([1,0,0,0,0,0,0,0])", events.calls.poll());
	}

	@Test
	public void colorsAreReportedAtPointsOfThePictureAsShown() throws Exception {
		CamView cam = open();
		int w = cam.getPreviewWidth(), h = cam.getPreviewHeight();
		// Two sample points, at 10% and 90% across and halfway down.
		cam.setColorSampling("0.1,0.5|0.9,0.5", "OnColor", 1, 0);
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128); // no colour
		// Chroma stays at 128, so the sampled colours are grey. Luma is dark in the first half of
		// the buffer's rows and bright in the second half.
		for (int i = 0; i < w * h; i++) frame[i] = (byte) (i < w * h / 2 ? 30 : 220); // the sensor's lower half is bright
		cam.onPreviewFrame(frame, null);
		String colors = events.calls.poll(); // OnColor([[b,g,r],[b,g,r]]): upright, the bright half is on the left
		// Takes the first value of each point: the left one from the first group after the event
		// name, the right one from the group after '],['. The left value must be bright and the
		// right one dark.
		String[] left = colors.substring(10).split("[\\[\\],]+")[0].split(","), right = colors.split("\\],\\[")[1].split(",");
		assertTrue(colors, Integer.parseInt(left[0]) > 150 && Integer.parseInt(right[0]) < 100);
	}

	@Test
	public void framesGoToTheUdpTargetSetLast() throws Exception {
		CamView cam = open();
		byte[] frame = new byte[cam.getPreviewWidth() * cam.getPreviewHeight() * 3 / 2];
		// Two loopback sockets on free ports with three-second receive timeouts; a receive that
		// gets no datagram in time throws and fails the test.
		java.net.DatagramSocket first = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
		java.net.DatagramSocket second = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
		try {
			first.setSoTimeout(3000);
			second.setSoTimeout(3000);
			cam.setUdpTarget("127.0.0.1", first.getLocalPort(), 50, 100, 8800);
			cam.onPreviewFrame(frame, null);
			first.receive(new java.net.DatagramPacket(new byte[9000], 9000));
			// After retargeting, the next frame must arrive at the second socket.
			cam.setUdpTarget("127.0.0.1", second.getLocalPort(), 50, 100, 8800);
			Thread.sleep(20);
			cam.onPreviewFrame(frame, null);
			second.receive(new java.net.DatagramPacket(new byte[9000], 9000));
		} finally {
			first.close();
			second.close();
		}
	}

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

	@Test
	public void aScriptsCameraViewReportsReady() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		ShadowCamera.addCameraInfo(0, info);
		// Here the camera view comes from a script. It is the only child of the layout added at
		// index 1 of the main layout, and its surface creation is driven by hand. After idling,
		// the script's r must read event, and the camera count must equal the one camera
		// registered.
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "var lay = app.CreateLayout('linear', '');"
				+ " c = app.CreateCameraView(1, 0.5, 'qvga'); c.SetOnReady('On'); lay.AddChild(c); app.AddLayout(lay);");
		CamView cam = (CamView) ((android.view.ViewGroup) app.activity.mainLayout.getChildAt(1)).getChildAt(0);
		cam.surfaceCreated(cam.getHolder());
		ScriptHarness.idle(100);
		assertEquals("event", app.eval("r.join()"));
		assertEquals("1", app.eval("c.GetCameraCount()"));
	}
}
