/*
 * Shows one shipment in a three-page ViewPager with tabs for Tnt, details and ePOD. The shipment
 * comes from the launching intent's parcelable extra, or from the last path segment of a deep-link
 * URI, which replaces it. onCreate registers a broadcast receiver, resolves the shipment, binds
 * the views and builds the pager last, because setupViewPager reads the shipment, the tabs and the
 * floating action button set up before it. The button forwards clicks to whichever listener was
 * last given to setListener and is visible only on the first tab. The receiver is unregistered in
 * onDestroy.
 */
package com.zalritra.consignee.shipment;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.fragment.OPShipmentDetailsFragment;
import com.zalritra.consignee.fragment.OPShipmentEpodFragment;
import com.zalritra.consignee.fragment.OPShipmentTntFragment;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.receiver.OPShipmentUpdateReceiver;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class OPShipmentActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "OPShipmentActivity";

    /**
     * These positions must match the order in which setupViewPager adds the fragments: Tnt at 0,
     * details at 1, ePOD at 2.
     */
    private static final int TAB_TNT_INDEX = 0;
    private static final int TAB_DETAILS_INDEX = 1;
    private static final int TAB_EPOD_INDEX = 2;

    private ViewPager mViewPager;
    private TabLayout tabs;
    private FloatingActionButton fab;
    private OPCustomTextView titleLabel;
    private OPCustomTextView subtitleLabel;
    
    private Button backButton;
    
    /**
     * Set through setListener; a later call replaces the earlier listener, and fab clicks are
     * dropped while it is null.
     */
    private OPShipmentActivityListener listener;
    private OPShipmentUpdateReceiver receiver;
    private OPShipmentInfo shipmentInfo;

    public interface OPShipmentActivityListener{
        void onFabClicked(FloatingActionButton fab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPMainApplication.getInstance().addActivity(OPShipmentActivity.this);
        // Window features must be requested before setContentView; Android throws if one is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.activity_shipment);

        // The receiver is registered before the login check below, so even when the deep-link
        // branch finishes early, onDestroy still finds a non-null receiver and unregisters it.
        IntentFilter filter = new IntentFilter("com.zalritra.consignee.prdIntentFilter");
        receiver = new OPShipmentUpdateReceiver(this);
        registerReceiver(receiver, filter);

        // Null when the activity is opened from a deep link without this extra; the deep-link
        // branch then supplies the shipment.
        shipmentInfo = getIntent().getParcelableExtra("extra_shipment_info");
        if (shipmentInfo != null) {
            Log.d(TAG, "onCreate: IKT-shipmentInfo: " + shipmentInfo.toString());
        }

        if (getIntent() != null && getIntent().getData() != null) {
            Uri deepLinkUri = getIntent().getData();
            Log.d(TAG, "onCreate: IKT-deepLinkUri: " + deepLinkUri);
            // Without a login the login screen is started and this activity finishes before any
            // view is looked up or the pager is built; the return is what skips the rest of
            // onCreate.
            if (!OPUserInfo.isLogin(getApplicationContext())) {
                OPUtils.getLoginActivity(this);
                finish();
                return;
            }
            // Pattern.quote makes the delimiter a literal regex. Example: a URI whose path ends in
            // /shipment/ABC123 splits with "ABC123" as the last element, and because String.split
            // drops trailing empty strings, a trailing slash still yields "ABC123".
            String delims = Pattern.quote("/");
            String [] splitUrl =  deepLinkUri.toString().split(delims);
            if (splitUrl.length > 0) {
                // the last path segment of the deep link is the shipment id
                String shipmentIdStr = splitUrl[splitUrl.length - 1];
                Log.d(TAG, "onCreate: IKT-shipmentId from deeplink: " + shipmentIdStr);
                // Replaces any shipment taken from the extra; its second argument is the same
                // literal that setupViewPager compares with the general status to choose the
                // opening tab.
                shipmentInfo = new OPShipmentInfo(shipmentIdStr, "for ePOD ACCEPTANCE", "");
            }

        }

        setTitle("");
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onFabClicked(fab);
                }
            }
        });

        titleLabel = findViewById(R.id.app_title_label);
        subtitleLabel = findViewById(R.id.app_subtitle_label);

        tabs = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.container_pager);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        subtitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "shipment_no"));
        // The title stays unset when no shipment was resolved.
        if (shipmentInfo != null) titleLabel.setText(shipmentInfo.getShipmentNbr());

        tabs.setTabTextColors(ContextCompat.getColorStateList(getApplicationContext(), R.color.tab_selector));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.tabIndicator));
        // Runs last because it reads fab, tabs, mViewPager and shipmentInfo, all assigned above.
        setupViewPager();

    }

    public void setListener(OPShipmentActivityListener listener){
        this.listener = listener;
    }

    /**
     * Keeps fragments and their tab titles in two parallel lists indexed by page position; every
     * add or remove touches both at the same index so titles stay aligned with pages.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private long baseId = 0;

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            // give an ID different from position when position has been changed
            return baseId + position;
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Notify that the position of a fragment has been changed.
         * Create a new ID for each position to force recreation of the fragment
         * @param n number of items which have been changed
         */
        void notifyChangeInPosition(int n) {
            // shift the ID returned by getItemId outside the range of all previous fragments
            baseId += getCount() + n;
        }

        /**
         * An out-of-range index leaves both lists unchanged, but notifyDataSetChanged still runs.
         */
        void removeFragment(int index){
            if(index > -1 && index < mFragmentList.size()){
                mFragmentList.remove(index);
                mFragmentTitleList.remove(index);
            }

            notifyDataSetChanged();
        }

        void removeAllFragments(){
            mFragmentList.clear();
            mFragmentTitleList.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Each of the three fragments gets its own Bundle holding the same shipment under the key this
     * activity reads from its intent, and addFrag order fixes the tab positions.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        OPShipmentTntFragment tntFragment = new OPShipmentTntFragment();
        Bundle tntBundle = new Bundle();
        tntBundle.putParcelable("extra_shipment_info", shipmentInfo);
        tntFragment.setArguments(tntBundle);
        adapter.addFrag(tntFragment, OPLanguageHandler.getInstance().getStringValue(this, "tnt"));

        OPShipmentDetailsFragment detailFragment = new OPShipmentDetailsFragment();
        Bundle detailBundle = new Bundle();
        detailBundle.putParcelable("extra_shipment_info", shipmentInfo);
        detailFragment.setArguments(detailBundle);
        adapter.addFrag(detailFragment, OPLanguageHandler.getInstance().getStringValue(this, "details"));

        OPShipmentEpodFragment epodFragment = new OPShipmentEpodFragment();
        Bundle epodBundle = new Bundle();
        epodBundle.putParcelable("extra_shipment_info", shipmentInfo);
        epodFragment.setArguments(epodBundle);
        adapter.addFrag(epodFragment, OPLanguageHandler.getInstance().getStringValue(this, "epod"));

        // setupWithViewPager creates one tab per page from getPageTitle, so tabs exist only after
        // it; getTabAt below depends on this order.
        adapter.notifyDataSetChanged();
        mViewPager.setAdapter(adapter);
        tabs.setupWithViewPager(mViewPager);
        // Example: general status "for ePOD ACCEPTANCE" with specific status "In Transit" opens
        // the ePOD tab and hides the fab; a specific status of "DELIVERED" keeps the first tab,
        // since that comparison ignores case.
        if (shipmentInfo.getGeneralStatus().equals("for ePOD ACCEPTANCE")
                && !shipmentInfo.getSpecificStatus().equalsIgnoreCase("Delivered")) {
          Objects.requireNonNull(tabs.getTabAt(TAB_EPOD_INDEX)).select();
            fab.setVisibility(View.GONE);
        }

        // Added after the initial tab selection, so a preselected ePOD tab hides the fab directly
        // above; from here on the fab shows only on position 0.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                if (position != TAB_TNT_INDEX) {
                    fab.setVisibility(View.GONE);
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition called right after finish applies the slide animation to this
        // exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null whenever onCreate got past the registration, including the early finish for a
        // logged-out deep link.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The back button goes through onBackPressed so it gets the same exit animation as the
        // system back key.
        if(id == R.id.back_button){
            this.onBackPressed();
        }
    }
}
