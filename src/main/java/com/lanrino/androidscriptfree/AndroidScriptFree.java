package com.lanrino.androidscriptfree;

import com.lanrino.androidscript.AndroidScript;

/**
 * The free app's launcher: starts as AndroidScript does.
 */
public class AndroidScriptFree extends AndroidScript {
}
