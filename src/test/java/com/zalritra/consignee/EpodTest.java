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
import android.content.pm.PackageManager;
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
import com.zalritra.consignee.model.realm.OPQueueData;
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
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.time.Duration;

import io.realm.Realm;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.shipment.OPSignatureActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import javax.net.ssl.HttpsURLConnection;

/** Jobs 13 to 16: the ePOD tab, one SKU's edit, the submit online and through the offline queue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class EpodTest {

    private static final String NBR = "SJR-0417";

    private PrintStream console;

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
        System.clearProperty("standin.log");
        if (console != null) {
            System.setOut(console);
        }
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

    @Test
    public void submitSendsCommentSkusSignatureAndPhotosInOrderAndDelivers() throws Exception {
        OPMainActivity main = AppHost.loginToMain();
        OPShipmentActivity shipment = openShipment(main);
        ListView list = epodList(shipment);
        editSku(shipment, list, "MIN-600", "2", 0xffcc3333);
        addShipmentPhoto(shipment, list, 0xff3366cc);
        ((EditText) row(list, "Overall comments").findViewById(R.id.comment_field)).setText("Two cartons wet");
        List<String> posts = serverPosts();

        // a slide cancelled at the confirm dialog sends nothing
        while (shadowOf(shipment).getNextStartedActivityForResult() != null) {
            // started activities are one list for the whole app; earlier ones are passed over
        }
        slide(list);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit ePOD", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(500);
        assertEquals(null, shadowOf(shipment).peekNextStartedActivityForResult());
        assertEquals(List.of(), posts);

        // slid again, confirmed and signed
        slide(list);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sign(shipment);
        View slider = shipment.findViewById(R.id.button_layout);
        waitTimed(() -> slider.getVisibility() == View.GONE && posts.size() == 5);
        assertEquals(List.of("POST /consignee-api/shipments/comment", "POST /consignee-api/sku",
                "POST /consignee-api/shipments/signature", "POST /consignee-api/sku/photos",
                "POST /consignee-api/sku/photos"), posts);

        JSONObject onServer = server("/consignee-api/sku", NBR);
        assertEquals("Two cartons wet", onServer.getString("commentTxt"));
        JSONObject water = onServer.getJSONArray("shipmentDetailList").getJSONObject(0);
        assertEquals(2.0, water.getDouble("consigneeDamagedQty"), 0);
        assertEquals(16.0, water.getDouble("consigneeDeliveredQty"), 0);
        JSONArray shipmentPhotos = onServer.getJSONArray("shipmentPhotoList");
        assertEquals(2, shipmentPhotos.length());
        assertEquals(1, water.getJSONArray("photoIdList").length());
        assertTrue(water.getJSONArray("photoIdList").getLong(0) < shipmentPhotos.getLong(1)); // SKU photos first
        byte[] signature = AppHost.server.signatureOf(NBR);
        assertTrue(signature != null && signature.length > 0);
        assertEquals(0, Realm.getDefaultInstance().where(OPPhotoUploadData.class).findAll().size());

        // delivered: off the main list, in the history
        RecyclerView rows = main.findViewById(R.id.shipment_recycler_view);
        waitTimed(() -> AppHost.texts(rows).contains("SJR-0418") && !AppHost.texts(rows).contains(NBR));
        shipment.onBackPressed();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        Activity history = AppHost.next(main);
        waitTimed(() -> AppHost.texts(history.findViewById(R.id.list_view)).contains(NBR));
    }

    @Test
    public void offlineSubmitIsQueuedListedAndReplayedWhenOnline() throws Exception {
        OPMainActivity main = AppHost.loginToMain();
        OPShipmentActivity shipment = openShipment(main);
        epodList(shipment);
        ((TabLayout) shipment.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.settle(300);
        ListView list = epodList(shipment);
        editSku(shipment, list, "MIN-600", "2", 0xffcc3333);
        addShipmentPhoto(shipment, list, 0xff3366cc);
        ((EditText) row(list, "Overall comments").findViewById(R.id.comment_field)).setText("Two cartons wet");
        List<String> posts = serverPosts();

        network(-1, 0);
        slide(list);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sign(shipment);
        AppHost.settle(500);
        assertEquals(List.of(), posts);
        List<OPQueueData> queued = Realm.getDefaultInstance().where(OPQueueData.class).equalTo("status", "pending").findAll();
        assertEquals(2, queued.size());
        assertEquals(3, new JSONArray(queued.get(1).getPayload()).length()); // each SKU once

        // the queue screen lists both
        shipment.onBackPressed();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // started activities are one list for the whole app; earlier ones are passed over
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_queue, 0);
        Activity queue = AppHost.next(main);
        List<String> shown = AppHost.texts(queue.findViewById(R.id.list_view));
        assertTrue(shown.toString(), shown.containsAll(List.of("Comment Update", "SKU Update", NBR, "Offline")));
        queue.onBackPressed();

        // online again: the app's main screen resumes and replays the queue
        network(ConnectivityManager.TYPE_WIFI, 0);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // as above
        }
        AppHost.next(AppHost.next(AppHost.launch()));
        waitTimed(() -> posts.size() == 5 && Realm.getDefaultInstance().where(OPQueueData.class).findAll().isEmpty());
        assertEquals(List.of("POST /consignee-api/shipments/comment", "POST /consignee-api/sku",
                "POST /consignee-api/shipments/signature", "POST /consignee-api/sku/photos",
                "POST /consignee-api/sku/photos"), posts);
        JSONObject onServer = server("/consignee-api/sku", NBR);
        assertEquals("Two cartons wet", onServer.getString("commentTxt"));
        JSONObject water = onServer.getJSONArray("shipmentDetailList").getJSONObject(0);
        assertEquals(16.0, water.getDouble("consigneeDeliveredQty"), 0);
        assertEquals(1, water.getJSONArray("photoIdList").length());
        assertEquals(2, onServer.getJSONArray("shipmentPhotoList").length());
        assertTrue(AppHost.server.signatureOf(NBR) != null);
        assertEquals(0, Realm.getDefaultInstance().where(OPPhotoUploadData.class).findAll().size());
    }

    @Test
    public void cameraNotYetAllowedIsAskedForAndThePickerOpensOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        OPShipmentActivity shipment = openShipment(AppHost.loginToMain());
        List<ImageView> strip = strip(epodList(shipment));
        strip.get(strip.size() - 1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(shipment).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shipment.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        forResult(shipment, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
    }

    @Test
    public void commaDecimalLocaleKeepsTheTypedQuantities() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("id-ID"));
        try {
            OPShipmentActivity shipment = openShipment(AppHost.loginToMain());
            ListView list = epodList(shipment);
            AppHost.clickRow(list, "MIN-600");
            ShadowActivity.IntentForResult open = forResult(shipment, i -> i.getComponent() != null);
            OPSkuActivity sku = AppHost.start(open.intent);
            EditText damaged = sku.findViewById(R.id.qtyDamagedValLabel);
            damaged.requestFocus();
            damaged.setText("2");
            sku.findViewById(R.id.qtyShortValLabel).requestFocus(); // the field shows 2,00 on leaving
            assertEquals("2,00", damaged.getText().toString());
            assertEquals("16,00", ((TextView) sku.findViewById(R.id.qtyReceivedValLabel)).getText().toString());

            sku.findViewById(R.id.saveButton).performClick();
            shadowOf(shipment).receiveResult(open.intent, shadowOf(sku).getResultCode(), shadowOf(sku).getResultIntent());
            waitTimed(() -> AppHost.texts(list).contains("16,00 CTN"));
        } finally {
            Locale.setDefault(before);
        }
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

    /** Adds a shipment photo from the gallery through the strip's add-photo tile. */
    private static void addShipmentPhoto(OPShipmentActivity shipment, ListView list, int colour) {
        List<ImageView> strip = strip(list);
        strip.get(strip.size() - 1).performClick();
        ShadowActivity.IntentForResult pick = forResult(shipment, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Uri picked = Uri.parse("content://media/external/images/media/" + Integer.toHexString(colour));
        shadowOf(shipment.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(colour)));
        shadowOf(shipment).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Opens the SKU, sets its damaged quantity, adds a camera photo and saves. */
    private static void editSku(OPShipmentActivity shipment, ListView list, String code, String damaged, int colour) {
        AppHost.clickRow(list, code);
        ShadowActivity.IntentForResult open = forResult(shipment, i -> i.getComponent() != null);
        OPSkuActivity sku = AppHost.start(open.intent);
        ((EditText) sku.findViewById(R.id.qtyDamagedValLabel)).setText(damaged);
        sku.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult camera = forResult(sku, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(colour);
        shadowOf(sku).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        sku.findViewById(R.id.saveButton).performClick();
        shadowOf(shipment).receiveResult(open.intent, shadowOf(sku).getResultCode(), shadowOf(sku).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the slider's knob from its start to the end of the bar. */
    private static void slide(ListView list) {
        View slider = ((View) list.getParent()).findViewById(R.id.slide_to_act_button);
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the signature screen the shipment screen opened, saves, and hands the result back. */
    private static void sign(OPShipmentActivity shipment) {
        ShadowActivity.IntentForResult open = forResult(shipment, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(OPSignatureActivity.class.getName()));
        OPSignatureActivity signature = AppHost.start(open.intent);
        View pad = signature.findViewById(R.id.signature_pad);
        View save = signature.findViewById(R.id.save_button);
        assertFalse(save.isEnabled());
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 30, 40 + (i % 2) * 30, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, 60, 0));
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(signature.isFinishing());
        shadowOf(shipment).receiveResult(open.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
    }

    /** The stand-in server's POST requests from now on, in the order it answered them. */
    private List<String> serverPosts() {
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        console = System.out;
        System.setProperty("standin.log", "true");
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("[standin] POST ")) {
                    posts.add(line.substring(10, line.indexOf(" -> ")));
                }
                super.println(line);
            }
        });
        return posts;
    }

    /** A GET on the stand-in server with the app's token, as JSON. */
    private static JSONObject server(String path, String shipmentNbr) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + AppHost.server.getPort() + path).openConnection();
        c.setRequestProperty("x-openport-token", OPUserInfo.getUserLoginInfo(RuntimeEnvironment.getApplication()).getToken());
        c.setRequestProperty("shipmentNbr", shipmentNbr);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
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
