/*
 * Stand-in for the Naver login SDK (not served here; Naver's sign-in service is not rebuilt). No
 * account signs in here: a login fails with an error description unless a test's own call to
 * setAccount has given one. Logging out forgets the tokens. requestApi does a real HTTP GET of
 * the URL with the access token as a Bearer authorization and returns the body, or null.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();

    private String accountAccessToken;
    private String accountRefreshToken;
    private String accountTokenType;
    private String clientId;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private String tokenType;
    private String lastErrorDesc;

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** For tests only: the account that the next login signs in with (null: none). */
    public void setAccount(String accessToken, String refreshToken, String tokenType) {
        accountAccessToken = accessToken;
        accountRefreshToken = refreshToken;
        accountTokenType = tokenType;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (clientId == null || accountAccessToken == null) {
            lastErrorDesc = clientId == null ? "not initialized" : "no Naver account signed in on this device";
            handler.run(false);
            return;
        }
        accessToken = accountAccessToken;
        refreshToken = accountRefreshToken;
        tokenType = accountTokenType;
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        handler.run(true);
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        tokenType = null;
        expiresAt = 0;
    }

    /** Returns false when there was no token to delete. */
    public boolean logoutAndDeleteToken(Context context) {
        boolean had = accessToken != null;
        logout(context);
        return had;
    }

    public String refreshAccessToken(Context context) {
        if (refreshToken == null) {
            lastErrorDesc = "no refresh token";
            return null;
        }
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        return accessToken;
    }

    public String requestApi(Context context, String accessToken, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                input.transferTo(body);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return tokenType;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }
}
