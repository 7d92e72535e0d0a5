package net.telbetix.naverid;

/**
 * Results of NaverOAuthAdapter's calls. Unity's scripts implement it.
 */
public interface NaverOAuthListener {
    void onLoginSuccess(String accessToken, String refreshToken, long expiresAt, String tokenType);
    void onLoginFailed(String errorDesc);
    void onDeleteTokenResult(boolean success);
    void onRequestApiResult(String content);
}
