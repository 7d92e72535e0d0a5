/*
 * Runs NaverOAuthAdapter against OAuthLogin and records each listener call as a string in calls.
 * setUp sets up the launcher activity and clears any OAuthLogin account an earlier test set. It
 * then initialises the adapter with this test as listener, so each test starts signed out. Tests
 * that need a login set an account before calling Login.
 */
package net.telbetix.naverid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nhn.android.naverlogin.OAuthLogin;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.co.norlanex.pororotv.UnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class NaverOAuthAdapterTest implements NaverOAuthListener {
    private final List<String> calls = new ArrayList<>();
    private final NaverOAuthAdapter adapter = new NaverOAuthAdapter();

    @Before
    public void setUp() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        OAuthLogin.getInstance().setAccount(null, null, null);
        adapter.Initialize("client", "secret", "PororoTv", this);
    }

    @Test
    public void loginWithoutAccountFails() {
        assertTrue(adapter.IsInitialize());
        adapter.Login();
        // With no account, Login fails at once with this description.
        assertEquals("failed no Naver account signed in on this device", calls.get(0));
    }

    @Test
    public void loginWithAccountGivesTokensAndDeleteTokenLogsOut() {
        OAuthLogin.getInstance().setAccount("AT", "RT", "bearer");
        adapter.Login();
        // The token, refresh token and type come from the account, and expiresAt only has to be a
        // positive whole number.
        assertTrue(calls.get(0), calls.get(0).matches("success AT RT [1-9][0-9]* bearer"));

        adapter.LogoutAndDeleteToken();
        // The first delete removes the token and reports true, and the second finds none and
        // reports false.
        adapter.LogoutAndDeleteToken();
        assertEquals("deleted true", calls.get(1));
        assertEquals("deleted false", calls.get(2));
    }

    @Test
    public void requestApiBodyReachesListener() throws Exception {
        OAuthLogin.getInstance().setAccount("AT", "RT", "bearer");
        adapter.Login();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/nid/me", exchange -> {
            byte[] body = ("me for " + exchange.getRequestHeaders().getFirst("Authorization")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            adapter.RequestAPI("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/nid/me");
            // The API answer comes back asynchronously, so this waits at most 200 × 25 ms = 5 s
            // for a second call, idling the main looper so a result posted there is delivered.
            for (int i = 0; i < 200 && calls.size() < 2; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        // The server echoes the Authorization header, showing that the adapter sent Bearer
        // followed by the access token AT.
        assertEquals("api me for Bearer AT", calls.get(1));
    }

    @Override
    public void onLoginSuccess(String accessToken, String refreshToken, long expiresAt, String tokenType) {
        calls.add("success " + accessToken + " " + refreshToken + " " + expiresAt + " " + tokenType);
    }

    @Override
    public void onLoginFailed(String errorDesc) {
        calls.add("failed " + errorDesc);
    }

    @Override
    public void onDeleteTokenResult(boolean success) {
        calls.add("deleted " + success);
    }

    @Override
    public void onRequestApiResult(String content) {
        calls.add("api " + content);
    }
}
