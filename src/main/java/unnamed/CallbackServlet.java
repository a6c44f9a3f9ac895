/*
 * Turns each GET or POST request into a call of the script function named by the "callback" init
 * parameter, then relays that call's answer back as the response. The call gets two arguments: an
 * object of the request parameters and one holding the client's address. sendToIdeAndWait hands
 * the call to IOIOScript and waits up to three seconds for WebServer.result to be set. If it is
 * still unset, the reply is a timeout status.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallbackServlet extends HttpServlet
{

	private static String scriptArg(String s)
	{
		return ExtensionHelper.escapeForCallback(s);
	}

	/**
	 * Being static synchronized, one callback runs at a time across every instance, so no two
	 * requests clear or read the shared result together.
	 */
	private synchronized static String sendToIdeAndWait(String command)
	{
		WebServer.result = null;
		IOIOScript.instance.callScript(command,true);
		long start = System.currentTimeMillis();
		// Wait for max 3 seconds
		try
		{
			// Polls every millisecond; an interrupt ends the wait early and is ignored, returning
			// whatever result holds.
			while( WebServer.result==null && (System.currentTimeMillis()-start)<3000 )
				Thread.sleep(1);
		}
		catch( Exception e )
		{
		}
		return WebServer.result;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws IOException
	{
		PrintWriter out = resp.getWriter();

		resp.setHeader("Pragma", "no-cache");
		resp.setHeader("Access-Control-Allow-Origin", "*" );

		// Collect all request parameters as escaped key/value pairs
		String kvp = "";
  		// Only the first value of a repeated parameter is used, e.g. a=1&a=2 gives \"a\":\"1\".
  		for( Map.Entry p : req.getParameterMap().entrySet() )
  		{
  			String key = (String)p.getKey();
  			String[] value = (String[])p.getValue();
  			if( kvp.length()>0 ) kvp+=",";
  			kvp += "\\\""+scriptArg(key.toString())+"\\\":";
  			kvp += "\\\""+scriptArg(value[0].toString())+"\\\"";
  		}
		
		// E.g. callback OnReq and name=x give OnReq({\"name\":\"x\"},{remoteAddress:\"<client
		// address>\"}).
		String cmd = getInitParameter("callback")+"(" +
			"{" +kvp+ "}," +
			"{remoteAddress:\\\""+req.getRemoteAddr()+"\\\"}" +
			")";
		// Send the callback to the running JavaScript and wait for its result
		String result = sendToIdeAndWait(cmd);
		if( result!=null )
			out.println(result);
		else
			out.println("{\"status\":\"timeout\"}" );
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws IOException
	{
		doGet(req, resp);
	}
}
