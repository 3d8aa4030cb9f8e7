/*
 * Fetches a shipment's track-and-trace events, shows them as a timeline list, and draws origin,
 * latest-event and destination markers plus a route on a Google map. onCreateView starts the map
 * load and the network fetch at the same time, and either may finish first. setupShipmentTnt
 * parses the response into the shared list that the inner adapter renders. If the map is not ready
 * yet, it keeps the raw response, and onMapReady replays it. The route request then fills the ETA
 * and distance labels in the list header and adds the polyline, and the host activity's FAB
 * triggers a full refetch.
 */
package com.zalritra.consignee.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arsy.maps_library.MapRipple;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.shipment.OPDetailItem;
import com.zalritra.consignee.model.shipment.OPSkuPhotoItem;
import com.zalritra.consignee.model.shipment.OPTntItem;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.shipment.OPImageViewerActivity;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPTntListView;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map-ready callback, a click listener and the shipment activity's listener, so the
 * activity's FAB can reload the data.
 */
public class OPShipmentTntFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener,
        OPShipmentActivity.OPShipmentActivityListener {

    private static final String TAG = "OPShipmentTntFragment";

    private RelativeLayout noShipmentLayout;
    private OPCustomTextView noShipmentLabel;
    private OPShipmentInfo shipmentInfo;
    private TntItemListAdapter adapter;
    /**
     * The adapter holds this same list instance, so clearing and refilling it here, then calling
     * notifyDataSetChanged, is how the list view is updated.
     */
    private List<Object> tntItemList = new ArrayList<>();
    private GoogleMap mMap;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressLabel;
    /**
     * Filled from the first leg of the route response and shown in the header labels, together
     * with durationStr.
     */
    private String distanceStr = null;
    private String durationStr = null;
    private OPCustomTextView etaLabel;
    private OPCustomTextView distanceLabel;
    private MapRipple mapRipple;
    /**
     * The first entry of the last parsed track list; both the camera move and the route start
     * point read it.
     */
    private OPTntItem latestTntEvent;
    // a TnT response that came before the map was ready; onMapReady sets it up again
    private String pendingTntResult;

    // Reflective handle to Fragment's child fragment manager, cleared on detach
    private static Field sChildFragmentManagerField;

    static {
        // The private field is looked up once per class load; if it is not found, the static stays
        // null and onDetach skips the reset.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    /**
     * The arguments must carry "extra_shipment_info" and the host must be an OPShipmentActivity,
     * since both are used without checks.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shipment_tnt, container, false);

        shipmentInfo = getArguments().getParcelable("extra_shipment_info");

        noShipmentLayout = view.findViewById(R.id.noShipmentLayout);
        noShipmentLabel = view.findViewById(R.id.noShipmentLabel);
        // The empty-state layout stays hidden until a fetch fails, returns no events or cannot be
        // parsed.
        noShipmentLabel.setText("No TnT Found");
        noShipmentLayout.setVisibility(View.GONE);

        progressLayout = view.findViewById(R.id.progressLayout);
        progressBar = view.findViewById(R.id.progressbar);
        progressLabel = view.findViewById(R.id.loadingLabel);
        progressLayout.setVisibility(View.GONE);

        OPTntListView listView = view.findViewById(R.id.list_view);
        adapter = new TntItemListAdapter(getContext(), tntItemList);
        listView.setAdapter(adapter);

        // Add header for details list view
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.shipment_tnt_list_header, listView, false);
        // The header is added with no data object and as not selectable, so tapping it does
        // nothing.
        listView.addHeaderView(header, null, false);

        // Configure header
        etaLabel = header.findViewById(R.id.etaLabel);
        distanceLabel = header.findViewById(R.id.distanceLabel);

        // Shipment ETA layout is hidden
        RelativeLayout shipmentEtaLayout = header.findViewById(R.id.shipmentEtaLayout);
        shipmentEtaLayout.setVisibility(View.GONE);

        // The map lives in this fragment's child fragment manager, which is why the child manager
        // is reset in onDetach.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady may run before or after the TnT response, so both paths check mMap before
        // drawing; a response that came first is set up again from onMapReady.
        mapFragment.getMapAsync(this);

        // The fetch starts right away rather than waiting for the map, so the list can fill even
        // before the map is ready.
        getShipmentTnt();

        ((OPShipmentActivity) getActivity()).setListener(this);

        return view;
    }

    /**
     * Shows the progress overlay and requests the TnT list with a new network manager for each
     * call. The listener forwards success to setupShipmentTnt and maps a failure to one of four
     * toasts.
     */
    private void getShipmentTnt() {

        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(getContext(), "fetching_tnt"));

        OPNetworkManager networkManager = new OPNetworkManager(getContext());
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String result) {
                // the user may have left the screen before the answer came
                if (getContext() == null) {
                    return;
                }
                setupShipmentTnt(result);
            }

            @Override
            public void onFailure(String errorResult) {
                if (getContext() == null) {
                    return;
                }

                progressLayout.setVisibility(View.GONE);
                noShipmentLayout.setVisibility(View.VISIBLE);

                // The error text is matched as an exact phrase, ignoring case; for example "403"
                // gives the forbidden toast, and any unmatched text gives the generic one.
                if (errorResult.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(getContext());
                } else if (errorResult.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(getContext());
                } else if (errorResult.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(getContext());
                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(getContext());
                }
            }
        });
        // The shipment number comes from the parcelable read in onCreateView.
        networkManager.getShipmentTnt(shipmentInfo.getShipmentNbr());
    }

    /**
     * Parses the response, rebuilds the timeline list, and either draws the map content now or
     * keeps the response for onMapReady. It runs on each fetch result and again on replay, so it
     * must stay repeatable. For example, a three-entry list yields three items, with only the
     * first marked latest.
     */
    private void setupShipmentTnt(String result) {

        // Clearing first makes a refresh replace the rows, and any parse failure below leaves the
        // list empty.
        tntItemList.clear();

        try {
            JSONObject jsonObject = new JSONObject(result);

            // getJSONArray throws if "trackAndTraceList" is absent, which lands in the catch and
            // shows the empty state.
            JSONArray jsonArray = jsonObject.getJSONArray("trackAndTraceList");

            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into a string and mapped by Gson onto
                    // OPTntItem's fields.
                    OPTntItem item = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), OPTntItem.class);

                    // Make item 0 as latest
                    if (i == 0) {
                        // The first entry in the response is taken as the current event; the
                        // adapter uses the latest flag to bold it and give it the GPS icon.
                        item.setLatest(true);
                        latestTntEvent = item;

                        // When the map is not ready yet this does nothing; onMapReady then runs
                        // this setup again with the kept response.
                        moveMapsCameraToLatestEventLocation();
                    }

                    tntItemList.add(item);
                }

                // Setup maps
                Gson gson = new Gson();
                // Gson fills TntMapsInfo by field name, so the origin and destination objects
                // supply line1, latitude and longitude.
                TntMapsInfo originMapsInfo = gson.fromJson(jsonObject.optJSONObject("origin").toString(),
                        TntMapsInfo.class);
                TntMapsInfo destinationMapsInfo = gson.fromJson(jsonObject.optJSONObject("destination").toString(),
                        TntMapsInfo.class);

                // Markers and the route are drawn once the map is ready: now, or from onMapReady
                // with the kept response.
                if (mMap != null) {
                    // a refresh draws them anew, not on top of the earlier ones
                    mMap.clear();

                    // The three points are built only here, where mMap is known to be set.
                    LatLng origin = new LatLng(originMapsInfo.getLatitude(), originMapsInfo.getLongitude());
                    LatLng latest = new LatLng(latestTntEvent.getLatestLatitude(), latestTntEvent.getLatestLongitude());
                    LatLng destination = new LatLng(destinationMapsInfo.getLatitude(), destinationMapsInfo.getLongitude());

                    String originValue = OPLanguageHandler.getInstance().getStringValue(getContext(), "origin");
                    addMarker(origin, originValue, false);

                    // The latest-event marker gets no label, so addMarker gives it the generic
                    // icon.
                    addMarker(latest, "", false);

                    String destinationValue = OPLanguageHandler.getInstance().getStringValue(getContext(), "destination");
                    addMarker(destination, destinationValue, false);
                    // The route runs from the latest event to the destination, not from the
                    // origin, so the line and ETA cover the remaining leg.
                    addRoute(latest, destination);
                } else {
                    // On replay mMap is already set, so this branch is not taken twice for the
                    // same response.
                    pendingTntResult = result;
                }

                // Both overlays are hidden once events exist, even while the map part is still
                // pending.
                progressLayout.setVisibility(View.GONE);
                noShipmentLayout.setVisibility(View.GONE);

            } else {
                // An empty array is a normal answer, not an error: it shows the empty state and a
                // short toast.
                progressLayout.setVisibility(View.GONE);
                noShipmentLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), OPLanguageHandler.getInstance().getStringValue(getContext(),
                        "no_tnt_available"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {

            // Malformed JSON is reported to the user with the same toast as a generic network
            // failure.
            progressLayout.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.VISIBLE);
            OPToast.getInstance().toastForGenericNetworkFailed(getContext());

            e.printStackTrace();
        }

        // This runs after every branch, so the list always shows the list's current state, even
        // after an error.
        adapter.notifyDataSetChanged();
    }

    /**
     * Centres the camera on the latest event at zoom 16, facing north with no tilt. If the map is
     * not ready, nothing moves.
     */
    private void moveMapsCameraToLatestEventLocation() {

        LatLng latest = new LatLng(latestTntEvent.getLatestLatitude(), latestTntEvent.getLatestLongitude());

        if (mMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latest) // Set the new center of the current view
                    .zoom(16) // Set the new zoom level.
                    .bearing(0) // Set the bearing to 0 degrees north
                    .tilt(0) // Set the tilt to 0 (zero) for straight view
                    .build(); // Build the new camera position
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Renders rows for two item types. OPDetailItem gives a title and subtitle row, and OPTntItem
     * gives a timeline row with optional photo thumbnails. Each call inflates a fresh row instead
     * of reusing convertView.
     */
    private class TntItemListAdapter extends BaseAdapter
    {
        private Context         mContext;
        private List<Object>    mObjectList;
        /**
         * The font is loaded from assets when the adapter is built, which needs the fragment to be
         * attached at that moment.
         */
        private Typeface sourceFace = Typeface.createFromAsset(getActivity().getAssets(), "SourceSansPro-Regular.ttf");


        TntItemListAdapter(Context context, List<Object> objectList)
        {
            mContext = context;
            mObjectList = objectList;
        }

        /**
         * A null list gives zero rows instead of throwing.
         */
        @Override public int getCount()
        {
            if(mObjectList != null)
                return mObjectList.size();
            else
                return 0;
        }

        @Override public Object getItem(int position)
        {
            if(mObjectList != null)
                return mObjectList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent)
        {
            View                v  = convertView;
            final Object        item = mObjectList.get(position);
            // The adapter's context must be an Activity, because the inflater is taken from it.
            final LayoutInflater li = ((Activity) mContext).getLayoutInflater();
            if(item instanceof OPDetailItem)
            {
                v = li.inflate(R.layout.shipment_details_list_item, parent, false);

                TextView titleLabel = v.findViewById(R.id.title_label);
                TextView subtitleLabel = v.findViewById(R.id.subtitle_label);

                OPDetailItem detailItem = (OPDetailItem) item;

                // A detail item without a subtitle shows only its title, enlarged to 20sp, with
                // the subtitle row removed.
                if (detailItem.getSubtitle() == null) {
                    titleLabel.setText(detailItem.getTitle());
                    titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    subtitleLabel.setVisibility((View.GONE));
                } else {
                    titleLabel.setText(detailItem.getTitle());
                    subtitleLabel.setText(detailItem.getSubtitle());
                    subtitleLabel.setVisibility(View.VISIBLE);
                }

                return v;

            }else if(item instanceof OPTntItem)
            {
                v = li.inflate(R.layout.shipment_tnt_list_item, parent, false);

                TextView statusLabel = v.findViewById(R.id.status_label);
                TextView descriptionLabel = v.findViewById(R.id.description_label);
                TextView dateLabel = v.findViewById(R.id.date_label);
                LinearLayout skuPhotoContainerLayout = v.findViewById(R.id.sku_photo_container_layout);
                LinearLayout skuPhotoLayout = v.findViewById(R.id.sku_photo_layout);

                View lineTopLayout = v.findViewById(R.id.line_top_layout);
                LinearLayout lineBottomLayout = v.findViewById(R.id.line_bottom_layout);
                ImageView statusIcon = v.findViewById(R.id.status_icon);

                final OPTntItem tntItem = (OPTntItem) item;
                // The latest row hides the upper connector line so the timeline starts at it;
                // older rows keep that line and use a tinted check icon.
                if (tntItem.isLatest()) {
                    statusLabel.setTypeface(sourceFace, Typeface.BOLD);
                    statusIcon.setImageResource(R.drawable.ic_gps_fixed_white);
                    lineTopLayout.setVisibility(View.INVISIBLE);
                } else {
                    statusLabel.setTypeface(sourceFace, Typeface.NORMAL);
                    statusIcon.setImageDrawable(OPUtils.changeDrawableColor(getContext(), R.drawable.ic_check_circle_white, R.color.colorTntCheck));
                    lineTopLayout.setVisibility(View.VISIBLE);
                }

                statusLabel.setText(tntItem.getStatus());
                descriptionLabel.setText(tntItem.getDetails());
                dateLabel.setText(tntItem.getEventTstamp());

                // Screen density converts the dp heights below into pixels.
                final float scale = getContext().getResources().getDisplayMetrics().density;

                skuPhotoLayout.removeAllViews();

                if (tntItem.getPhotos() != null && tntItem.getPhotos().size() > 0) {

                    // Counts the thumbnails so each click handler knows which photo was tapped.
                    int photoIndex = 0;
                    for (OPSkuPhotoItem photo : tntItem.getPhotos()) {

                        View photoView = li.inflate(R.layout.shipment_epod_photo_item, null);
                        final ImageView imageView = photoView.findViewById(R.id.image_view);

                        // Picasso scales each image to the view, crops it to fill, and shows the
                        // placeholder while it loads.
                        Picasso.get().load(photo.getUrl()).fit().centerCrop().placeholder(R.drawable.ic_launcher_background).into(imageView);

                        // Clipping to the outline keeps the image inside the shape of the view's
                        // background.
                        imageView.setClipToOutline(true);

                        // The loop variable is copied into a final local so each listener keeps
                        // its own position. For example, the third photo opens the viewer with
                        // position 2.
                        final int index = photoIndex;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Log.d(TAG, "onClick: IKT-tntItem.photos.size: " + tntItem.getPhotos().size());

                                Intent intent = new Intent(getActivity(), OPImageViewerActivity.class);
                                // The whole item is passed with the tapped position, so the viewer
                                // receives all of the event's photos.
                                intent.putExtra("extra_tnt_photo_item", tntItem);
                                intent.putExtra("position", index);
                                startActivity(intent);

                            }
                        });
                        skuPhotoLayout.addView(photoView);

                        // Increment photo index value
                        photoIndex += 1;
                    }

                    // Set linear layout height
                    skuPhotoContainerLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineBottomLayout.getLayoutParams();
                    // Converts 150dp to pixels, rounding to the nearest value. At density 2.0 this
                    // gives 150*2+0.5=300.5, which becomes 300. The params object is changed in
                    // place before the fresh row is first laid out.
                    params.height = (int) (150 * scale + 0.5f);

                } else {
                    // Hide photo layout
                    skuPhotoContainerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineBottomLayout.getLayoutParams();
                    // Rows without photos get a shorter line; for example 70dp at density 1.5
                    // gives 105.5, which becomes 105 pixels.
                    params.height = (int) (70 * scale + 0.5f);
                }


            }

            return v;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Errors from the reflective write are logged, not thrown, so detaching always completes.
        super.onDetach();

        // Reset the child fragment manager so a later attach starts with a fresh one
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mapRipple != null && mapRipple.isAnimationRunning()) {
            mapRipple.stopRippleMapAnimation();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Storing the map first lets the replay below take its drawing branch.
        mMap = googleMap;

        Log.d(TAG, "onMapReady: IKT-maps is ready...");

        // a response that came before the map is set up again, now that it can be drawn
        if (pendingTntResult != null) {
            setupShipmentTnt(pendingTntResult);
            pendingTntResult = null;
        }

        // If neither fine nor coarse location is granted, the method returns here and the custom
        // map style is not applied.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Customise the styling of the base map using a JSON object defined
        // in a string resource.
        boolean success = mMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));

        if (!success) {
            Log.e(TAG, "IKT-Style parsing failed.");
        }
    }

    /**
     * Adds a marker with the generic icon, opens its info window, and centres the camera on it at
     * zoom 16.
     */
    private void addMarkerOnMaps(LatLng latLng, String title, String snippet) {

        Log.d(TAG, "addMarkerOnMaps: IKT-adding marker for " + title);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.visible(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.title(title);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_map_marker));

        Marker currentMarker = mMap.addMarker(markerOptions);
        currentMarker.showInfoWindow();

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to the marker
                .zoom(16)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                .build();                   // Creates a CameraPosition from the builder

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Picks the marker icon by comparing the title with the localised "origin" and "destination"
     * labels. A title matching neither gets the generic icon, and its info window is opened. The
     * title must not be null, since equals is called on it.
     */
    private void addMarker(LatLng latLng, String title, boolean isAnimate) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.visible(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.title(title);

        // Set correct marker based on title
        String origin = OPLanguageHandler.getInstance().getStringValue(getContext(), "origin");
        String destination = OPLanguageHandler.getInstance().getStringValue(getContext(), "destination");

        if (title.equals(origin)) {
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_origin_marker));
            Marker currentMarker = mMap.addMarker(markerOptions);
        } else if (title.equals(destination)) {
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_destination_marker));
            Marker currentMarker = mMap.addMarker(markerOptions);
        } else {
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_map_marker));

            Marker currentMarker = mMap.addMarker(markerOptions);
            currentMarker.showInfoWindow();
        }
    }

    /**
     * Requests a route between the two points, then reads the first route's first leg for the
     * distance and duration texts. It decodes the route's overview polyline to draw the line.
     * Results arrive asynchronously, after the markers are drawn.
     */
    private void addRoute(LatLng origin, LatLng destination) {
        OPNetworkManager networkManager = new OPNetworkManager(getContext());
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String result) {
                // the user may have left the screen before the route came
                if (getContext() == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.optString("status");
                    // A status other than OK leaves the labels and the map as they were.
                    if (status.equalsIgnoreCase("OK")) {

                        JSONArray routes = jsonObject.getJSONArray("routes");

                        // Only the first route and its first leg are used; an empty array throws
                        // and ends in the catch below.
                        JSONObject routeObject = routes.getJSONObject(0);
                        JSONArray legs = routeObject.getJSONArray("legs");

                        JSONObject legObject = legs.getJSONObject(0);
                        JSONObject distance = legObject.getJSONObject("distance");
                        JSONObject duration = legObject.getJSONObject("duration");

                        distanceStr = distance.getString("text");
                        durationStr = duration.getString("text");
                        // The server's duration text is shown as is; for example "25 mins" becomes
                        // "ETA: 25 mins".
                        etaLabel.setText(String.format("ETA: %s", durationStr));
                        distanceLabel.setText(String.format("DIST: %s", distanceStr));

                        JSONObject overview_polyline = routeObject.getJSONObject("overview_polyline");
                        String points = overview_polyline.optString("points");

                        Log.d(TAG, "onResponse: IKT-distanceStr, durationStr: " + distanceStr + ", " + durationStr);
                        List<LatLng> list = OPUtils.decodePoly(points);
                        // If decoding returns null, no line is drawn, but the labels set above
                        // stay.
                        if (list != null) {

                            // Setup route line on maps
                            PolylineOptions lineOptions = new PolylineOptions();
                            lineOptions.addAll(list);
                            // The line is 12 pixels wide in the accent colour and drawn as
                            // geodesic segments.
                            lineOptions.width(12);
                            lineOptions.color(ContextCompat.getColor(getContext(), R.color.colorAccent));
                            lineOptions.geodesic(true);

                            // Draw the route polyline on the map
                            mMap.addPolyline(lineOptions);
                        }

                    }

                } catch (JSONException e) {
                    // Parse errors only go to the log; the user gets no toast for a failed route.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorResult) {
                // A failed route request is only logged, so the header labels keep any earlier
                // values.
                Log.d(TAG, "onFailure: IKT-failure: " + errorResult);
            }
        });
        networkManager.getGoogleRoute(OPUtils.getDirectionsUrl(origin, destination));
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button id is recognised, and tapping it only writes a log entry.
        if (v.getId() == R.id.refreshButton) {
            Log.d(TAG, "onClick: IKT-refresh button tapped...");
        }
    }

    @Override
    public void onFabClicked(FloatingActionButton fab) {
        // Reloads everything: setupShipmentTnt then clears the list and the map before drawing
        // anew.
        getShipmentTnt();
    }

    /**
     * Target type for Gson when parsing origin and destination; its field names must match the
     * JSON keys, and a missing coordinate stays 0.0.
     */
    private class TntMapsInfo {
        private String line1;
        private double latitude;
        private double longitude;

        public String getLine1() {
            return line1;
        }

        public void setLine1(String line1) {
            this.line1 = line1;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
