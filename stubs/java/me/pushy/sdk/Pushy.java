// Stand-in for the Pushy push SDK (me.pushy.sdk.Pushy), written for this project. There is no push
// service here: register() hands out a random token made once per install, and no pushes arrive.
// Not the real library.
package me.pushy.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.security.SecureRandom;

public final class Pushy {
    private static final String TAG = "Pushy";
    private static final String PREFS = "pushy_standin";
    private static final String KEY_TOKEN = "token";

    private Pushy() {
    }

    /** Nothing to connect to; only logs the call. */
    public static void listen(Context context) {
        Log.d(TAG, "listen: stand-in, no push service");
    }

    /** Returns this install's device token, making and storing it on the first call. */
    public static synchronized String register(Context context) throws Exception {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[11];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                throw new Exception("Could not store the device token");
            }
        }
        return token;
    }

    /**
     * On API 26+, makes sure the channel the builder was given exists (named after its id) and
     * sets it on the builder. A builder without a channel gets a default one.
     */
    public static void setNotificationChannel(NotificationCompat.Builder builder, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String channelId = builder.build().getChannelId();
        if (channelId == null) {
            channelId = "pushy_standin";
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder.setChannelId(channelId);
    }
}
