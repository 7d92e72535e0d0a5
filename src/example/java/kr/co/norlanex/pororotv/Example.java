/*
 * Starts a local HTTP server, then runs six feature steps in a fixed order, and stops the server
 * in a finally block even when a step throws. The server serves the launcher icon at /push.png for
 * the push step. Under /v1 it returns a JSON echo of the request path and Authorization header for
 * the Naver step, and local() turns a path into a URL on its OS-chosen port. appStart must run
 * first, because boards, billing and naver all read UnityPlayer.currentActivity, which launching
 * the launcher activity sets. The callback methods print what BillingModule and NaverOAuthAdapter
 * report, and naver waits on onRequestApiResult's counter.
 */
package kr.co.norlanex.pororotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.kakao.auth.KakaoSDK;
import com.nhn.android.naverlogin.OAuthLogin;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import net.telbetix.naverid.NaverOAuthAdapter;
import net.telbetix.naverid.NaverOAuthListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.norlanex.pororotv.billing.BillingModule;
import kr.co.norlanex.pororotv.callback.BillingModuleCallback;
import kr.co.norlanex.pororotv.callback.CheckPurchaseCallback;

/**
 * Not a test: Robolectric starts the app as Android does (the manifest's application, then the
 * launcher activity), and this class plays the Unity scripts' part in each feature, printing what
 * comes back. Inputs: -Duserid, -Dvalue, -Dskus (comma separated, may be empty), -DapiPaths (two
 * paths).
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements BillingModuleCallback, CheckPurchaseCallback, NaverOAuthListener {
    /**
     * Each input is a system property with a default, read once when the instance is made; a
     * -Dvalue that does not parse as an int falls back to 5, as Integer.getInteger does.
     */
    private final String userid = System.getProperty("userid", "pororo01");
    private final int value = Integer.getInteger("value", 5);
    /**
     * An empty -Dskus is allowed and becomes an empty product list in billing, which
     * BillingModule.start rejects.
     */
    private final String skus = System.getProperty("skus", "coin_100,coin_500");
    /**
     * Split on commas with no trimming, so a space after a comma stays part of the next path.
     */
    private final String[] apiPaths = System.getProperty("apiPaths", "/v1/nid/me,/v1/nid/friends").split(",");
    private HttpServer server;
    /**
     * Counts onRequestApiResult calls; naver compares it with the count it expects after each
     * request to know the answer arrived.
     */
    private int apiResults;

    @Test
    public void run() throws Exception {
        // Port 0 lets the OS pick a free port, so runs never clash over one; local() reads the
        // chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A relative path, so the run needs the module root as its working directory, or this
        // throws before any step starts.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        server.createContext("/push.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // A context matches every path that starts with /v1, so each -DapiPaths entry under it
        // gets this echo; a request with no Authorization header shows the word null in the body.
        server.createContext("/v1", exchange -> {
            byte[] body = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\",\"authorization\":\""
                    + exchange.getRequestHeaders().getFirst("Authorization") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            appStart();
            boards();
            push();
            cast();
            billing();
            naver();
        } finally {
            // Stopping here frees the port and server threads even when a step fails.
            server.stop(0);
        }
    }

    /**
     * Only valid after run has created the server.
     */
    private String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void appStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("[1 start] application " + app.getClass().getName() + " created; global context is it: "
                + (PororoTvApplication.getGlobalApplicationContext() == app)
                + "; Kakao initialised with it: " + (KakaoSDK.getApplicationContext() == app));
        // Asks the package manager for the manifest's launcher activity rather than naming a
        // class, so this follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("[1 start] launcher " + launcher.getSimpleName() + " is "
                + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity) + "; UnityPlayer.currentActivity is it: " + (UnityPlayer.currentActivity == activity));
    }

    /** Opens a board as Unity's scripts do: an Intent with extras from UnityPlayer.currentActivity. */
    private BoardActivity openBoard(int type, int key) {
        // Boards are started from Unity's activity, so this needs appStart to have run.
        Activity unity = UnityPlayer.currentActivity;
        unity.startActivity(new Intent(unity, BoardActivity.class)
                .putExtra("type", type).putExtra("key", key).putExtra("value", value).putExtra("userid", userid));
        // Robolectric only records startActivity calls; this takes the recorded intent off the
        // queue and builds the board from it, so the board sees exactly the extras sent.
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        String url = shadowOf(board.boardWebView).getLastLoadedUrl();
        TextView title = board.findViewById(R.id.board_titleview);
        // Layouts without the title view give null here, and the title is then left out of the
        // line.
        System.out.println("[2 board] type " + type + " key " + key + (title != null ? " title \"" + title.getText() + "\"" : "")
                + ": " + (url == null ? "nothing loaded" : url));
        return board;
    }

    private void boards() {
        // Notice key 1 adds the value to the query, so with the defaults the URL ends in
        // ?id=pororo01&event=5.
        openBoard(0, 1);
        openBoard(0, 7);
        openBoard(1, 0);
        openBoard(2, 0);
        openBoard(3, 0);
        BoardActivity board = openBoard(0, 0);
        board.findViewById(R.id.back_btn).performClick();
        System.out.println("[2 board] back button closes it: " + board.isFinishing());

        // The page's JavaScript reaches the app through the object registered under the name
        // android; calling its methods here does what the page's script would.
        BoardActivity.WebViewInterface bridge = (BoardActivity.WebViewInterface) shadowOf(openBoard(0, 1).boardWebView).getJavascriptInterface("android");
        bridge.sendMessage("GoIndexHtml");
        // openBoard already took its own starts off the queue, so the next recorded start is the
        // one GoIndexHtml made: per BoardActivityTest, type 3 with the same key, value and userid.
        Intent next = shadowOf(UnityPlayer.currentActivity.getApplication()).getNextStartedActivity();
        System.out.println("[3 bridge] sendMessage(\"GoIndexHtml\") opens " + next.getComponent().getShortClassName() + " with " + extras(next));
        Robolectric.buildActivity(BoardActivity.class, next).setup();

        bridge = (BoardActivity.WebViewInterface) shadowOf(openBoard(3, 0).boardWebView).getJavascriptInterface("android");
        // A message other than GoIndexHtml goes to Unity, and Robolectric's log records it under
        // tag Unity, here as Util.WebViewMessage(reward:pororo01) with the default userid.
        bridge.sendMessage("reward:" + userid);
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // ShadowLog keeps earlier entries, so the last one belongs to this message.
        System.out.println("[3 bridge] sendMessage(\"reward:" + userid + "\") reached Unity: " + unity.get(unity.size() - 1).msg);
        board = openBoard(2, 0);
        bridge = (BoardActivity.WebViewInterface) shadowOf(board.boardWebView).getJavascriptInterface("android");
        bridge.close();
        System.out.println("[3 bridge] close() closes the board: " + board.isFinishing());
    }

    /**
     * Missing int extras read as 0 and a missing userid as null.
     */
    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        return "type=" + extras.getInt("type") + " key=" + extras.getInt("key") + " value=" + extras.getInt("value")
                + " userid=" + extras.getString("userid");
    }

    /**
     * Calls the service's handler directly with a RemoteMessage built from a data bundle, so
     * nothing passes through Firebase.
     */
    private void push(String title, String message, String image) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("image", image);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Prints every active notification with the count, so the output shows whether each
        // message replaced the earlier one or was added beside it.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("[4 push] image \"" + image + "\" -> notification " + posted.getId() + " on \"" + n.getChannelId()
                    + "\": \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\" / \"" + n.extras.getString(Notification.EXTRA_TEXT)
                    + "\", picture: " + (n.extras.get(Notification.EXTRA_PICTURE) != null)
                    + ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName()
                    + " (" + manager.getActiveNotifications().length + " shown)");
        }
    }

    private void push() {
        // Three cases: a picture served by the local server, no image, and a URL with a space in
        // its host; MyFirebaseMessagingServiceTest expects cases like the last two to post without
        // a picture.
        push("새 에피소드", "뽀로로와 친구들이 기다려요", local("/push.png"));
        push("이벤트", "오늘만 코인 두 배", "");
        push("점검 안내", "잠시 후 점검이 시작됩니다", "http://bad host/none.png");
    }

    private void cast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Cast framework finds its options provider by this manifest meta-data key; loading it
        // the same way checks that the named class exists and has a no-argument constructor.
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        CastOptions options = provider.getCastOptions(app);
        System.out.println("[5 cast] " + name + ": receiver application id " + options.getReceiverApplicationId()
                + ", additional session providers " + provider.getAdditionalSessionProviders(app));
    }

    private void billing() {
        BillingModule module = BillingModule.getInstance().setActivity(UnityPlayer.currentActivity)
                .setBillingModuleCallback(this).setPurchaseCallback(this);
        for (BillingModule.PURCHASE_TYPE type : BillingModule.PURCHASE_TYPE.values()) {
            // An empty -Dskus gives an empty list rather than one empty product name, and each
            // round gets a new mutable list.
            List<String> list = new ArrayList<>(skus.isEmpty() ? List.of() : Arrays.asList(skus.split(",")));
            System.out.println("[6 billing] start " + type + " " + list);
            try {
                // The billing stub cancels every flow unless payNextFlow was called, which this
                // run never does, so as in BillingModuleTest each product comes back as
                // onPurchaseResult 1 with the cancel toast.
                module.setPurchaseType(type).setContentsList(list).start();
            } catch (IllegalArgumentException e) {
                System.out.println("[6 billing] " + e.getMessage());
            }
        }
        // Nothing is paid in this run, so the stub's queryPurchases has no subscription for
        // onSubscribe to report.
        module.checkSubscriptionState();
    }

    @Override
    public void onStoreConnection(BillingModule billingModule, int responseCode) {
        System.out.println("[6 billing] onStoreConnection " + responseCode);
    }

    @Override
    public void onCheckProduct(BillingModule billingModule, int responseCode) {
        System.out.println("[6 billing] onCheckProduct " + responseCode);
    }

    @Override
    public void onPurchaseResult(BillingModule billingModule, int responseCode, String purchaseJson) {
        System.out.println("[6 billing] onPurchaseResult " + responseCode + " \"" + purchaseJson + "\" (toast \""
                + ShadowToast.getTextOfLatestToast() + "\")");
    }

    @Override
    public void onSubscribe(BillingModule billingModule, List<Purchase> purchaseList) {
        System.out.println("[7 subscription] onSubscribe " + purchaseList.size() + " subscription(s)");
    }

    @Override
    public void onUnstableServer() {
        System.out.println("[7 subscription] onUnstableServer");
    }

    private void naver() throws Exception {
        NaverOAuthAdapter naver = new NaverOAuthAdapter();
        System.out.println("[8 naver] IsInitialize before Initialize: " + naver.IsInitialize());
        naver.Initialize("pororo-client-id", "pororo-secret", "PororoTv", this);
        System.out.println("[8 naver] IsInitialize after Initialize: " + naver.IsInitialize());
        // Example never sets an OAuthLogin account, the case in which NaverOAuthAdapterTest sees
        // onLoginFailed.
        naver.Login();
        naver.RefreshToken();
        System.out.println("[8 naver] access token after RefreshToken: " + OAuthLogin.getInstance().getAccessToken(UnityPlayer.currentActivity));
        for (String path : apiPaths) {
            // RequestAPI answers asynchronously, so each path waits for the counter to pass its
            // value from before the request.
            int expected = apiResults + 1;
            naver.RequestAPI(local(path));
            // Waits at most 200 × 25 ms = 5 s per path, idling the main looper on each pass so a
            // result posted there reaches the listener; a timeout moves on without failing.
            for (int i = 0; i < 200 && apiResults < expected; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        naver.Logout();
        // Reports through onDeleteTokenResult; NaverOAuthAdapterTest shows false when no token is
        // left to delete.
        naver.LogoutAndDeleteToken();
    }

    @Override
    public void onLoginSuccess(String accessToken, String refreshToken, long expiresAt, String tokenType) {
        System.out.println("[8 naver] onLoginSuccess " + accessToken + " " + refreshToken + " " + expiresAt + " " + tokenType);
    }

    @Override
    public void onLoginFailed(String errorDesc) {
        System.out.println("[8 naver] onLoginFailed \"" + errorDesc + "\"");
    }

    @Override
    public void onDeleteTokenResult(boolean success) {
        System.out.println("[8 naver] onDeleteTokenResult " + success);
    }

    @Override
    public void onRequestApiResult(String content) {
        // Counted before printing; naver's wait loop reads this count.
        apiResults++;
        System.out.println("[8 naver] onRequestApiResult " + content);
    }
}
