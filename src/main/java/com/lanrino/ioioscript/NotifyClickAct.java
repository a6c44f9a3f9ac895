/*
 * Shows the cancel-download layout and stores a number parsed from the intent's action string in a
 * field that the static getAction reads. It then attaches the Yes and No button listeners, each
 * constructed with this activity.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.lanrino.androidscriptfree.R;

import unnamed.CancelClickListener;
import unnamed.DismissClickListener;

public class NotifyClickAct extends Activity {

    private int action = 0;
    public static int getAction(NotifyClickAct act){return act.action;}
    private static String logTag = "Nxt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.cancel_download);


        // The intent action must be a decimal integer string; any other text, or a null action,
        // makes parseInt throw NumberFormatException.
        action = Integer.parseInt(getIntent().getAction());

        Log.d(logTag, "NotifyClickAct:  action = "+action);

        // Click listener for Yes button
        Button button_yes = (Button) findViewById(R.id.button_yes);
        button_yes.setOnClickListener(new CancelClickListener(this));


        // Click listener for No button
        Button button_no = (Button) findViewById(R.id.button_no);
        button_no.setOnClickListener(new DismissClickListener(this));
    }


}
