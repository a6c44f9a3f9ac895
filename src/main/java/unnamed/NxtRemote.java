package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.ByteArrayOutputStream;

/**
 * Drives a LEGO NXT brick with its direct and system commands over Bluetooth serial.
 * Each telegram goes out behind a 2-byte little-endian length; commands that want a reply
 * read it back the same way. Motors are named by the letters A, B, C; sensor ports are 1 to 4;
 * mailboxes are 1 to 10.
 */
public final class NxtRemote implements IBase {

	private static final String TAG = "Nxt";

	// Telegram types and command codes of the NXT communication protocol
	private static final int DIRECT = 0x00, DIRECT_NO_REPLY = 0x80, SYSTEM = 0x01;
	private static final int START_PROGRAM = 0x00, STOP_PROGRAM = 0x01, PLAY_SOUND_FILE = 0x02, PLAY_TONE = 0x03;
	private static final int SET_OUTPUT_STATE = 0x04, SET_INPUT_MODE = 0x05, GET_OUTPUT_STATE = 0x06;
	private static final int GET_INPUT_VALUES = 0x07, MESSAGE_WRITE = 0x09, LS_GET_STATUS = 0x0E, LS_WRITE = 0x0F;
	private static final int LS_READ = 0x10, GET_CURRENT_PROGRAM_NAME = 0x11, MESSAGE_READ = 0x13;
	private static final int FIND_FIRST = 0x86, FIND_NEXT = 0x87;

	// Output modes, regulation and run states
	private static final int MOTOR_ON = 0x01, BRAKE = 0x02, REGULATED = 0x04;
	/**
	 * REGULATION_SYNC keeps two motors in step. drive uses it only when exactly two are named.
	 */
	private static final int REGULATION_SPEED = 0x01, REGULATION_SYNC = 0x02;
	private static final int RUN_IDLE = 0x00, RUN_RUNNING = 0x20;

	// Sensor types and modes
	private static final int TOUCH = 0x01, LIGHT_ACTIVE = 0x05, LIGHT_INACTIVE = 0x06, SOUND_DB = 0x07;
	private static final int SOUND_DBA = 0x08, LOW_SPEED_9V = 0x0B, COLOR_FULL = 0x0D, COLOR_RED = 0x0E;
	private static final int COLOR_GREEN = 0x0F, COLOR_BLUE = 0x10, COLOR_NONE = 0x11;
	/**
	 * RAW leaves the value unscaled, BOOLEAN gives 0 or 1, and PERCENT gives 0 to 100.
	 */
	private static final int RAW_MODE = 0x00, BOOLEAN_MODE = 0x20, PERCENT_MODE = 0x80;

	/**
	 * Indexed by the colour sensor's colour number, 1 to 6. Index 0 doubles as the answer for
	 * anything outside that range.
	 */
	private static final String[] COLOR_NAMES = { "unknown", "black", "blue", "green", "yellow", "red", "white" };

	private final BluetoothHelper bluetooth;
	private final IEvent events;
	private String onConnect;
	/**
	 * Set by setInvert. It flips the sign of drive's power, so forward and back swap.
	 */
	private boolean invert;

	public NxtRemote(Context context, IEvent events) {
		this.bluetooth = new BluetoothHelper(context);
		this.events = events;
	}

	@Override
	public final void SetId(String id) {
	}

	public final boolean connect(String address) {
		// The connect callback hears the result either way, as name(true) or name(false).
		boolean ok = bluetooth.Open(address, 1);
		if (onConnect != null && events != null) events.OnEvent(onConnect + "(" + ok + ")");
		return ok;
	}

	public final void setOnConnect(String callback) { onConnect = callback; }

	public final void disconnect() { bluetooth.disconnect(); }

	public final boolean isConnected() { return bluetooth.isConnected(); }

	public final boolean isEnabled() { return bluetooth.isEnabled(); }

	public final void requestEnable(Activity activity) { BluetoothHelper.requestEnable(activity); }

	public final boolean isPaired(String name) { return bluetooth.isPaired(name); }

	public final void setInvert(boolean invert) { this.invert = invert; }

	/**
	 * Turns the motors at power (-100 to 100) for the given degrees (0 runs on). With a callback,
	 * it is called once all the motors have stopped.
	 */
	public final void drive(String motors, int power, float degrees, final String stopCallback) {
		// Motor letters map to output ports: A is 0, B is 1, C is 2.
		final int[] ports = motorPorts(motors);
		// Exactly two motors are driven in sync. One or three motors are each speed-regulated on
		// their own.
		int regulation = ports.length == 2 ? REGULATION_SYNC : REGULATION_SPEED;
		// Inverting happens before setOutputState clamps the power. The degree limit uses the
		// absolute value, so only the sign of power sets the direction. 360.7 degrees becomes a
		// limit of 360.
		for (int port : ports)
			setOutputState(port, invert ? -power : power, MOTOR_ON | BRAKE | REGULATED, regulation, RUN_RUNNING,
					(long) Math.abs(degrees));
		// No watcher thread is started when the motors run on (degrees 0), when no callback is
		// named, or when there is no event sink.
		if (degrees == 0 || stopCallback == null || stopCallback.length() == 0 || events == null) return;
		final String names = motors;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Sleeps 100 ms before each check, including the first. The callback also
					// fires when the link drops, not only when the motors go idle.
					do Thread.sleep(100); while (isConnected() && !isMotorIdle(names));
					events.OnEvent(stopCallback + "()");
				} catch (Exception e) {
					Log.e(TAG, "Waiting for the motors failed", e);
				}
			}
		}).start();
	}

	/** Lets the motors run free. */
	public final void stop(String motors) {
		// Power 0, no mode bits and the idle run state: the motors coast.
		for (int port : motorPorts(motors)) setOutputState(port, 0, 0, 0, RUN_IDLE, 0);
	}

	/** Holds the motors where they are. */
	public final void brake(String motors) {
		// Motor on with brake and regulation at power 0 actively holds the position, unlike stop.
		for (int port : motorPorts(motors))
			setOutputState(port, 0, MOTOR_ON | BRAKE | REGULATED, REGULATION_SPEED, RUN_RUNNING, 0);
	}

	public final boolean isMotorIdle(String motors) {
		for (int port : motorPorts(motors)) {
			// Each motor is asked separately. One still running, or one failed reply, makes the
			// answer false.
			byte[] reply = request(DIRECT, GET_OUTPUT_STATE, new byte[] { (byte) port });
			// reply[8] is the run state. Before it come byte 0 the reply type, 1 the command, 2
			// the status, 3 the port, then power, mode, regulation and turn ratio.
			if (reply == null || reply[8] != RUN_IDLE) return false;
		}
		return true;
	}

	public final void beep(int frequency, int duration) {
		// Hz and ms go out as 16-bit little-endian values: 440 Hz is sent as 0xB8, 0x01.
		send(DIRECT_NO_REPLY, PLAY_TONE, new byte[] { (byte) frequency, (byte) (frequency >> 8),
				(byte) duration, (byte) (duration >> 8) });
	}

	public final void playSoundFile(String fileName, int loop) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Any non-zero loop value becomes the flag 1.
		data.write(loop != 0 ? 1 : 0);
		// fileName always gives 20 bytes, the last one zero. Names without a dot get .rso.
		data.write(fileName(fileName, ".rso"), 0, 20);
		send(DIRECT_NO_REPLY, PLAY_SOUND_FILE, data.toByteArray());
	}

	public final void startProgram(String fileName) {
		send(DIRECT_NO_REPLY, START_PROGRAM, fileName(fileName, ".rxe"));
	}

	public final void stopProgram() {
		send(DIRECT_NO_REPLY, STOP_PROGRAM, new byte[0]);
	}

	/** The running program's file name, or "" when none runs. */
	public final String getCurrentProgram() {
		byte[] reply = request(DIRECT, GET_CURRENT_PROGRAM_NAME, new byte[0]);
		// The program name starts at byte 3 of the reply, after type, command and status.
		return reply == null ? "" : text(reply, 3, 20);
	}

	/** Writes to mailbox 1-10; a type containing "num" sends a 32-bit number, else text. */
	public final void sendMail(int mailbox, String type, String message) {
		byte[] body;
		if (type != null && type.toLowerCase().contains("num")) {
			// Parsed as a float, then truncated toward zero: "3.9" sends 3 and "-2.5" sends -2.
			// Non-numeric text throws NumberFormatException.
			int n = (int) Float.parseFloat(message);
			body = new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
		} else {
			body = ExtensionHelper.toAsciiBytes(message);
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Script mailboxes 1 to 10 are 0 to 9 on the wire.
		data.write(mailbox - 1);
		data.write(body.length);
		data.write(body, 0, body.length);
		send(DIRECT_NO_REPLY, MESSAGE_WRITE, data.toByteArray());
	}

	/** Reads the brick's reply mailbox (mailbox + 10); "" when it is empty. */
	public final String readMail(int mailbox, String type, boolean remove) {
		// Byte 0 is the remote inbox (mailbox 1 reads box 10, zero-based). Byte 1 is the local
		// inbox, and byte 2 says whether the brick removes the message.
		byte[] reply = request(DIRECT, MESSAGE_READ,
				new byte[] { (byte) (mailbox - 1 + 10), (byte) (mailbox - 1), (byte) (remove ? 1 : 0) });
		if (reply == null) return "";
		// Reply layout: status at 2, local inbox at 3, message size at 4, message from 5.
		int size = reply[4] & 0xff;
		if (type != null && type.toLowerCase().contains("num"))
			return Integer.toString(int32(reply, 5));
		return text(reply, 5, size);
	}

	public final int readTouchSensor(int port) {
		// Offset 12 is the scaled value in the GET_INPUT_VALUES reply, and 10 is the normalized
		// one. In boolean mode the touch sensor reads 0 or 1.
		return readSensor(port, TOUCH, BOOLEAN_MODE, 12);
	}

	public final int readLightSensor(int port, int active) {
		return readSensor(port, active != 0 ? LIGHT_ACTIVE : LIGHT_INACTIVE, PERCENT_MODE, 12);
	}

	/** Sound level in percent; a mode containing "dba" weights it as the ear hears. */
	public final int readSoundSensor(int port, String mode) {
		boolean dba = mode != null && mode.toLowerCase().contains("dba");
		return readSensor(port, dba ? SOUND_DBA : SOUND_DB, PERCENT_MODE, 12);
	}

	/**
	 * The colour number (see toColorName); with a mode of red, green, blue or none (ambient)
	 * the light level under that lamp.
	 */
	public final int readColorSensor(int port, String mode) {
		int type = colorType(mode);
		// Full-colour mode reads the colour number at offset 12. The lamp modes read the light
		// level at offset 10.
		return type == COLOR_FULL ? readSensor(port, type, RAW_MODE, 12) : readSensor(port, type, RAW_MODE, 10);
	}

	/** Lights the colour sensor's lamp red, green or blue; any other colour turns it off. */
	public final void setLampColor(int port, String color) {
		int type = colorType(color);
		// An unrecognised colour would mean full-colour mode. It is changed to COLOR_NONE, which
		// leaves the lamp off.
		setInputMode(port, type == COLOR_FULL ? COLOR_NONE : type, RAW_MODE);
	}

	/** The ultrasonic sensor's distance in centimetres. */
	public final int readDistanceSensor(int port) {
		// The distance sensor talks over the low-speed bus, so the port is switched to
		// LOW_SPEED_9V first.
		setInputMode(port, LOW_SPEED_9V, RAW_MODE);
		byte p = (byte) sensorPort(port);
		// The bytes are: port, 2 bytes to send, 1 byte to read back, then the two bytes sent.
		request(DIRECT, LS_WRITE, new byte[] { p, 2, 1, 0x02, 0x42 }); // read register 0x42 of device 0x02
		// Up to 20 status polls with no pause between them. Returns -1 if no byte is ready by
		// then.
		for (int i = 0; i < 20; i++) {
			byte[] status = request(DIRECT, LS_GET_STATUS, new byte[] { p });
			// status[3] counts the bytes ready to read.
			if (status != null && status[3] > 0) {
				byte[] reply = request(DIRECT, LS_READ, new byte[] { p });
				// reply[3] is the byte count. The distance byte is at 4, read unsigned: 0 to 255
				// cm.
				return reply == null ? -1 : reply[4] & 0xff;
			}
		}
		return -1;
	}

	public static String toColorName(int color) {
		// 0 and out-of-range numbers give "unknown" rather than throwing.
		return color > 0 && color < COLOR_NAMES.length ? COLOR_NAMES[color] : COLOR_NAMES[0];
	}

	/** The first file matching the pattern (such as "*.rxe"), or null. */
	public final Object fileFindFirst(String pattern) {
		// An empty extension is passed, so the pattern goes out as given, cut to 19 characters.
		return fileInfo(request(SYSTEM, FIND_FIRST, fileName(pattern, "")));
	}

	public final Object fileFindNext(byte handle) {
		return fileInfo(request(SYSTEM, FIND_NEXT, new byte[] { handle }));
	}

	private NxtFileInfo fileInfo(byte[] reply) {
		if (reply == null) return null;
		// Reply layout: handle at 3, 20-byte name from 4, 32-bit size from 24. A null reply,
		// meaning the brick reported an error, gives null.
		return new NxtFileInfo(text(reply, 4, 20), reply[3] & 0xff, int32(reply, 24));
	}

	/**
	 * Every reading sends SET_INPUT_MODE first, then asks for the values.
	 */
	private int readSensor(int port, int type, int mode, int valueOffset) {
		setInputMode(port, type, mode);
		byte[] reply = request(DIRECT, GET_INPUT_VALUES, new byte[] { (byte) sensorPort(port) });
		if (reply == null) return -1;
		// Low byte unsigned, high byte signed, then cut to 16 bits: 0x2C, 0x01 gives 300, and
		// 0xFF, 0xFF gives -1.
		return (short) ((reply[valueOffset] & 0xff) | (reply[valueOffset + 1] << 8));
	}

	private void setInputMode(int port, int type, int mode) {
		send(DIRECT_NO_REPLY, SET_INPUT_MODE, new byte[] { (byte) sensorPort(port), (byte) type, (byte) mode });
	}

	private void setOutputState(int port, int power, int mode, int regulation, int runState, long limit) {
		// Clamped before the cast to byte: 150 becomes 100, and -100 goes out as 0x9C.
		power = Math.max(-100, Math.min(100, power));
		// Byte 4 is the turn ratio, always 0. The limit goes out as a 32-bit little-endian value,
		// with 0 meaning no limit.
		send(DIRECT_NO_REPLY, SET_OUTPUT_STATE, new byte[] { (byte) port, (byte) power, (byte) mode,
				(byte) regulation, 0, (byte) runState, (byte) limit, (byte) (limit >> 8), (byte) (limit >> 16),
				(byte) (limit >> 24) });
	}

	private static int colorType(String color) {
		// Case-insensitive substring match, tested in this order. Null and unrecognised names give
		// full-colour mode.
		String c = color == null ? "" : color.toLowerCase();
		if (c.contains("red")) return COLOR_RED;
		if (c.contains("green")) return COLOR_GREEN;
		if (c.contains("blue")) return COLOR_BLUE;
		if (c.contains("none") || c.contains("off") || c.contains("ambient")) return COLOR_NONE;
		return COLOR_FULL;
	}

	private static int sensorPort(int port) {
		// Ports 1 to 4 become 0 to 3. Zero or below falls to the first port.
		return port > 0 ? port - 1 : 0;
	}

	private static int[] motorPorts(String motors) {
		// Each of A, B and C appears at most once, in that order, whatever the input: "cab" and
		// "abca" both give 0, 1, 2. Other characters are ignored, and "" gives no ports.
		String m = motors == null ? "" : motors.toUpperCase();
		int n = 0;
		int[] ports = new int[3];
		for (char c = 'A'; c <= 'C'; c++)
			if (m.indexOf(c) >= 0) ports[n++] = c - 'A';
		int[] result = new int[n];
		System.arraycopy(ports, 0, result, 0, n);
		return result;
	}

	/** A file name as the brick wants it: at most 19 characters, zero-padded to 20 bytes. */
	private static byte[] fileName(String name, String extension) {
		// An extension is added only when the name has no dot: "prog" becomes "prog.rxe", while
		// "prog.txt" stays as it is.
		if (name.indexOf('.') < 0) name += extension;
		byte[] bytes = new byte[20];
		byte[] ascii = name.getBytes();
		// At most 19 bytes are copied, so byte 19 stays zero as the terminator and the rest is
		// zero padding.
		System.arraycopy(ascii, 0, bytes, 0, Math.min(19, ascii.length));
		return bytes;
	}

	private static String text(byte[] data, int offset, int max) {
		// Stops at the first zero byte, after max bytes, or at the end of data, whichever comes
		// first.
		int end = offset;
		while (end < data.length && end < offset + max && data[end] != 0) end++;
		return new String(data, offset, end - offset);
	}

	private static int int32(byte[] data, int offset) {
		// Little-endian with each byte unsigned. A top byte of 0x80 or more gives a negative int.
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	private void send(int type, int command, byte[] data) {
		// The length counts type and command but not itself: 3 data bytes give length 5 and a
		// 7-byte telegram.
		byte[] telegram = new byte[data.length + 4];
		telegram[0] = (byte) (data.length + 2);
		telegram[1] = (byte) ((data.length + 2) >> 8);
		telegram[2] = (byte) type;
		telegram[3] = (byte) command;
		System.arraycopy(data, 0, telegram, 4, data.length);
		bluetooth.send(telegram, true);
	}

	/** Sends a command that wants a reply and reads the reply; null when the brick reports an error. */
	private synchronized byte[] request(int type, int command, byte[] data) {
		// The method is synchronized so that two threads never read each other's replies; the
		// motor watcher thread and script calls both come through here.
		try {
			send(type, command, data);
			byte[] length = new byte[2];
			bluetooth.Receive(length, 2);
			// Reply length, unsigned little-endian. The reply read next excludes these two bytes.
			byte[] reply = new byte[(length[0] & 0xff) | (length[1] & 0xff) << 8];
			bluetooth.Receive(reply, reply.length);
			// Byte 2 is the status. A non-zero status, or a reply of two bytes or fewer, gives
			// null.
			return reply.length > 2 && reply[2] == 0 ? reply : null;
		} catch (RuntimeException e) {
			Log.e(TAG, "NXT request failed", e);
			return null;
		}
	}
}
