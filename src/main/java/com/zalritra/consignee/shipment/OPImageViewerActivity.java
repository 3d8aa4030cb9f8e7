/*
 * Shows a full-screen, swipeable pager of photos taken from the Parcelable passed under
 * "extra_tnt_photo_item", opening at the index given by the "position" extra, or 0 if it is
 * absent. The concrete type of that Parcelable picks both the photo list and the localized title.
 * For an OPAddPhotoItem, entries titled "Placeholder" are filtered out first. A CircleIndicator
 * follows the pager, and the pager's adapter is shut down when the activity is destroyed.
 */
package com.zalritra.consignee.shipment;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.R;
import com.zalritra.consignee.adapter.OPTntImageViewerAdapter;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.shipment.OPAddPhotoItem;
import com.zalritra.consignee.model.shipment.OPSkuInfo;
import com.zalritra.consignee.model.shipment.OPSkuPhotoItem;
import com.zalritra.consignee.model.shipment.OPTntItem;
import com.zalritra.consignee.utils.OPLanguageHandler;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class OPImageViewerActivity extends AppCompatActivity implements
    View.OnClickListener {

    public static final String TAG = "OPImageViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPMainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_image_viewer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar, which changeStatusBarColor then makes
            // transparent so the photos show behind it.
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        changeStatusBarColor();
        OPCustomTextView titleLabel = findViewById(R.id.title_label);
        // Applied to the list the pager gets, so for an OPAddPhotoItem it indexes the list after
        // placeholders are removed.
        int position = getIntent().getIntExtra("position", 0);
        Parcelable parcelable = getIntent()
            .getParcelableExtra("extra_tnt_photo_item");
        List<OPSkuPhotoItem> list = null;
        if (parcelable instanceof OPTntItem) {
            OPTntItem item = (OPTntItem) parcelable;
            list = item.getPhotos();
            titleLabel.setText(OPLanguageHandler.getInstance()
                .getStringValue(this, "tnt_photos"));
        } else if (parcelable instanceof OPSkuInfo) {
            OPSkuInfo item = (OPSkuInfo) parcelable;
            list = item.getPhotos();
            titleLabel.setText(OPLanguageHandler.getInstance()
                .getStringValue(this, "sku_photos"));
        } else if (parcelable instanceof OPAddPhotoItem) {
            OPAddPhotoItem item = (OPAddPhotoItem) parcelable;
            List<OPSkuPhotoItem> photoItems = new ArrayList<>();
            for (OPSkuPhotoItem itemP : item.getPhotos()) {
                // The match ignores case, so "placeholder" and "PLACEHOLDER" entries are dropped
                // too; the other photos keep their order.
                if (!itemP.getTitle().equalsIgnoreCase("Placeholder")) {
                    photoItems.add(itemP);
                }
            }
            list = photoItems;
            titleLabel.setText(OPLanguageHandler.getInstance()
                .getStringValue(this, "shipment_photos"));
        }
        ViewPager viewPager = findViewById(R.id.pager);
        Log.d(TAG, "onCreate: IKT-images.size: " + list.size());
        viewPager
            .setAdapter(new OPTntImageViewerAdapter(this, list));
        // Called after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(position);
        CircleIndicator indicator = findViewById(R.id.indicator);
        // Bound after the adapter is set, since the indicator builds its dots from the pager's
        // adapter.
        indicator.setViewPager(viewPager);
        Button closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        proceedBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((OPTntImageViewerAdapter) ((ViewPager) findViewById(R.id.pager)).getAdapter()).shutdown();
    }

    /**
     * Shared exit path for the back key and the close button; it only finishes, with the default
     * transition.
     */
    private void proceedBack() {
        finish();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                ContextCompat.getColor(this, R.color.transparent));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            proceedBack();
        }
    }
}
