/*
 * Stand-in for the Kakao SDK (not served here): what an app hands to KakaoSDK.init.
 */
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
