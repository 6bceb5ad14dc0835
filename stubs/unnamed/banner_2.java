// Stand-in for the ad banner: it only logs that the banner was shown.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void showBanner(Activity activity) {
        Log.i("Banner", "showBanner " + activity.getClass().getSimpleName());
    }
}
