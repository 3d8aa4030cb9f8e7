/*
 * Shows the details of one shipment. When its view is built, it reads a parcelled OPShipmentInfo
 * from the arguments, asks OPNetworkManager for that shipment's details by number, and shows a
 * progress overlay while it waits. setupShipmentDetails turns a JSON reply into row objects in
 * detailItemList, and the inner adapter shares that list by reference and renders each row by its
 * class after notifyDataSetChanged. A failed call or an unparseable reply hides the overlay, shows
 * the empty-state label and raises a toast chosen from the error text. On detach, the fragment
 * clears its child fragment manager field by reflection.
 */
package com.zalritra.consignee.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomEditText;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.shipment.OPCommentItem;
import com.zalritra.consignee.model.shipment.OPDetailDoubleItem;
import com.zalritra.consignee.model.shipment.OPDetailItem;
import com.zalritra.consignee.model.shipment.OPDetailSingleItem;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OPShipmentDetailsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "OPShipmentDFragment";

    /**
     * Handle on Fragment's private mChildFragmentManager field, looked up once when the class
     * loads. It stays null when the field does not exist, and onDetach then skips the reset.
     */
    private static Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            // Needed because the field is private to Fragment; without it the set call in onDetach
            // would throw IllegalAccessException.
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    private OPCustomTextView noShipmentLabel;
    private RelativeLayout noShipmentLayout;

    private OPShipmentInfo shipmentInfo;

    /**
     * Rows for the list, in display order. The adapter holds this same list object, so it must be
     * changed in place with clear and add. Assigning a new list here would leave the adapter
     * showing the old rows.
     */
    private List<Object> detailItemList = new ArrayList<>();

    private DetailItemListAdapter adapter;

    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressLabel;

    public OPShipmentDetailsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle state) {

        View rootView = inflater.inflate(R.layout.fragment_shipment_details,
                container, false);

        // Requires arguments that carry an OPShipmentInfo under this key. With no arguments, or no
        // such entry, this call or the later getShipmentNbr call fails with a
        // NullPointerException.
        shipmentInfo = getArguments().getParcelable(
                "extra_shipment_info");

        noShipmentLayout = rootView
                .findViewById(R.id.noShipmentLayout);
        noShipmentLabel = rootView
                .findViewById(R.id.noShipmentLabel);
        noShipmentLabel.setText("No Details Found");
        // The empty-state and progress overlays both start hidden; getShipmentDetails shows the
        // progress overlay before the request goes out.
        noShipmentLayout.setVisibility(View.GONE);

        progressLayout = rootView
                .findViewById(R.id.progressLayout);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressLabel = rootView.findViewById(R.id.loadingLabel);
        progressLayout.setVisibility(View.GONE);

        ListView shipmentDetailsListview = rootView
                .findViewById(R.id.list_view);

        // The adapter receives getContext(), which its getView casts to Activity, so this fragment
        // must be hosted directly in an Activity.
        adapter = new DetailItemListAdapter(getContext(), detailItemList);
        shipmentDetailsListview.setAdapter(adapter);

        // The request starts every time the view is created, so recreating the view fetches the
        // details again.
        getShipmentDetails();

        return rootView;
    }

    /**
     * Shows the loading overlay and registers both callbacks before sending the request for this
     * shipment's number.
     */
    private void getShipmentDetails() {
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(
                getContext(), "getting_details"));

        OPNetworkManager networkManager = new OPNetworkManager(getContext());
        networkManager
                .setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
                    @Override
                    public void onResponse(String response) {
                        // the user may have left the screen before the answer came
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            // A reply that is not a JSON object throws here and lands in the
                            // catch, which shows the empty state instead of the list.
                            JSONObject parentObject = new JSONObject(response);
                            setupShipmentDetails(parentObject);
                        } catch (JSONException exception) {
                            progressLayout.setVisibility(View.GONE);
                            noShipmentLayout.setVisibility(View.VISIBLE);
                            OPToast.getInstance().toastForGenericNetworkFailed(
                                    getContext());

                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Same detached-fragment guard as in onResponse; without it the overlay
                        // and toast calls would run with a null context.
                        if (getContext() == null) {
                            return;
                        }
                        progressLayout.setVisibility(View.GONE);
                        noShipmentLayout.setVisibility(View.VISIBLE);
                        // The error text is matched case-insensitively against three exact
                        // strings. Anything else, including other HTTP status codes, gets the
                        // generic failure toast.
                        if (error
                                .equalsIgnoreCase("connect timed out")) {
                            OPToast.getInstance().toastForTimedout(getContext());
                        } else if (error
                                .equalsIgnoreCase("403")) {
                            OPToast.getInstance()
                                    .toastForForbidden(getContext());
                        } else if (error
                                .equalsIgnoreCase("401")) {
                            OPToast.getInstance().toastForUnauthorized(
                                    getContext());
                        } else {
                            OPToast.getInstance().toastForGenericNetworkFailed(
                                    getContext());
                        }
                    }
                });

        networkManager.getShipmentDetails(shipmentInfo.getShipmentNbr());
    }

    /**
     * Converts a timestamp with milliseconds and a numeric zone offset (such as +0100) into
     * yyyy-MM-dd HH:mm:ss in the device's time zone. Any parse error returns null so the caller
     * can fall back to the raw text.
     */
    private String parseJsonDate(String date) {
        DateFormat inpuDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());

        Date jsonDate;
        try {
            jsonDate = inpuDateFormat.parse(date);
            return dateFormat.format(jsonDate);
        } catch (Exception exception) {
            // unparseable dates fall through to null
        }

        return null;
    }

    private void setupShipmentDetails(JSONObject parentObject) {
        // Clearing first keeps a second reply from appending a duplicate set of rows.
        detailItemList.clear();

        // A missing key yields the text stored under the 'na' key, which normally fails to parse
        // and goes through the fallback below.
        String rawDate = parentObject
                .optString(
                        "requestedDeliveryDate",
                        OPLanguageHandler.getInstance().getStringValue(
                                getContext(), "na"));
        String date = parseJsonDate(rawDate);
        if (null == date) {
            // Fallback for values parseJsonDate rejects. It keeps the text before the first '.'
            // and then replaces every 'T' with a space, so date T time . fraction becomes date,
            // space, time, left in the sender's zone. A value with no '.' is kept whole apart from
            // the T replacement, and that replacement also applies to the 'na' text.
            date = rawDate.split(Pattern.quote("."))[0].replace("T", " ");
        }

        // The order of these rows is the order on screen: a spacer, order number, shipper and
        // transporter, origin, destination, unit count and delivery date, then driver and phone.
        detailItemList.add(new DummyItem());
        detailItemList.add(new OPDetailSingleItem(OPLanguageHandler
                .getInstance()
                .getStringValue(getContext(), "order_nbr"),
                parentObject.optString("orderNbr", OPLanguageHandler
                        .getInstance().getStringValue(getContext(),
                                "na"))));

        detailItemList.add(new OPDetailDoubleItem(OPLanguageHandler
                .getInstance()
                .getStringValue(getContext(), "shipper"),
                parentObject.optString("shipperName", OPLanguageHandler
                        .getInstance().getStringValue(getContext(),
                                "na")), OPLanguageHandler
                .getInstance().getStringValue(getContext(),
                        "transporter"), parentObject
                .optString("transporter",
                        OPLanguageHandler.getInstance().getStringValue(
                                getContext(), "na"))));

        detailItemList.add(new OPDetailSingleItem(OPLanguageHandler
                .getInstance()
                .getStringValue(getContext(), "origin"),
                parentObject.optString("origin", OPLanguageHandler
                        .getInstance().getStringValue(getContext(),
                                "na"))));

        detailItemList.add(new OPDetailSingleItem(OPLanguageHandler
                .getInstance().getStringValue(getContext(),
                        "destination"), parentObject
                .optString("destination", OPLanguageHandler.getInstance()
                        .getStringValue(getContext(), "na"))));

        // Missing or non-numeric counts become 0. The count is always shown with two decimals in
        // the default locale, so 12 becomes 12.00, or 12,00 in a locale that uses a decimal comma.
        double unitCount = parentObject.optDouble("totalUnitCount", 0);
        detailItemList.add(new OPDetailDoubleItem(OPLanguageHandler
                .getInstance().getStringValue(getContext(),
                        "total_unit_count"), String
                .format(Locale.getDefault(), "%.2f", unitCount),
                OPLanguageHandler
                        .getInstance()
                        .getStringValue(getContext(),
                                "req_delivery_date"), date));

        detailItemList.add(new OPDetailDoubleItem(OPLanguageHandler
                .getInstance()
                .getStringValue(getContext(), "driver"),
                parentObject.optString("driverName", OPLanguageHandler
                        .getInstance().getStringValue(getContext(),
                                "na")), OPLanguageHandler
                .getInstance().getStringValue(getContext(),
                        "delivery_ph_nbr"), parentObject
                .optString("phnNbr", OPLanguageHandler.getInstance()
                        .getStringValue(getContext(), "na"))));

        // Both overlays are hidden only after every row is added. notifyDataSetChanged then makes
        // the ListView read the shared list again.
        progressLayout.setVisibility(View.GONE);
        noShipmentLayout.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Skipped when the static lookup failed. After the normal detach, this writes null into
        // the superclass's child fragment manager field; any reflection failure is logged and
        // otherwise ignored.
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Renders the shared row list, choosing a layout for each row from the row object's class.
     */
    private class DetailItemListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Object> mObjectList;

        DetailItemListAdapter(Context context, List<Object> objectList) {
            this.mContext = context;
            this.mObjectList = objectList;
        }

        @Override
        public int getCount() {
            // With a null list the count is 0, so the ListView shows no rows and never calls
            // getView.
            return mObjectList != null ? mObjectList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mObjectList != null ? mObjectList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the ID, so IDs follow positions rather than rows when the
            // list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View viewToLoad;
            // The branches are tried in order from OPDetailItem downward, so an object that passes
            // an earlier instanceof test never reaches a later one. Anything that matches none of
            // them, such as DummyItem, gets the spacer layout.
            Object listObject = mObjectList.get(i);

            // This cast throws ClassCastException unless the context passed to the constructor is
            // an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

            // if object is OPDetailItem
            if (listObject instanceof OPDetailItem) {
                viewToLoad = inflater.inflate(
                        R.layout.shipment_details_list_item, viewGroup, false);
                TextView titleLabel = viewToLoad
                        .findViewById(R.id.title_label);
                TextView subtitleLabel = viewToLoad
                        .findViewById(R.id.subtitle_label);

                OPDetailItem detailItem = (OPDetailItem) listObject;
                // A null subtitle turns the row into a heading: the title grows to 20sp and the
                // subtitle view leaves the layout. Otherwise the subtitle is set and made visible.
                if (detailItem.getSubtitle() == null) {
                    titleLabel.setText(detailItem.getTitle());
                    titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    subtitleLabel.setVisibility(View.GONE);
                } else {
                    titleLabel.setText(detailItem.getTitle());
                    subtitleLabel.setText(detailItem.getSubtitle());
                    subtitleLabel.setVisibility(View.VISIBLE);
                }
            } else if (listObject instanceof OPCommentItem) {
                viewToLoad = inflater.inflate(
                        R.layout.shipment_epod_comment_list_item, viewGroup,
                        false);
                OPCustomTextView title = viewToLoad
                        .findViewById(R.id.titleLabel);
                OPCustomEditText comment = viewToLoad
                        .findViewById(R.id.comment_field);

                // The comment goes into an editable field; nothing here reads edits back into the
                // OPCommentItem.
                OPCommentItem commentItem = (OPCommentItem) listObject;
                title.setText(commentItem.getTitle());
                comment.setText(commentItem.getComment());
            } else if (listObject instanceof OPDetailSingleItem) {
                viewToLoad = inflater.inflate(
                        R.layout.shipment_details_single_list_item, viewGroup,
                        false);
                OPCustomTextView title = viewToLoad
                        .findViewById(R.id.title_label);
                OPCustomTextView subtitle = viewToLoad
                        .findViewById(R.id.subtitle_label);

                OPDetailSingleItem detailsItem = (OPDetailSingleItem) listObject;
                title.setText(detailsItem.getTitle());
                subtitle.setText(detailsItem.getSubtitle());
            } else if (listObject instanceof OPDetailDoubleItem) {
                viewToLoad = inflater.inflate(
                        R.layout.shipment_details_double_list_item, viewGroup,
                        false);
                OPCustomTextView titleLeft = viewToLoad
                        .findViewById(R.id.title_left_label);
                OPCustomTextView subtitleLeft = viewToLoad
                        .findViewById(R.id.subtitle_left_label);
                OPCustomTextView titleRight = viewToLoad
                        .findViewById(R.id.title_right_label);
                OPCustomTextView subtitleRight = viewToLoad
                        .findViewById(R.id.subtitle_right_label);

                // Both halves are filled from the item's left and right title and subtitle pairs,
                // such as driver beside phone number.
                OPDetailDoubleItem detailsItem = (OPDetailDoubleItem) listObject;
                titleLeft.setText(detailsItem.getLeftTitle());
                subtitleLeft.setText(detailsItem.getLeftSubtitle());
                titleRight.setText(detailsItem.getRightTitle());
                subtitleRight.setText(detailsItem.getRightSubtitle());
            } else {
                // This is a dummy item. It will provide an extra padding of 8px
                // between cells
                viewToLoad = inflater.inflate(R.layout.dummy_8px_list_item,
                        viewGroup, false);
            }

            return viewToLoad;
        }
    }

    /**
     * Marker type with no state. An instance only reserves a position, which getView fills with
     * the spacer layout because it matches none of the typed branches.
     */
    class DummyItem {

    }
}
