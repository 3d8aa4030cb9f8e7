package com.zalritra.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritra.consignee.fragment.OPShipmentEpodFragment;
import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.shipment.OPSkuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.time.Duration;

import io.realm.Realm;

/** Jobs 13 to 16: the ePOD tab, one SKU's edit, the submit online and through the offline queue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class EpodTest {

    private static final String NBR = "SJR-0417";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000); // 234 MB free
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void epodTabListsPhotosCommentAndSkusAndTakesShipmentPhotos() {
        OPShipmentActivity shipment = openShipment(AppHost.loginToMain());
        ListView list = epodList(shipment);

        // the strip: the server's shipment photo (loaded with the token) and the add-photo tile
        List<ImageView> strip = strip(list);
        assertEquals(2, strip.size());
        waitTimed(() -> colour(strip(list).get(0)) == 0xff8064a2);
        assertTrue(AppHost.texts(list).contains("Overall comments"));
        List<String> texts = AppHost.texts(list);

        assertTrue(texts.toString(), texts.containsAll(List.of("MIN-600", "18.00 CTN", "OIL-2L", "40.00 CTN", "NDL-FRD", "25.00 BOX")));
        waitTimed(() -> colour(thumbs(row(list, "OIL-2L")).get(0)) == 0xff9bbb59);

        // a photo from the gallery
        strip.get(1).performClick();
        ShadowActivity.IntentForResult pick = forResult(shipment, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(shipment.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(0xff3366cc)));
        shadowOf(shipment).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitTimed(() -> strip(list).size() == 3 && colour(strip(list).get(1)) == 0xff3366cc);
        assertEquals(1, shipmentPhotoRows());

        // the local photo is deleted; the server's photo and the tile stay
        ((View) strip(list).get(1).getParent()).findViewById(R.id.delete_img_btn).performClick();
        waitTimed(() -> strip(list).size() == 2);
        assertEquals(0, shipmentPhotoRows());

        // the comment is typed in
        EditText comment = row(list, "Overall comments").findViewById(R.id.comment_field);
        comment.setText("Two cartons wet");
        assertEquals("Two cartons wet", comment.getText().toString());

        // to track and trace and back: the SKUs are listed once
        ((TabLayout) shipment.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.settle(300);
        ListView again = epodList(shipment);
        assertEquals(5, again.getAdapter().getCount());
        long noodles = AppHost.texts(again).stream().filter("NDL-FRD"::equals).count();
        assertEquals(1, noodles);
    }

    @Test
    public void skuEditedWithQuantitiesCommentAndPhotoComesBackMarked() {
        OPShipmentActivity shipment = openShipment(AppHost.loginToMain());
        ListView list = epodList(shipment);

        AppHost.clickRow(list, "MIN-600");
        ShadowActivity.IntentForResult open = forResult(shipment, i -> i.getComponent() != null);
        OPSkuActivity sku = AppHost.start(open.intent);
        TextView received = sku.findViewById(R.id.qtyReceivedValLabel);
        assertEquals("18.00", received.getText().toString());
        ((EditText) sku.findViewById(R.id.qtyDamagedValLabel)).setText("2");
        ((EditText) sku.findViewById(R.id.qtyShortValLabel)).setText("1");
        ((EditText) sku.findViewById(R.id.qtyOverValLabel)).setText("0.5");
        assertEquals("15.50", received.getText().toString());
        ((EditText) sku.findViewById(R.id.comment_field)).setText("Two cartons wet");

        // a photo from the camera, added with the FAB
        sku.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult camera = forResult(sku, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xffcc3333);
        shadowOf(sku).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitTimed(() -> images(sku.findViewById(R.id.sku_photo_layout)).size() == 1
                && near(colour(images(sku.findViewById(R.id.sku_photo_layout)).get(0)), 0xffcc3333));
        assertEquals("15.50", ((TextView) sku.findViewById(R.id.qtyReceivedValLabel)).getText().toString());

        sku.findViewById(R.id.saveButton).performClick();
        assertTrue(sku.isFinishing());
        assertEquals(1, Realm.getDefaultInstance().where(OPPhotoUploadData.class).equalTo("skuId", "10011")
                .equalTo("operation", "DeliverySku").equalTo("status", "pending").findAll().size());
        shadowOf(shipment).receiveResult(open.intent, shadowOf(sku).getResultCode(), shadowOf(sku).getResultIntent());

        // back on the ePOD tab: the received quantity, the edit mark and the new photo
        waitTimed(() -> AppHost.texts(list).contains("15.50 CTN") && thumbs(row(list, "MIN-600")).size() == 1);
        View edited = row(list, "MIN-600").findViewById(R.id.editIndicatorLayout);
        assertEquals(0xffffb300, ((ColorDrawable) edited.getBackground()).getColor());
        assertTrue(AppHost.texts(list).contains("40.00 CTN"));

        // another SKU changed, then back: asked first; discarding returns nothing
        AppHost.clickRow(list, "OIL-2L");
        OPSkuActivity other = AppHost.start(forResult(shipment, i -> i.getComponent() != null).intent);
        ((EditText) other.findViewById(R.id.qtyDamagedValLabel)).setText("1");
        other.onBackPressed();
        assertFalse(other.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unsaved changes", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    private static int shipmentPhotoRows() {
        return Realm.getDefaultInstance().where(OPPhotoUploadData.class).equalTo("shipmentNbr", NBR)
                .equalTo("operation", "ShipmentSku").findAll().size();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * As AppHost.waitFor, but lets the looper clock run too: Picasso hands its decoded images to
     * the main thread in batches, after a delay on its dispatcher's clock.
     */
    private static void waitTimed(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the shipment's row in the main list; returns the shipment screen on its ePOD tab. */
    private static OPShipmentActivity openShipment(OPMainActivity main) {
        RecyclerView rows = main.findViewById(R.id.shipment_recycler_view);
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppHost.texts(rows.getChildAt(i)).contains(NBR)) {
                    row[0] = rows.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        row[0].performClick();
        return AppHost.next(main);
    }

    private static ListView epodList(OPShipmentActivity shipment) {
        TabLayout tabs = shipment.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        ListView[] list = new ListView[1];
        waitTimed(() -> {
            for (Fragment f : shipment.getSupportFragmentManager().getFragments()) {
                if (f instanceof OPShipmentEpodFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.list_view);
                    return AppHost.texts(list[0]).contains("NDL-FRD");
                }
            }
            return false;
        });
        return list[0];
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The images of the shipment photo strip (the first row). */
    private static List<ImageView> strip(ListView list) {
        return images(list.getChildAt(0).findViewById(R.id.photo_layout));
    }

    /** The photo thumbnails of a SKU row. */
    private static List<ImageView> thumbs(View row) {
        return images(row.findViewById(R.id.sku_photo_layout));
    }

    private static List<ImageView> images(ViewGroup photos) {
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < photos.getChildCount(); i++) {
            images.add(photos.getChildAt(i).findViewById(R.id.image_view));
        }
        return images;
    }

    private static int colour(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Colours equal but for the rounding of a JPEG. */
    private static boolean near(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 4) {
                return false;
            }
        }
        return true;
    }

    private static byte[] png(int colour) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The next activity the screen started for a result that matches. */
    private static ShadowActivity.IntentForResult forResult(Activity from, Predicate<Intent> wanted) {
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(from).getNextStartedActivityForResult();
        } while (r != null && !wanted.test(r.intent));
        if (r == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing for a result");
        }
        return r;
    }
}
