/*
 * Wraps a ToggleButton as a script control whose normal, on and off captions are all the same
 * label, so the caption never changes with state. Each state change made by the user records the
 * element in script.lastToggle and calls the click handler with "true" or "false".
 * setCheckedSilently changes the state without that call.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lanrino.androidscriptfree.R;

//=============================================================================
// _toggle_
//=============================================================================
public class IOIOScript$ToggleButtonIF extends ToggleButton implements CompoundButton.OnCheckedChangeListener, IBase {

    private IOIOScript script;
    private String style;
    /**
     * While true, onCheckedChanged forwards changes; setCheckedSilently sets it false only around
     * its own setChecked call.
     */
    private boolean ignoreChanges = true;
    private String clickHandler;
    private String elementId;

    public IOIOScript$ToggleButtonIF(IOIOScript scriptRef, Context context, String label, String options) {

        super(context);
        script = scriptRef;
        style = options.toLowerCase();
        setText(label);
        setTextOn(label);
        setTextOff(label);
        if (IOIOScript.isNexus7) {
            // isNexus7 selects a packaged toggle background; other devices keep the default.
            setBackgroundResource(R.drawable.btn_toggle_bg);
        }
        setOnCheckedChangeListener(this);
        IOIOScript.setVisibilityDefault(this, style);
    }

    @Override
    public void SetId(String id) {
        elementId = id;
    }

    public final void setScale(float scale) {
        script.setTextSize(this, scale);
    }

    public final void setClickHandler(String function) {
        clickHandler = function;
    }

    public final void setCheckedSilently(boolean checked) {
        ignoreChanges = false;
        // setChecked calls onCheckedChanged synchronously when the state changes, so the flag is
        // still false when the listener reads it.
        setChecked(checked);
        ignoreChanges = true;
    }

    public final boolean isOn() {
        return isChecked();
    }

    public final String getLabel() {
        return (String) getText();
    }

    public final void setLabel(String label) {
        setText(label);
        setTextOn(label);
        setTextOff(label);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (ignoreChanges && clickHandler != null) {

            script.lastToggle = elementId;
            // The state reaches the script as the text "true" or "false".
            script.callScriptFunction(elementId, clickHandler, "" + isChecked);
        }

    }

}
