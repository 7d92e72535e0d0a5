/*
 * Turns each incoming data message into a system notification. onMessageReceived takes title,
 * message and image from the data payload, logs them and hands them to sendNotification. That
 * method builds a notification whose tap opens UnityPlayerActivity, creating the channel first on
 * Android O and later if it is absent. A non-empty image value is fetched over HTTP through
 * getBitmapfromUrl and shown as a big picture.
 */
package kr.co.norlanex.pororotv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Keys missing from the data map come back null, and a null title or text goes to the
        // builder as is.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");

        Log.d(TAG, "title === " + title);
        Log.d(TAG, "message === " + message);
        Log.d(TAG, "image === " + image);

        sendNotification(title, message, image);
    }

    private void sendNotification(String title, String messageBody, String image) {
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "chanel";
            // These settings are applied only when the channel is first created; an existing
            // channel keeps the settings it was created with, so edits here don't reach devices
            // that already have it.
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("알림"); // 채널 설명
                channel.enableLights(true); // 채널에 등록된 알림을 보겟을때 불빛을 켤건지
                channel.setLightColor(Color.GREEN); // 불빛의 색깔
                channel.enableVibration(true); // 채널에 진동 동작을 할건지
                channel.setVibrationPattern(new long[]{100, 200, 100, 200}); // 진동 패턴
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); // 잠금 화면에서 보여줄건지
                manager.createNotificationChannel(channel); // 알림매니저에 채널 등록
            }
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            // Below O the builder takes no channel id, because channels don't exist there.
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder.setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_launcher) // 아이콘
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The image is downloaded synchronously inside this call; a failed fetch yields null,
        // which is passed to bigPicture unchanged.
        if(image != null && !image.equals("")) {
            Bitmap bitmap = getBitmapfromUrl(image);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }
        NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification id 0 is fixed, so each new message replaces the one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Opens a connection to imageUrl, decodes the response stream into a Bitmap and returns it.
     * Any exception, such as a malformed URL or an I/O error, is printed and returns null, and the
     * connection is closed in finally either way.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
