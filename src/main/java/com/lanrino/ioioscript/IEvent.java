package com.lanrino.ioioscript;

/**
 * Receives what a script object reports back to the running script.
 */
public interface IEvent {

	/** Runs a complete script call, such as "OnData(12)". */
	void OnEvent(String functionCall);

	/** Calls the script function func with the arguments args (script text) for the object id. */
	void OnEvent(String id, String func, String args);

	void OnError(String message);

	void OnDebug(String message);
}
