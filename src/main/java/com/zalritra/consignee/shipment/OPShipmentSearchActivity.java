/*
 * Searches shipments by number, first in the local Realm store as the user types and then, on
 * request, on the server. Each edit or a press of the search button runs a case-insensitive
 * substring query over stored shipments with one row per shipment number; clearing the field
 * empties the list. When nothing local matches, the server-search button appears; it and onRefresh
 * send the field's text through OPNetworkManager, and a JSON array reply is turned into shipments
 * with Gson. One list, detailItemList, is filled by both searches and read by the list adapter,
 * and each refill is followed by notifyDataSetChanged. Tapping a row opens OPShipmentActivity with
 * that shipment.
 */
package com.zalritra.consignee.shipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomEditText;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPShipmentSearchActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "OPShipSearchActivity";

    private OPCustomEditText searchField;
    private OPCustomButton remoteSearchButton;
    private ListView listView;

    /**
     * The adapter holds this same list object, so it must be cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<OPShipmentInfo> detailItemList = new ArrayList<>();

    private SkuListAdapter adapter;

    private RelativeLayout noShipmentLayout;
    private OPCustomTextView noShipmentLabel;

    
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private OPCustomTextView progressLabel;
    // the local searches' instance: their rows are listed while the screen lives, closed in onDestroy
    private Realm realm;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPMainApplication.getInstance().addActivity(OPShipmentSearchActivity.this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.activity_search);
        
        setTitle("");

        searchField = findViewById(R.id.search_field);

        searchField.setHint(R.string.start_typing_to_search);

        // Only afterTextChanged acts; the other two callbacks are required by the interface.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the local query on the whole field text. When the field
                // becomes empty the list is cleared and the no-result view hidden, without
                // querying.
                if (s.length() > 0) {
                    startSearching();
                } else {
                    detailItemList.clear();
                    adapter.notifyDataSetChanged();
                    noShipmentLayout.setVisibility(View.GONE);
                }
            }
        });

        OPCustomButton backButton = findViewById(R.id.back_button);
        OPCustomButton searchButton = findViewById(R.id.search_button);
        
        remoteSearchButton = findViewById(R.id.remoteSearchButton);

        searchButton.setText(R.string.search);
        remoteSearchButton.setText(R.string.search_on_server);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        remoteSearchButton.setOnClickListener(this);
        
        noShipmentLayout = findViewById(R.id.noShipmentLayout);
        noShipmentLabel = findViewById(R.id.noShipmentLabel);
        noShipmentLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "no_record_found"));
        noShipmentLayout.setVisibility(View.GONE);
        
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);
        progressLayout.setVisibility(View.GONE);

        listView = findViewById(R.id.list_view);
        // Passes detailItemList itself, which is why the searches only clear and refill it before
        // notifying.
        adapter = new SkuListAdapter(getApplicationContext(), detailItemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent shipmentActivity = new Intent(OPShipmentSearchActivity.this, OPShipmentActivity.class);
                // The row position indexes detailItemList directly, matching the adapter's
                // getItem; the shipment goes under the key OPShipmentActivity reads.
                OPShipmentInfo shipmentInfo = detailItemList.get(i);
                shipmentActivity.putExtra("extra_shipment_info", shipmentInfo);
                startActivity(shipmentActivity);
            }
        });
    }

    private class SkuListAdapter extends BaseAdapter {

        private List<OPShipmentInfo> mObjectList;
        private Context mContext;

        SkuListAdapter(Context context, List<OPShipmentInfo> objectList) {
            mContext = context;
            mObjectList = objectList;
        }


        @Override
        public int getCount() {
            // Both null checks return the empty case, 0 rows and no item; getView does not check.
            if (mObjectList != null) {
                return mObjectList.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (mObjectList != null) {
                return mObjectList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            OPShipmentInfo info = mObjectList.get(i);
            // A recycled row already carries its ViewHolder as its tag, so lookups by id happen
            // only when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());

                view = layoutInflater.inflate(R.layout.shipment_accepted_list_item, null);

                viewHolder.titleLabel = view.findViewById(R.id.title_label);
                viewHolder.subtitleLabel = view.findViewById(R.id.subtitle_label);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Each row shows the shipment number over its specific status.
            viewHolder.titleLabel.setText(info.getShipmentNbr());
            viewHolder.subtitleLabel.setText(info.getSpecificStatus());
            return view;
        }

    }

    private static class ViewHolder {
        TextView titleLabel;
        TextView subtitleLabel;
    }
    
    private void setNoShipmentLayout() {
        // Reads the adapter's list, which is detailItemList, so it reflects whatever the last
        // search left in it.
        if (adapter.mObjectList.isEmpty()) noShipmentLayout.setVisibility(View.VISIBLE);
        else noShipmentLayout.setVisibility(View.GONE);
    }

    /**
     * Empties the list first so results never stack across keystrokes.
     */
    private void startSearching() {
        detailItemList.clear();
        // Opened lazily and reused for every later keystroke; onDestroy closes it.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        // The field text is wrapped in Realm's * wildcard, so typing "12" becomes "*12*" and
        // matches "AB1234" or "ab1299" under Case.INSENSITIVE; distinct on shipmentNbr keeps one
        // row per number even if several stored rows share it.
        RealmResults<OPShipmentInfo> searchAll = realm.where(OPShipmentInfo.class)
                .distinct("shipmentNbr")
                .like("shipmentNbr", "*" + searchField.getText().toString() + "*", Case.INSENSITIVE)
                .findAll();
        if (searchAll.size() > 0) {
            // The list now holds Realm-managed rows; a later server search replaces them with
            // plain Gson-built objects in the same list.
            detailItemList.addAll(searchAll);
            listView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            noShipmentLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            setNoShipmentLayout();
            // The server button is offered only after a local miss; server results, failures and
            // parse errors hide it again.
            remoteSearchButton.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            // Hides the soft keyboard of whichever view has focus; with no focused view nothing is
            // done.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Shows the progress overlay with a localized label, then sends the current field text; every
     * callback path below hides the overlay again.
     */
    private void startSearchingOnServer() {
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "loading"));
        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON array; an object or any other text throws here and
                    // is reported as a generic network failure with the no-result state.
                    final JSONArray jArr = new JSONArray(response);
                    setupShipmentData(jArr);
                } catch (JSONException e) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    OPToast.getInstance().toastForGenericNetworkFailed(OPShipmentSearchActivity.this);
                    e.printStackTrace();
                    setNoShipmentLayout();
                    remoteSearchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errMessage) {
                progressLayout.setVisibility(View.GONE);
                setNoShipmentLayout();
                remoteSearchButton.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Error strings are compared case-insensitively: "connect timed out", "403" and
                // "401" each get their own toast, anything else the generic one.
                if(errMessage.equalsIgnoreCase("connect timed out")){
                    OPToast.getInstance().toastForTimedout(OPShipmentSearchActivity.this);
                }else if(errMessage.equalsIgnoreCase("403")){
                    OPToast.getInstance().toastForForbidden(OPShipmentSearchActivity.this);
                }else if(errMessage.equalsIgnoreCase("401")){
                    OPToast.getInstance().toastForUnauthorized(OPShipmentSearchActivity.this);
                }else{
                    OPToast.getInstance().toastForGenericNetworkFailed(OPShipmentSearchActivity.this);
                }
            }
        });
        networkManager.searchShipment(searchField.getText().toString());
    }

    /**
     * Rebuilds detailItemList from the server array, one OPShipmentInfo per element mapped by Gson
     * from the element's JSON text.
     */
    private void setupShipmentData(JSONArray jArr) {
        detailItemList.clear();
            if (jArr.length() > 0) {
                OPShipmentInfo shipmentInfo = null;
                for (int i = 0; i < jArr.length(); i++) {
                    try {
                        // getJSONObject throws when an element is not a JSON object; the catch
                        // then updates the views, and the loop continues with the next element.
                        JSONObject jsonObject = jArr.getJSONObject(i);
                        shipmentInfo = new Gson().fromJson(jsonObject.toString(), OPShipmentInfo.class);

                        detailItemList.add(shipmentInfo);
                    } catch (JSONException e) {
                        listView.setVisibility(View.GONE);
                        setNoShipmentLayout();
                        remoteSearchButton.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        e.printStackTrace();
                    }
                }

                // After the loop the list is shown and the no-result view hidden, even if some
                // elements failed to parse.
                progressLayout.setVisibility(View.GONE);
                noShipmentLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                setNoShipmentLayout();
                remoteSearchButton.setVisibility(View.GONE);
                Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "no_record_found"),
                        Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            // Closed only when a local search opened it.
            realm.close();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.back_button:
                this.onBackPressed();
                break;
            case R.id.search_button:
                // Both search buttons refuse an empty field with a toast and a call to
                // OPUtils.goyangTextField on the field.
                if (TextUtils.isEmpty(searchField.getText())) {
                    Toast.makeText(this, R.string.enter_keyword_for_searching, Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(searchField);
                } else {
                    startSearching();
                }
                break;
            case R.id.remoteSearchButton:
                // The keyboard is hidden before the server call.
                hideKeyboard();
                if (TextUtils.isEmpty(searchField.getText())) {
                    Toast.makeText(this, R.string.enter_keyword_for_searching, Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(searchField);
                } else {
                    startSearchingOnServer();
                }
                
                break;
        }

    }

    @Override
    public void onRefresh() {
        // A refresh always repeats the server search with the current field text, even when it is
        // empty, since it skips the empty-field check the button does.
        startSearchingOnServer();
    }
}
