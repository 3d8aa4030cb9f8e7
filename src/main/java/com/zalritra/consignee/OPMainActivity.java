/*
 * Shows the user's current shipments as an expandable list in three groups: "for ePOD ACCEPTANCE",
 * "Arriving Soon" and a PENDING group for every other general status. On launch, getShipmentsLocal
 * shows the non-history shipments stored in Realm right away, then refreshes from the network
 * through getShipments. A JSON array response goes to setupShipmentData, which replaces every
 * stored OPShipmentInfo, rebuilds the three groups through setupRecyclerViewWithData, and then
 * fetches accepted shipments that getShipmentHistories stores as history. shipmentWrapperList is
 * shared by these paths and must be emptied before the groups are appended again. The filter menu,
 * the date-range dialog, swipe-to-refresh and a language-change broadcast all lead back into
 * getShipments or setupUiText.
 */
package com.zalritra.consignee;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.google.gson.Gson;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.OPShipmentInfoWrapper;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.network.OPNetworkType;
import com.zalritra.consignee.receiver.OPShipmentUpdateReceiver;
import com.zalritra.consignee.shipment.OPDateRangeDialogActivity;
import com.zalritra.consignee.shipment.OPShipmentAcceptedActivity;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.shipment.OPShipmentSearchActivity;
import com.zalritra.consignee.user.OPProfileActivity;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPQueueHandler;
import com.zalritra.consignee.utils.OPSystemUtils;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh, click and navigation-drawer listener, so onRefresh, onClick and
 * onNavigationItemSelected all receive their events here.
 */
public class OPMainActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used for the combined location and storage request in onCreate. onRequestPermissionsResult
     * only inspects results for this code; the earlier storage request uses code 0 and so reaches
     * the default branch.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 69;
    /**
     * onActivityResult reloads with the filter for this code only when the dialog returns
     * RESULT_OK together with a non-null data intent.
     */
    private static final int DATE_RANGE_REQUEST_CODE = 114;
    /**
     * Any return from the shipment detail screen with this code triggers a reload, whatever the
     * result code.
     */
    private static final int SHIPMENT_ACTIVITY_CODE = 115;

    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance each time the list is rebuilt, so setNoShipmentLayout always
     * reads whichever adapter is currently attached.
     */
    private ExpandableRecyclerAdapter adapter;
    /**
     * Holds the three group wrappers. setupRecyclerViewWithData only appends to it and
     * setupShipmentData is the only place that clears it.
     */
    private List<ParentListItem> shipmentWrapperList = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private RelativeLayout noShipmentLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OPCustomTextView progressLabel, noShipmentLabel, versionLabel;
    final public static String TAG = OPMainActivity.class.getSimpleName();

    private OPShipmentUpdateReceiver receiver;
    private ChangeLangReceiver changeLangReceiver;

    /**
     * Looked up again on every setupUiText call, so the titles follow the language that is current
     * at that moment.
     */
    private MenuItem navHome, navHistory, navQueue, navSearch, navProfile;
    private NavigationView navigationView;

    /**
     * Registered in onCreate for the language-change action. It reapplies every translated label
     * and reloads shipments without the progress overlay, as a swipe refresh would.
     */
    class ChangeLangReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent or action would make the equals call below throw, so such broadcasts
            // are ignored.
            if(intent == null || intent.getAction() == null)
                return;

            if (intent.getAction().equals("com.zalritra.consignee.prdLanguageChanged.IntentFilter")) {
                setupUiText();
                onRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        OPMainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs before the deep-link check below, so it is reached even when the activity finishes
        // at once for a logged-out user.
        Pushy.listen(this);

        // On API 23 and later, asks for read and write storage together with request code 0 when
        // write access is missing. onCreate may ask again below under MY_PERMISSIONS_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(OPMainActivity.this, new String[]
                    {Manifest.permission.READ_EXTERNAL_STORAGE,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        // Register the receiver
        IntentFilter filter = new IntentFilter("com.zalritra.consignee.prdIntentFilter");
        // Both receivers are registered before the deep-link early return. Because onDestroy
        // unregisters any non-null receiver, they are also released when the activity finishes
        // straight after the login redirect.
        receiver = new OPShipmentUpdateReceiver(this);
        registerReceiver(receiver, filter);

        IntentFilter langFilter = new IntentFilter("com.zalritra.consignee.prdLanguageChanged.IntentFilter");
        changeLangReceiver = new ChangeLangReceiver();
        registerReceiver(changeLangReceiver, langFilter);

        // A deep link whose URI contains "/shipment" while nobody is logged in opens the login
        // screen and finishes. The return skips all view setup and loading below, which is safe
        // because onDestroy touches only the receivers.
        if(getIntent() != null && getIntent().getData() != null) {

            Uri deepLinkUri = getIntent().getData();
            Log.d(TAG, "onCreate: IKT-deepLinkUri: " + deepLinkUri);
            if(deepLinkUri.toString().contains("/shipment") && !OPUserInfo.isLogin(getApplicationContext())){
                Log.d(TAG, "onCreate: IKT-deeplink is not login...");
                OPUtils.getLoginActivity(this);
                finish();
                return;
            }
        }

        setTitle("");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        versionLabel = findViewById(R.id.versionLabel);
        View header = navigationView.getHeaderView(0);
        OPCustomTextView appTitleLabel = header.findViewById(R.id.app_title_label);

        OPCustomTextView appTitle = findViewById(R.id.app_title_label);
        appTitle.setOnClickListener(this);

        noShipmentLayout = findViewById(R.id.noShipmentLayout);
        noShipmentLabel = findViewById(R.id.noShipmentLabel);
        noShipmentLayout.setVisibility(View.GONE);

        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);
        progressLayout.setVisibility(View.GONE);

        // Attaches an adapter over the still-empty list so the RecyclerView has one before any
        // data arrives. The loading paths later swap in a new adapter.
        adapter = new ExpandableRecyclerAdapter(getApplicationContext(), shipmentWrapperList);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.shipment_recycler_view);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that content changes never resize the view itself, so it can skip a
        // relayout of its own bounds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        Button refreshButton = findViewById(R.id.refreshButton);
        Button menuButton = findViewById(R.id.menuButton);

        refreshButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // Must come after the views, adapter and swipe layout are found, because it can call
        // setupRecyclerViewWithData or getShipments straight away.
        getShipmentsLocal();

        // Collects only the permissions not yet granted. For example, if location is granted but
        // storage is not, only storage is requested; if both are granted, no request is made.
        List<String> permissionList = new ArrayList<>();

        addPermissionCheck(permissionList, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermissionCheck(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionList.size() > 0) {

            ActivityCompat.requestPermissions(OPMainActivity.this,
                    permissionList.toArray(new String[permissionList.size()]),
                    MY_PERMISSIONS_REQUEST_CODE);
        }

        // Relies on versionLabel, navigationView and noShipmentLabel, which are assigned above.
        setupUiText();

        Drawable filterIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_filter);
        // The filter options live in the toolbar overflow menu, so its icon is replaced with a
        // filter icon.
        toolbar.setOverflowIcon(filterIcon);
    }

    /**
     * Pulls every visible label from OPLanguageHandler at call time. It runs from onCreate and
     * again on each language-change broadcast. The "version_build" string is used as a format that
     * receives the version and the build number, in that order.
     */
    private void setupUiText() {

        String label = OPLanguageHandler.getInstance().getStringValue(this, "version_build");
        versionLabel.setText(String.format(label, OPSystemUtils.getVersion(getApplicationContext()),
                OPSystemUtils.getBuildNumber(getApplicationContext())));

        Menu menu = navigationView.getMenu();

        navHome = menu.findItem(R.id.nav_home);
        navHome.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "home"));

        navHistory = menu.findItem(R.id.nav_history);
        navHistory.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "history"));

        navQueue = menu.findItem(R.id.nav_queue);
        navQueue.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "queued"));

        navSearch = menu.findItem(R.id.nav_search);
        navSearch.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "search"));

        navProfile = menu.findItem(R.id.nav_profile);
        navProfile.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "profile"));

        noShipmentLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "no_shipment_found"));
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Skips the queue check when there is no network or the queue handler reports an upload
        // already in progress.
        if(!isOnline() || OPQueueHandler.getInstance().isUploading())
            return;

        Log.d(TAG, "onResume: IKT-checking for queue...");
        OPQueueHandler.getInstance().checkQueue(this);
    }

    /**
     * Unregisters both broadcast receivers. The null checks guard against a receiver that was
     * never assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (changeLangReceiver != null) {
            unregisterReceiver(changeLangReceiver);
        }
    }

    /**
     * Gives the three filter items translated titles. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_opmain, menu);

        MenuItem todayItem = menu.findItem(R.id.action_filter_today);
        MenuItem thisWeekItem = menu.findItem(R.id.action_filter_this_week);
        MenuItem rangeItem = menu.findItem(R.id.action_filter_range);

        todayItem.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "filter_today"));
        thisWeekItem.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "filter_this_week"));
        rangeItem.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "filter_range"));

        return true;
    }

    /**
     * The today and this-week filters store shipment status "delivery" plus a mode, then fetch
     * filtered results with the progress overlay. The range filter stores an empty status and mode
     * "range", then waits for the date dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter_today) {

            // Get shipment today
            OPUserInfo.setUserFilterShipmentStatus(this, "delivery");
            OPUserInfo.setUserFilterMode(this, "today");
            getShipments(true, true);

            return true;

        } else if (id == R.id.action_filter_this_week) {

            // Get shipment this week
            OPUserInfo.setUserFilterShipmentStatus(this, "delivery");
            OPUserInfo.setUserFilterMode(this, "thisWeek");
            getShipments(true, true);

            return true;

        } else if (id == R.id.action_filter_range) {

            // Create dialog to pick date range
            OPUserInfo.setUserFilterShipmentStatus(this, "");
            // No fetch happens here. The filtered load starts in onActivityResult once the dialog
            // returns RESULT_OK with data.
            OPUserInfo.setUserFilterMode(this, "range");
            Intent intent = new Intent(this, OPDateRangeDialogActivity.class);
            startActivityForResult(intent, DATE_RANGE_REQUEST_CODE);
            overridePendingTransition(R.anim.bottomin, R.anim.normal);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Results for MY_PERMISSIONS_REQUEST_CODE are only logged, whether granted or denied. Other
     * codes, including 0 from the first storage request, go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CODE:

                // permissions and grantResults are parallel arrays. A cancelled request delivers
                // them empty, and then the loop body never runs.
                for (int i = 0; i < permissions.length; i++) {

                    int status = grantResults[i];
                    Log.d(TAG, "onRequestPermissionsResult: permission " + permissions[i] + " is " + grantResults[i]);

                    if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

                        if (status == PackageManager.PERMISSION_GRANTED ) {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-Access to fine location granted");
                            // Each permission name matches at most one of the two checks, so
                            // continue just moves on to the next entry once it is granted.
                            continue;
                        }
                        Log.d(TAG, "onRequestPermissionsResult: IKT-Access to fine location NOT granted");
                    }

                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (status == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-Access to external storage granted");
                            continue;
                        }
                        Log.d(TAG, "onRequestPermissionsResult: IKT-Access to external storage NOT granted");
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Used by swipe-to-refresh and by the language receiver. No progress overlay is shown, since
     * the swipe spinner is already visible, and useFilter is passed as false.
     */
    @Override
    public void onRefresh() {
        getShipments(false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or data-less date dialog leaves the current list untouched.
        if(resultCode == Activity.RESULT_OK && data != null && requestCode == DATE_RANGE_REQUEST_CODE) {
            getShipments(true, true);
        }

        // Reloads with the progress overlay but without the filter each time the detail screen
        // returns.
        if(requestCode == SHIPMENT_ACTIVITY_CODE){
            getShipments(true, false);
        }
    }

    /**
     * Appends perm to permissionList only when it is not yet granted. The caller then requests
     * everything that was collected in one go.
     */
    private void addPermissionCheck(List<String> permissionList, String perm) {

        if (ContextCompat.checkSelfPermission(this, perm)
                != PackageManager.PERMISSION_GRANTED) {

            permissionList.add(perm);
            ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
        }
    }

    /**
     * Shows stored non-history shipments at once, grouped by general status, and then refreshes
     * quietly if online. For example, two accepted, none arriving and five others give groups of
     * 2, 0 and 5. With no stored rows it fetches remotely with the progress overlay instead.
     */
    private void getShipmentsLocal() {

        final Realm realm = Realm.getDefaultInstance();
        RealmResults<OPShipmentInfo> shipmentInfoRealmResults = realm.where(OPShipmentInfo.class)
                .equalTo("isHistory", false).findAll();

        if(shipmentInfoRealmResults.size() > 0) {

            Log.d(TAG, "getShipmentsLocal: there are " + shipmentInfoRealmResults.size() + " local shipments..");
            List<OPShipmentInfo> forAcceptanceList = new ArrayList<>();
            List<OPShipmentInfo> arrivingSoonList = new ArrayList<>();
            List<OPShipmentInfo> pendingList = new ArrayList<>();

            for (OPShipmentInfo shipmentInfo : shipmentInfoRealmResults) {

                // The string switch matches exactly and is case-sensitive, so a status such as
                // "arriving soon" in lower case lands in the pending group.
                switch (shipmentInfo.getGeneralStatus()) {

                    case "for ePOD ACCEPTANCE":

                        forAcceptanceList.add(shipmentInfo);

                        break;

                    case "Arriving Soon":

                        arrivingSoonList.add(shipmentInfo);

                        break;

                    default:

                        pendingList.add(shipmentInfo);

                        break;
                }
            }

            setupRecyclerViewWithData(forAcceptanceList, arrivingSoonList, pendingList);
            // When offline, the stored data stays on screen and no request is made.
            if(isOnline())
                getShipments(false, false);
        }
        else {

            Log.d(TAG, "getShipmentsLocal: no local shipment data, trying remote.");
            getShipments(true, false);
        }
    }

    /**
     * Any network type other than NET_TYPE_NONE counts as online.
     */
    private boolean isOnline() {

        return !OPSystemUtils.getNetworkType(this).equals(OPNetworkType.NET_TYPE_NONE);
    }

    /**
     * The adapter count includes group rows. After setupRecyclerViewWithData there are always at
     * least three, so the empty state only appears once setupShipmentData has installed an empty
     * adapter.
     */
    private void setNoShipmentLayout() {

        if(adapter.getItemCount() > 0)
            noShipmentLayout.setVisibility(View.GONE);
        else
            noShipmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * progressRequired controls both the loading overlay and whether failures recalculate the
     * empty state. useFilter is passed straight to the network request.
     */
    private void getShipments(final boolean progressRequired, boolean useFilter) {

        if(progressRequired) {

            progressLayout.setVisibility(View.VISIBLE);
            progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "loading"));
        }

        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {

            @Override
            public void onResponse(final String response) {

                try {

                    // A response that is not a JSON array, for example a JSON object or plain
                    // text, throws here and falls to the generic failure handling.
                    JSONArray jsonArray = new JSONArray(response);
                    setupShipmentData(jsonArray);

                } catch (JSONException e) {

                    progressLayout.setVisibility(View.GONE);
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    OPToast.getInstance().toastForGenericNetworkFailed(OPMainActivity.this);
                    e.printStackTrace();

                    // Only a load that showed the overlay updates the empty state. A silent
                    // refresh keeps whatever list was already on screen.
                    if(progressRequired){
                        setNoShipmentLayout();
                    }
                }
            }

            @Override
            public void onFailure(final String error) {

                progressLayout.setVisibility(View.GONE);
                if(progressRequired){
                    setNoShipmentLayout();
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Error strings are compared without regard to case. A timeout, 403 and 401 each
                // get their own toast and return early; any other text gets the generic network
                // toast.
                if (error.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(OPMainActivity.this);
                    return;
                }

                if(error.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(OPMainActivity.this);
                    return;
                }

                if(error.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(OPMainActivity.this);
                    return;
                }

                OPToast.getInstance().toastForGenericNetworkFailed(OPMainActivity.this);
            }
        });

        networkManager.getShipments(useFilter);
    }

    /**
     * Replaces all stored shipments with the fetched ones and rebuilds the list. Each element is
     * parsed with Gson, marked as not history, grouped and stored inside one transaction, and then
     * the history fetch follows.
     */
    private void setupShipmentData(final JSONArray jsonArray) {

        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Deletes every OPShipmentInfo, history rows included. History is fetched again
                // only on the non-empty branch below, so an empty response leaves no history
                // stored.
                realm.where(OPShipmentInfo.class).findAll().deleteAllFromRealm();
            }
        });

        // The list must be emptied before setupRecyclerViewWithData, which only appends its three
        // groups. Without this, each refresh would add another three parents. The adapter keeps
        // its own copy of the rows, so an empty one takes its place.
        shipmentWrapperList.clear();
        adapter = new ExpandableRecyclerAdapter(getApplicationContext(), shipmentWrapperList);
        recyclerView.setAdapter(adapter);

        // With an empty array the list stays empty. The spinner and overlay are hidden, the
        // empty-state layout becomes visible because the new adapter has no rows, and a toast is
        // shown.
        if (jsonArray.length() > 0) {

            final List<OPShipmentInfo> forAcceptanceList = new ArrayList<>();
            final List<OPShipmentInfo> arrivingSoonList = new ArrayList<>();
            final List<OPShipmentInfo> pendingList = new ArrayList<>();

            // executeTransaction runs synchronously on the calling thread, so the three lists are
            // complete by the time setupRecyclerViewWithData runs after it.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        }
                        catch(JSONException je){

                            // An element that is not a JSON object is skipped and the loop
                            // continues with the rest. The spinner and overlay are still hidden
                            // here.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            progressLayout.setVisibility(View.GONE);
                            je.printStackTrace();
                            continue;
                        }

                        Gson gson = new Gson();
                        OPShipmentInfo shipmentInfo = gson.fromJson(jsonObject.toString(), OPShipmentInfo.class);
                        shipmentInfo.setId(OPShipmentInfo.getNextId());
                        // Marking the row as not history is what lets getShipmentsLocal find it on
                        // the next launch.
                        shipmentInfo.setHistory(false);

                        // Uses the same exact-match grouping as getShipmentsLocal, so stored and
                        // fetched data fall into the same groups.
                        switch (shipmentInfo.getGeneralStatus()) {

                            case "for ePOD ACCEPTANCE":

                                forAcceptanceList.add(shipmentInfo);

                                break;

                            case "Arriving Soon":

                                arrivingSoonList.add(shipmentInfo);

                                break;

                            default:

                                pendingList.add(shipmentInfo);

                                break;
                        }

                        // The lists keep the unmanaged Gson instance, while copyToRealmOrUpdate
                        // stores a separate managed copy. The rows shown and passed to the detail
                        // screen are therefore these detached objects.
                        realm.copyToRealmOrUpdate(shipmentInfo);
                    }
                }
            });

            setupRecyclerViewWithData(forAcceptanceList, arrivingSoonList, pendingList);

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Accepted shipments are fetched only after a non-empty current list has been stored.
            getShipmentHistories();
        }
        else {

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            progressLayout.setVisibility(View.GONE);

            setNoShipmentLayout();
            Toast.makeText(OPMainActivity.this,
                    OPLanguageHandler.getInstance().getStringValue(this, "no_shipment_available"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always appends three parents in a fixed order, even when a group is empty, so the caller
     * must clear shipmentWrapperList first. For example, groups of 2, 0 and 5 give three parents,
     * with the first one expanded and showing its 2 children, which makes 5 visible rows.
     */
    private void setupRecyclerViewWithData(
            final List<OPShipmentInfo> forAcceptanceList,
            final List<OPShipmentInfo> arrivingSoonList,
            final List<OPShipmentInfo> pendingList){

        OPShipmentInfoWrapper forAcceptanceParent = new OPShipmentInfoWrapper();
        forAcceptanceParent.setTitle("for ePOD ACCEPTANCE");
        forAcceptanceParent.getShipmentList().addAll(forAcceptanceList);

        shipmentWrapperList.add(forAcceptanceParent);

        OPShipmentInfoWrapper arrivingParent = new OPShipmentInfoWrapper();
        arrivingParent.setTitle("Arriving Soon");
        arrivingParent.getShipmentList().addAll(arrivingSoonList);

        shipmentWrapperList.add(arrivingParent);

        OPShipmentInfoWrapper pendingParent = new OPShipmentInfoWrapper();
        // "PENDING" matches neither of the two status titles, so ShipmentParentViewHolder gives
        // this group the colorFuture background.
        pendingParent.setTitle("PENDING");
        pendingParent.getShipmentList().addAll(pendingList);

        shipmentWrapperList.add(pendingParent);

        adapter = new ExpandableRecyclerAdapter(getApplicationContext(),
                shipmentWrapperList);

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // Opens the "for ePOD ACCEPTANCE" group, which is always at index 0 in the list.
        adapter.expandParent(0);
        adapter.notifyDataSetChanged();

        progressLayout.setVisibility(View.GONE);
        // With at least three parent rows the list is never empty here, so the empty state is
        // hidden without checking.
        noShipmentLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches accepted shipments and stores them as history only. Failures and malformed responses
     * are just logged, and the visible list is not changed.
     */
    private void getShipmentHistories(){

        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {

            @Override
            public void onResponse(final String response) {

                try {

                    JSONArray jsonArray = new JSONArray(response);
                    setupShipmentHistoryData(jsonArray);
                }
                catch (JSONException e) {

                    Log.d(TAG, "onResponse: IKT-oh my, json exception, this is not good");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final String error) {

                Log.d(TAG, "onFailure: IKT-oops, failure: " + error);
            }
        });

        networkManager.getAcceptedShipments();
    }

    /**
     * Stores each element with the history flag set, so getShipmentsLocal skips these rows.
     * Nothing is displayed here, elements that are not JSON objects are skipped, and an empty
     * array is only logged.
     */
    private void setupShipmentHistoryData(final JSONArray jsonArray) {

        final Realm realm = Realm.getDefaultInstance();

        if (jsonArray.length() > 0) {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        } catch (JSONException jse) {
                            Log.d(TAG, "execute: IKT-oops, damn, json exception...");
                            jse.printStackTrace();
                            continue;
                        }

                        Gson gson = new Gson();
                        OPShipmentInfo shipmentInfo = gson.fromJson(jsonObject.toString(), OPShipmentInfo.class);
                        shipmentInfo.setId(OPShipmentInfo.getNextId());
                        shipmentInfo.setHistory(true);
                        realm.copyToRealmOrUpdate(shipmentInfo);
                    }
                }
            });
        } else {
            Log.d(TAG, "setupShipmentHistoryData: IKT-there is no history, only mystery...");
        }
    }

    /**
     * The view with id refreshButton opens the profile screen after clearing the
     * password-just-changed flag.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.menuButton:

                break;

            case R.id.refreshButton:

                // Go to Profile
                OPUserInfo.setPasswordJustChanged(getApplicationContext(), false);
                Intent intent = new Intent(OPMainActivity.this, OPProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
        }
    }

    /**
     * Home only closes the drawer, since this screen is already showing. Each other item opens its
     * screen with the push-left animation. Returning false means the tapped item is not shown as
     * selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {

        } else if (id == R.id.nav_history) {

            Intent intent = new Intent(this, OPShipmentAcceptedActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        } else if (id == R.id.nav_queue) {

            Intent intent = new Intent(this, OPQueueActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        } else if (id == R.id.nav_search) {

            Intent intent = new Intent(this, OPShipmentSearchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        } else if (id == R.id.nav_profile) {

            Intent intent = new Intent(this, OPProfileActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Parents are OPShipmentInfoWrapper groups and children are OPShipmentInfo rows. The casts in
     * the bind methods depend on shipmentWrapperList holding only wrappers whose lists hold only
     * shipments.
     */
    private class ExpandableRecyclerAdapter extends com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter<ShipmentParentViewHolder, ShipmentChildViewHolder> {

        private final LayoutInflater mInflater;

        ExpandableRecyclerAdapter(Context context, List<ParentListItem> parentItemList) {
            super(parentItemList);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public ShipmentParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
            View parentView = mInflater.inflate(R.layout.shipment_parent_list_item, viewGroup, false);
            return new ShipmentParentViewHolder(parentView);
        }

        @Override
        public ShipmentChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
            View childView = mInflater.inflate(R.layout.shipment_child_list_item, viewGroup, false);
            return new ShipmentChildViewHolder(childView);
        }

        @Override
        public void onBindParentViewHolder(ShipmentParentViewHolder parentViewHolder, int position, ParentListItem object) {
            // Every parent comes from setupRecyclerViewWithData, so this cast holds for the list
            // built in this activity.
            OPShipmentInfoWrapper shipmentWrapper = (OPShipmentInfoWrapper) object;
            parentViewHolder.bind(shipmentWrapper);
        }

        @Override
        public void onBindChildViewHolder(ShipmentChildViewHolder childViewHolder, int position, Object object) {
            OPShipmentInfo opShipmentInfo = (OPShipmentInfo) object;
            childViewHolder.bind(opShipmentInfo);
        }
    }

    /**
     * Child row holder that shows one shipment's number and status, colors the row by general
     * status, and opens the detail screen when tapped.
     */
    private class ShipmentChildViewHolder extends ChildViewHolder {
        private TextView titleLabel, subtitleLabel;
        private View mView;
        private RelativeLayout containerLayout;

        ShipmentChildViewHolder(View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.containerLayout);
            titleLabel = itemView.findViewById(R.id.shipment_nbr_label);
            subtitleLabel = itemView.findViewById(R.id.shipment_status_label);

            mView = itemView;
        }

        /**
         * Compares general status without regard to case. The two top statuses get their group
         * color and a subtitle with an ETA; any other status gets colorFuture and the specific
         * status alone.
         */
        void bind(final OPShipmentInfo opShipmentInfo) {

            titleLabel.setText(opShipmentInfo.getShipmentNbr());
            // The listener is set again on every bind because holders are recycled. It captures
            // the shipment currently bound, so a tap always opens the row that is on screen.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(OPMainActivity.this, OPShipmentActivity.class);
                    intent.putExtra("extra_shipment_info", opShipmentInfo);
                    startActivityForResult(intent, SHIPMENT_ACTIVITY_CODE);
                }
            });

            if (opShipmentInfo.getGeneralStatus().equalsIgnoreCase("for ePOD ACCEPTANCE")) {

                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorArriving));
                setSubtitleTextWithEta(opShipmentInfo);

            } else if(opShipmentInfo.getGeneralStatus().equalsIgnoreCase("Arriving Soon")){

                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorProcessing));
                setSubtitleTextWithEta(opShipmentInfo);
            }
            else{

                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorFuture));
                subtitleLabel.setText(opShipmentInfo.getSpecificStatus());
            }
        }

        /**
         * Falls back to the bare specific status when the estimated delivery value is null, empty
         * or the literal text "null", or when the status is "Delivered" or "Departing Delivery".
         * Otherwise the subtitle reads "<specific status> / ETA <interval>".
         */
        private void setSubtitleTextWithEta(OPShipmentInfo shipmentInfo){

            if(shipmentInfo.getEstimatedDeliveryDt() == null || shipmentInfo.getEstimatedDeliveryDt().equals("")
                    || shipmentInfo.getEstimatedDeliveryDt().equalsIgnoreCase("null")
                    || shipmentInfo.getSpecificStatus().equals("Delivered") || shipmentInfo.getSpecificStatus().equals("Departing Delivery")){

                subtitleLabel.setText(shipmentInfo.getSpecificStatus());
                return;
            }

            // split takes a regular expression, so the dot is quoted to match only a literal '.'.
            // Everything from the first dot on is dropped, so "a.b" becomes "a".
            String edd = shipmentInfo.getEstimatedDeliveryDt().split(Pattern.quote("."))[0];
            String humanTime = OPUtils.getHumanReadableTimeIntervalForEta(OPMainActivity.this, edd);
            subtitleLabel.setText(String.format("%s / ETA %s", shipmentInfo.getSpecificStatus(), humanTime));
        }
    }

    /**
     * Only parent_layout toggles expansion. rotated records whether the arrow was last turned to
     * 180 degrees.
     */
    private class ShipmentParentViewHolder extends ParentViewHolder {
        private TextView shipmentStatusLabel, expandedLabel;
        private View mView;
        private LinearLayout parentLayout;
        private boolean rotated = false;
        private RelativeLayout containerLayout;

        ShipmentParentViewHolder(View itemView) {
            super(itemView);

            containerLayout = itemView.findViewById(R.id.containerLayout);
            shipmentStatusLabel = itemView.findViewById(R.id.shipment_status_label);
            expandedLabel = itemView.findViewById(R.id.parent_list_item_expand_arrow);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ShipmentParentViewHolder.this.isExpanded())
                        ShipmentParentViewHolder.this.collapseView();
                    else
                        ShipmentParentViewHolder.this.expandView();
                }
            });

            mView = itemView;
        }

        /**
         * Returning false stops taps on the whole item from toggling expansion, which leaves the
         * parent_layout listener as the only toggle.
         */
        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            return false;
        }

        /**
         * When expanded is true the arrow flips according to rotated: starting from false it turns
         * to 180 and sets rotated, and the next true call turns it back to 0. When expanded is
         * false it always turns to 180.
         */
        @Override
        public void onExpansionToggled(boolean expanded) {

            if(expanded) {
                Log.d(TAG, "onExpansionToggled: IKT-expanded...");
                if(rotated) {
                    Log.d(TAG, "onExpansionToggled: IKT-expanded and rotated");
                    expandedLabel.animate().rotation(0).start();
                    rotated  = false;
                }
                else {
                    Log.d(TAG, "onExpansionToggled: IKT-expanded not rotated");
                    expandedLabel.animate().rotation(180).start();
                    rotated = true;
                }
            } else {
                Log.d(TAG, "onExpansionToggled: IKT-not expanded");
                expandedLabel.animate().rotation(180).start();
                rotated = true;
            }
        }

        /**
         * Resets the arrow on every bind because holders are recycled: 180 degrees for an expanded
         * group, 0 otherwise.
         */
        void bind(OPShipmentInfoWrapper shipmentWrapper) {

            shipmentStatusLabel.setText(shipmentWrapper.getTitle());

            if(isExpanded()) {
                expandedLabel.animate().rotation(180).start();
                rotated = true;
            }
            else {
                expandedLabel.animate().rotation(0).start();
            }

            // Colors are chosen by group title without regard to case, so the "PENDING" title
            // falls through to colorFuture.
            if (shipmentWrapper.getTitle().equalsIgnoreCase("for ePOD ACCEPTANCE")) {

                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorArriving));

            } else if (shipmentWrapper.getTitle().equalsIgnoreCase("Arriving Soon")){

                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorProcessing));
            }
            else {
                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorFuture));
            }
        }
    }
}
