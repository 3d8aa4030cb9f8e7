/*
 * Lists accepted shipments, reading them first from the local Realm store and falling back to the
 * network when no stored history exists. Rows marked isHistory act as the cache. A successful
 * network response deletes them all, parses each JSON array element with Gson into an
 * OPShipmentInfo, and writes each one back with a fresh id and the history flag set.
 * detailItemList is the one list shared with the inner adapter, so each change to it is followed
 * by notifyDataSetChanged. Pull-to-refresh fetches again without the loading overlay, and the
 * response handlers stop the refresh spinner.
 */
package com.zalritra.consignee.shipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPShipmentAcceptedActivity extends AppCompatActivity implements
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "OPSkuActivity";

    private RelativeLayout noShipmentLayout, progressLayout;
    private OPCustomTextView progressLabel, noShipmentLabel;
    private ProgressBar progressBar;
    private SkuListAdapter adapter;
    /**
     * Passed by reference to SkuListAdapter, so adding to or clearing this list changes what the
     * ListView shows once the adapter is notified.
     */
    private List<OPShipmentInfo> detailItemList = new ArrayList<>();
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    // the local history's instance: its rows are listed while the screen lives, closed in onDestroy
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPMainApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_accepted);
        setTitle("");
        OPCustomTextView headerTitle = findViewById(R.id.app_title_label);
        OPCustomButton backButton = findViewById(R.id.back_button);
        OPCustomButton logoutButton = findViewById(R.id.logout_button);
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        noShipmentLayout = findViewById(R.id.noShipmentLayout);
        noShipmentLabel = findViewById(R.id.noShipmentLabel);
        noShipmentLabel.setText(OPLanguageHandler.getInstance()
            .getStringValue(this, "no_shipment_found"));
        // Both overlays start hidden; getHistoryLocal or getShipments decides which one to show.
        noShipmentLayout.setVisibility(View.GONE);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);
        progressLayout.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView = findViewById(R.id.list_view);
        adapter = new SkuListAdapter(getApplicationContext(), detailItemList);
        listView.setAdapter(adapter);
        // The click position indexes detailItemList directly, which lines up with the rows because
        // the adapter holds the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(OPShipmentAcceptedActivity.this,
                OPShipmentActivity.class);
            intent.putExtra("extra_shipment_info",
                detailItemList.get(position));
            startActivity(intent);
        });
        // Called after the adapter is attached, since it fills the list and notifies the adapter
        // straight away.
        getHistoryLocal();
    }

    private void getHistoryLocal() {
        realm = Realm.getDefaultInstance();
        RealmResults<OPShipmentInfo> realmResults = realm
            .where(OPShipmentInfo.class).equalTo("isHistory", true).findAll();
        // Only rows with isHistory true count as stored history; an empty result starts a network
        // load with the overlay shown.
        if (realmResults.size() > 0) {
            Log.d(TAG, "getHistoryLocal: IKT-there is/are local history...");
            detailItemList.addAll(realmResults);
            progressLayout.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            Log.d(TAG,
                "getHistoryLocal: IKT-no local history, trying to get remotely..,");
            getShipments(true);
        }
    }

    /**
     * hudRequired is true for the first load and false for pull-to-refresh; it controls both the
     * loading overlay and whether a failure shows the no-shipment view, so a failed refresh keeps
     * the rows already listed.
     */
    private void getShipments(boolean hudRequired) {
        if (hudRequired) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLabel.setText(OPLanguageHandler.getInstance()
                .getStringValue(this, "loading"));
        }
        OPNetworkManager manager = new OPNetworkManager(this);
        manager.setNetworkManagerListener(
            new OPNetworkManager.OPNetworkManagerListener() {
                @Override
                public void onResponse(String response) {
                    // A body that is not a JSON array lands in the catch and is reported as a
                    // generic network failure.
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        setupShipmentData(jsonArray);
                    } catch (JSONException e) {
                        progressLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Checked because the same handler also serves the overlay load, where no
                        // refresh is running.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        OPToast.getInstance().toastForGenericNetworkFailed(
                            OPShipmentAcceptedActivity.this);
                        e.printStackTrace();
                        if (hudRequired) {
                            noShipmentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (hudRequired) {
                        noShipmentLayout.setVisibility(View.VISIBLE);
                    }
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // The error string is matched ignoring case: a timeout message and the status
                    // codes 403 and 401 get their own toasts, and anything else gets the generic
                    // one.
                    if (error.equalsIgnoreCase("connect timed out")) {
                        OPToast.getInstance()
                            .toastForTimedout(OPShipmentAcceptedActivity.this);
                    } else if (error.equalsIgnoreCase("403")) {
                        OPToast.getInstance()
                            .toastForForbidden(OPShipmentAcceptedActivity.this);
                    } else if (error.equalsIgnoreCase("401")) {
                        OPToast.getInstance()
                            .toastForUnauthorized(OPShipmentAcceptedActivity.this);
                    } else {
                        OPToast.getInstance().toastForGenericNetworkFailed(
                            OPShipmentAcceptedActivity.this);
                    }
                }
            });
        // Starts the request after the listener is set; results come back through onResponse or
        // onFailure above.
        manager.getAcceptedShipments();
    }

    private void setupShipmentData(final JSONArray jsonArray) {
        // A separate local instance, not the realm field, closed at the end of this method.
        Realm realm = Realm.getDefaultInstance();
        // Every stored history row is deleted before the list is cleared, even when the response
        // is empty, so an empty array also empties the cache.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<OPShipmentInfo> realmResults = realm
                    .where(OPShipmentInfo.class)
                    .equalTo("isHistory", true).findAll();
                realmResults.deleteAllFromRealm();
            }
        });
        detailItemList.clear();
        adapter.notifyDataSetChanged();
        if (jsonArray.length() > 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            OPShipmentInfo shipmentInfo = new Gson()
                                .fromJson(jsonObject.toString(),
                                    OPShipmentInfo.class);
                            // Each parsed item gets a new id from getNextId, and
                            // copyToRealmOrUpdate then inserts or replaces the stored row keyed by
                            // that id.
                            shipmentInfo.setId(OPShipmentInfo.getNextId());
                            shipmentInfo.setHistory(true);
                            // The Gson-built object goes into the list, while the store receives
                            // its own copy.
                            detailItemList.add(shipmentInfo);
                            realm.copyToRealmOrUpdate(shipmentInfo);
                        } catch (JSONException e) {
                            listView.setVisibility(View.GONE);
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            OPShipmentAcceptedActivity.this.noShipmentLayout
                                .setVisibility(View.VISIBLE);
                            OPShipmentAcceptedActivity.this.progressLayout
                                .setVisibility(View.GONE);
                            OPShipmentAcceptedActivity.this.adapter
                                .notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Runs after the transaction whatever happened to single elements, so the list is
            // shown even if some elements were skipped.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // An empty array shows the no-shipment view and a toast on both the first load and
            // pull-to-refresh.
            listView.setVisibility(View.GONE);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, OPLanguageHandler.getInstance()
                .getStringValue(this, "no_shipment_available"), Toast.LENGTH_SHORT)
                .show();
            adapter.notifyDataSetChanged();
        }
        // the list holds the unmanaged copies, so this instance can go
        realm.close();
    }

    private void cameraButtonTapAction(Button button) {
        Log.d(TAG, "cameraButtonTapAction: IKT-camera button tapped");
    }

    private void galleryButtonTapAction(Button button) {
        Log.d(TAG, "galleryButtonTapAction: IKT-gallery button tapped");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Plays a right-push transition on exit; the header's back button also routes here.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                onBackPressed();
                break;
            }
            case R.id.logout_button: {
                // Clears the stored login flag before calling OPUtils.getLoginActivity.
                OPUserInfo.setLogin(getApplicationContext(), false);
                OPUtils.getLoginActivity(this);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh loads without the overlay; the spinner itself is stopped in the response
        // handlers.
        getShipments(false);
    }

    /**
     * Holds the two row TextViews in each row's tag so recycled rows skip findViewById.
     */
    private static class ShipmentViewHolder {
        TextView titleLabel, subtitleLabel;
    }

    /**
     * Reads straight from the activity's detailItemList rather than a copy, so
     * notifyDataSetChanged is all it needs to show changes.
     */
    private class SkuListAdapter extends BaseAdapter {
        private Context mContext;
        private List<OPShipmentInfo> mObjectList;

        SkuListAdapter(Context context, List<OPShipmentInfo> items) {
            mContext = context;
            mObjectList = items;
        }

        @Override
        public int getCount() {
            if (mObjectList != null) {
                return mObjectList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null) {
                return mObjectList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids do not stay with a shipment when the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OPShipmentInfo detailItem = mObjectList.get(position);
            ShipmentViewHolder holder;
            if (convertView == null) {
                holder = new ShipmentViewHolder();
                // Inflated with the application context and a null parent, so the row gets no
                // layout params from the ListView.
                convertView = LayoutInflater
                    .from(OPShipmentAcceptedActivity.this
                        .getApplicationContext())
                    .inflate(R.layout.shipment_accepted_list_item, null);
                holder.titleLabel = convertView.findViewById(R.id.title_label);
                holder.subtitleLabel = convertView.findViewById(R.id.subtitle_label);
                convertView.setTag(holder);
            } else {
                holder = (ShipmentViewHolder) convertView.getTag();
            }
            // Title is the shipment number and subtitle the specific status; both are set on every
            // call so recycled rows never show stale text.
            holder.titleLabel.setText(detailItem.getShipmentNbr());
            holder.subtitleLabel.setText(detailItem.getSpecificStatus());
            return convertView;
        }
    }
}
