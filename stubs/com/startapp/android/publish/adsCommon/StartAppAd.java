// Stand-in for the StartApp ad SDK, which no registry serves: the called members only. It loads
// and shows no real ad; it only logs what it is asked.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd");
    }

    public static void disableSplash() {
        Log.i("StartAppAd", "disableSplash");
    }
}
