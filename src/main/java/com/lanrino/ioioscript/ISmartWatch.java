/*
 * Declares the operations a smartwatch bridge offers scripts. Setters register script function
 * names for watch events and a menu; other calls push messages, images, vibration and an app stop
 * to the watch.
 */
package com.lanrino.ioioscript;

import android.view.ViewGroup;

public interface ISmartWatch {

    // mail data from watch to script
    public void SetOnBack(String function);
    public void SetOnStart(String function);
    public void SetOnStop(String function);
    public void SetOnShow(String function);
    public void SetOnHide(String function);
    public void SetOnTouch(String function);
    public void SetOnSwipe(String function);
    public void SetOnMenu(String function);
    public void SetMenu(String delimitedTitles, String delimitedFunctions);
    public void SetScreenState(String stateCode);

    // mail data from script to watch
    public void ShowMessage(String text);
    public void ShowImage(String path, int scaleX, int scaleY);
    /**
     * The two ShowImage overloads take either an image path or a view group, each with x and y
     * scale.
     */
    public void ShowImage(ViewGroup view, int scaleX, int scaleY);
    public void Vibrate(int dutyOnOff, int dutyNormalized, int dutyRepeatFor);
    public void StopApp();
}
