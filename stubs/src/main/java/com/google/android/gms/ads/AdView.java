// Stand-in for the ad service's banner: an empty view that reports a blank banner as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdLoaded();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
