/*
 * Application subclass that stores itself in a static field at startup, installs MultiDex and
 * initializes the Kakao SDK with KakaoSDKAdapter.
 */
package kr.co.norlanex.pororotv;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.kakao.auth.KakaoSDK;

public class PororoTvApplication extends MultiDexApplication {
    private static volatile PororoTvApplication instance;

    /**
     * Throws IllegalStateException if called before onCreate has set instance.
     */
    public static PororoTvApplication getGlobalApplicationContext() {
        if(instance == null)
            throw new IllegalStateException("this application does not inherit com.kakao.PororoTvApplication");
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        MultiDex.install(this);

        KakaoSDK.init(new KakaoSDKAdapter());
    }
}
