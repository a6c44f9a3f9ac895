/*
 * Drives SmsSender against Robolectric's SmsManager shadow and against broadcasts, checking what
 * reaches the script's callbacks. Sending hands a sent intent to SmsManager; firing that intent
 * with RESULT_OK and idling the looper produces the status call. Receiving builds raw GSM deliver
 * PDUs with deliverPdu and sends them in an SMS_RECEIVED broadcast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The SMS job: send with its status, and receive. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobTest {

	private final RecordingEvents events = new RecordingEvents();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aMessageIsSentAndItsStatusReported() throws Exception {
		SmsSender sms = new SmsSender(app, events);
		sms.setSendCallback("OnStatus");
		sms.sendSms("+31612345678", "Hi");
		sms.sendSms("+31612345678", "Hello");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+31612345678", sent.getDestinationAddress());
		assertEquals("Hello", sent.getText());

		sent.getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(app.getMainLooper()).idle();
		// Callback arguments arrive as quoted strings with escaped quotes.
		assertEquals("OnStatus(\\\"Message sent\\\")", events.next());
		assertEquals(null, events.calls.poll()); // once, however many were sent
	}

	@Test
	public void aReceivedMessageReachesTheScript() throws Exception {
		SmsSender sms = new SmsSender(app, events);
		sms.setReceiveCallback(""); // none was set before
		sms.setReceiveCallback("OnSms");
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Two parts from one sender in one broadcast must be joined into one message.
		received.putExtra("pdus", new Object[] { deliverPdu("+31641600986", "How are "), deliverPdu("+31641600986", "you?") });
		app.sendBroadcast(received);
		shadowOf(app.getMainLooper()).idle();
		assertEquals("OnSms(\\\"+31641600986\\\",\\\"How are you?\\\")", events.next());
		assertEquals(null, events.calls.poll()); // the parts make one message
	}

	/** A GSM SMS-DELIVER PDU with no SMSC, 7-bit text. */
	private static byte[] deliverPdu(String from, String text) {
		StringBuilder hex = new StringBuilder("00").append("04");
		String digits = from.substring(1);
		// The address length counts digits, not octets: the 11 digits of this number give 0B.
		hex.append(String.format("%02X91", digits.length()));
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		// Digits are stored in swapped pairs, with F padding an odd count: 31641600986 becomes
		// 1346610689F0.
		for (int i = 0; i < padded.length(); i += 2) hex.append(padded.charAt(i + 1)).append(padded.charAt(i));
		// The length before the text counts characters, not bytes, since each character takes
		// seven bits.
		hex.append("0000").append("52100141000000").append(String.format("%02X", text.length()));
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			// Each character's seven bits go above the bits already held, and whole bytes are
			// written out low byte first. For Hi, H (0x48) and i (0x69) give acc 0x34C8 after 14
			// bits, so C8 is written and 0x34 is kept with 6 bits left.
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				hex.append(String.format("%02X", acc & 0xFF));
				acc >>= 8;
				bits -= 8;
			}
		}
		// Leftover bits, 0x34 for Hi, fill one last byte.
		if (bits > 0) hex.append(String.format("%02X", acc & 0xFF));
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return pdu;
	}
}
