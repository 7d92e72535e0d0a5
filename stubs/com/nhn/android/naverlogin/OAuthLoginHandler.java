/*
 * Stand-in for the Naver login SDK (not served here): told whether a login succeeded.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
