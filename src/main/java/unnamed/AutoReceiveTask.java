/*
 * Runs the background loop started by startAutoReceive for as long as client.autoReceiving stays
 * true; disconnect() clears that flag, ending the loop after the current pass. When connected, it
 * reads one length-prefixed text message and hands it to the receive callback as a script
 * expression. When not connected, it tries to connect, reports the result to the connect callback,
 * and waits one second after a failure before retrying. Any exception ends the loop and goes to
 * OnError.
 */
package unnamed;

import android.util.Log;

final class AutoReceiveTask implements Runnable
{
	private NetClient client;
	private String encoding;
	private int port;
	private String host;
	private NetClient parent;

	AutoReceiveTask( NetClient parent, NetClient client, String id, int port, String encoding )
	{
		this.parent = parent;
		this.client = client;
		this.host = id;
		this.port = port;
		this.encoding = encoding;
	}
	
	public void run()
	{
		try {
			
			while ( client.autoReceiving )
			{					
				if ( client.comms.IsConnected() )				
				{	
					// The 60-second timeout is set on each pass, just before the blocking receive.
					parent.comms.SetTimeout(60.0f);
					
					String msg = client.receiveText(encoding);
					if ( msg != null  &&  client.receiveCallback != null ) 
					{
						// For callback "onMsg" and message a"b, the event text is
						// onMsg(unescape(\"a%22b\")).
						client.listener.OnEvent( client.receiveCallback + "(unescape(\\\"" + encodeForUnescape(msg) + "\\\"))");
					}
				}
				else
				{
					// Open a connection.					
					boolean success = client.openConnection( host, port );
					if (!success) {
						Log.d(NetClient.TAG,"Connect failed");
					}
								
					// Report the connect result.
					if ( parent.connectCallback != null )
						parent.listener.OnEvent( parent.connectCallback + "(" + success + ")" );
					
					// If the connection failed then sleep a short while before retrying.
					if ( !success )
					{
						Thread.sleep( 1000 );
					}
				}
			}
		} catch (Exception e) {
			parent.listener.OnError( "AutoReceive failed: " + e.toString() );			
		}
	}

	/**
	 * Percent-encode the characters that cannot appear literally inside
	 * a quoted script string, so that unescape() restores them.
	 */
	private static String encodeForUnescape( String text )
	{
		StringBuilder sb = new StringBuilder( text.length() );
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );
			// Control characters, DEL, both quote marks and backslash become %XX, so a newline
			// becomes %0A; U+2028 and U+2029 become %u2028 and %u2029; all other characters are
			// copied unchanged.
			if ( c < 0x20 || c == 0x7f || c == '"' || c == '\'' || c == '\\' )
				sb.append( String.format( "%%%02X", (int) c ) );
			else if ( c == '\u2028' || c == '\u2029' )
				sb.append( String.format( "%%u%04X", (int) c ) );
			else
				sb.append( c );
		}
		return sb.toString();
	}
}
