/*
 * Fills the activity's content with a single WebView built in code rather than from a layout, and
 * loads the address carried by the starting intent.
 */
package com.ralsavo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Browser extends Activity
{
    /** Shows the page whose address RalsaVo.OpenWebView hands on as the extra "url". */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        WebView webView = new WebView( this );
        setContentView( webView );
        webView.loadUrl( getIntent().getStringExtra( "url" ) );
    }
}
