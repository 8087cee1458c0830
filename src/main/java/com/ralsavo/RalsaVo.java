/*
 * Hosts a full-screen OpenGL ES 2 game whose logic lives in a native library, and gives that
 * library static Java entry points for sounds, saved settings, a device identifier, web pages and
 * interstitial ads. onCreate stores the running activity in a static field, and each static
 * wrapper forwards to that instance, so none of them may be called before onCreate has run. The
 * renderer and the touch and lifecycle handlers push events into native code. Ad load and dismiss
 * events come back through a listener that sets a shared loaded flag and tells native code when an
 * ad is over.
 */
package com.ralsavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RalsaVo extends Activity
{
    private GLSurfaceView    mGLView;
    private IMInterstitial   mInterstitial;
    private MyAdListener     mInterstitialListener;
    private SoundPool        mSoundPool;
    private WebView          mWebView;
    /**
     * True only between an interstitial's load callback and its dismissal. It is a boxed Boolean
     * that is unboxed in DoDisplayInterstitial, so it must be set, as onCreate does, before that
     * runs.
     */
    public Boolean           mInterstitialIsLoaded;
    /**
     * Starts with zero permits, so each acquire in LoadSoundInternal waits for exactly one release
     * from the load-complete callback.
     */
    public final static Semaphore semaphore = new Semaphore(0);

    /**
     * Set in onCreate; every static wrapper dereferences it and throws NullPointerException if it
     * is still null.
     */
    private static RalsaVo mForStaticUse;

    public static native void NativeSetAssetManager( Object mgr );
    public static native void NativeOnStart( int xWidth, int yHeight );
    public static native void NativeOnPause();
    public static native void NativeRefreshGL();
    public static native void NativeOnDrawFrame();
    public static native void NativeOnTouch( int x, int y, int down );
    public static native void NativeOnInterstitialClosed();

    /**
     * Every callback runs on the GLSurfaceView render thread, not the UI thread. The native calls
     * must therefore cope with being called from that thread.
     */
    private static class GLRenderer implements GLSurfaceView.Renderer
    {        
        public void onDrawFrame( GL10 gl ) 
        {
            RalsaVo.NativeOnDrawFrame();
        }

        public void onSurfaceChanged( GL10 gl, int width, int height ) 
        {            
            RalsaVo.NativeOnStart( width, height );
        }

        public void onSurfaceCreated( GL10 gl, EGLConfig config ) 
        {
            // Runs when a new EGL surface is created, so native code can rebuild its GL state.
            RalsaVo.NativeRefreshGL();
        }
    }
    
    public static void InterstitialLoaded()
    {
        mForStaticUse.mInterstitialIsLoaded = true;
    }

    /**
     * When no ad is ready, native code is told at once that the interstitial closed, so a caller
     * waiting for the close event is not left waiting.
     */
    public void DoDisplayInterstitial()
    {
        if ( ! mInterstitialIsLoaded )
        {
            NativeOnInterstitialClosed();
        }
        else
        {
            this.runOnUiThread( new Runnable()
            {
                public void run()
                {
                    // Checked again on the UI thread because a dismissal may reset the flag
                    // between posting and running.
                    if ( mInterstitialIsLoaded )
                    {
                        mInterstitial.show();
                    }
                }
            });
        }
    }

    public static void DisplayInterstitial()
    {
        mForStaticUse.DoDisplayInterstitial();
    }

    /**
     * Joins IMEI, IMSI, Wi-Fi MAC and Android ID with underscores. Any value that is unavailable
     * or whose lookup threw stays null and appears as the text "null", giving, for example,
     * "null_null_<mac>_<androidId>".
     */
    public String DoGetUniqueDeviceId()
    {
        String          strHardwareId = "";
        String          szImei        = null;
        String          szImsi        = null;
        String          szWifiMac     = null;

        TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );

        if ( TelephonyMgr != null )
        {
            try
            {
                szImei = TelephonyMgr.getDeviceId();
                szImsi = TelephonyMgr.getSubscriberId();
            }
            catch (Exception e)
            {
            }
        }

        WifiManager wifiMan = (WifiManager) this.getSystemService( Context.WIFI_SERVICE );

        if ( wifiMan != null )
        {
            try
            {
                szWifiMac   = wifiMan.getConnectionInfo().getMacAddress();
            }
            catch (Exception e)
            {
            }
        }

        String szAndroidId = Settings.Secure.getString( this.getContentResolver(), Settings.Secure.ANDROID_ID );
       
        strHardwareId = strHardwareId + szImei + "_";
        strHardwareId = strHardwareId + szImsi + "_";
        strHardwareId = strHardwareId + szWifiMac + "_";
        strHardwareId = strHardwareId + szAndroidId;
        
        return strHardwareId;
    };

    public static String GetUniqueDeviceId()
    {
        return mForStaticUse.DoGetUniqueDeviceId();
    }

    /**
     * Returns "" when the key has never been stored.
     */
    public String GetSettingInternal( String szKey )
    {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences( "com.ralsavo.RECORDS", Context.MODE_PRIVATE );
        return sharedPref.getString( szKey, "" );
    }

    public void SetSettingInternal( String szKey, String szValue )
    {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences( "com.ralsavo.RECORDS", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString( szKey, szValue );
        // commit writes synchronously, so the value is on disk before SetSetting returns.
        editor.commit();
    }

    public static String GetSetting( String szKey ) 
    {
        return mForStaticUse.GetSettingInternal( szKey );
    }

    public static void SetSetting( String szKey, String szValue )
    {
        mForStaticUse.SetSettingInternal( szKey, szValue );
    }

    /**
     * Loads an asset into the sound pool and blocks the caller until loading finishes. It returns
     * the pool's sample id, or 0 if opening or loading threw.
     */
    public int LoadSoundInternal( String szFilename )
    {
        AssetManager assetManager = getResources().getAssets();
        int nRetval = 0;
        try
        {
            AssetFileDescriptor afd = assetManager.openFd( szFilename);

            // The listener is replaced on each call, and every completion releases one permit of
            // the shared semaphore.
            mSoundPool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener() 
            {
                public void onLoadComplete( SoundPool soundPool, int nSampleId, int nStatus ) 
                {
                    semaphore.release();
                }
            });

            // Block until the sound pool reports the load as complete
            nRetval = mSoundPool.load( afd, 0 );
            // acquire can throw InterruptedException, which the catch below turns into a 0 result.
            semaphore.acquire();
            afd.close();
        }
        catch ( Exception e )
        {
            nRetval = 0;
        }

        return nRetval;
    }

    public int PlaySoundInternal( int nSoundId, float fLeftVolume, float fRightVolume )
    {
        // Priority 0, no looping and normal rate. It returns the stream id, which SoundPool
        // reports as 0 on failure.
        return mSoundPool.play( nSoundId, fLeftVolume, fRightVolume, 0, 0, 1.0f );
    }

    public static int LoadSound( String szFilename )
    {
        return mForStaticUse.LoadSoundInternal( szFilename );
    }

    public static int PlaySound( int nSoundId, float fLeftVolume, float fRightVolume )
    {
        return mForStaticUse.PlaySoundInternal( nSoundId, fLeftVolume, fRightVolume );
    }

    public void OpenWebViewInternal( String szUrl )
    {
        // Passes the address to the Browser activity under the "url" extra.
        Intent browserIntent = new Intent( this, Browser.class );
        browserIntent.putExtra( "url", szUrl );
        startActivity( browserIntent );
    }

    public static void OpenWebView( String szUrl )
    {
        mForStaticUse.OpenWebViewInternal( szUrl );
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the pool's native resources. Later LoadSound or PlaySound calls through the
        // stale static reference would use a released pool.
        mSoundPool.release();
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );        

        // Assigned before any native call so that callbacks from native code find the instance.
        mForStaticUse = this;

        // Create the sound pool for up to 96 simultaneous streams
        mSoundPool = new SoundPool( 96, AudioManager.STREAM_MUSIC, 0 );

        NativeSetAssetManager( getAssets() );

        mGLView = new GLSurfaceView( this );
        mGLView.setEGLContextClientVersion( 2 );
        // Keeps the GL context across pauses when the device allows it; otherwise onSurfaceCreated
        // runs again and native code refreshes its GL state.
        mGLView.setPreserveEGLContextOnPause( true );
        mGLView.setRenderer( new GLRenderer() );
        setContentView( mGLView );

        InMobi.initialize( this, "YOUR_INMOBI_APP_ID" );

        mInterstitialListener   = new MyAdListener();
        mInterstitialIsLoaded   = false;
        mInterstitial           = new IMInterstitial( this, "YOUR_INMOBI_APP_ID" );
        mInterstitial.setIMInterstitialListener( mInterstitialListener );
        // Loading completes asynchronously; onInterstitialLoaded later sets the flag through
        // InterstitialLoaded.
        mInterstitial.loadInterstitial();
    };

    private class MyAdListener implements IMInterstitialListener 
    {
        @Override
        public void onDismissInterstitialScreen( IMInterstitial interstitial )
        {
            // Create new interstitial
            mForStaticUse.mInterstitialListener = new MyAdListener();
            // A fresh interstitial and listener replace the dismissed one, and the flag stays
            // false until the new ad reports loaded.
            mForStaticUse.mInterstitialIsLoaded = false;
            mForStaticUse.mInterstitial         = new IMInterstitial( mForStaticUse, "YOUR_INMOBI_APP_ID" );
            mForStaticUse.mInterstitial.setIMInterstitialListener( mInterstitialListener );
            mForStaticUse.mInterstitial.loadInterstitial();

            // Notify C++
            NativeOnInterstitialClosed();
        }

        @Override
        public void onInterstitialFailed( IMInterstitial interstitial, IMErrorCode errorCode ) 
        {
        }

        @Override
        public void onInterstitialInteraction( IMInterstitial interstitial, Map<String, String> params ) {
        }

        @Override
        public void onInterstitialLoaded( IMInterstitial interstitial ) 
        {
            // Goes through the static wrapper, so it sets the flag on the activity held in
            // mForStaticUse.
            InterstitialLoaded();
        }

        @Override
        public void onLeaveApplication( IMInterstitial interstitial ) {
        }

        @Override
        public void onShowInterstitialScreen( IMInterstitial interstitial ) {
        }
    };
 
    /** Pauses the GL view's render thread, then the native side, along with the activity. */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping the render thread before NativeOnPause means no frame is drawn while native
        // code is pausing.
        mGLView.onPause();
        NativeOnPause();
    };

    /** Resumes the GL view's render thread along with the activity. */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Native code gets no resume call; rendering simply restarts, and onSurfaceChanged or
        // onSurfaceCreated reach native code if the surface is rebuilt.
        mGLView.onResume();
    };

    /** Called when a touch event occurs in the view. */
    @Override
    public boolean onTouchEvent( MotionEvent e ) 
    {
        int  x = (int)e.getX();
        int  y = (int)e.getY();
        int  EventType = e.getAction();
        
        // Maps up to 0 and down to 1. Every other action, including moves, cancels and multi-touch
        // actions whose pointer index bits change the value, is sent as 2.
        if ( EventType == MotionEvent.ACTION_UP )
        {
            NativeOnTouch( x, y, 0 );
        }
        else if ( EventType == MotionEvent.ACTION_DOWN )
        {
            NativeOnTouch( x, y, 1 );
        }
        else
        {
            NativeOnTouch( x, y, 2 );
        }
        
        // Returning false reports the event as not consumed.
        return false;
    }
    

    /** Load jni .so on initialization */
    static 
    {
        // Must run before any native method above is called; it loads libRalsaVo.so from the app's
        // native library directory.
        System.loadLibrary( "RalsaVo" );
    }    
}
