/*
 * Sends one text message to one WebSocket client on its own thread. A failed send is only logged,
 * and the client stays in the set.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

final class SendMessageTask implements Runnable
{
	private ClientSocket client;
	private String message;

	SendMessageTask(WebSocketBroadcaster aserver, ClientSocket client, String message)
	{
		this.client = client;
		this.message = message;
	}

	public final void run()
	{
		try
		{
			this.client.connection.sendMessage(message);
		}
		catch (IOException e)
		{
			Log.d(WebSocketBroadcaster.TAG, "Failed to send message to client");
		}
	}
}
