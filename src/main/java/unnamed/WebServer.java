/*
 * Wraps an embedded Jetty server for a script. The constructor creates the server and a servlet
 * context; callers may then set a resource base and register callback servlets before start builds
 * the handler chain and starts the server. Requests pass first through a WebSocketBroadcaster,
 * then a handler list that holds the static file handler followed by the servlet context. After
 * start the script can push text to web socket clients and manage routes through the broadcaster.
 * The static volatile fields carry values between threads.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class WebServer implements IBase
{
  private String resourceBase = null;
  private Server server;
  private HandlerList handlers = new HandlerList();
  /**
   * Created only in start, so sendText, getWebSockClients, getRoute and addRoute need start to
   * have run first.
   */
  private WebSocketBroadcaster callbackRouter;

    private String options;
  private ServletContextHandler servletContext;

    private static String logTag = "Nxt";
  public static volatile String webRoot;
  /**
   * The script's answer to the request a CallbackServlet is waiting on (null until it answers).
   */
  static volatile String result;

  public WebServer(IEvent events, int port, String options)
  {
    // options must be non-null. In start they are matched case-insensitively as substrings, so
    // "ListDir,Upload" turns on both directory listing and the upload servlet.
    this.options = options.toLowerCase();
    Log.d(logTag, "Creating Jetty server on port " + port);
        server = new Server(port);
        servletContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
    servletContext.setContextPath("/");
  }
  
  public static void setResponse(String text)
  {
    result = text;
  }
  public static void setWebRoot(String path)
  {
    webRoot = path;
  }
  
  @Override
  public final void SetId(String id)
  {
  }

  public final void start()
    throws Exception
  {
    ScriptResourceHandler resourceHandler = new ScriptResourceHandler(this);
    // setResourceBase only counts if called before start; otherwise files come from /sdcard/
    // followed by the app name.
    if (resourceBase != null)
      resourceHandler.setResourceBase(resourceBase);
    else
      resourceHandler.setResourceBase("/sdcard/" + IOIOScript.appName);
    if (options.indexOf("listdir") >= 0)
      resourceHandler.setDirectoriesListed(true);
    resourceHandler.setWelcomeFiles(new String[] { "index.html" });
    handlers.addHandler(resourceHandler);
    if (options.indexOf("upload") >= 0)
    {
      ServletHolder servletHolder = new ServletHolder(FileUploadServlet.class);
      servletHolder.setInitParameter("IsIDE", "no");
      servletContext.addServlet(servletHolder, "/upload");
    }
    // the upload and callback servlets
    handlers.addHandler(servletContext);
    callbackRouter = new WebSocketBroadcaster();
        server.setHandler(callbackRouter);
    // The broadcaster wraps the handler list, so it sees every request before the file handler and
    // servlets do.
    callbackRouter.setHandler(handlers);
    Log.d(logTag, "Starting Jetty server...");
        server.start();
  }
  
  public final void setResourceBase(String path)
  {
    resourceBase = path;
  }
  
  public final void addCallbackServlet(String path, String callback)
  {
    // Each path gets its own servlet whose init parameter names the script callback to run.
    ServletHolder servletHolder = new ServletHolder(CallbackServlet.class);
    servletHolder.setInitParameter("callback", callback);
    servletContext.addServlet(servletHolder, path);
  }
  
  /**
   * Sends text to the web socket clients, or only to the client at the given address.
   */
  public final void sendText(String message, String address)
  {
    callbackRouter.broadcast(message, address);
  }
  public final String getWebSockClients()
  {
    return callbackRouter.describeClients();
  }
  public final String getRoute()
  {
    return callbackRouter.getRoute();
  }
  
  public final void addRoute(String path, String target)
  {
    callbackRouter.addRoute(path, target);
  }
}
