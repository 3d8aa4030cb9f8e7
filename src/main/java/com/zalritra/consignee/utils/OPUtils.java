/*
 * Gathers static helpers that the screens call directly; none keeps state of its own.
 * getLoginActivity relies on the activities OPMainApplication tracks, and getDirectionsUrl reads
 * the custom end point from OPSettingInfo. object2String and string2Object form a matched pair
 * over Java serialization and Base64. Each of the two Realm writers opens the default Realm, runs
 * one transaction and closes it again.
 */
package com.zalritra.consignee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.realm.OPQueueData;
import com.zalritra.consignee.setup.OPLoginActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.realm.Realm;

/**
 * Helpers shared by the screens: navigation to login, field feedback, formats, the map route and
 * the Realm rows that the upload and queue handlers work through.
 */
public class OPUtils {

    private static final String DIRECTIONS_HOST = "https://maps.googleapis.com";

    /**
     * Closes every tracked activity and opens the login screen on a fresh task.
     */
    public static void getLoginActivity(Activity activity) {
        // Finishes the tracked activities first; the CLEAR_TASK flag then removes whatever is left
        // of the old task, so Back from login cannot return to a logged-in screen.
        OPMainApplication.getInstance().finishActivities();
        Intent intent = new Intent(activity, OPLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shakes a field that needs the user's attention.
     */
    public static void goyangTextField(EditText editText) {
        // With CycleInterpolator(5), the field swings between -10 and +10 pixels five times within
        // the 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        editText.startAnimation(shake);
        editText.requestFocus();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        View view = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A Serializable object as Base64 text; null when it cannot be written.
     */
    public static String object2String(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream before its bytes are read.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object that object2String wrote; null for empty or unreadable text.
     */
    public static Object string2Object(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // Decodes with the same Base64 flag that object2String encodes with.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Time from now to the estimated delivery ("yyyy-MM-dd'T'HH:mm:ss"), as "2d 3h", "3h 5m" or
     * "45m"; a time already past gets a leading "-". Unreadable text is returned as it is.
     */
    public static String getHumanReadableTimeIntervalForEta(Context context, String eta) {
        Date date;
        try {
            // The pattern has no zone field, so the text is read in the device's default time
            // zone.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(eta);
        } catch (ParseException e) {
            return eta;
        }
        // Integer division truncates toward zero; e.g. a time 90 s ahead gives 1 minute, and one
        // 30 s in the past gives 0, shown as "0m" without a sign.
        long minutes = (date.getTime() - System.currentTimeMillis()) / 60000;
        String sign = minutes < 0 ? "-" : "";
        minutes = Math.abs(minutes);
        // E.g. 3065 minutes gives 2 days (3065 / 1440) and 3 hours (3065 / 60 = 51, 51 % 24 = 3),
        // returned as "2d 3h"; minutes are dropped once days show.
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        if (days > 0) {
            return sign + days + "d " + hours + "h";
        } else if (hours > 0) {
            // E.g. 185 minutes gives 3 hours and 5 minutes, returned as "3h 5m".
            return sign + hours + "h " + minutes % 60 + "m";
        }
        return sign + minutes + "m";
    }

    public static Drawable changeDrawableColor(Context context, int drawableRes, int colorRes) {
        // mutate keeps the colour filter off other drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * The route request from origin to destination, on the custom end point when one is set.
     */
    public static String getDirectionsUrl(LatLng origin, LatLng destination) {
        String endPoint = OPSettingInfo.getCustomEndPoint(OPMainApplication.getInstance().getApplicationContext());
        // An unset or empty end point falls back to the public directions host.
        String host = endPoint == null || endPoint.isEmpty() ? DIRECTIONS_HOST : endPoint;
        return host + "/maps/api/directions/json?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude + "&mode=driving";
    }

    /**
     * Decodes an encoded polyline (five-bit chunks, zig-zag signed deltas of 1e-5 degrees).
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                // A coordinate is read as chunks, least significant first: after subtracting 63, a
                // value of 0x20 or more means another chunk follows, and its low five bits are
                // added in at the next shift.
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // A set low bit marks a negative value: result 1 decodes to -1, 2 to 1 and 3 to
                // -2.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Each pair is a delta from the previous point, so lat and lng accumulate; dividing by
            // 1E5 gives degrees, e.g. 3850000 gives 38.5.
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    /**
     * Queues a server update that could not be sent, for OPQueueHandler to replay.
     */
    public static void createQueuedEvent(String tag, String queueObjectId, String shipmentNbr,
                                         String payload, String url, String reason) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // The next id is one above the current maximum, or 1 for an empty table; it is read
            // inside the transaction, so the read and the insert run together.
            Number maxId = r.where(OPQueueData.class).max("id");
            OPQueueData queueData = new OPQueueData();
            queueData.setId(maxId == null ? 1 : maxId.longValue() + 1);
            queueData.setTag(tag);
            queueData.setQueueObjectId(queueObjectId);
            queueData.setShipmentNbr(shipmentNbr);
            queueData.setPayload(payload);
            queueData.setUrl(url);
            queueData.setReason(reason);
            queueData.setStatus(OPQueueData.QUEUE_STATUS_PENDING);
            // The date is stored as local-time text, not as a Date.
            queueData.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            r.insertOrUpdate(queueData);
        });
        realm.close();
    }

    public static void createPhotoUploadData(String operation, String file, String skuId) {
        // Passes a null shipment number through to the shipment variant.
        createShipmentPhotoUploadData(operation, file, null, skuId);
    }

    public static void createShipmentPhotoUploadData(String operation, String file, String shipmentNbr, String skuId) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // A random UUID string is the primary key, so each call adds a new row, even for the
            // same file.
            OPPhotoUploadData uploadData = r.createObject(OPPhotoUploadData.class, UUID.randomUUID().toString());
            uploadData.setFile(file);
            uploadData.setOperation(operation);
            uploadData.setSkuId(skuId);
            uploadData.setShipmentNbr(shipmentNbr);
            uploadData.setStatus(OPPhotoUploadData.STATUS_PENDING);
        });
        realm.close();
    }
}
