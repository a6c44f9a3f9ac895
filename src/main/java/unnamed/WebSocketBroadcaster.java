package unnamed;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

public final class WebSocketBroadcaster extends WebSocketHandler
{
	static String TAG = "Nxt";

	final Set clients = new CopyOnWriteArraySet();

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
