package com.zalritra.consignee.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalritra.consignee.OPMainActivity;
import com.zalritra.consignee.R;
import com.zalritra.consignee.shipment.OPShipmentActivity;

/**
 * Refreshes the open screen when a shipment has been updated (an ePOD submitted): the main list
 * fetches its shipments again, the shipment screen its track and trace (through its refresh
 * button).
 */
public class OPShipmentUpdateReceiver extends BroadcastReceiver {

    private final Activity activity;

    public OPShipmentUpdateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof OPMainActivity) {
            ((OPMainActivity) activity).onRefresh();
        } else if (activity instanceof OPShipmentActivity) {
            activity.findViewById(R.id.fab).callOnClick();
        }
    }
}
