package kr.co.norlanex.pororotv;

import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;

/**
 * Hands the Kakao SDK this app's context, which PororoTvApplication sets in onCreate.
 */
public class KakaoSDKAdapter extends KakaoAdapter {
    @Override
    public IApplicationConfig getApplicationConfig() {
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return PororoTvApplication.getGlobalApplicationContext();
            }
        };
    }
}
