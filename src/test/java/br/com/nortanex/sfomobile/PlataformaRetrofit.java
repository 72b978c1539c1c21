package br.com.nortanex.sfomobile;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives the host a device's Retrofit: on the JVM Retrofit doesn't see Android and calls back on
 * OkHttp's thread, while on a device, as the app's callbacks expect, it calls back on the main thread.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class PlataformaRetrofit {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
