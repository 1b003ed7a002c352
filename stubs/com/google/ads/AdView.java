// Stand-in for the ad SDK's banner: there is no ad server here, so it shows nothing, takes no room
// and reports to its listener that no ad came.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener mAdListener;

    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            Log.i("AdView", "no ad server: no ad");
            mAdListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }
}
