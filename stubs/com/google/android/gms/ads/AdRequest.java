// Stand-in for the ad service's AdRequest, which is not served: it only lets the app's code run.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            // The real builder sets options on the request; this one always gives an empty
            // request.
            return new AdRequest();
        }
    }
}
