package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Wbs job and the IDE server: a script serves files and answers requests on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		File site = folder.newFolder("site");
		Files.write(new File(site, "index.html").toPath(), "<p>home</p>".getBytes());
		ScriptHarness app = new ScriptHarness(folder.getRoot(), "var srv;\n"
				+ "function OnStart() { srv = app.CreateWebServer(" + port + ", 'ListDir');\n"
				+ " srv.SetFolder('" + site.getPath() + "');\n srv.AddServlet('/hello', 'OnHello');\n srv.Start(); }\n"
				+ "function OnHello(args, info) { srv.SetResponse('hi ' + args.name + ' from ' + info.remoteAddress); }\n");

		assertEquals("<p>home</p>", ScriptHarness.whileIdling(() -> get("http://127.0.0.1:" + port + "/index.html")));
		assertEquals("hi bob from 127.0.0.1",
				ScriptHarness.whileIdling(() -> get("http://127.0.0.1:" + port + "/hello?name=bob")));
	}

	@Test
	public void theIdeServerAnswersOnPort8088() throws Exception {
		new ScriptHarness(folder.getRoot(), "function OnStart() { app.StartDebugServer(); }");
		String info = ScriptHarness.whileIdling(() -> get("http://127.0.0.1:8088/ide?cmd=getinfo"));
		assertTrue(info, info.startsWith("{\"status\":\"ok\"") && info.contains("\"appname\":\"AndroidScript\""));
	}
}
