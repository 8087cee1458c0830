/* Stand-in for libRalsaVo, the game's native library (C++, not in this repository). Each native
 * method of RalsaVo prints one line with its name and arguments and appends it to the file that
 * RALSAVO_NATIVE_LOG names, so that a test can read which calls came. It draws and decides nothing. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say( const char *format, ... )
{
    char line[256];
    va_list args;
    va_start( args, format );
    vsnprintf( line, sizeof line, format, args );
    va_end( args );

    printf( "%s\n", line );
    fflush( stdout );
    const char *path = getenv( "RALSAVO_NATIVE_LOG" );
    FILE *log = path ? fopen( path, "a" ) : NULL;
    if ( log )
    {
        fprintf( log, "%s\n", line );
        fclose( log );
    }
}

#define NATIVE( name ) JNIEXPORT void JNICALL Java_com_ralsavo_RalsaVo_##name

NATIVE( NativeSetAssetManager )( JNIEnv *env, jclass cls, jobject mgr )
{
    jmethodID toString = (*env)->GetMethodID( env, (*env)->GetObjectClass( env, mgr ), "toString", "()Ljava/lang/String;" );
    jstring text = (*env)->CallObjectMethod( env, mgr, toString );
    const char *chars = (*env)->GetStringUTFChars( env, text, NULL );
    say( "NativeSetAssetManager(%s)", chars );
    (*env)->ReleaseStringUTFChars( env, text, chars );
}

NATIVE( NativeOnStart )( JNIEnv *env, jclass cls, jint width, jint height ) { say( "NativeOnStart(%d, %d)", width, height ); }
NATIVE( NativeOnPause )( JNIEnv *env, jclass cls ) { say( "NativeOnPause()" ); }
NATIVE( NativeRefreshGL )( JNIEnv *env, jclass cls ) { say( "NativeRefreshGL()" ); }
NATIVE( NativeOnDrawFrame )( JNIEnv *env, jclass cls ) { say( "NativeOnDrawFrame()" ); }
NATIVE( NativeOnTouch )( JNIEnv *env, jclass cls, jint x, jint y, jint down ) { say( "NativeOnTouch(%d, %d, %d)", x, y, down ); }
NATIVE( NativeOnInterstitialClosed )( JNIEnv *env, jclass cls ) { say( "NativeOnInterstitialClosed()" ); }
