// Stand-in for the InMobi ad SDK's interstitial (not in this repository). It shows no ad: a requested
// ad is reported loaded, a shown one shown and then dismissed, through the listener on the main
// thread, as the SDK does.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial
{
    private final Handler mMainThread = new Handler( Looper.getMainLooper() );
    private IMInterstitialListener mListener;

    /**
     * Both arguments are ignored here, unlike in the SDK.
     */
    public IMInterstitial( Activity activity, String appId )
    {
    }

    public void setIMInterstitialListener( IMInterstitialListener listener )
    {
        mListener = listener;
    }

    public void loadInterstitial()
    {
        // Always succeeds here; onInterstitialFailed is never called.
        mMainThread.post( () -> mListener.onInterstitialLoaded( this ) );
    }

    public void show()
    {
        mMainThread.post( () ->
        {
            mListener.onShowInterstitialScreen( this );
            mListener.onDismissInterstitialScreen( this );
        });
    }
}
