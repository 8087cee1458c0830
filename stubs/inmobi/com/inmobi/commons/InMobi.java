// Stand-in for the InMobi ad SDK (not in this repository): only the member RalsaVo calls.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi
{
    /**
     * Does nothing here, unlike the SDK's initialize.
     */
    public static void initialize( Activity activity, String appId )
    {
    }
}
