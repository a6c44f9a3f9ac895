package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 *
 * A simple web server based on Jetty.
 */
public final class JettyServer
{
	private static String logTag = "Nxt";
	private WebSocketBroadcaster	rootHandler;
	private HandlerList		handlers;
	private org.eclipse.jetty.server.Server server;

	/**
	 * Creates a new instance of JettyServer
	 * 
	 * @param ctx Context
	 * @param port  TCP port number (not used, the server always listens on 8088)
	 */
	JettyServer(Context ctx, int port)
	{
		this.handlers = new HandlerList();
		// The port argument is overwritten here, so the server always listens on 8088.
		port = 8088;
		
		Log.d(logTag, "Creating Jetty server on port " + port);
		this.server = new Server(port);
	}

	public final void start() throws Exception
	{
		// Static resource handler serving the app folder
		StaticResourceHandler staticResourceHandler = new StaticResourceHandler(this);
        
        // redirect
        RewriteHandler rewriteHandler = new RewriteHandler();
        RedirectPatternRule redirectPatternRule = new RedirectPatternRule();
        redirectPatternRule.setPattern("/edit");
        redirectPatternRule.setLocation("/.edit");
        rewriteHandler.addRule(redirectPatternRule);
		// The rewrite handler comes first in the list, so /edit is redirected to /.edit before the
		// static handler can serve it.
		handlers.addHandler( rewriteHandler );
		
		// resources
		staticResourceHandler.setResourceBase("/sdcard/" + IOIOScript.appName);
		staticResourceHandler.setDirectoriesListed(true);
		// Welcome files are tried in this order when a directory is requested.
		staticResourceHandler.setWelcomeFiles(new String[]{".redirect.html", "index.html"});
		// Handlers run in list order. Requests the static handler does not serve fall through to
		// the servlets at /uploader and /ide.
		handlers.addHandler( staticResourceHandler );

		// Jetty servlet context handler
		ServletContextHandler servletContextHandler =
			new ServletContextHandler( ServletContextHandler.SESSIONS );
		servletContextHandler.setContextPath("/");

		final ServletHolder uploadHolder =
			new ServletHolder( FileUploadServlet.class );

		final ServletHolder handlerHolder =
			new ServletHolder(  FileCommandServlet.class );

		servletContextHandler.addServlet(uploadHolder, "/uploader");
		// Marks the upload servlet as serving the IDE
		uploadHolder.setInitParameter("IsIDE", "yes");
		// Used by the IDE for controlling running apps and
		// editing, creating and removing files.
		servletContextHandler.addServlet( handlerHolder, "/ide" );
		handlers.addHandler( servletContextHandler );

		rootHandler = new WebSocketBroadcaster();
		server.setHandler( rootHandler );
		// The broadcaster wraps the whole handler list, so every request passes through it first.
		rootHandler.setHandler( handlers );
		Log.d(logTag, "Starting Jetty server...");
		server.start();
	}
	
	public final void sendToIde(String cmd)
	{
		// rootHandler is only set in start(), so this must not be called before the server has
		// started.
		rootHandler.broadcast(cmd, null);
	}
}
