/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It shows nothing
 * of a game: it only makes its activity UnityPlayer.currentActivity and logs each message that
 * Android sends to a Unity object, under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
