/*
 * A Jetty WebSocket handler that tracks connected clients and pushes messages to them. A
 * path-rewrite table is checked before normal request handling. ClientSocket instances add and
 * remove themselves in the shared clients set. broadcast sends to the clients it iterates, using
 * one thread per recipient.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.json.JSONObject;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

public final class WebSocketBroadcaster extends WebSocketHandler
{
	static String TAG = "Nxt";

	/**
	 * A copy-on-write set, so iteration sees a snapshot, and clients joining or leaving during a
	 * broadcast cause no ConcurrentModificationException.
	 */
	final Set clients = new CopyOnWriteArraySet();
	private final Map<String, String> routes = new ConcurrentHashMap<String, String>();

	/**
	 * Serves requests for path as if they had asked for target.
	 */
	public final void addRoute(String path, String target)
	{
		routes.put(path, target);
	}

	/**
	 * The routes, as a JSON object from path to target.
	 */
	public final String getRoute()
	{
		return new JSONObject(routes).toString();
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException
	{
		// Only exact target matches are rewritten. The request's URI and path info are changed
		// too, so later handlers see the new path.
		String route = routes.get(target);
		if (route != null)
		{
			baseRequest.setRequestURI(route);
			baseRequest.setPathInfo(route);
			target = route;
		}
		super.handle(target, baseRequest, request, response);
	}

	public final WebSocket doWebSocketConnect(HttpServletRequest request, 
			String protocol)
	{
		String address = request.getRemoteAddr();
		Log.d(TAG, "WebSock connected: " + address);
		return new ClientSocket(this, address);
	}
	
	public final String describeClients()
	{
		String list = "";
		
		for (Object object : this.clients)
		{
			if (list.length() > 0)
			{
				list += ",";
			}
			
			ClientSocket socket = (ClientSocket)object;
			// Produces a list with unquoted keys, e.g. two clients give
			// [{remoteAddress:"first"},{remoteAddress:"second"}]; an empty set gives [].
			list += "{remoteAddress:\""+socket.remoteAddress+"\"}";
		}
		
		list = "[" + list + "]";
		
		return list;
	}

	public final void broadcast(String message, String addressFilter)
	{
		// Broadcast message in a worker thread 
		for (Object client : this.clients)
		{
			ClientSocket socket = (ClientSocket)client;
			// A null filter sends to every client; otherwise only clients whose remote address
			// equals the filter exactly receive the message.
			if (addressFilter == null 
					|| socket.remoteAddress.equals(addressFilter))
			{
				// Create a worker thread to send the message
				// since that may block
				Thread thread = new Thread(new SendMessageTask(this, 
						socket, 
						message));
				thread.start();
			}
		}
	}
}
