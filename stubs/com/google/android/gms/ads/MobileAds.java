// Stand-in for the ad service's MobileAds, which is not served: it only lets the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the real SDK initialization.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
