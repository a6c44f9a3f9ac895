package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.INetComms;
import com.lanrino.ioioscript.NotifyClickAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * This is a generic communications interface that
 * can be used for networking to other devices. 
 * A connection to another device is established first
 * and then data is sent and received over it.
 * 
 * NetClient supports TCP, BT and UDP connections.
 * 
 * On the Android platform BT requires Android SDK version 5 or higher.
 *
 */

final class NetClient implements IBase {
	
	private Context theContext;
	
	static String TAG = "Nxt";
	/**
	 * Null for UDP, for an unknown transport and for BT below SDK 5. Methods that use it then
	 * throw, and most report that through OnError.
	 */
	INetComms comms;
	
	// Communication endpoints and objects
	private DatagramSocket socket;

	// Last used notification ID, shared by all clients.
	private static int notificationId;
	Activity activity;
	NotificationManager notificationManager;
	// Cancel Download Variable.
	int cancelFlag = 0;
	// File download progress.
	private int progress;
	//setReceiveCallback Callback function - null if undefined
	String receiveCallback;
	//setDownloadCallback Callback function - null if undefined
	String downloadCallback;
	//setConnectCallback Callback function - null if undefined
	String connectCallback;
	//callback to caller event handler
	IEvent listener;

	/**
	 * Cleared by disconnect; the auto-receive loop checks it on every pass.
	 */
	boolean autoReceiving = false;
	private WifiManager wifiManager;
	private String transport;
	
	public NetClient(Activity context, IEvent listener_, String transport_)
	{
		this.progress = 0;
		this.activity=context;
		this.listener=listener_;
		
		transport = transport_;
		
		// Transport names are compared ignoring case, so "tcp" also selects TCP.
		if ( transport.compareToIgnoreCase( "TCP" ) == 0 )
		{
			comms = new TcpSocketComms(activity);
		}
		else if ( transport.compareToIgnoreCase( "BT" ) == 0 )
		{
			if(Integer.parseInt(Build.VERSION.SDK) >= 5) {
				// The cast is checked only at run time, so BluetoothHelper must implement
				// INetComms.
				comms = (INetComms) (Object) new BluetoothHelper(activity);
			}
		}
		else if ( transport.compareToIgnoreCase( "UDP" ) == 0 )
		{
			Log.d(TAG,"Transport = UDP");
			// For UDP the WifiManager is used only by getBroadcastAddress; datagrams use their own
			// socket.
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		else
		{
			// Construction still completes, with comms and wifiManager left null.
			listener.OnError(" Unknown transport type!" );
		}
	}

		

	
	
	//******************************************************************
	// Implementation of IBase interface

	/**
	 * Set componentId.
	 */	
	@Override
	public void SetId(String id) {
	}		



	
	/**
	 * Open a connection to the specified IP address (String)
	 * and port (int)
	 * Return true if successful.
	 */
	boolean openConnection( String ipAddress, int port )
	{
		boolean result = false;
		
		try {
			// Attempt to open a connection.					
			result = comms.Open(ipAddress, port);
		} catch ( Exception e ) {
			// There was a problem connecting to the server.
			listener.OnError( "Connect failed: " + e.toString() );			
		}
		// False both when Open reports failure and when it throws; only the throw reaches OnError.
		return result;
	}
	
	
	
	/**
	 * @param timeout The time out value in seconds to use for all read and write operations.
	 */
	public void setTimeout(float timeout) {
		comms.SetTimeout(timeout);
	}
	
	
	/**
	 * Returns whether its connecting device has connected or not.
	 * Return true if connected
	 */
	public boolean isConnected() {
		boolean result = false;
		try {
			result = comms.IsConnected();
		} catch (Exception e) {
			listener.OnError( "IsConnected failed: " + e.toString() );
		}
		return result;
	}

	
	
	/**
	 * Set callback method for connect
	 * @param callback
	 */
	public void setConnectCallback(String callback) {
		connectCallback = callback;
	}

	
	/**
	 * Connect to a server
	 * @param ip IP address
	 * @param port Port number
	 * @return Will return true immediately, the connect callback is called later
	 */
	public boolean connectAsync( String ip, int port )
	{
		Thread t = new Thread( new NetConnectTask(this, ip, port) );
		t.start();
		return true;
	}

	
	
	/**
	 * @return true if the communication link is enabled.
	 */
	public boolean isEnabled() {
		boolean result = false;
		try {
			result = comms.IsEnabled();			
		} catch (Exception e) {
			listener.OnError( "IsEnabled failed: " + e.toString() );
		}
		return result;
	}
	
	
	
	/**
	 * Device disconnection.
	 * This method should be called to break the connection.
	 * It also stops automatic receiving.
	 */  	
	public void disconnect() {
		try {
			// Disconnect the currently connected device.
			autoReceiving = false;
			comms.Close();
		} catch (Exception e) {
			// There was a problem disconnecting the device.
			listener.OnError( "Disconnect failed: " + e.toString() );
		}
	}

	
	
	/**
	 * Open a connection to a BT device address or TCP IP address.
	 * Start a background thread to receive messages.
	 * When a message has been received, the specified callback
	 * will be called.
	 * @param id The BT device address or TCP IP address to connect to.
	 * @param port The TCP port to connect to
	 * @param encoding
	 * @return Always true; the receiving runs in the background.
	 */
	public boolean startAutoReceive( String id, int port, String encoding )
	{
		// Set before the thread starts so the loop's first check sees true.
		autoReceiving = true;
		Thread t = new Thread( new AutoReceiveTask(this, this, id, port, encoding) );
		t.start();
		return true;
	}

	
	
	
	/**
	 * Set callback method for receiving text messages
	 * @param callback
	 */
	public void setReceiveCallback(String callback) {
		receiveCallback = callback;
	}

	
	            
	/**
	 * Receive a text string.
	 * The first 4 bytes are received containing the length 
	 * of the string to receive (32 Bit). Then the string data
	 * is received and returned as a string.
	 * @param charSet
	 * @return The text that was received.
	 */
	public String receiveText(String charSet )
	{
		String result = null;
		try {
			// First read the length of the string
			// The array to receive size data.
            byte [] buff32len = new byte[4];
            comms.Receive(buff32len, 4);     
            // Little-endian length, e.g. bytes 0x10,0x00,0x00,0x00 give 16.
            int msgLen = (buff32len[0] & 255) | 
                         ((buff32len[1] & 255) << 8) |  
                         ((buff32len[2] & 255) << 16) | 
                         ((buff32len[3] & 255) << 24);
            
            Log.d(TAG,"MsgSize=" + msgLen);
            	
            // Lengths above 1,024,000 bytes drop the connection instead of allocating. A length
            // with the top bit set is negative, passes this check and fails the allocation, which
            // is reported through OnError.
            if(msgLen>1024000) {
            	Log.d(TAG,"INVALID MESSAGE SIZE.");            	
            	disconnect();
            	return null;
            }
            
    		byte [] data = new byte[msgLen];
    		comms.Receive(data, msgLen);
    		
    		result = new String(data, charSet);
		} catch (Exception e) {
			listener.OnError( "ReceiveText failed: " + e.toString() );
		}
		return result;
	}

	
	// Cancel File download and call Broadcast receiver.
	 final BroadcastReceiver cancelReceiver = new CancelReceiver(this);
	 
	 
	 
	/**
	 * Sends a string to the connected device with encoding option.
	 * Before the string is send its length is send formated as 
	 * 32 Bit integer (4 bytes).
	 * @param data String to send.
	 * @param charSet Encoding to use
	 */
	public void sendData( String data, String charSet ) {
		try {
			byte[] sizeBuff = new byte[4];
			// An empty charSet uses the platform default encoding.
			byte[] buff = "".equals(charSet) ? data.getBytes() : data.getBytes(charSet);
		    // Little-endian header matching receiveText, e.g. 300 bytes gives 0x2C,0x01,0x00,0x00.
		    sizeBuff[0] = (byte) (buff.length);
		    sizeBuff[1] = (byte) (buff.length >> 8);
		    sizeBuff[2] = (byte) (buff.length >> 16);
		    sizeBuff[3] = (byte) (buff.length >> 24);

			// Concatenate header with data.
		    byte[] result = new byte[sizeBuff.length + buff.length];
		    System.arraycopy(sizeBuff, 0, result, 0, sizeBuff.length);
		    System.arraycopy(buff, 0, result, sizeBuff.length, buff.length);
		    
			// Header and body go out in one Send call.
			comms.Send(result, true);
		} catch (Exception e) {
			listener.OnError( "SendData failed: " + e.toString() );
		}
	}
	
	
	
   /**
	 * Send a UDP datagram with the specified string over
	 * remoteAddress on port.
	 * 
	 * @param data Data to send
	 * @param charSet Encoding to use
	 * @param remoteAddress Address to send to
	 * @param remotePort Port to send to
	 */   
   public void sendDatagram( String data, String charSet, String remoteAddress, int remotePort) {
		try {
			// Create socket if not already created.
			if ( socket == null ) {
				// Bound on first use to this port and then reused. Later calls with other ports
				// keep the first binding, and receiveDatagram shares the same socket.
				socket = new DatagramSocket(remotePort);
				// Allow broadcast.
				socket.setBroadcast(true);
			}
			byte[] buff = "".equals(charSet) ? data.getBytes() : data.getBytes(charSet);
		    DatagramPacket dp = new DatagramPacket(buff, buff.length, 
		                                           InetAddress.getByName(remoteAddress), remotePort);
		    socket.send( dp );
		} catch (Exception e) {
			// Failures are only logged; the caller is not told.
			Log.d(TAG, "Failed to send datagram");
		}
	}

		
	
	/**
	 * Receive one UDP datagram as text.
	 * @param charSet Text encoding of the datagram
	 * @param port Port to receive on. This must be the same port
	 *   that was provided to sendDatagram.
	 * @param timeoutMillis The wait time for receiving
	 * @return The text received in the datagram or null if nothing has been
	 *   received.
	 */
	public String receiveDatagram( String charSet, int port, int timeoutMillis) 
	{
		String result;
		
		try {
			if ( socket == null ) {
				socket = new DatagramSocket(port);
			}
			// Set how long to wait for a UDP datagram.
			socket.setSoTimeout(timeoutMillis);
						
			// Receive up to 2 kilo bytes UDP datagram data.
			byte[] lmessage = new byte[2048];
	        // Datagrams longer than 2048 bytes are truncated to that size.
	        DatagramPacket packet = new DatagramPacket(lmessage, lmessage.length);
	        
	        // Receive one UDP datagram package
	        socket.receive(packet);
	        String text = new String (packet.getData(), 0, packet.getLength());
	        result = new String(text.getBytes(), charSet);
		}
		catch (Exception e) {
			// Only logged, not reported as an error.
			Log.e(TAG, "Datagram receive timed out or failed", e);
			result = null;
		}
		return result;
	}

	
	/**
	 * Receive a file from the connection and overwrite the specified file.
	 * Shows a notification of progress. Leaves the notification visible 
	 * after download has completed.
	 * @param url Path of the file to store the received data in
	 */
	public void downloadFile(String url){
		theContext=this.activity.getApplicationContext();
		String ns = Context.NOTIFICATION_SERVICE;
		notificationManager = (NotificationManager) theContext.getSystemService(ns);
		
		
		
		Intent notificationIntent = new Intent(activity, NotifyClickAct.class);
	
		// Get the next notification ID value.
		notificationId =++notificationId;
	    // Using the id as the action makes each download's PendingIntent distinct even though the
	    // request code is always 0.
	    notificationIntent.setAction(""+notificationId);   
	    PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, 0);
		
	   // Register cancel receiver.
	   IntentFilter	cancelFilter = new IntentFilter("Cancel");
	   activity.registerReceiver(cancelReceiver, cancelFilter);
	   
	   // Register retry receiver.
	   IntentFilter	retryFilter = new IntentFilter("Retry");
	   // The same receiver object serves both filters; CancelReceiver unregisters it on Cancel.
	   activity.registerReceiver(cancelReceiver, retryFilter);
		    
	    Notification notification = new Notification(R.drawable.icon, "Downloading...",
	                System.currentTimeMillis());
	    notification.contentView = new RemoteViews(theContext.getPackageName(),R.layout.download);
	    notification.contentIntent = contentIntent;
	    notification.contentView.setImageViewResource(R.id.status_icon,R.drawable.icon);
	    
	    String name = url;
	    notification.contentView.setTextViewText(R.id.status_text, name);
	    // Progress bar starts at 0 of 100; receiveToFile updates the same notification in place.
	    notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
	    notificationManager.notify(notificationId, notification);
	    Log.d(TAG,"DownloadFile:   id = " + notificationId);
	    
		Thread t = new Thread( new FileDownloadTask(this, this, url, notification, notificationId) );
		t.start();
	}
	
	
	
	/**
	 * Set callback method for download
	 * @param callback
	 */
	public void setDownloadCallback(String callback) {
		downloadCallback = callback;
	}

	
	
	
	
	/**
	 * Reads a 4-byte little-endian length, then that many bytes into fileName + "_tmp". Renames
	 * the file to fileName once complete and returns the byte count. Returns 0 on failure, cancel
	 * or an oversized header.
	 */
	int receiveToFile(String fileName, Notification notification) {
		Log.d(TAG,"Receiving file...");
		// Reset so a cancel from an earlier download cannot stop this one.
		cancelFlag = 0;
		progress = 0;
		// Store the original timeout value.
		float timeout = comms.GetTimeout();
		comms.SetTimeout(10); // 10 seconds
		// Data lands in a temp file, so an existing fileName is replaced only after the full
		// length arrives.
		File file = new File(fileName + "_tmp");
		if (file.exists())
			file.delete();

		Log.d(TAG,"Opening file" + "\r\n");
		FileOutputStream stream = null;
		try {
			file.createNewFile();
		} catch (Exception e) {
			listener.OnError("Can't create file " + fileName + "_tmp : " + e.toString());
			comms.SetTimeout(timeout);
			return 0;
		}

		try {

			byte  buff32len[] = new byte[4];    
			int msgLen = 0;      

			// First read the length of the file.
			// The length is sent LSB first (little endian).
			comms.Receive(buff32len, 4);			
			msgLen = (buff32len[0] & 255) | 
			((buff32len[1] & 255) << 8) |  
			((buff32len[2] & 255) << 16) | 
			((buff32len[3] & 255) << 24);
			
			Log.d(TAG,"MsgSize=" + msgLen);
			// Limit is 102,400,000 bytes.
			if(msgLen>1024000*100) {
					Log.d(TAG,"INVALID MESSAGE SIZE");
					return 0;
			}
			
			stream = new FileOutputStream(file);
			int currentLen = 0;
			
			
			
			// Receive a stream of data up to message length msgLen
			while (cancelFlag == 0){
				byte bleh[] = new byte[10*1024];
				// Chunks of at most 10,240 bytes, e.g. 25,000 bytes arrive as 10240, 10240 and
				// 4520.
				int toRec = Math.min(bleh.length, msgLen);
				comms.Receive( bleh, toRec );

				currentLen += toRec;			
				msgLen -= toRec;
				// msgLen + currentLen always equals the announced length, e.g. 10240*100/25000 =
				// 40%. The long math keeps currentLen*100 from overflowing past about 21 MB. A
				// zero announced length divides by zero here, which ends in the catch below and
				// returns 0.
				progress=(int)((currentLen*100L)/(long)(msgLen+currentLen));
				Log.d(TAG,"Progress = " + progress  + "%");
				//Broadcast the notification.
				
				if (notification != null) {
					// At 100% the notification's tap action opens the final file as audio.
					if (progress == 100){
						Intent intent = new Intent("android.intent.action.VIEW");
						Uri uri = Uri.fromFile(new File(fileName));
						intent.setDataAndType(uri, "audio/*");
						notification.contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);
						notification.contentView.setTextViewText(R.id.message_text, "Select to play file");
					}
					notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
					notificationManager.notify(notificationId, notification);				
				}
				
				stream.write( bleh, 0, toRec);

				// True once msgLen reaches 0, i.e. all announced bytes were received.
				if(currentLen>=(currentLen+msgLen)) {
					Log.d(TAG,"END OF MESSAGE." + "\r\n");
						Log.d(TAG,"Closing file." + "\r\n");
						stream.flush();
						stream.close();
						File fine = new File(fileName); 
						if (fine.exists())
							fine.delete();
						file.renameTo(fine);
						if (notification != null)
							activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fine)));
					progress = 100;
					comms.SetTimeout(timeout);
					return currentLen;
				}
				Thread.sleep(1);
			}
			// Leaving the loop without returning means cancelFlag was set; cleanup below then
			// returns 0.
			if (cancelFlag != 0)
				Log.d(TAG,"Download cancelled");
		}
		catch (Exception e) {
			listener.OnError( new StringBuilder().append("Can't download file ").append(fileName).append(" : ").append(e.toString()).toString( ));
		}
		// After a cancel or exception the partial temp file is deleted and the timeout restored.
		try {
			Log.d(TAG,"Closing and deleting file");
			if (stream != null)
				stream.close();
			file.delete();
		} catch (Exception e) {
		}
		comms.SetTimeout(timeout);
		return 0;
	}
	
	/**
	 * Receive the specified fileName and overwrite any existing file.
	 * If wait is false the method will return immediately and
	 * call the download callback when receiving has completed.
	 * 
	 * @param fileName Filename to store the received data.
	 * @param wait true: wait until file has been received.
	 * @return Number of bytes received, 0 when not waiting or on failure.
	 */
	public int receiveFile(final String fileName, boolean wait) {
		Log.d(TAG,"ReceiveFile( wait=" + wait + ")");
		int result = 0;
		// With wait set, the caller blocks for the whole transfer and downloadCallback is not
		// called.
		if ( wait )
		{
			result = receiveToFile(fileName, null);
			if ( result == 0)
				Log.d(TAG,"Zero bytes read");
		}
		else
		{
			Thread t = new Thread( new FileReceiveTask(this, this, fileName) );
			t.start();
		}
		return result;
	}

	/**
	 * Get the network broadcast address (for use with sendDatagram).
	 *
	 * Return the broadcast address for the local network. If this fails or if no wifi
	 * connection is available, then return null.
	 */
 	public String getBroadcastAddress()
	{
		String result = null;
		try 
		{
			// wifiManager is set only for the UDP transport. Otherwise the resulting exception is
			// caught and null returned.
			DhcpInfo dhcp = wifiManager.getDhcpInfo();
			if (dhcp == null) 
			{
				Log.d(TAG, "Could not get dhcp info");
			}
			else 
			{
				int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
				byte[] quads = new byte[4];
				for (int k = 0; k < 4; k++)
					quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
				InetAddress address = InetAddress.getByAddress(quads);
            
				// Return as a string
				result = address.getHostAddress();
			}            
		} catch (Exception e) { 
			Log.e(TAG, "Could not get broadcast address", e); 
		}		

		return result;	
	}

}
