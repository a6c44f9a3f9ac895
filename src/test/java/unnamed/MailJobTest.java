/*
 * Starts a local GreenMail server with SMTPS and IMAPS before each test and stops it after. Mail
 * is sent and received through MailClient directly, and sent through a script. MailClient reports
 * to RecordingEvents, whose next call hands back each event text in order, so the assertions also
 * fix the order of status, debug and message events. The second receive lists the whole inbox
 * again, which is why the events for the mail already seen are skipped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The EML job against a local mail server: a mail is sent, then received with its fields. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailJobTest {

	private GreenMail mailServer;
	private com.icegreen.greenmail.user.GreenMailUser me;

	@Before
	public void startServer() throws Exception {
		// The test server's certificate is its own: trust it, in this test only
		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {}
			public void checkServerTrusted(X509Certificate[] chain, String type) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		// Setting the process default makes connections that use the default context accept the
		// server's own certificate.
		SSLContext.setDefault(trustAll);
		// The servers listen on loopback ports 3465 and 3993, and the clients below are pointed at
		// the same ports.
		mailServer = new GreenMail(new ServerSetup[] { new ServerSetup(3465, "127.0.0.1", "smtps"),
				new ServerSetup(3993, "127.0.0.1", "imaps") });
		mailServer.start();
		// Creates the mailbox me@localhost with login me and password secret, the credentials both
		// clients use.
		me = mailServer.setUser("me@localhost", "me", "secret");
	}

	@After
	public void stopServer() {
		mailServer.stop();
	}

	@Test
	public void aSentMailIsReceivedWithItsFields() throws Exception {
		RecordingEvents events = new RecordingEvents();
		MailClient mail = new MailClient(RuntimeEnvironment.getApplication(), events, "me", "secret");
		mail.setSmtpServer("127.0.0.1", 3465);
		mail.setImapHost("127.0.0.1", 3993);
		mail.setStatusCallback("OnStatus");
		mail.setMessageCallback("OnMessage");

		mail.sendMailAsync("Subj 1", "Body text", "me@localhost", "me@localhost", null);
		// Quotes in event text arrive backslash-escaped, so the expected Java string holds a
		// backslash before each quote.
		assertEquals("OnStatus(\\\"Message sent\\\")", events.next());

		mail.receiveMailAsync("INBOX", 10, "");
		// The debug event carries the subject in lower case.
		assertEquals("debug: subj 1", events.next());
		// A mail without Cc gives an empty cc field.
		assertEquals("OnMessage({from:\\\"me@localhost\\\",to:\\\"me@localhost\\\",cc:\\\"\\\","
				+ "subject:\\\"Subj 1\\\",body:\\\"Body text\\\"})", events.next());
		assertEquals("OnStatus(\\\"Receive complete\\\")", events.next());

		// a picture alone has no text: its body is empty, not the mail before it
		jakarta.mail.internet.MimeMessage picture = new jakarta.mail.internet.MimeMessage((jakarta.mail.Session) null);
		picture.setFrom("me@localhost");
		picture.setRecipients(jakarta.mail.Message.RecipientType.TO, "me@localhost");
		picture.setSubject("Subj 2");
		jakarta.mail.internet.MimeBodyPart part = new jakarta.mail.internet.MimeBodyPart();
		part.setDataHandler(new jakarta.activation.DataHandler(new jakarta.mail.util.ByteArrayDataSource(new byte[] { 1, 2 }, "image/png")));
		picture.setContent(new jakarta.mail.internet.MimeMultipart(part));
		picture.saveChanges();
		// deliver puts the message straight into the mailbox without going through SMTP.
		me.deliver(picture);
		mail.receiveMailAsync("INBOX", 10, "");
		events.next(); // subj 1 and its message, as before
		events.next();
		assertEquals("debug: subj 2", events.next());
		assertEquals("OnMessage({from:\\\"me@localhost\\\",to:\\\"me@localhost\\\",cc:\\\"\\\","
				+ "subject:\\\"Subj 2\\\",body:\\\"\\\"})", events.next());
	}

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

	@Test
	public void aScriptSendsAMailThatArrives() throws Exception {
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateEmail('me', 'secret');"
				+ " c.SetSMTP('127.0.0.1', 3465); c.SetOnStatus('On');"
				+ " c.Send('From a script', 'Body', 'me@localhost', 'me@localhost');");
		// Polls up to 250 times at 20 ms, about five seconds, for the status callback.
		for (int i = 0; i < 250 && app.eval("r.length").equals("0"); i++) ScriptHarness.idle(20);
		assertEquals("Message sent", app.eval("r.join()"));
		// The server's first received message must be the script's, checked by its subject.
		assertEquals("From a script", mailServer.getReceivedMessages()[0].getSubject());
	}
}
