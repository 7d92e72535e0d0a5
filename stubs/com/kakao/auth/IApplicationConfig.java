/*
 * Stand-in for the Kakao SDK (not served here): the application settings that an adapter gives.
 */
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
