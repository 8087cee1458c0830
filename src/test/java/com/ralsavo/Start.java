/*
 * Has no assertions, so it passes whenever the launch and the optional browser step finish without
 * throwing; its only output is the printed lines.
 */
package com.ralsavo;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: launches RalsaVo in Robolectric, its host here, and the native
 * stand-in prints each call it gets. Given -Durl=..., RalsaVo then opens that page in Browser.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
    @Test
    public void run()
    {
        RalsaVo activity = Robolectric.buildActivity( RalsaVo.class ).setup().get();
        // The flag already reflects the ad reply that ran during setup.
        System.out.println( "RalsaVo started, interstitial loaded: " + activity.mInterstitialIsLoaded );

        String szUrl = System.getProperty( "url" );
        if ( szUrl != null )
        {
            RalsaVo.OpenWebView( szUrl );
            // Robolectric only records the intent OpenWebView starts, so the Browser is built from
            // it by hand.
            Browser browser = Robolectric.buildActivity( Browser.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
            WebView webView = (WebView)( (ViewGroup)browser.findViewById( android.R.id.content ) ).getChildAt( 0 );
            System.out.println( "Browser shows " + shadowOf( webView ).getLastLoadedUrl() );
        }
    }
}
