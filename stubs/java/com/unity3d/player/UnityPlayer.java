// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not rebuilt
// here. It only logs each message the app sends, under the tag "Unity", so that runs and tests can
// read what was sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
