package com.lanrino.ioioscript;

/**
 * Receives what a script object reports back to the running script.
 */
public interface IEvent {

	/** Runs a complete script call, such as "OnData(12)". */
	void OnEvent(String functionCall);

	/** Calls the script function name with args, storing the result in resultVar when it is given. */
	void OnEvent(String name, String args, String resultVar);

	void OnError(String message);

	void OnDebug(String message);
}
