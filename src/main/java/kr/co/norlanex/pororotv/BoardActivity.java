/*
 * Shows a web page picked by the intent extras in a landscape WebView and lets the page's script
 * close the screen or send messages back. onCreate reads type, key, value and userid, picks one of
 * two layouts, registers WebViewInterface under the script name android, then loads the page for
 * that type. Script calls either reopen this activity on the event page with the same extras, or
 * finish it and pass the text to the Unity object named in UnityObjName.
 */
package kr.co.norlanex.pororotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class BoardActivity extends Activity {
    WebView boardWebView;

    private String UnityObjName = "Util";
    int type = -1;
    int key = -1;
    int value = -1;
    String userid = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);


        // getInt returns 0 for an absent key, so an intent with no type extra opens the notice
        // page, and with no key extra it loads that page without an event parameter.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        key = bundle.getInt("key");
        value = bundle.getInt("value");
        userid = bundle.getString("userid");

        // Type 3 uses its own layout and binds no back button; every other type uses the board
        // layout, whose back button just finishes.
        if(type == 3) {
            setContentView(R.layout.eventboard);
            boardWebView = findViewById(R.id.eventboard_webview);
        } else {
            setContentView(R.layout.board);
            
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            boardWebView = findViewById(R.id.board_webview);
        }

        boardWebView.setWebChromeClient(new WebChromeClient());

        WebViewInterface webViewInterface = new WebViewInterface(this, boardWebView);
        boardWebView.addJavascriptInterface(webViewInterface, "android");
        boardWebView.getSettings().setJavaScriptEnabled(true);

        // Type 0 appends ?id= and the user id; key 1 also appends &event= with value, so value 7
        // ends the URL with &event=7, while any other key leaves the view blank. Types outside 0
        // to 3 load nothing.
        if(type == 0) {
            ((TextView) findViewById(R.id.board_titleview)).setText("공지사항");
            String url = "https://kidsvideo.example/PororoTv/documents/android/notice.html" + "?id=" + userid;
            if(key == 0) {
                boardWebView.loadUrl(url);
            } else if(key == 1) {
                boardWebView.loadUrl(url + "&event=" +value);
            }
        }
        else if(type == 1)
            boardWebView.loadUrl("https://kidsvideo.example/PororoTv/documents/privacy_policy.html");
        else if(type == 2)
            boardWebView.loadUrl("https://kidsvideo.example/PororoTv/documents/access_terms.html");
        else if(type == 3) {
            String url = "https://kidsvideo.example/PororoTv/documents/event/android/index.html" + "?id=" + userid;
            boardWebView.loadUrl(url + "&event=" + value);
        }
    }

    public class WebViewInterface {
        private Activity mContext;
        private WebView mAppView;

        public WebViewInterface(Activity c, WebView view) {
            mAppView = view;
            mContext = c;
        }

        @JavascriptInterface
        public void sendMessage(String message) {
            // GoIndexHtml finishes this screen and starts a new one with type 3 and the same key,
            // value and userid, which loads the event index page.
            if (message.equals("GoIndexHtml")) {
                finish();

                Intent intent = new Intent(BoardActivity.this, BoardActivity.class);
                intent.putExtra("type",3);
                intent.putExtra("key",key);
                intent.putExtra("value",value);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
            else {
                finish();
                UnityPlayer.UnitySendMessage(UnityObjName, "WebViewMessage", message);
            }
        }

        @JavascriptInterface
        public void close() {
            finish();
        }
    }
}
