// Stand-in for the Unity engine's UnityPlayer: each message is logged under the tag "Unity",
// so a run shows what Unity received.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("Unity", object + ": " + method + "(" + text + ")");
    }
}
