/*
 * Checks each job of RalsaVo by the native calls read back from the log, one line per call in call
 * order. Setup saves the calls made at launch and then deletes the log, so each test sees only
 * what its own steps cause. Private GL state is read or swapped by reflection. Tests step the main
 * looper by hand to choose when posted ad callbacks run.
 */
package com.ralsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Each job of RalsaVo as Robolectric runs it; the native stand-in writes the calls it gets to NATIVE_LOG. */
@RunWith( RobolectricTestRunner.class )
public class RalsaVoTest
{
    /**
     * Read when the class loads; with the variable unset, Paths.get receives null and the class
     * fails to initialise, so no test can run.
     */
    private static final Path NATIVE_LOG = Paths.get( System.getenv( "RALSAVO_NATIVE_LOG" ) );

    private ActivityController<RalsaVo> controller;
    private RalsaVo activity;
    private List<String> startCalls;

    @Before
    public void start() throws IOException
    {
        Files.deleteIfExists( NATIVE_LOG );
        // setup() takes the activity through create, start, resume and visible, so every native
        // call made at launch is logged before the next line reads it.
        controller = Robolectric.buildActivity( RalsaVo.class ).setup();
        activity = controller.get();
        startCalls = nativeCalls();
        // Unlike deleteIfExists, this throws when the launch wrote no log, so a launch that makes
        // no native call fails every test.
        Files.delete( NATIVE_LOG );
    }

    private static List<String> nativeCalls() throws IOException
    {
        return Files.exists( NATIVE_LOG ) ? Files.readAllLines( NATIVE_LOG ) : List.of();
    }

    private GLSurfaceView glView()
    {
        return (GLSurfaceView)( (ViewGroup)activity.findViewById( android.R.id.content ) ).getChildAt( 0 );
    }

    @Test
    public void startShowsFullscreenGlViewHandsAssetsToNativeAndLoadsAnAd()
    {
        assertTrue( activity.getWindow().hasFeature( Window.FEATURE_NO_TITLE ) );
        assertTrue( ( activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
        assertTrue( glView().getPreserveEGLContextOnPause() );
        // GLSurfaceView has no getter for the client version set through
        // setEGLContextClientVersion, so the private field is read; 2 asks for OpenGL ES 2.0.
        assertEquals( 2, (int)ReflectionHelpers.getField( glView(), "mEGLContextClientVersion" ) );
        assertEquals( List.of( "NativeSetAssetManager(" + activity.getAssets() + ")" ), startCalls );
        assertTrue( activity.mInterstitialIsLoaded );
    }

    @Test
    public void rendererPassesSurfaceSizesAndFramesToNative() throws IOException
    {
        // The renderer comes from a private field and is called directly on the test thread, so GL
        // callbacks happen only when the test makes them.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField( glView(), "mRenderer" );
        renderer.onSurfaceCreated( null, null );
        renderer.onSurfaceChanged( null, 800, 480 );
        renderer.onSurfaceChanged( null, 480, 800 );
        renderer.onDrawFrame( null );
        // Creation maps to NativeRefreshGL, every size change to NativeOnStart(width, height) in
        // both orientations, and a frame to NativeOnDrawFrame.
        assertEquals( List.of( "NativeRefreshGL()", "NativeOnStart(800, 480)", "NativeOnStart(480, 800)", "NativeOnDrawFrame()" ), nativeCalls() );
    }

    @Test
    public void touchPassesDownUpAndOtherActionsToNative() throws IOException
    {
        // The third logged value is the mapped action: ACTION_DOWN (0) becomes 1, ACTION_UP (1)
        // becomes 0, and ACTION_MOVE (2) passes through as 2.
        activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0 ) );
        activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 30, 40, 0 ) );
        activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 50, 60, 0 ) );
        assertEquals( List.of( "NativeOnTouch(10, 20, 1)", "NativeOnTouch(30, 40, 0)", "NativeOnTouch(50, 60, 2)" ), nativeCalls() );
    }

    @Test
    public void pausePausesGlViewAndNativeAndResumeResumesGlView() throws IOException
    {
        List<String> glCalls = new ArrayList<>();
        // Because mGLView is swapped after launch, the test passes only if RalsaVo's pause and
        // resume go through that field each time.
        ReflectionHelpers.setField( activity, "mGLView", new GLSurfaceView( activity )
        {
            @Override public void onPause() { glCalls.add( "onPause" ); }
            @Override public void onResume() { glCalls.add( "onResume" ); }
        } );
        controller.pause();
        assertEquals( List.of( "NativeOnPause()" ), nativeCalls() );
        assertEquals( List.of( "onPause" ), glCalls );
        controller.resume();
        assertEquals( List.of( "onPause", "onResume" ), glCalls );
    }

    @Test
    public void interstitialShowsLoadedAdElseClosesAtOnceAndRequestsAFreshOne() throws IOException
    {
        // Nothing reaches native yet, because the ad's show callbacks are only posted to the main
        // looper.
        RalsaVo.DisplayInterstitial();
        assertEquals( List.of(), nativeCalls() );
        shadowOf( Looper.getMainLooper() ).runOneTask();  // shown, then dismissed
        assertEquals( List.of( "NativeOnInterstitialClosed()" ), nativeCalls() );
        assertFalse( activity.mInterstitialIsLoaded );

        // With no ad loaded, closure is reported to native at once, without the looper running.
        RalsaVo.DisplayInterstitial();
        assertEquals( List.of( "NativeOnInterstitialClosed()", "NativeOnInterstitialClosed()" ), nativeCalls() );
        shadowOf( Looper.getMainLooper() ).idle();  // the fresh ad loads, and nothing is shown
        assertTrue( activity.mInterstitialIsLoaded );
        assertEquals( 2, nativeCalls().size() );
    }

    @Test
    public void deviceIdJoinsItsPartsWithNullForEachUnreadable()
    {
        TelephonyManager telephony = activity.getSystemService( TelephonyManager.class );
        shadowOf( telephony ).setDeviceId( "358240051111110" );
        shadowOf( telephony ).setSubscriberId( "310260000000000" );
        shadowOf( activity.getSystemService( WifiManager.class ).getConnectionInfo() ).setMacAddress( "00:11:22:33:44:55" );
        Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c" );
        assertEquals( "358240051111110_310260000000000_00:11:22:33:44:55_9774d56d682e549c", RalsaVo.GetUniqueDeviceId() );

        shadowOf( telephony ).setReadPhoneStatePermission( false );
        // Without the phone-state permission the two telephony parts become the text null, while
        // the MAC and ANDROID_ID remain.
        assertEquals( "null_null_00:11:22:33:44:55_9774d56d682e549c", RalsaVo.GetUniqueDeviceId() );
    }

    @Test
    public void settingsReadBackWhatWasStoredAndEmptyForAKeyNeverStored()
    {
        RalsaVo.SetSetting( "best", "1200" );
        RalsaVo.SetSetting( "level", "7" );
        assertEquals( "1200", RalsaVo.GetSetting( "best" ) );
        assertEquals( "7", RalsaVo.GetSetting( "level" ) );
        // A key never stored reads as an empty string rather than null.
        assertEquals( "", RalsaVo.GetSetting( "never" ) );
    }

    @Test
    public void soundsLoadFromAssetsAndOnlyLoadedOnesPlay()
    {
        // click.wav and beep.wav must be in the test assets, and missing.wav must not, for these
        // expectations to hold.
        int nClick = RalsaVo.LoadSound( "click.wav" );
        int nBeep = RalsaVo.LoadSound( "beep.wav" );
        assertNotEquals( 0, nClick );
        assertNotEquals( 0, nBeep );
        assertNotEquals( nClick, nBeep );
        assertNotEquals( 0, RalsaVo.PlaySound( nBeep, 0.5f, 1.0f ) );
        // 0 is the failure value both ways: an unloaded id plays nothing, and a missing asset
        // loads as id 0.
        assertEquals( 0, RalsaVo.PlaySound( 0, 1.0f, 1.0f ) );
        assertEquals( 0, RalsaVo.LoadSound( "missing.wav" ) );
    }

    @Test
    public void openWebViewShowsTheUrlInBrowser()
    {
        for ( String szUrl : List.of( "https://example.com/help", "https://example.org/scores" ) )
        {
            RalsaVo.OpenWebView( szUrl );
            Intent intent = shadowOf( activity ).getNextStartedActivity();
            assertEquals( Browser.class.getName(), intent.getComponent().getClassName() );
            assertEquals( szUrl, intent.getStringExtra( "url" ) );
            // Robolectric records started intents without launching them, so the Browser is built
            // from the intent by hand.
            Browser browser = Robolectric.buildActivity( Browser.class, intent ).setup().get();
            WebView webView = (WebView)( (ViewGroup)browser.findViewById( android.R.id.content ) ).getChildAt( 0 );
            assertEquals( szUrl, shadowOf( webView ).getLastLoadedUrl() );
        }
    }
}
