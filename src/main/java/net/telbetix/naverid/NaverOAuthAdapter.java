/*
 * Wraps the Naver OAuth login SDK so that a Unity activity can log in, log out, delete tokens,
 * refresh tokens and call APIs, with results reported through a listener. Initialize must come
 * first, because it captures Unity's current activity and the listener, and every other public
 * method does nothing while the SDK instance is unset. UI-bound SDK calls are posted to the
 * activity's UI thread. API requests run on an AsyncTask background thread and deliver the
 * response on the main thread. Login completion arrives through the handler field, which reads the
 * tokens from the SDK and forwards them.
 */
package net.telbetix.naverid;

import android.app.Activity;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.unity3d.player.UnityPlayer;

public class NaverOAuthAdapter {

    private Activity currentActivity;

    private OAuthLogin authLogin = null;
    private NaverOAuthListener resultListener = null;

    /**
     * A repeated call replaces the activity and listener but skips SDK setup, since authLogin is
     * already set, so new client credentials have no effect.
     */
    public void Initialize(final String clientId, final String clientSecret,
                           final String clientName, NaverOAuthListener resultListener){
        currentActivity = UnityPlayer.currentActivity;
        this.resultListener = resultListener;

        if(authLogin == null) {
            authLogin = OAuthLogin.getInstance();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.init(currentActivity, clientId, clientSecret, clientName);
                }
            });
        }
    }

    /**
     * This becomes true as soon as getInstance returns, which can be before the posted init
     * runnable has run on the UI thread.
     */
    public boolean IsInitialize(){
        return authLogin != null;
    }

    public void Login(){
        if(authLogin != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.startOauthLoginActivity(currentActivity, mOAuthLoginHandler);
                }
            });
        }
    }

    public void Logout(){
        if(authLogin != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.logout(currentActivity);
                }
            });
        }
    }

    public void LogoutAndDeleteToken() {
        if (authLogin != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The deletion result is reported only when a listener was given.
                    boolean isSuccessDeleteToken = authLogin.logoutAndDeleteToken(currentActivity);
                    if(resultListener != null)
                        resultListener.onDeleteTokenResult(isSuccessDeleteToken);
                }
            });
        }
    }

    public void RequestAPI(String apiUrl){
        if(authLogin != null){
            // A new task is created for each request because an AsyncTask instance can be executed
            // only once.
            new RequestApiTask().execute(apiUrl);
        }
    }

    private class RequestApiTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            // The token read and the network request both happen on the background thread, off the
            // UI thread.
            String accessToken = authLogin.getAccessToken(currentActivity);

            return authLogin.requestApi(currentActivity, accessToken, url);
        }

        @Override
        protected void onPostExecute(String content) {
            // This runs on the main thread with the string that requestApi returned.
            resultListener.onRequestApiResult(content);
        }
    }

    public void RefreshToken(){
        if(authLogin != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authLogin.refreshAccessToken(currentActivity);
                }
            });
        }
    }

    /**
     * The handler is built when the adapter is constructed, so it already exists when Login passes
     * it to the SDK.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                if (resultListener != null) {
                    resultListener.onLoginSuccess(authLogin.getAccessToken(currentActivity),
                                                  authLogin.getRefreshToken(currentActivity),
                                                  authLogin.getExpiresAt(currentActivity),
                                                  authLogin.getTokenType(currentActivity));
                }
            } else {
                if (resultListener != null) {
                    String errorDesc = authLogin.getLastErrorDesc(currentActivity);
                    resultListener.onLoginFailed(errorDesc);
                }
            }
        }
    };
}
