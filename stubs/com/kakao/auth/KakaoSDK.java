/*
 * Stand-in for the Kakao SDK (not served here; Kakao's sign-in service is not rebuilt): init keeps
 * the application context that the adapter's config gives.
 */
package com.kakao.auth;

import android.content.Context;

public final class KakaoSDK {
    private static Context applicationContext;

    private KakaoSDK() {}

    public static void init(KakaoAdapter kakaoAdapter) {
        applicationContext = kakaoAdapter.getApplicationConfig().getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
