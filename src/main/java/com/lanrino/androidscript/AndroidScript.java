/*
 * Activity entry point that marks the shared script activity as already set up and then runs the
 * IOIOScript start-up.
 */
package com.lanrino.androidscript;

import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

/**
 * 
 * Start class used by AndroidScript
 *
 */
public class AndroidScript extends IOIOScript {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Starting AndroidScript activity");
		// The flag is set before super.onCreate, so the base class start-up already sees it as
		// true.
		wasSetup = true;
        
        super.onCreate(savedInstanceState);
	}

}
