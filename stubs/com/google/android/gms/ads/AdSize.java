// Stand-in for the ad service's AdSize, which is not served: it only lets the app's code run.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * This constant has no width or height, unlike the real one.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
