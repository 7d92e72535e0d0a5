/*
 * Builds BoardActivity from an intent carrying type, key, value 7 and userid kim. It then checks
 * the URL its web view last loaded, its views, and what the JavaScript bridge registered as
 * android does. Each board type maps to its own document under DOCS, with the id and event query
 * values taken from the extras.
 */
package kr.co.norlanex.pororotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    private static final String DOCS = "https://kidsvideo.example/PororoTv/documents/";

    private BoardActivity open(int type, int key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class)
                .putExtra("type", type).putExtra("key", key).putExtra("value", 7).putExtra("userid", "kim");
        // setup runs create through resume, so the web view has loaded its page by the time the
        // board is returned.
        return Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
    }

    private static String loaded(BoardActivity board) {
        return shadowOf(board.boardWebView).getLastLoadedUrl();
    }

    @Test
    public void noticeShowsTitleLoadsListAndBackCloses() {
        BoardActivity board = open(0, 0);
        assertEquals("공지사항", ((TextView) board.findViewById(R.id.board_titleview)).getText().toString());
        // Key 0 is the notice list, and only the userid goes into its query.
        assertEquals(DOCS + "android/notice.html?id=kim", loaded(board));

        board.findViewById(R.id.back_btn).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void eachTypeAndNoticeKeyLoadsItsPage() {
        // Key 1 adds the value as event, giving ?id=kim&event=7, while key 2 loads nothing at all.
        assertEquals(DOCS + "android/notice.html?id=kim&event=7", loaded(open(0, 1)));
        assertNull(loaded(open(0, 2)));
        assertEquals(DOCS + "privacy_policy.html", loaded(open(1, 0)));
        assertEquals(DOCS + "access_terms.html", loaded(open(2, 0)));

        BoardActivity event = open(3, 0);
        // The event type inflates a layout with its own web view, and boardWebView is the one that
        // loaded the page.
        assertNotNull(event.findViewById(R.id.eventboard_webview));
        assertEquals(DOCS + "event/android/index.html?id=kim&event=7", loaded(event));
    }

    @Test
    public void bridgeOpensEventBoardForwardsToUnityAndCloses() {
        BoardActivity board = open(0, 1);
        bridge(board).sendMessage("GoIndexHtml");
        // GoIndexHtml closes this board and starts an event board (type 3) that keeps the old key,
        // value and userid.
        assertTrue(board.isFinishing());
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", -1));
        assertEquals(1, next.getIntExtra("key", -1));
        assertEquals(7, next.getIntExtra("value", -1));
        assertEquals("kim", next.getStringExtra("userid"));

        board = open(1, 0);
        bridge(board).sendMessage("coupon:42");
        assertTrue(board.isFinishing());
        // Any other message is handed to Unity, seen here as a log line under tag Unity, and it
        // also closes the board.
        assertEquals("Util.WebViewMessage(coupon:42)", ShadowLog.getLogsForTag("Unity").get(0).msg);

        board = open(2, 0);
        bridge(board).close();
        assertTrue(board.isFinishing());
    }

    private static BoardActivity.WebViewInterface bridge(BoardActivity board) {
        WebView webView = board.boardWebView;
        return (BoardActivity.WebViewInterface) shadowOf(webView).getJavascriptInterface("android");
    }
}
