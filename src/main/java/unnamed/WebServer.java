package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Script-facing Jetty server that serves files from a folder, with optional directory listing,
 * upload and callback servlets.
 */
public final class WebServer implements IBase
{
  private String resourceBase = null;
  private Server server;
  private HandlerList handlers = new HandlerList();
  private WebSocketBroadcaster callbackRouter;

    private String options;
  private ServletContextHandler servletContext;

    private static String logTag = "Nxt";
  /**
   * Volatile so that a value set on one thread is seen by other threads.
   */
  public static volatile String webRoot;
  /**
   * The script's answer to the request a CallbackServlet is waiting on (null until it answers).
   */
  static volatile String result;

  public WebServer(IEvent paramIEvent, int paramInt, String paramString)
  {
    // Options match case-insensitively by substring, so "ListDir,Upload" turns on both features.
    options = paramString.toLowerCase();
    Log.d(logTag, "Creating Jetty server on port " + paramInt);
        server = new Server(paramInt);
        // The 1 is ServletContextHandler.SESSIONS, which enables sessions for these servlets.
        servletContext = new ServletContextHandler(1);
    servletContext.setContextPath("/");
  }
  
  public static void setResponse(String paramString)
  {
    result = paramString;
  }
  public static void setWebRoot(String paramString)
  {
    webRoot = paramString;
  }
  
  @Override
  public final void SetId(String id)
  {
  }

  /**
   * Set the resource base and callback servlets before calling this. HandlerList offers each
   * request to its handlers in order, so the file handler is tried first.
   */
  public final void start()
    throws Exception
  {
    ScriptResourceHandler localResourceHandler = new ScriptResourceHandler(this);
    // Without an explicit base, files are served from /sdcard/ followed by the app name.
    if (resourceBase != null)
      localResourceHandler.setResourceBase(resourceBase);
    else
      localResourceHandler.setResourceBase("/sdcard/" + IOIOScript.appName);
    if (options.indexOf("listdir") >= 0)
      localResourceHandler.setDirectoriesListed(true);
    localResourceHandler.setWelcomeFiles(new String[] { "index.html" });
    handlers.addHandler(localResourceHandler);
    if (options.indexOf("upload") >= 0)
    {
      ServletHolder localServletHolder = new ServletHolder(FileUploadServlet.class);
      localServletHolder.setInitParameter("IsIDE", "no");
      servletContext.addServlet(localServletHolder, "/upload");
    }
    // the upload and callback servlets
    handlers.addHandler(servletContext);
    // The router only exists after start, so getRoute and addRoute need start to have run first.
    callbackRouter = new WebSocketBroadcaster();
        server.setHandler(callbackRouter);
    callbackRouter.setHandler(handlers);
    Log.d(logTag, "Starting Jetty server...");
        server.start();
  }
  
  public final void setResourceBase(String paramString)
  {
    resourceBase = paramString;
  }
  
  public final void addCallbackServlet(String paramString1, String paramString2)
  {
    ServletHolder localServletHolder = new ServletHolder(CallbackServlet.class);
    localServletHolder.setInitParameter("callback", paramString2);
    servletContext.addServlet(localServletHolder, paramString1);
  }
  
  /**
   * Sends text to the web socket clients, or only to the client at the given address.
   */
  public final void sendText(String paramString1, String paramString2)
  {
    callbackRouter.broadcast(paramString1, paramString2);
  }
  public final String getWebSockClients()
  {
    return callbackRouter.describeClients();
  }
  public final String getRoute()
  {
    return callbackRouter.getRoute();
  }
  
  public final void addRoute(String paramString1, String paramString2)
  {
    callbackRouter.addRoute(paramString1, paramString2);
  }
}
