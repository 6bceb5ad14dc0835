// Stand-in for the activity that Unity's export gives: a plain Activity that MainActivity extends.
package com.aldavel.onplay;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
