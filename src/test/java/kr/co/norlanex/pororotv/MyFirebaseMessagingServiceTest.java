/*
 * Sends the messaging service a data message with a title, message and image, and reads back what
 * it posted through the shadow NotificationManager. push() asserts exactly one notification after
 * every call. For that reason the second push in emptyOrBadImageStillPostsWithoutPicture needs the
 * new notification to take the place of the first.
 */
package kr.co.norlanex.pororotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;


import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static Notification push(String image) {
        Bundle data = new Bundle();
        data.putString("title", "새 에피소드");
        data.putString("message", "뽀로로가 돌아왔어요");
        data.putString("image", image);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void messagePostsNotificationWithPictureThatOpensUnity() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // A local server on an OS-chosen port serves the launcher icon as the push picture.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        Notification notification;
        try {
            notification = push("http://127.0.0.1:" + server.getAddress().getPort() + "/push.png");
        } finally {
            // The server is stopped before the picture is checked, so the image must already be
            // fetched by the time onMessageReceived returns.
            server.stop(0);
        }

        assertEquals("chanel", notification.getChannelId());
        assertEquals("새 에피소드", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("뽀로로가 돌아왔어요", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the launcher drawable, compared by resource id.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // Tapping the notification opens the Unity activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyOrBadImageStillPostsWithoutPicture() {
        // An empty image string and a URL on port 1, where no server is started, both still post,
        // only without a picture.
        assertNull(push("").extras.get(Notification.EXTRA_PICTURE));
        assertNull(push("http://127.0.0.1:1/missing.png").extras.get(Notification.EXTRA_PICTURE));
    }
}
