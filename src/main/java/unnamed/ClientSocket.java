/*
 * One WebSocket client of WebSocketBroadcaster. It joins the shared clients set on open and leaves
 * it on close. It relays each text message it receives to all clients, the sender included.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.jetty.websocket.WebSocket;

final class ClientSocket implements WebSocket.OnTextMessage
{
	WebSocket.Connection connection;
	String remoteAddress;
	private WebSocketBroadcaster server;

	public ClientSocket(WebSocketBroadcaster server, String remoteAddress)
	{
		this.server = server;
		this.remoteAddress = remoteAddress;
	}

	public final void onOpen(WebSocket.Connection connection)
	{
		this.connection = connection;
		this.server.clients.add(this);
	}

	public final void onClose(int closeCode, String message)
	{
		this.server.clients.remove(this);
	}

	public final void onMessage(String msg)
	{
		Log.d(WebSocketBroadcaster.TAG, "WebSock message: " + msg);
		
		Iterator it = server.clients.iterator();
		while(it.hasNext())
		{
			ClientSocket client =(ClientSocket) it.next();
			try
			{
				client.connection.sendMessage(msg);				
			}
			catch (IOException e)
			{
				// A client whose send fails is disconnected, and the loop carries on with the
				// rest.
				client.connection.disconnect();
			}
		}
	}
}
