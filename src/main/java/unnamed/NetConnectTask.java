/*
 * Makes one connection attempt off the caller's thread for connectAsync, then passes true or false
 * to the connect callback if one is set. Unlike the auto-receive loop, it never retries, and
 * exceptions go to OnError.
 */
package unnamed;

import android.util.Log;

final class NetConnectTask implements Runnable
{
	private NetClient client;
	private String host;
	private int port;

	NetConnectTask( NetClient client, String host, int port )
	{
		this.client = client;
		this.host = host;
		this.port = port;
	}
	
	public void run()
	{
		try {
			boolean success = client.openConnection( host, port );
			if (!success) {
				Log.d(NetClient.TAG,"Connect failed");
			}
						
			// Report the connect result.
			if ( client.connectCallback != null )
				client.listener.OnEvent( client.connectCallback + "(" + success + ")" );
			
			
		} catch (Exception e) {
			// There was a problem connecting to the server.
			client.listener.OnError( "Connect failed: " + e.toString() );			
		}
	}
}
