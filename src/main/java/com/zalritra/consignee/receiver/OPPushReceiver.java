/*
 * Turns incoming Pushy broadcasts about shipment status into system notifications that open the
 * shipment screen. onReceive reads the notif_type extra. For each of six known types it builds a
 * localized message from the shipmentNbr extra, puts an OPShipmentInfo with a fixed status pair
 * into an intent for OPShipmentActivity, and passes a PendingIntent to createNotification.
 * createNotification builds the notification, lets Pushy set its channel, and posts it under the
 * id the case chose, so cases that share an id replace each other's notification.
 */
package com.zalritra.consignee.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalritra.consignee.R;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.utils.OPLanguageHandler;

import me.pushy.sdk.Pushy;

/**
 * Keeps no state between broadcasts apart from the TAG constant, so each notification is built
 * only from the extras of the intent just received.
 */
public class OPPushReceiver extends BroadcastReceiver {

    public static final String TAG = "OPPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("IKT-Get Pushy notification...");
        // All three checks must pass before the switch: a missing, null or empty notif_type posts
        // nothing. A value that matches none of the cases also falls through without a
        // notification.
        if (intent.hasExtra("notif_type") && intent.getStringExtra("notif_type") != null && !intent.getStringExtra("notif_type").equals("")) {
            String notif_type = intent.getStringExtra("notif_type");
            Log.d(TAG, "onReceive: " + notif_type);

            switch (notif_type) {
                case "DPU":  // Departing Pickup
                    String shipmentNbr = intent.getStringExtra("shipmentNbr");

                    // Each case looks up its message template under the same key as its
                    // notif_type, then String.format fills in the shipment number.
                    String text = String.format(OPLanguageHandler.getInstance().getStringValue(context, "DPU"), shipmentNbr);
                    // The two strings after the shipment number are fixed for each case and reach
                    // OPShipmentActivity through the extra_shipment_info extra, so OPShipmentInfo
                    // must be Parcelable or Serializable for putExtra to accept it.
                    OPShipmentInfo shipmentInfo = new OPShipmentInfo(shipmentNbr, "PENDING", "Departing Pickup");
                    Intent pickupDestinationIntent = new Intent(context, OPShipmentActivity.class);
                    pickupDestinationIntent.putExtra("extra_shipment_info", shipmentInfo);
                    // Each request code is the notification id, so each notification still
                    // showing keeps its own PendingIntent and opens its own shipment info.
                    PendingIntent pDestinationIntent = PendingIntent.getActivity(context, 132, pickupDestinationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(context, text, "", pDestinationIntent, 132);
                    break;
                case "PK":  // PICKED UP
                    String pickedShipmentNbr = intent.getStringExtra("shipmentNbr");
                    text = String.format(OPLanguageHandler.getInstance().getStringValue(context, "PK"), pickedShipmentNbr);
                    OPShipmentInfo pickedShipmentInfo = new OPShipmentInfo(pickedShipmentNbr, "Arriving Soon", "Picked Up");
                    Intent codIntent = new Intent(context, OPShipmentActivity.class);
                    codIntent.putExtra("extra_shipment_info", pickedShipmentInfo);
                    // PK, APRCH_DL, ADL and SUL all use 2001 as both request code and notification
                    // id. A later one of these replaces the notification already showing, and
                    // FLAG_UPDATE_CURRENT rewrites the extras of the matching PendingIntent. For
                    // example, a PK followed by an APRCH_DL leaves one notification, and tapping
                    // it opens the APRCH_DL shipment info.
                    PendingIntent pCODIntent = PendingIntent.getActivity(context, 2001, codIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(context, text, "",pCODIntent, 2001);
                    break;
                case "APRCH_DL":  // Approaching Delivery
                    String approachingShipmentNbr = intent.getStringExtra("shipmentNbr");
                    text = String.format(OPLanguageHandler.getInstance().getStringValue(context, "APRCH_DL"), approachingShipmentNbr);
                    OPShipmentInfo approachingShipmentInfo = new OPShipmentInfo(approachingShipmentNbr, "Arriving Soon", "Approaching Delivery");
                    Intent approachingIntent = new Intent(context, OPShipmentActivity.class);
                    approachingIntent.putExtra("extra_shipment_info", approachingShipmentInfo);
                    PendingIntent pApproachingIntent = PendingIntent.getActivity(context, 2001, approachingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(context, text, "", pApproachingIntent, 2001);
                    break;
                case "ADL":  // Arriving at Delivery
                    String deliveryShipmentNbr = intent.getStringExtra("shipmentNbr");
                    text = String.format(OPLanguageHandler.getInstance().getStringValue(context, "ADL"), deliveryShipmentNbr);
                    OPShipmentInfo deliveryShipmentInfo = new OPShipmentInfo(deliveryShipmentNbr, "Arriving Soon", "Arriving at Delivery");
                    Intent deliveryIntent = new Intent(context, OPShipmentActivity.class);
                    deliveryIntent.putExtra("extra_shipment_info", deliveryShipmentInfo);
                    PendingIntent pAtDeliveryIntent = PendingIntent.getActivity(context, 2001, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(context, text, "", pAtDeliveryIntent, 2001);
                    break;
                case "SUL":  // Start unloading at Delivery
                    String unloadingShipmentNbr = intent.getStringExtra("shipmentNbr");
                    text = String.format(OPLanguageHandler.getInstance().getStringValue(context, "SUL"), unloadingShipmentNbr);
                    OPShipmentInfo unloadingShipmentInfo = new OPShipmentInfo(unloadingShipmentNbr, "Arriving Soon", "Start Unloading");
                    Intent unloadingIntent = new Intent(context, OPShipmentActivity.class);
                    unloadingIntent.putExtra("extra_shipment_info", unloadingShipmentInfo);
                    PendingIntent pAtUnloadingIntent = PendingIntent.getActivity(context, 2001, unloadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(context, text, "", pAtUnloadingIntent, 2001);
                    break;
                case "DV":  // Delivered
                    String deliveredShipmentNbr = intent.getStringExtra("shipmentNbr");
                    text = String.format(OPLanguageHandler.getInstance().getStringValue(context, "DV"), deliveredShipmentNbr);
                    OPShipmentInfo deliveredShipmentInfo = new OPShipmentInfo(deliveredShipmentNbr, "for ePOD ACCEPTANCE", "Delivered");
                    Intent deliveredIntent = new Intent(context, OPShipmentActivity.class);
                    deliveredIntent.putExtra("extra_shipment_info", deliveredShipmentInfo);
                    // DV uses its own id 114, and DPU uses 132, so these notifications sit beside
                    // the 2001 one instead of replacing it.
                    PendingIntent pDeliveredIntent = PendingIntent.getActivity(context, 114, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(context, text, "", pDeliveredIntent, 114);
                    break;
            }
        }
    }

    /***
     * This method is used to create and display a notification
     */
    private void createNotification(Context context, String message, String title, PendingIntent pendingIntent, int notificationId) {
        Log.d(TAG, "createNotification: creating a notification...");

        NotificationCompat.Builder shipmentStatusBuilder;

        // message becomes the content title and the title argument becomes the content text; every
        // caller passes an empty title, so the status sentence shows as the title line. The light
        // blinks red for 1000 ms on and 1000 ms off. The vibration waits 0 ms, buzzes 400 ms,
        // pauses 250 ms and buzzes 400 ms. Auto-cancel removes the notification once it is tapped.
        shipmentStatusBuilder = new NotificationCompat.Builder(context, "SHIPMENT_STATUS")
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(message)
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setLights(Color.RED, 1000, 1000)
                .setVibrate(new long[]{0, 400, 250, 400})
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Runs after every builder setting and before build, so the channel Pushy assigns is part
        // of the built notification.
        Pushy.setNotificationChannel(shipmentStatusBuilder, context);

        // Get an instance of the Notification manager
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Issue the notification
        if (notificationManager != null) {
            // Posting with an id that is already showing updates that notification in place
            // instead of adding a second one; if no NotificationManager is returned, nothing is
            // posted.
            notificationManager.notify(notificationId, shipmentStatusBuilder.build());
        }
    }
}
