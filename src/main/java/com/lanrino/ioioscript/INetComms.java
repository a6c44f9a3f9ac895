package com.lanrino.ioioscript;

/**
 * A byte connection the net client talks through (TCP socket or Bluetooth serial).
 * Timeouts are in seconds.
 */
public interface INetComms {

	boolean Open(String address, int port);

	void Close();

	boolean IsConnected();

	boolean IsEnabled();

	boolean IsFound(String name);

	void RequestEnable();

	void Send(byte[] buffer, boolean flush);

	/** Reads what is there into buffer; returns the count, or -1 at the end of the stream. */
	int Receive(byte[] buffer);

	/** Reads exactly bytesRequested bytes into buffer. */
	void Receive(byte[] buffer, int bytesRequested);

	void SetTimeout(float timeout);

	float GetTimeout();
}
