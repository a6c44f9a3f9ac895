package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrino.androidscriptfree.AndroidScriptFree;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.NewActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The Wbs job and the IDE server: a script serves files and answers requests on 127.0.0.1; the launcher runs apps for the IDE. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads the whole body as UTF-8 and trims surrounding whitespace; a non-2xx status makes
	 * getInputStream throw.
	 */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8").trim();
		} finally {
			in.close();
		}
	}

	@Test
	public void aScriptServesItsFolderAndAnswersItsServlet() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket is closed again so the
		// script's server can bind that port.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		File site = folder.newFolder("site");
		Files.write(new File(site, "index.html").toPath(), "<p>home</p>".getBytes());
		ScriptHarness app = new ScriptHarness(folder.getRoot(), "var srv;\n"
				+ "function OnStart() { srv = app.CreateWebServer(" + port + ", 'ListDir');\n"
				+ " srv.SetFolder('" + site.getPath() + "');\n srv.AddServlet('/hello', 'OnHello');\n srv.Start(); }\n"
				+ "function OnHello(args, info) { srv.SetResponse('hi ' + args.name + ' from ' + info.remoteAddress); }\n");

		// The page comes from the folder given to SetFolder, while the servlet's reply is built
		// from the query value and the caller's address.
		assertEquals("<p>home</p>", ScriptHarness.whileIdling(() -> get("http://127.0.0.1:" + port + "/index.html")));
		assertEquals("hi bob from 127.0.0.1",
				ScriptHarness.whileIdling(() -> get("http://127.0.0.1:" + port + "/hello?name=bob")));
	}

	@Test
	public void aScriptsServerAcceptsUploads() throws Exception {
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		new ScriptHarness(folder.getRoot(), "function OnStart() { var s = app.CreateWebServer(" + port + ", 'Upload'); s.Start(); }");
		// A nanoTime-based name keeps the uploaded file apart from files of earlier runs, and
		// finally deletes it afterwards.
		String name = "up" + System.nanoTime() + ".txt";
		File uploaded = new File("/sdcard/AndroidScript/" + name);
		try {
			assertEquals("{\"status\":\"ok\"}", ScriptHarness.whileIdling(() -> {
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/upload").openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
				// The multipart body uses the boundary declared in the header and carries one text
				// file, which the server stores under /sdcard/AndroidScript.
				c.getOutputStream().write(("--part\r\nContent-Disposition: form-data; name=\".\"; filename=\"" + name
						+ "\"\r\nContent-Type: text/plain\r\n\r\nuploaded\r\n--part--\r\n").getBytes());
				return new String(c.getInputStream().readAllBytes()).trim();
			}));
			assertEquals("uploaded", new String(Files.readAllBytes(uploaded.toPath())));
		} finally {
			uploaded.delete();
		}
	}

	@Test
	public void theLauncherListsAndRunsAnAppMadeThroughTheIdeServer() throws Exception {
		IOIOScript launcher = Robolectric.buildActivity(AndroidScriptFree.class).setup().get();
		ScriptHarness.idle(500);
		String prog = "Job" + System.nanoTime(), ide = "http://127.0.0.1:8088/ide?cmd=";
		File dir = new File("/sdcard/AndroidScript/" + prog), file = new File(dir, prog + ".js");
		try {
			assertEquals("{\"status\":\"ok\"}", ScriptHarness.whileIdling(() -> get(ide + "add&prog=" + prog)));
			// Listing outside the app folder, here its parent, is answered as not found.
			assertEquals("{\"status\":\"file not found\"}", ScriptHarness.whileIdling(() -> get(ide + "list&dir=..")));
			// Each header is tried alone: a foreign Origin, or a request marked cross-site by
			// Sec-Fetch-Site, must each be refused with 403.
			for (String[] header : new String[][] { { "Origin", "http://example.org" }, { "Sec-Fetch-Site", "cross-site" } }) {
				java.net.http.HttpRequest fromAnotherSite = java.net.http.HttpRequest.newBuilder(
						java.net.URI.create(ide + "list&dir=" + prog)).header(header[0], header[1]).build();
				assertEquals(403, (int) ScriptHarness.whileIdling(() -> java.net.http.HttpClient.newHttpClient()
						.send(fromAnotherSite, java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode()));
			}
			Files.write(file.toPath(), "function OnStart() { app.ShowPopup('ran'); }".getBytes());
			// The demo code holds a comment line, quotes and backslashes, so the byte-for-byte
			// comparison checks that none of them changes on the way to the file.
			String demo = "// comment\nfunction OnStart() { app.ShowPopup(\"a \\\"b\\\" \\\\ c\"); }";
			ScriptHarness.whileIdling(() -> get(ide + "demo&code=" + URLEncoder.encode(demo, "UTF-8")));
			ScriptHarness.idle(300);
			// The demo started an activity; reading it here leaves the run command's start as the
			// next one read.
			String demoFile = shadowOf(launcher).getNextStartedActivity().getStringExtra(NewActivity.extraAppFile);
			assertEquals(demo, new String(Files.readAllBytes(new File(demoFile).toPath()), "UTF-8"));

			ScriptHarness.whileIdling(() -> get(ide + "run&prog=" + prog));
			ScriptHarness.idle(300);
			ScriptEngineStandIn page = Shadow.extract(IOIOScript.getWebView(launcher));
			// The list is wrapped in commas so the name matches only as a whole item; if the check
			// fails, the message shows the list.
			assertTrue(page.run("lst.GetList(',')"), ("," + page.run("lst.GetList(',')") + ",").contains("," + prog + ","));

			Intent started = shadowOf(launcher).getNextStartedActivity();
			assertEquals(file.getPath(), started.getStringExtra(NewActivity.extraAppFile));
			// Building the started activity runs the app's file, whose OnStart shows the popup
			// checked as a toast.
			Robolectric.buildActivity(NewActivity.class, started).setup();
			ScriptHarness.idle(300);
			assertEquals("ran", ShadowToast.getTextOfLatestToast());
		} finally {
			// The file is removed before its folder, because a folder must be empty to be deleted.
			file.delete();
			dir.delete();
		}
	}
}
