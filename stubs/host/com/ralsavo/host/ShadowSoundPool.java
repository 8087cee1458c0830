// Stand-in for the host's sound pool: Robolectric's own SoundPool shadow has no
// load(AssetFileDescriptor, int) and never reports such a load complete. This one gives each load a
// new sound id and reports it complete to the load-complete listener before it returns, as the
// caller waits for that report. A sound id that was never loaded does not play, as on a real pool.
package com.ralsavo.host;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements( SoundPool.class )
public class ShadowSoundPool extends org.robolectric.shadows.ShadowSoundPool
{
    @RealObject
    private SoundPool mSoundPool;
    private SoundPool.OnLoadCompleteListener mListener;
    private int mLastSoundId;

    @Implementation
    @Override
    protected void setOnLoadCompleteListener( SoundPool.OnLoadCompleteListener listener )
    {
        mListener = listener;
    }

    /**
     * The descriptor is never read, so any asset that opens loads, whatever its content, whereas a
     * real SoundPool decodes it in the background.
     */
    @Implementation
    protected int load( AssetFileDescriptor afd, int priority )
    {
        int nSoundId = ++mLastSoundId;
        if ( mListener != null )
        {
            mListener.onLoadComplete( mSoundPool, nSoundId, 0 );
        }
        return nSoundId;
    }

    @Override
    protected int _play( int nSoundId, float fLeftVolume, float fRightVolume, int nPriority, int nLoop, float fRate )
    {
        if ( nSoundId < 1 || nSoundId > mLastSoundId )
        {
            return 0;
        }
        return super._play( nSoundId, fLeftVolume, fRightVolume, nPriority, nLoop, fRate );
    }
}
