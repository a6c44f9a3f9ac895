/*
 * Owns the link to an IOIO board for script code and opens its pins as wrapper objects. The
 * constructor picks a connection factory, then starts a ConnectionThread that creates the shared
 * ioio object and keeps it connected. Every open method goes through that object, so while it is
 * still null the open fails. The open methods never throw: on failure they log, disconnect the
 * board if one exists, and still return the wrapper, whose handle stays unset. Callbacks are kept
 * as script function names and fired by sending strings such as name() to eventSink.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IEvent;

import ioio.lib.api.IOIO;
import ioio.lib.api.PulseInput.ClockRate;
import ioio.lib.api.PulseInput.PulseMode;
import ioio.lib.api.Uart;
import ioio.lib.spi.IOIOConnectionFactory;
import ioio.lib.util.IOIOConnectionRegistry;

import java.util.Collection;

import static ioio.lib.api.DigitalInput.Spec.Mode.*;
import static ioio.lib.api.DigitalOutput.Spec.Mode.*;

public class IoioManager 
{
	static String logTag = "Nxt";
	public	String connectedCallback;
	public	String errorCallback;
	
	IOIO 					ioio;
	private Collection 		bootstraps = IOIOConnectionRegistry.getBootstraps();
	
	IOIOConnectionFactory	connectionFactory;
	boolean 				aborted = false;
	
	IEvent 					eventSink;		
	private String 			connectionType;
	
	static
	{
		// Runs once per class load, before any instance builds its bootstraps list or asks for
		// connection factories, so a Bluetooth factory can be listed.
		IOIOConnectionRegistry.addBootstraps(new String[] {"ioio.lib.android.bluetooth.BluetoothIOIOConnectionBootstrap"} );
	}
	
	public IoioManager(IEvent eventSink, String connectionType)
	{
		this.eventSink = eventSink; // Ref to parent class so we can put newly created events into event loop for execution
		
		// connectionType must not be null. Lower-casing lets "Bluetooth" or "BLUETOOTH" match. Any
		// type containing bluetooth looks for a factory; anything else leaves connectionFactory
		// null.
		this.connectionType = connectionType.toLowerCase(); // We only use lower case...
		
		if ((this.connectionType.indexOf("bluetooth") >= 0))
		{
			Log.d(logTag, "IOIO: Bootstrapping Bluetooth...");
			for (Object bootstrap : bootstraps)
			{
			}
			// Each pass overwrites connectionFactory, so the last factory listed wins; with none
			// listed it stays null.
			for (IOIOConnectionFactory factory : IOIOConnectionRegistry.getConnectionFactories())
			{
				Log.d(logTag, "IOIO: Found connection type: " + factory.getType());
				connectionFactory = factory;
			}
		}	
		
		// Started only after connectionFactory is settled, because the thread reads it as soon as
		// it runs.
		Thread th = new Thread(new ConnectionThread(this));
		th.start();		//Start up an instance thread to poll for comms...
	}
	
	public final Object openAnalogInput(int pinNo)
	{
		AnalogInput edge = new AnalogInput(this);
		Log.d(logTag, "IOIO: **** Opening analog input ***********");
		try
		{
			edge.handle = ioio.openAnalogInput(pinNo);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Unexpected IOIO error opening analog input", e);
			if (ioio != null) ioio.disconnect();
		}
		return (edge);
	}

	public final Object openUart(int rxPin, int txPin, int rate, String parity, int stopBits, String flags)
	{
		UartPort			port = new UartPort(this, this);
		Log.d(logTag, "IOIO: **** Opening UART ***********");
		try
		{
			// Flags are matched as lower-case substrings, with hex beating text and pullup beating
			// pulldown. Example: "Text,PullUp,OpenDrain" gives text mode, a PULL_UP receive pin
			// and an OPEN_DRAIN transmit pin.
			flags = flags.toLowerCase();
			
			port.text = false;
			port.hex = false;
			if (flags.indexOf("hex") >= 0)
				port.hex = true;
			else if (flags.indexOf("text") >= 0)
				port.text = true;
				
			ioio.lib.api.DigitalInput.Spec.Mode pull = FLOATING;
			if (flags.indexOf("pullup") >= 0)
				pull = PULL_UP;
			else if (flags.indexOf("pulldown") >= 0)
				pull = PULL_DOWN;

			ioio.lib.api.DigitalOutput.Spec.Mode mode = NORMAL;
			if (flags.indexOf("opendrain") >= 0)
				mode = OPEN_DRAIN;
				
			Uart.Parity par = Uart.Parity.NONE;
			// A parity string containing neither even nor odd means no parity.
			if (parity.toLowerCase().indexOf("even") >= 0)
				par = Uart.Parity.EVEN;
			else if (parity.toLowerCase().indexOf("odd") >= 0)
				par = Uart.Parity.ODD;
				
			// A pin number of 0 or less turns that direction off by passing null for its spec. A
			// stopBits value of 1 gives one stop bit; any other value gives two.
			port.handle = ioio.openUart(
										(rxPin > 0) ? new ioio.lib.api.DigitalInput.Spec(rxPin, pull) : null, 	// If pin was specified, set-up input
										(txPin > 0) ? new ioio.lib.api.DigitalOutput.Spec(txPin, mode) : null,	// If pin was specified, set-up output
										rate, 	// Baud
										par, 	// EVEN/ODD/NONE
										(stopBits == 1) ? Uart.StopBits.ONE : Uart.StopBits.TWO
									);
										
			if (rxPin > 0)
				port.input = port.handle.getInputStream();
			if (txPin > 0)
				port.output = port.handle.getOutputStream();
			
			port.buffer = "";
	
			// Only a receive pin gets a reader thread. reading and lastReadTime are set first
			// because UartReader loops while reading is true and measures its timeout from
			// lastReadTime.
			if (rxPin > 0)
			{
				port.reading = true;
				port.lastReadTime = System.currentTimeMillis();
				Thread th = new Thread(new UartReader(port));
				th.start();		//Start up a thread to drive reading logic
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, "Unexpected IOIO error opening UART", e);
			if (ioio != null) ioio.disconnect();
		}
		return (port);
	}
	
	public final Object openPwmOutput(int pinNo, int freqHz, String flags)
	{
		PwmOutput edge = new PwmOutput(this);
		Log.d(logTag, "IOIO: **** Opening PWM Output ***********");
		try
		{
			ioio.lib.api.DigitalOutput.Spec.Mode mode = NORMAL;
			if (flags.toLowerCase().indexOf("opendrain") >= 0)
				mode = OPEN_DRAIN;

			edge.handle = edge.owner.ioio.openPwmOutput(new ioio.lib.api.DigitalOutput.Spec(pinNo, mode), freqHz);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Unexpected IOIO error opening PWM output", e);
			if (ioio != null) ioio.disconnect();
		}
		return (edge);
	}
	
	public final Object openDigitalInput(int pinNo, String flags)
	{
		DigitalInput edge = new DigitalInput(this, this);
		Log.d(logTag, "IOIO: **** Opening Digital Input ***********");
		try
		{
			flags = flags.toLowerCase();
			ioio.lib.api.DigitalInput.Spec.Mode pull = FLOATING;
			if (flags.indexOf("pullup") >= 0)
				pull = PULL_UP;
			else if (flags.indexOf("pulldown") >= 0)
				pull = PULL_DOWN;

			edge.handle = edge.manager.ioio.openDigitalInput(pinNo, pull);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Unexpected IOIO error opening digital input", e);
			if (ioio != null) ioio.disconnect();
		}
		return (edge);
	}
	
	public final Object openPulseInput(int pinNo, String rate, String flags)
	{
		PulseInput edge = new PulseInput(this, this);
		Log.d(logTag, "IOIO: **** Opening Pulse Input ***********");
		try
		{
		    flags = flags.toLowerCase();
            rate = rate.toLowerCase();
			ioio.lib.api.DigitalInput.Spec.Mode pull = FLOATING;
			if (flags.indexOf("pullup") >= 0)
				pull = PULL_UP;
			else if (flags.indexOf("pulldown") >= 0)
				pull = PULL_DOWN;
            // An unknown or empty rate string leaves the 16 MHz default.
            ClockRate rateSpec = ClockRate.RATE_16MHz;
            if (rate.indexOf("16mhz") >= 0) rateSpec = ClockRate.RATE_16MHz; else
            if (rate.indexOf("2mhz") >= 0) rateSpec = ClockRate.RATE_2MHz; else
            if (rate.indexOf("250khz") >= 0) rateSpec = ClockRate.RATE_250KHz; else
            if (rate.indexOf("62khz") >= 0) rateSpec = ClockRate.RATE_62KHz;
            PulseMode modeSpec = PulseMode.POSITIVE;
            // The substring order matters. freqscale4 and freqscale16 both contain freq, so they
            // are tested before it. negative wins over every freq option.
            if (flags.indexOf("negative") >= 0) modeSpec = PulseMode.NEGATIVE; else
            if (flags.indexOf("freqscale4") >= 0) modeSpec = PulseMode.FREQ_SCALE_4; else
            if (flags.indexOf("freqscale16") >= 0) modeSpec = PulseMode.FREQ_SCALE_16; else
            if (flags.indexOf("freq") >= 0) modeSpec = PulseMode.FREQ;

            edge.handle = edge.owner.ioio.openPulseInput(new ioio.lib.api.DigitalInput.Spec(pinNo, pull), rateSpec, modeSpec, true);
            }
		catch (Exception e)
		{
			Log.e(logTag, "Unexpected IOIO error opening pulse input", e);
			if (ioio != null) ioio.disconnect();
		}
		return (edge);
	}
	
	public final Object openDigitalOutput(int pinNo, boolean invert, String flags)
	{
		DigitalOutput edge = new DigitalOutput(this);
		Log.d(logTag, "IOIO: **** Opening Digital Output ***********");
		try
		{
			ioio.lib.api.DigitalOutput.Spec.Mode mode = NORMAL;
			if (flags.toLowerCase().indexOf("opendrain") >= 0)
				mode = OPEN_DRAIN;

			edge.handle = edge.owner.ioio.openDigitalOutput(pinNo, mode, invert);
		}
		catch (Exception e)
		{
			Log.e(logTag, "Unexpected IOIO error opening digital output", e);
			if (ioio != null) ioio.disconnect();
		}
		return (edge);
	}
	
	public final void close()
	{
		try 
		{
			Log.d(logTag, "Aborting IOIO thread...");
			// aborted is set before disconnecting so ConnectionThread leaves both of its loops and
			// treats the lost connection that follows as expected.
			aborted = true;
			ioio.disconnect();
			// Blocks the caller until the board has fully disconnected. If ioio is still null, the
			// exception is caught and logged below.
			ioio.waitForDisconnect();
			Log.d(logTag, "Disconnected!");
			Log.d(logTag, "IOIO: Closing Bootstraps");
			for (Object bootstrap : bootstraps)
			{
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, "Failed to disconnect", e);
		}
	}
	
	public final void setConnectedCallback(String callback)
	{
		connectedCallback = callback;
	}
	
	/**
	 * Lets a callback registered after the connection still fire: if the board is connected now,
	 * the connected callback is sent; otherwise nothing happens.
	 */
	public final void checkConnection()
	{
		try 
		{
	        if ((ioio != null) && (ioio.getState() == IOIO.State.CONNECTED) && (connectedCallback != null))
	            eventSink.OnEvent(connectedCallback + "()");		// Invoke Java Script callback
	    }
	    catch (Exception e)
	    {
	        Log.e(logTag, "CheckConnection failed", e);
	    }
	}
	
	public final void setErrorCallback(String callback)
	{
		errorCallback = callback;
	}

    public final boolean isConnected() {
        return (ioio != null) && ioio.getState() == IOIO.State.CONNECTED;
    }
}
