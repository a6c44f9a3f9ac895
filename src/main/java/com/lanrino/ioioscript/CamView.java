/*
 * Shows a device camera's preview on a surface and turns preview frames into script events, UDP
 * streams and image views, using native code for pixel conversion and motion detection. The
 * constructor parses an option string into a preview size name, camera choice and flags. The
 * surface callbacks then open the camera (surfaceCreated), then size and configure it
 * (surfaceChanged), and startPreview begins frame delivery. Until surfaceCreated succeeds, camera
 * is null, so the camera-based setters would throw. Each throttled frame in onPreviewFrame may be
 * converted into the shared previewBitmap under bitmapLock, rotated, sampled for colours, sent as
 * JPEG chunks, or checked for motion. Results reach the script through eventListener as named
 * events.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.lanrino.ioioscript.IOIOScript$ImageViewIF;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.AutoFocusLogger;
import unnamed.AutoFocusLoop;
import unnamed.DeviceCheck;
import unnamed.ExposedByteArrayOutputStream;
import unnamed.ScriptFileUtils;
import unnamed.WatchExtensionClient;
import unnamed.ShutterSoundCallback;

public class CamView extends SurfaceView implements
		Camera.PictureCallback, PreviewCallback,
		SurfaceHolder.Callback {
	/**
	 * Set by every constructor call, so notifyConfigChanged always acts on the most recently built
	 * view.
	 */
	private static CamView instance;
	private static String tag = "Nxt";
	private String colorEventName;
	private Camera camera;
	public Context context;
	/**
	 * Starts at the first camera; the constructor switches it to frontCameraId when the options
	 * contain "front".
	 */
	private int cameraId = 0; // id of the camera to open
	private int cameraCount = 1;
	/**
	 * Keeps 1 unless detectFrontCamera finds a front-facing camera.
	 */
	private int frontCameraId = 1;
	private boolean portrait = false;

	/**
	 * Volatile because it is shared with the thread that startAutoFocusLoop starts.
	 */
	public volatile boolean autoFocusLoopRunning = false;

	private String cameraParams; 

	private int previewWidth;
	private int previewHeight;

	private volatile boolean playSound = true;

	/**
	 * fpsTimer and frameCount measure the rate over each run of 50 processed frames; frameCount
	 * also selects which frames go to the watch.
	 */
	private long fpsTimer = System.currentTimeMillis();
	private int frameCount = 0;
	private long lastFrameTime = 0;
	/**
	 * Guards previewBitmap, which the preview thread fills and getBitmap reads.
	 */
	private Object bitmapLock = new Object();
	private Bitmap previewBitmap;
	private boolean useBitmap = false;

	private DatagramSocket udpSocket;
	private DatagramPacket udpPacket;
	private String udpHost = "";
	private int udpPort = 0;
	private ExposedByteArrayOutputStream jpegBuffer;
	private int jpegQuality = 80;
	private int frameRate = 20;
	/**
	 * Largest JPEG payload per UDP datagram, not counting the 8-byte header.
	 */
	private int maxPacketSize = 8800;
	private int[] argbPixels;
	private byte[] sendBuffer;
	private String sizeName = "";

	private IEvent eventListener;

	private boolean takingPicture = false;
	private String photoPath;
	private String pictureEventName;
	private ImageView pictureView;
	private Bitmap pictureBitmap;
	private boolean smartWatch = false;

	private boolean motionEnabled = false;
	private int motionWidth = 3;
	private int motionHeight = 3;
	private int motionSensitivity = 1;
	private int motionIntervalMs = 500;
	private long lastMotionTime = 0;
	private int[] motionMask;
	private ImageView motionView;
	private Bitmap motionBitmap;
	private String motionEventName;
	private int sampleSize = 1;
	private ArrayList samplePoints;
	/**
	 * Default minimum gap of 20 ms between colour events.
	 */
	private float minColorIntervalMs = 1000f / 50;
	private long lastColorTime = 0;
	private SurfaceHolder surfaceHolder;

	private boolean savePhotos = false;
	private String saveDirectory = "/sdcard";
	private String fileNamePattern = "snap#";
	private int maxSavedPhotos = 10;
	/**
	 * Next number put in place of "#" in fileNamePattern; it cycles through 1..maxSavedPhotos.
	 */
	private int photoIndex = 1;
	private String surfaceCreatedEvent;

	static {
		// Loads the native library that supplies NV21toRGB32, H263Encode, motion and imageproc.
		System.loadLibrary("spr-utils");
	}

	/**
	 * camParams must be non-null, because it is searched for option keywords.
	 */
	public CamView(Context ctx, Activity activity, IEvent eventSink,
			String camParams) {
		super(ctx);
		Log.d(tag, "CamView in");

		context = ctx;
		cameraParams = camParams;
		eventListener = eventSink;
		instance = this;
		// Must run before the "front" check below, which reads frontCameraId.
		detectFrontCamera();

		// The order matters because names are matched as substrings: "svga" and "qvga" also
		// contain "vga", and "uxga" contains "xga". The longer names must therefore be tested
		// first, so "svga" yields SVGA rather than VGA.
		if (camParams.indexOf("cif") >= 0) {
			sizeName = "CIF";
		} else if (camParams.indexOf("qvga") >= 0) {
			sizeName = "QVGA";
		} else if (camParams.indexOf("svga") >= 0) {
			sizeName = "SVGA";
		} else if (camParams.indexOf("vga") >= 0) {
			sizeName = "VGA";
		} else if (camParams.indexOf("uxga") >= 0) {
			sizeName = "UXGA";
		} else if (camParams.indexOf("xga") >= 0) {
			sizeName = "XGA";
		}

		if (camParams.indexOf("front") >= 0)
			cameraId = frontCameraId;
		if (camParams.indexOf("nosound") >= 0)
			playSound = false;
		if (camParams.indexOf("usebitmap") >= 0)
			useBitmap = true;

		Log.d(tag, "Camera starting...");

		try {
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			Log.d(tag, "Getting surface");
			// Push buffers are the surface type that older Android versions need for a camera
			// preview.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			Log.e(tag, "CamView constructor failed: " + e.toString());
		}

		Log.d(tag, "CamView out");
	}

	private native void NV21toRGB32(byte[] jpg, int w, int h, int[] argb, int orient);

	/**
	 * Returns null for a null list. Otherwise it picks the size whose height is closest to h,
	 * among sizes whose aspect ratio is within 0.12 of w/h. Example: a request for 640x480 (ratio
	 * 1.33) skips 720x480 (ratio 1.5, off by 0.17), prefers 640x480 (height diff 0) over 800x600
	 * (diff 120). On a tie, the first size listed wins, because the test is strict.
	 */
	private static Size findNearestSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.12;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			Log.d(tag, "Supported picture size = " + size.width + "x" + size.height);
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Returns the first of values, in the caller's preference order, that the collection contains.
	 * It returns null if none match or the collection is null.
	 */
	private static String firstSupportedValue(Collection collection,String... values) {
		Log.d(tag, "Supported values: " + collection);
		String value = null;
		if (collection != null) {
			for (String s : values) {
				if (collection.contains(s)) {
					value = s;
					break;
				}
			}
		}
		Log.d(tag, "Settable value: " + value);
		return value;
	}

	/**
	 * Needs at least one element, since ary[0] is read first; {1,0,2} becomes "[1,0,2]".
	 */
	private static String formatIntArray(int[] ary) {
		String s = "[" + ary[0];
		for (int i = 1; i < ary.length; i++) {
			s += "," + ary[i];
		}
		return s + "]";
	}

	/**
	 * Sends at most one event per minColorIntervalMs. Sample points are fractions of the picture as
	 * shown (rgb, turned upright), so (0.5, 0.5) is the centre. Each point averages sampleSize
	 * pixels running right from it. The event reports [b,g,r] for each point.
	 */
	private void sendColorSamples(Bitmap rgb) {
		if (System.currentTimeMillis() - lastColorTime < minColorIntervalMs) {
			return;
		}
		lastColorTime = System.currentTimeMillis();
		int r, g, b, l;
		String colors = "[";
		for (Object obj : samplePoints) {
			PointF pt = (PointF) obj;
			r = g = b = 0;
			for (l = 0; l < sampleSize; l++) {
				int x = (int) (rgb.getWidth() * pt.x + l);
				int y = (int) (rgb.getHeight() * pt.y);
				if (x < rgb.getWidth() && y < rgb.getHeight()) {
					int pixel = rgb.getPixel(x, y);
					// An ARGB_8888 pixel holds blue in bits 0-7, green in 8-15 and red in 16-23;
					// alpha is ignored.
					b += pixel & 255;
					g += (pixel >> 8) & 255;
					r += (pixel >> 16) & 255;
				}
			}
			b = b / l;
			g = g / l;
			r = r / l;
			// colors is still "[" before the first point, so only later points get a leading
			// comma.
			colors += (colors.length() > 1 ? ",[" : "[") + b + "," + g + ","
					+ r + "]";
		}
		colors += "]";
		eventListener.OnEvent(colorEventName + "(" + colors + ")");
	}

	/**
	 * Compresses the frame to JPEG and splits it into datagrams of at most maxPacketSize payload
	 * bytes, each sent with its own header. Example: 20000 JPEG bytes with maxPacketSize 8800 give
	 * chunkSize 8800 and packetCount 2 + 1 = 3. The three packets carry 8800, 8800 and 2400 bytes,
	 * indexed 0, 1 and 2. Failures are only logged, so a bad frame never stops the preview.
	 */
	private void sendFrameUdp(Bitmap rgb, int width, int height) {
		try {
			if (jpegBuffer == null) {
				jpegBuffer = new ExposedByteArrayOutputStream();
			} else {
				jpegBuffer.reset();
			}
			rgb.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpegBuffer);
			// Reads the compressed bytes through getBuffer and getCount, so the stream is reused
			// between frames instead of being reallocated.
			byte[] jpeg = jpegBuffer.getBuffer();
			int remaining = jpegBuffer.getCount();
			// The socket is made on the first send, the packet's destination after each new target.
			if (udpSocket == null) {
				udpSocket = new DatagramSocket();
				udpSocket.setSendBufferSize(184320);
			}
			if (udpPacket == null)
				udpPacket = new DatagramPacket(new byte[1], 1, InetAddress.getByName(udpHost), udpPort);
			int chunkSize = Math.min(remaining, maxPacketSize);
			// Rounds up, so a trailing partial chunk gets its own packet.
			int packetCount = remaining / chunkSize + (remaining % chunkSize > 0 ? 1 : 0);
			if (sendBuffer == null) {
				// Allocated once, from the first frame's dimensions, and then reused for every
				// later frame.
				sendBuffer = new byte[width * height * 3 + 8];
			}
			int packetIndex = 0;
			int offset = 0;
			while (remaining > 0) {
				// 8-byte header: packet index, packet count, width, height (16-bit little endian)
				sendBuffer[0] = (byte) packetIndex;
				sendBuffer[1] = (byte) (packetIndex >> 8);
				sendBuffer[2] = (byte) packetCount;
				sendBuffer[3] = (byte) (packetCount >> 8);
				sendBuffer[4] = (byte) width;
				sendBuffer[5] = (byte) (width >> 8);
				sendBuffer[6] = (byte) height;
				sendBuffer[7] = (byte) (height >> 8);
				int len = Math.min(chunkSize, remaining);
				System.arraycopy(jpeg, offset, sendBuffer, 8, len);
				udpPacket.setData(sendBuffer, 0, len + 8);
				remaining -= len;
				offset += len;
				udpSocket.send(udpPacket);
				packetIndex++;
			}
		} catch (Exception e) {
			Log.e(tag, "Exception:", e);
		}
	}

	public static String getLogTag() {
		return tag;
	}

	private native int H263Encode(byte[] jpg, byte[] encoded);
	private native int motion(byte[] gray, int w, int h, int[] argb,
			int windowW, int windowH, int sensitivity, int[] result, int flip);
	private native void imageproc(byte[] bits, int w, int h, int[] argb);

	/**
	 * The running flag prevents a second loop thread while one is active. setFocusMode in auto
	 * mode and stopPreview clear it again.
	 */
	private void startAutoFocusLoop() {
		if (!autoFocusLoopRunning) {
			autoFocusLoopRunning = true;
			new Thread(new AutoFocusLoop(this)).start();
		}
	}

	/**
	 * Before API 8, the orientation is set as a named camera parameter. From API 8 on, the display
	 * rotation is mapped to a preview angle (0→90, 90→0, 180→270, 270→180). That angle is applied
	 * through setDisplayOrientation, found by reflection, and reflection errors are ignored.
	 */
	private void updateOrientation() {
		Log.d(tag, "Setting camera orientation");
		final Camera.Parameters params = camera.getParameters();
		portrait = ((IOIOScript) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		if (Build.VERSION.SDK_INT < 8) {
			if (portrait) {
				params.set("orientation", "portrait");
			} else {
				params.set("orientation", "landscape");
			}
		} else {
			int rotation = 90;
			switch (((IOIOScript) context).getWindowManager().getDefaultDisplay()
							.getRotation()) {
			case Surface.ROTATION_0:
				rotation = 90;
				break;
			case Surface.ROTATION_90:
				rotation = 0;
				break;
			case Surface.ROTATION_180:
				rotation = 270;
				break;
			case Surface.ROTATION_270:
				rotation = 180;
				break;
			}
			Log.v(tag, "Preview rotation angle: " + rotation);
			Camera cam = camera;
			try {
				Method meth = cam.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
				if (meth != null)
					meth.invoke(cam, new Object[] { rotation });
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses reflection so the class still loads where getNumberOfCameras and CameraInfo are absent;
	 * in that case the exception is logged and the defaults stay. Each front-facing camera found
	 * overwrites frontCameraId, so the last one listed wins.
	 */
	private void detectFrontCamera() {
		try {
			Class cls = Class.forName("android.hardware.Camera");
			Method meth;
			meth = cls.getMethod("getNumberOfCameras");
			if (meth == null)
				return;
			cameraCount = (Integer) meth.invoke(null, null);
			Object cameraInfo = null;
			Field facing = null;
			Class cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			if (cameraInfoClass != null)
				cameraInfo = cameraInfoClass.newInstance();
			if (cameraInfo != null)
				facing = cameraInfo.getClass().getField("facing");
			meth = cls.getMethod("getCameraInfo", new Class[] { int.class, cameraInfoClass });
			if (meth != null && cameraInfoClass != null && facing != null) {
				for (int i = 0; i < cameraCount; i++) {
					meth.invoke(null, new Object[] { i, cameraInfo });
					if (facing.getInt(cameraInfo) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						try {
							if (cls.getMethod("open", new Class[] { int.class }) != null) {
								Log.d(tag, "Id of front camera: " + i);
								frontCameraId = i;
							}
						} catch (RuntimeException e) {
							Log.e(tag, "Camera failed to open: " + e.getLocalizedMessage());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag, "Exception: Getting camera info", e);
		}
	}

	/**
	 * Called from outside when the configuration changes; it does nothing until a CamView has been
	 * constructed.
	 */
	public static void notifyConfigChanged() {
		try {
			if (instance != null)
				instance.updateOrientation();
		} catch (Exception e) {
			Log.e(tag, "NotifyConfigChanged failed: " + e.toString());
		}
	}


	public final int getPreviewWidth() {
		return previewWidth;
	}

	/**
	 * Requires an opened camera; the chosen size comes from findNearestSize over the supported
	 * picture sizes.
	 */
	public final void setNearestPictureSize(int w, int h) {
		Camera.Parameters params = camera.getParameters();
		Size s = findNearestSize(params.getSupportedPictureSizes(), w, h);
		params.setPictureSize(s.width, s.height);

		Log.d(tag, "Setting nearest picture size: " + s.width + "x" + s.height);
		camera.setParameters(params);
	}

	/**
	 * A zero width or height turns detection off and keeps the previous settings. Otherwise it
	 * sets the grid, allocates a w*h mask for the native motion call, and optionally binds an
	 * image view whose bitmap receives the processed pixels.
	 */
	public final void setMotionDetection(int w, int h, int sensitivity,
			int minIntervalMs, IOIOScript$ImageViewIF view) {
		if (w == 0 || h == 0) {
			motionEnabled = false;
		} else {
			motionEnabled = true;
			motionWidth = w;
			motionHeight = h;
			motionSensitivity = sensitivity;
			motionIntervalMs = minIntervalMs;
			motionMask = new int[motionWidth * motionHeight];
			motionBitmap = null;
			motionView = null;
			if (view != null) {
				motionView = (android.widget.ImageView) view;
				motionBitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			}
		}
	}

	/**
	 * Passing null unbinds the view, so onPictureTaken skips the preview-image step.
	 */
	public final void setPictureView(IOIOScript$ImageViewIF view) {
		pictureBitmap = null;
		pictureView = null;
		if (view != null) {
			pictureView = (android.widget.ImageView) view;
			pictureBitmap = ((BitmapDrawable) view.getDrawable())
					.getBitmap();
		}
	}
	public final void setSurfaceCreatedEvent(String eventName) {
		surfaceCreatedEvent = eventName;		
	}

	/**
	 * The host "SmartWatch" only switches frames to the watch and lowers the frame rate to 6 or 8,
	 * depending on an installed package; the UDP settings stay as they are. An empty host closes
	 * the socket, so sending stops. Any other host clears udpPacket, so the next send builds a
	 * packet for the new host and port.
	 */
	public final void setUdpTarget(String host, int port, int quality, int framerate,	int pktsize) {
		if (host.equals("SmartWatch")) {
			if (DeviceCheck.isPackageInstalled(context,
					"com.sonymobile.smartconnect.smartwatch2"))
				frameRate = 6;
			else
				frameRate = 8;
			smartWatch = true;
		} else {
			smartWatch = false;
			udpHost = host;
			if (udpHost.length() > 0) {
				udpPacket = null;
				udpPort = port;
				jpegQuality = quality;
				frameRate = framerate;
				maxPacketSize = pktsize;
			} else if (udpSocket != null) {
				udpSocket.close();
				udpSocket = null;
			}
		}
	}

	/**
	 * 
	 * @param mode
	 *            One of the following strings: "auto", "macro", "video"
	 */
	public final void setFocusMode(String mode, Camera.Parameters camParams,
			boolean autofocusOnly) {
		// The whole mode string is searched, so surfaceChanged can pass the full option string
		// here.
		String m = mode.toLowerCase();
		boolean videoMode = m.indexOf("video") >= 0;
		// If the caller supplies params, it must apply them itself; only the null case calls
		// setParameters here.
		Parameters params = camParams == null ? camera.getParameters()
				: camParams;
		String focusMode;
		if (m.indexOf("macro") >= 0) {
			focusMode = firstSupportedValue(params.getSupportedFocusModes(),
					new String[] { "macro", "edof" });
			if (focusMode != null) {
				Log.d(tag, "Setting auto-focus mode: " + focusMode);
				params.setFocusMode(focusMode);
			}
			if (autofocusOnly) {
				startAutoFocusLoop();
			}
		} else { // AUTO
			// In video mode the first candidate becomes "xxx", so continuous-picture is not tried.
			// The preference is then continuous-video, then auto.
			focusMode = firstSupportedValue(params.getSupportedFocusModes(),
					new String[] {videoMode?"xxx":Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, 
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO });
			if (focusMode != null) {
				Log.d(tag, "Setting auto-focus mode: " + focusMode);
				params.setFocusMode(focusMode);
			}
			// Clears the flag that startAutoFocusLoop checks, so a later macro request can start a
			// new loop thread.
			autoFocusLoopRunning = false;
		}
		if (camParams == null) {
			camera.setParameters(params);
		}
	}

	/**
	 * A null path turns off the motion-triggered photos in onPreviewFrame.
	 */
	public final void setSaveLocation(String path, String fnamePattern, int maxFiles) {
		if (path != null) {
			savePhotos = true;
		} else {
			savePhotos = false;			
		}
		saveDirectory = path;
		fileNamePattern = fnamePattern;
		maxSavedPhotos = maxFiles;
	}

	/**
	 * coords lists points as "x,y" pairs separated by "|". For example, "0.5,0.5|0.25,0.75" yields
	 * two points. Each entry must contain a comma, or q[1] is out of range. Null or empty coords
	 * leave an empty list, and each colour event then reports "[]". Non-positive size or interval
	 * keep the previous values.
	 */
	public final void setColorSampling(String coords, String event, int size,
			float minIntervalMs) {
		colorEventName = event;
		if (minIntervalMs > 0)
			minColorIntervalMs = minIntervalMs;
		if (size > 0)
			sampleSize = size;
		samplePoints = new ArrayList();
		String[] p;
		if (coords != null && coords.length() != 0) {
			p = coords.split("\\|");
			for (int i = 0; i < p.length; i++) {
				String[] q = p[i].split(",");
				float x = ScriptFileUtils.parseFloatOrMinusOne(q[0]);
				float y = ScriptFileUtils.parseFloatOrMinusOne(q[1]);
				samplePoints.add(new PointF(x, y));
			}
		}
	}

	public final void setPlaySound(boolean value) {
		playSound = value;
	}

	public final int getPreviewHeight() {
		return previewHeight;
	}

	public final void setMotionEventName(String motionEventName) {
		this.motionEventName = motionEventName;
	}

	/**
	 * Uses torch mode when supported. Otherwise, turning the flash on starts an autofocus, applies
	 * FLASH_MODE_ON, then applies a fresh parameter set with flash off. Turning it off sets auto
	 * flash and starts an autofocus with no callback.
	 */
	public final void setFlash(boolean value) {
		Camera.Parameters camParams = camera.getParameters();
		List modes = camParams.getSupportedFlashModes();
		if (modes == null)
			return;
		if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			Log.d(tag, "Setting flash mode to FLASH_MODE_TORCH");
			if (value) {
				camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			camera.setParameters(camParams);
		} else {
			try {
				if (value) {
					camera.autoFocus(new AutoFocusLogger(this));
					Log.d(tag, "Setting flash mode to FLASH_MODE_ON");
					camParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					camera.setParameters(camParams);
					Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);

				} else {
					Log.d(tag, "Setting flash mode to FLASH_MODE_OFF");
					camParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					camera.setParameters(camParams);
					camera.autoFocus(null);
				}
			} catch (Exception e) {
				Log.e(tag, "Camera surfaceChanged failed: " + e.toString());
			}
		}
	}

	public final int getCameraCount() {
		return cameraCount;
	}

	public final void setPictureEventName(String pictureEventName) {
		this.pictureEventName = pictureEventName;
	}

	/**
	 * Returns the shared bitmap itself, which the next converted frame overwrites in place.
	 */
	public final Bitmap getBitmap() {
		Log.d(tag, "GetBitmap");
		synchronized (bitmapLock) {
			return previewBitmap;
		}
	}

	public final void ignore(String value) {
	}

	public final void focus() {
		Log.d(tag, "Focusing...");
		camera.autoFocus(new AutoFocusLogger(this));
	}

	/**
	 * takingPicture blocks overlapping captures until onPictureTaken finishes, or until the
	 * capture call throws. The shutter callback is passed only when sound is on.
	 */
	public final void takePicture(String filePath) {
		try {
			if (takingPicture) {
				Log.d(tag, "Already taking picture");
				return;
			}
			photoPath = filePath;
			takingPicture = true;
			Log.d(tag, "TakePicture playsound=" + playSound);
			if (playSound)
				camera.takePicture(shutterCallback, null, this);
			else
				camera.takePicture(null, null, this);
		} catch (Exception e) {
			takingPicture = false;
			Log.e(tag, "TakePicture failed!", e);
		}
	}

	private android.hardware.Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(
			this);

	public final String getPictureSizes() {
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		String s = "";
		for (Camera.Size size : sizes) {
			if (s.length() > 0)
				s += ",";
			s += size.width + " x " + size.height;
		}
		return s;
	}

	/**
	 * Also starts the autofocus loop when the constructor options contain "macro".
	 */
	public final void startPreview() {
		try {
			Log.d(tag, "Starting preview");
			camera.startPreview();
			if (cameraParams.indexOf("macro") >= 0)
				startAutoFocusLoop();
		} catch (Exception e) {
			Log.e(tag, "Failed to start camera preview: " + e.toString());
		}
	}

	public final void stopPreview() {
		camera.stopPreview();
		autoFocusLoopRunning = false;
	}

	/**
	 * Decodes the JPEG and, when getRotationDegrees is 0, turns it upright: -90 for the front
	 * camera, 90 for others. The rotated copy is saved at quality 95. The unrotated image is
	 * scaled into the bound view's bitmap, and that view is rotated by its image matrix instead.
	 * The picture event gets the path wrapped in escaped quotes.
	 */
	public void onPictureTaken(byte[] data, Camera camera)
	{
		Log.d(tag, "onPictureTaken data = " + data);
		Bitmap newBitmap = null;
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (((IOIOScript) context).getRotationDegrees() == 0)
			{
				Log.d(tag, "Rotating photo by 90 degrees");
				Matrix matrix = new Matrix();
				if (cameraId == frontCameraId) {
					matrix.postRotate(-90);
				} else {
					matrix.postRotate(90);
				}
				newBitmap = Bitmap.createBitmap(bmp, 0, 0,
						bmp.getWidth(), bmp.getHeight(), matrix, true);
			} else {
				newBitmap = bmp;
			}
			if (photoPath != null) {
				Log.d(tag, "Saving jpeg" + photoPath);
				FileOutputStream out = new FileOutputStream(photoPath);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();		
			}
			if (pictureBitmap != null) {
				int width = pictureBitmap.getWidth();
				int height = pictureBitmap.getHeight();
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);		
				int[] buf = new int[width * height];
				scaledBitmap.getPixels(buf, 0, width, 0, 0, width, height);
				pictureBitmap.setPixels(buf, 0 , width, 0, 0, width, height);
	
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				if (((IOIOScript)context).getRotationDegrees() == 0) {
					if (cameraId == frontCameraId) {
						matrix.postRotate(180, width / 2, height / 2);
					} else {
						matrix.postRotate(90, width / 2, height / 2);
					}
				}
				pictureView.setImageMatrix(matrix);
				pictureView.postInvalidate();
				
				scaledBitmap.recycle();
			}
			if (pictureEventName != null)
				eventListener.OnEvent(null, pictureEventName, "\\\"" + photoPath + "\\\"");
		} catch (Exception e) {
			Log.e(tag, "onPictureTaken: failed", e);
			eventListener.OnError(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}
		if (bmp != null)
			bmp.recycle();
		if (newBitmap != null)
			newBitmap.recycle();
		// The camera stops its preview after taking a picture, so it is restarted here whether or
		// not processing succeeded.
		this.camera.startPreview();
		takingPicture = false;
	}

	/**
	 * Synchronized, and throttled to one frame per 1000 / frameRate ms using integer division. For
	 * example, frameRate 20 gives 50 ms and frameRate 6 gives 166 ms. data is an NV21 frame whose
	 * size must match previewWidth x previewHeight from surfaceChanged.
	 */
	public synchronized void onPreviewFrame(byte[] data, Camera camera)
	{ 
		try {
			if (System.currentTimeMillis() - lastFrameTime < 1000 / frameRate)
				return;
			lastFrameTime = System.currentTimeMillis();

			// Conversion to a bitmap is done only when some consumer needs it: UDP, watch,
			// usebitmap or colour sampling.
			if (udpHost.length() > 0 || smartWatch || useBitmap || colorEventName != null) {
				// previewBitmap is shared with getBitmap, so it is filled only while holding
				// bitmapLock.
				synchronized (bitmapLock) {
					if (argbPixels == null || argbPixels.length != previewWidth * previewHeight)
						argbPixels = new int[previewWidth * previewHeight];
					if (previewBitmap == null || previewBitmap.getWidth() != previewWidth
							|| previewBitmap.getHeight() != previewHeight) {
						previewBitmap = Bitmap.createBitmap(previewWidth , previewHeight,
								Bitmap.Config.ARGB_8888);
					}
					NV21toRGB32(data, previewWidth, previewHeight, argbPixels, smartWatch?0:1);
					previewBitmap.setPixels(argbPixels, 0, previewWidth, 0, 0,
							previewWidth, previewHeight);
				}

				int degrees = ((IOIOScript) context).getRotationDegrees();
				Bitmap rgb = previewBitmap;
				// The same upright rotation as onPictureTaken. The rotated copy is recycled at the
				// end, while previewBitmap itself is kept for getBitmap.
				if (degrees == 0) {
					Matrix matrix = new Matrix();
					if (cameraId == frontCameraId) {
						matrix.postRotate(-90);
					} else {
						matrix.postRotate(90);
					}
					rgb = Bitmap.createBitmap(previewBitmap, 0, 0,
							previewBitmap.getWidth(), previewBitmap.getHeight(),
							matrix, true);
				}

				if (colorEventName != null)
					sendColorSamples(rgb);
				if (udpHost.length() > 0) {
					sendFrameUdp(rgb, rgb.getWidth(), rgb.getHeight());
				}
				// Only frames with an even frameCount go to the watch, which halves its rate.
				if (smartWatch && frameCount % 2 == 0) {
					transmit_ToSmartWatch(rgb, previewWidth, previewHeight);
				}
				if (degrees == 0)
					rgb.recycle();
			}
			if (motionEnabled) {
				if (argbPixels == null || argbPixels.length != previewWidth * previewHeight)
					argbPixels = new int[previewWidth * previewHeight];
				if (motionEnabled) {
					int res;
					boolean flipForBack = frontCameraId == cameraId;
					// The motion check fires only on a positive result from the native call, and
					// then at most once per motionIntervalMs, because lastMotionTime is updated
					// only when it fires.
					if ((res = motion(data, previewWidth, previewHeight,
									argbPixels, motionWidth, motionHeight,
									motionSensitivity, motionMask, (flipForBack?1:0)))>0){
						if (System.currentTimeMillis()-lastMotionTime > motionIntervalMs) {
							if (savePhotos) {
								// Example: pattern "snap#" with photoIndex 3 saves
								// "/sdcard/snap3.jpg". With maxSavedPhotos 10, the index runs
								// 1..10 and then wraps, so older files are overwritten.
								String fname = fileNamePattern;
								if (fileNamePattern.indexOf("#") >= 0)
									fname = fileNamePattern.replace("#", Integer.toString(photoIndex));
								takePicture(saveDirectory + "/" + fname + ".jpg");
								photoIndex++;
								if (photoIndex > maxSavedPhotos) {
									photoIndex = 1;
								}
							}
							if (motionEventName != null) {
								// The event carries the grid mask, such as "[0,1,0,0,0,0,0,0,0]"
								// for a 3x3 grid.
								eventListener.OnEvent(null, motionEventName, formatIntArray(motionMask));
							}
							lastMotionTime = System.currentTimeMillis(); 
						}
					}
				} else {
					imageproc(data, previewWidth, previewHeight, argbPixels);
				}
				if (motionBitmap != null) {
					// Shows argbPixels, as filled by the native call, in the bound motion view.
					motionBitmap.copyPixelsFromBuffer(IntBuffer.wrap(argbPixels));
					motionView.postInvalidate();
				}
			}

			frameCount++;
			if (frameCount == 50) {
				double dur = System.currentTimeMillis() - fpsTimer;
				// Example: 50 frames in 2500 ms logs 20 fps.
				Log.d(tag, "fps = " + (frameCount / (dur / 1000.0)));
				fpsTimer = System.currentTimeMillis();
				frameCount = 0;
			}
		} catch (Exception e) {
			Log.e(tag, "onPreviewFrame: failed", e);
			eventListener.OnError(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}
	}

	// Called after surface changed
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			Camera.Parameters params = camera.getParameters();
			Log.d(tag, "PictureFormat = " + params.getPictureFormat());

			Size bestSize;
			updateOrientation();

			// With no size name, the surface's own size is requested. Each name maps to its
			// standard width and height, which findNearestSize then matches against the camera's
			// preview sizes.
			int reqWidth = w, reqHeight = h;
			if (sizeName.equals("CIF")) {
				reqWidth = 352;
				reqHeight = 288;
			} else if (sizeName.equals("QVGA")) {
				reqWidth = 320;
				reqHeight = 240;
			} else if (sizeName.equals("VGA")) {
				reqWidth = 640;
				reqHeight = 480;
			} else if (sizeName.equals("SVGA")) {
				reqWidth = 800;
				reqHeight = 600;
			} else if (sizeName.equals("XGA")) {
				reqWidth = 1024;
				reqHeight = 768;
			} else if (sizeName.equals("UXGA")) {
				reqWidth = 1600;
				reqHeight = 1200;
			}

			bestSize = findNearestSize(params.getSupportedPreviewSizes(), reqWidth,
					reqHeight);
			params.setPreviewSize(bestSize.width, bestSize.height);
			// These dimensions are what onPreviewFrame uses to read each NV21 frame, so they must
			// be the preview size actually set.
			previewWidth = bestSize.width;
			previewHeight = bestSize.height;
			Log.d(tag, "Nearest preview size: " + reqWidth + "x" + reqHeight
					+ " -> " + previewWidth + "x" + previewHeight);

			// Passes params, so the focus mode goes out in the single setParameters call below.
			setFocusMode(cameraParams, params, false);

			int fps = params.getPreviewFrameRate();
			Log.d(tag, "Current preview frame rate = " + fps);

			Iterator<Integer> iter = params.getSupportedPreviewFrameRates()
					.iterator();
			while (iter.hasNext()) {
				Integer frameRate = iter.next();
				Log.d(tag, "Supported preview frame rate:" + frameRate);
			}

			Log.d(tag, "Setting parmeters");
			camera.setParameters(params);
			// Frames reach onPreviewFrame only after this registration; startPreview starts them
			// flowing.
			camera.setPreviewCallback(this);
		} catch (Exception e) {
			Log.e(tag, "Camera surfaceChanged failed: " + e.toString());
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(tag, "Camera surfaceCreated");

		try {
			// up to 5 attempts to open the camera, 200 ms apart
			for (int i = 0; i < 5; i++) {
				try {
					if (Build.VERSION.SDK_INT >= 9) {
						java.lang.reflect.Method method;
						method = Camera.class.getMethod("open",	new Class[] { int.class });
						camera = (android.hardware.Camera) method.invoke(null, new Object[] { Integer.valueOf(cameraId) });
					} else {
						camera = Camera.open();
					}
					break;
				} catch (RuntimeException | java.lang.reflect.InvocationTargetException e) {
					Thread.sleep(200);
				}
			}

			camera.setPreviewDisplay(holder);
			if (surfaceCreatedEvent != null) {
				eventListener.OnEvent(null, surfaceCreatedEvent, "");
			}
		} catch (Exception e) {
			if (camera != null)
				camera.release();
			camera = null;
			Log.e(tag, "Camera surfaceCreated failed: " + e.toString());
		}
	}

	/**
	 * The callback is removed before stopping and releasing, so no frame arrives for a released
	 * camera. camera is left null for a later surfaceCreated.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(tag, "Camera surfaceDestroyed");
		try {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception e) {
			Log.e(tag, "Camera surfaceDestroyed failed: " + e.toString());
		}
	}

	/**
	 * width and height are accepted but unused; the bitmap is passed to the watch client as given,
	 * and errors are only logged.
	 */
	private void transmit_ToSmartWatch(Bitmap bitmap, int width, int height) {
		Log.d(tag, "Transmit_ToSmartWatch:");

		try {
			WatchExtensionClient.showBitmap(bitmap);
		} catch (Exception e) {
			Log.e(tag, "Exception:", e);
		}
	}
}
