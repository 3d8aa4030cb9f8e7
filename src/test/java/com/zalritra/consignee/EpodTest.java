/*
 * Drives the app under Robolectric from login to the shipment screen's ePOD tab, then checks the
 * tab's list, the edit of one SKU, and the submit both online and through the offline queue. setUp
 * starts AppHost's local HTTPS server, grants camera and storage permissions, registers free
 * storage and reports Wi-Fi; tearDown stops the server and puts System.out back if serverPosts
 * replaced it. The step helpers depend on order: openEpod sets the main, shipment and list fields
 * that every later helper reads, and sign expects the slide's confirm dialog to have been
 * accepted. Requests are observed by filtering the server's log lines printed to System.out.
 */
package com.zalritra.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalritra.consignee.fragment.OPShipmentEpodFragment;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.realm.OPQueueData;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.shipment.OPSignatureActivity;
import com.zalritra.consignee.shipment.OPSkuActivity;
import com.zalritra.consignee.utils.OPQueueHandler;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import io.realm.Realm;
import io.realm.RealmObject;

/** Jobs 13 to 16: the ePOD tab, one SKU's edit, the submit online and through the offline queue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp") // the whole ePOD list on one screen
public class EpodTest {

    /**
     * The shipment every test opens; after an online submit it must leave the main list and appear
     * in the history.
     */
    private static final String NBR = "SJR-0417";
    /**
     * The POSTs, written as "METHOD path", in the order an online submit must reach the server:
     * comment, SKUs, signature, then one photo upload for each of the two photos fillIn adds.
     * serverPosts records entries in the same form, so the lists compare directly, and the cut-off
     * test finds the signature through SUBMIT.get(2).
     */
    private static final List<String> SUBMIT = List.of("POST /consignee-api/shipments/comment",
            "POST /consignee-api/sku", "POST /consignee-api/shipments/signature",
            "POST /consignee-api/sku/photos", "POST /consignee-api/sku/photos");

    /**
     * Set by openEpod or directly by a test; fromDrawer and the delivered check read it.
     */
    private OPMainActivity main;
    /**
     * The shipment screen, from which forResult, save and sign take started activities and to
     * which results are handed back.
     */
    private OPShipmentActivity shipment;
    /**
     * Reassigned by showEpod every time the tab is shown, so row, strip and openSku always use the
     * list view found last.
     */
    private ListView list;
    /**
     * System.out as it was before serverPosts replaced it; it stays null unless serverPosts ran,
     * which is how tearDown knows whether to restore it.
     */
    private PrintStream console;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's StatFs counts 4096-byte blocks, so 60000 available blocks give 60000 ×
        // 4096 = 245,760,000 bytes, the 234 MB in the comment.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000); // 234 MB free
        // Every test starts connected; the offline tests switch to no network themselves.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Undoes the property serverPosts sets, so no later test starts with it.
        System.clearProperty("standin.log");
        // Only restored when serverPosts swapped the stream; the cut-off test's extra wrapper is
        // dropped with it.
        if (console != null) {
            System.setOut(console);
        }
    }

    @Test
    public void epodTabListsPhotosCommentAndSkusAndTakesShipmentPhotos() {
        // Picasso's shared instance is created before the baseline loader count is read.
        Picasso.get();
        long loaders = AppHost.loaders();
        openEpod();
        // the server's shipment photo (loaded with the token), the add-photo tile, the comment, the SKUs
        assertEquals(2, strip().size());
        // Images load asynchronously, so this polls until the strip's first image is drawn in the
        // expected colour.
        AppHost.waitTimed(() -> AppHost.colour(strip().get(0)) == 0xff8064a2);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Overall comments", "MIN-600", "18.00 CTN",
                "OIL-2L", "40.00 CTN", "NDL-FRD", "25.00 BOX")));
        // Waits for the first SKU photo in the OIL-2L row to be drawn.
        AppHost.waitTimed(() -> AppHost.colour(images(row("OIL-2L"), R.id.sku_photo_layout).get(0)) == 0xff9bbb59);

        // The added photo goes in front of the add-photo tile, so the strip grows to three with it
        // at index 1 and the tile still last.
        addShipmentPhoto(0xff3366cc);
        AppHost.waitTimed(() -> strip().size() == 3 && AppHost.colour(strip().get(1)) == 0xff3366cc);
        // Adding the photo stores one Realm upload row with operation "ShipmentSku"; deleting it
        // must remove that row again.
        assertEquals(1, rows(OPPhotoUploadData.class, "operation", "ShipmentSku"));
        // still local: it can be deleted
        ((View) strip().get(1).getParent()).findViewById(R.id.delete_img_btn).performClick();
        AppHost.waitTimed(() -> strip().size() == 2);
        assertEquals(0, rows(OPPhotoUploadData.class, "operation", "ShipmentSku"));
        EditText comment = row("Overall comments").findViewById(R.id.comment_field);
        comment.setText("Two cartons wet");
        assertEquals("Two cartons wet", comment.getText().toString());

        // to track and trace and back: the SKUs are listed once
        toTrackAndTraceAndBack();
        // Five rows and a single NDL-FRD show that returning to the tab did not append the SKUs a
        // second time.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(1, AppHost.texts(list).stream().filter("NDL-FRD"::equals).count());
        // all the tab's server thumbnails, drawn again and again, came through one loader
        assertTrue(AppHost.loaders() <= loaders + 1);
    }

    @Test
    public void invoicedShipmentListsSkusWithoutSubmit() {
        // An invoiced shipment is built directly and passed as the extra, skipping the main list.
        main = AppHost.loginToMain();
        shipment = AppHost.start(new Intent(main, OPShipmentActivity.class).putExtra("extra_shipment_info",
                new OPShipmentInfo("SJR-0425", "for ePOD ACCEPTANCE", "Invoice Generated")));
        // COF-200 is this shipment's SKU; waiting for it shows the tab has loaded.
        showEpod("COF-200");
        // With the slider's layout gone there is no way to submit.
        assertEquals(View.GONE, shipment.findViewById(R.id.button_layout).getVisibility());
    }

    @Test
    public void skuEditedWithQuantitiesCommentAndPhotoComesBackMarked() {
        openEpod();
        OPSkuActivity sku = openSku("MIN-600");
        TextView received = sku.findViewById(R.id.qtyReceivedValLabel);
        // The received quantity starts at the server's 18.00.
        assertEquals("18.00", received.getText().toString());
        ((EditText) sku.findViewById(R.id.qtyDamagedValLabel)).setText("2");
        ((EditText) sku.findViewById(R.id.qtyShortValLabel)).setText("1");
        ((EditText) sku.findViewById(R.id.qtyOverValLabel)).setText("0.5");
        // Received is recomputed from the other fields: 18 − 2 damaged − 1 short + 0.5 over =
        // 15.50.
        assertEquals("15.50", received.getText().toString());
        ((EditText) sku.findViewById(R.id.comment_field)).setText("Two cartons wet");
        // near allows for the small colour drift of the stored photo.
        cameraPhoto(sku, 0xffcc3333);
        AppHost.waitTimed(() -> images(sku.getWindow().getDecorView(), R.id.sku_photo_layout).size() == 1
                && near(AppHost.colour(images(sku.getWindow().getDecorView(), R.id.sku_photo_layout).get(0)), 0xffcc3333));
        // Returning from the camera must not reset the typed quantities.
        assertEquals("15.50", ((TextView) sku.findViewById(R.id.qtyReceivedValLabel)).getText().toString());

        // Realm instances open on this thread before the save, compared with the count after it.
        int open = Realm.getLocalInstanceCount(Realm.getDefaultConfiguration());
        save(sku);
        assertTrue(sku.isFinishing());
        assertEquals(open, Realm.getLocalInstanceCount(Realm.getDefaultConfiguration())); // the photos' update releases its instance
        // Exactly one upload row is stored for SKU id 10011.
        assertEquals(1, rows(OPPhotoUploadData.class, "skuId", "10011"));
        // on the ePOD tab: the received quantity, the edit mark and the new photo
        AppHost.waitTimed(() -> AppHost.texts(list).contains("15.50 CTN") && images(row("MIN-600"), R.id.sku_photo_layout).size() == 1);
        View mark = row("MIN-600").findViewById(R.id.editIndicatorLayout);
        // The edit mark is drawn as a plain colour, so its drawable is a ColorDrawable.
        assertEquals(0xffffb300, ((ColorDrawable) mark.getBackground()).getColor());
        // The SKU that was not edited keeps its 40.00.
        assertTrue(AppHost.texts(list).contains("40.00 CTN"));

        // another SKU changed, then back: asked first; discarding returns nothing
        long loaders = AppHost.loaders();
        // A second SKU opened with a baseline loader count taken just before.
        OPSkuActivity other = openSku("OIL-2L");
        ((EditText) other.findViewById(R.id.qtyDamagedValLabel)).setText("1");
        cameraPhoto(other, 0xff33cc33); // its strip drawn again, the server photo with it
        AppHost.waitTimed(() -> images(other.getWindow().getDecorView(), R.id.sku_photo_layout).size() == 2
                && AppHost.colour(images(other.getWindow().getDecorView(), R.id.sku_photo_layout).get(0)) == 0xff9bbb59);
        assertTrue(AppHost.loaders() <= loaders + 1); // one loader for the screen's server photos
        // Back with unsaved changes does not finish the screen; it opens a dialog instead.
        other.onBackPressed();
        assertFalse(other.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unsaved changes", shadowOf(ask).getTitle().toString());
        // The positive button discards the changes here.
        AppHost.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
        // A cancelled result means the shipment screen receives nothing from this SKU.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void submitSendsCommentSkusSignatureAndPhotosInOrderAndDelivers() throws Exception {
        // POSTs are recorded only from after fillIn on, so the photo and SKU saves during fillIn
        // are not in the list.
        openEpod();
        fillIn();
        List<String> posts = serverPosts();

        // a slide cancelled at the confirm dialog sends nothing
        while (shadowOf(shipment).getNextStartedActivityForResult() != null) {
            // the app's one list of started activities: earlier ones are passed over
        }
        // First slide: the confirm dialog is cancelled, and nothing may start or be sent.
        slide();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit ePOD", shadowOf(confirm).getTitle().toString());
        AppHost.press(confirm, DialogInterface.BUTTON_NEGATIVE);
        // Gives any request that might wrongly be started time to reach the server before the
        // checks.
        AppHost.settle(500);
        // No signature screen was started after the cancel.
        assertNull(shadowOf(shipment).peekNextStartedActivityForResult());
        assertEquals(List.of(), posts);

        // Second slide, confirmed, then the signature that starts the chained requests.
        slide();
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        sign();
        View slider = shipment.findViewById(R.id.button_layout);
        // The slider hides once the submit is done; the wait also needs all five requests logged.
        AppHost.waitTimed(() -> slider.getVisibility() == View.GONE && posts.size() == SUBMIT.size());
        assertSubmitted(posts);

        // delivered: off the main list, in the history
        RecyclerView rows = main.findViewById(R.id.shipment_recycler_view);
        // The main list has refetched: other shipments remain and the submitted one is gone.
        AppHost.waitTimed(() -> AppHost.texts(rows).contains("SJR-0418") && !AppHost.texts(rows).contains(NBR));
        shipment.onBackPressed();
        // The history screen is opened from the main screen's drawer after leaving the shipment.
        Activity history = fromDrawer(R.id.nav_history);
        AppHost.waitTimed(() -> AppHost.texts(history.findViewById(R.id.list_view)).contains(NBR));
    }

    @Test
    public void offlineSubmitIsQueuedListedAndReplayedWhenOnline() throws Exception {
        openEpod();
        // Switching tabs before fillIn checks that a re-shown tab still queues each SKU once.
        toTrackAndTraceAndBack();
        fillIn();
        List<String> posts = serverPosts();

        // A negative type makes network() clear the active network, so the app sees itself
        // offline.
        network(-1);
        slide();
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        sign();
        AppHost.settle(500);
        // Offline, nothing reached the server.
        assertEquals(List.of(), posts);
        // The submit becomes two pending queue rows; the second one's payload is a JSON array with
        // one element per SKU, three in all.
        List<OPQueueData> queued = Realm.getDefaultInstance().where(OPQueueData.class).equalTo("status", "pending").findAll();
        assertEquals(2, queued.size());
        assertEquals(3, new JSONArray(queued.get(1).getPayload()).length()); // each SKU once

        shipment.onBackPressed();
        // The queue screen lists both rows by tag with the shipment number and the offline reason.
        Activity queue = fromDrawer(R.id.nav_queue);
        List<String> shown = AppHost.texts(queue.findViewById(R.id.list_view));
        assertTrue(shown.toString(), shown.containsAll(List.of("Comment Update", "SKU Update", NBR, "Offline")));
        queue.onBackPressed();

        // online again, the app started anew: its main screen's onResume replays the queue
        network(ConnectivityManager.TYPE_WIFI);
        // Two next steps from the launched activity reach the main screen, whose resume replays
        // the queue.
        AppHost.next(AppHost.next(AppHost.launch()));
        // Replay is done when all five POSTs are logged and no queue row for the shipment remains.
        AppHost.waitTimed(() -> posts.size() == SUBMIT.size() && rows(OPQueueData.class, "shipmentNbr", NBR) == 0);
        assertSubmitted(posts);
    }

    @Test
    public void queuedSubmitCutOffAfterTheSignatureIsFinishedOnTheNextStart() throws Exception {
        openEpod();
        fillIn();
        network(-1);
        slide();
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        sign();
        AppHost.settle(500);
        shipment.onBackPressed();

        // online again, but the connection is lost once the signature has gone up
        Application app = RuntimeEnvironment.getApplication();
        String endPoint = OPSettingInfo.getCustomEndPoint(app);
        int lost;
        // Opening and closing a socket on port 0 yields a free port on which nothing listens
        // afterwards, so connections to it fail.
        try (ServerSocket s = new ServerSocket(0)) {
            lost = s.getLocalPort();
        }
        // Called before the wrapper below, so `logged` is the recording stream and POSTs are still
        // collected through it.
        List<String> posts = serverPosts();
        PrintStream logged = System.out;
        System.setOut(new PrintStream(logged, true) {
            @Override
            public void println(String line) {
                // When the server logs the signature POST, the endpoint is moved to the dead port,
                // so every request after the signature fails.
                if (line.startsWith("[standin] " + SUBMIT.get(2) + " ")) {
                    OPSettingInfo.setCustomEndPoint(app, "https://127.0.0.1:" + lost);
                }
                logged.println(line);
            }
        });
        network(ConnectivityManager.TYPE_WIFI);
        AppHost.next(AppHost.next(AppHost.launch()));
        // the SKU photo's upload failed: the row is pending again for the next start
        AppHost.waitTimed(() -> posts.contains(SUBMIT.get(2)) && rows(OPQueueData.class, "status", "pending") == 1);
        // No upload is left running, so the next start can replay again.
        assertFalse(OPQueueHandler.getInstance().isUploading());

        // The endpoint is restored and the earlier POSTs are dropped before the second start.
        OPSettingInfo.setCustomEndPoint(app, endPoint);
        posts.clear();
        AppHost.next(AppHost.next(AppHost.launch()));
        AppHost.waitTimed(() -> rows(OPQueueData.class, "shipmentNbr", NBR) == 0);
        // The second run sends the SKUs and both photos; the comment is not sent again either.
        assertEquals(List.of(SUBMIT.get(1), SUBMIT.get(3), SUBMIT.get(4)), posts); // the signature is not sent again
        // All photo upload rows are gone once the queue is drained.
        assertEquals(0, Realm.getDefaultInstance().where(OPPhotoUploadData.class).findAll().size());
    }

    @Test
    public void cameraNotYetAllowedIsAskedForAndThePickerOpensOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera is denied before the tab opens, so tapping the tile has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        openEpod();
        // Index 1 is the add-photo tile, after the server's photo.
        strip().get(1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(shipment).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered back with the request's own code, as the system would return it.
        shipment.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the tap's chooser is started.
        forResult(shipment, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
    }

    @Test
    public void commaDecimalLocaleKeepsTheTypedQuantities() {
        // Saved and restored in finally so later tests run in the default locale.
        Locale before = Locale.getDefault();
        // The Indonesian locale uses a comma as its decimal separator.
        Locale.setDefault(Locale.forLanguageTag("id-ID"));
        try {
            openEpod();
            OPSkuActivity sku = openSku("MIN-600");
            EditText damaged = sku.findViewById(R.id.qtyDamagedValLabel);
            damaged.requestFocus();
            damaged.setText("2");
            // Moving focus away reformats the field in the locale.
            sku.findViewById(R.id.qtyShortValLabel).requestFocus(); // on leaving, the field shows 2,00
            assertEquals("2,00", damaged.getText().toString());
            // 18 − 2 = 16, shown as "16,00"; the saved value must reach the tab with the same
            // comma.
            assertEquals("16,00", ((TextView) sku.findViewById(R.id.qtyReceivedValLabel)).getText().toString());
            save(sku);
            AppHost.waitTimed(() -> AppHost.texts(list).contains("16,00 CTN"));
        } finally {
            Locale.setDefault(before);
        }
    }

    // ------------------------------------------------------------------ steps

    /** From the start: logged in, the shipment's row tapped in the main list, its ePOD tab. */
    private void openEpod() {
        // Logs in and lands on the main screen.
        main = AppHost.loginToMain();
        RecyclerView rows = main.findViewById(R.id.shipment_recycler_view);
        // The lambda needs an effectively final holder, so the matching row is kept in a
        // one-element array.
        View[] row = new View[1];
        // The recycler binds rows asynchronously, so this polls; if the number shows in several
        // children, the last one is kept.
        AppHost.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppHost.texts(rows.getChildAt(i)).contains(NBR)) {
                    row[0] = rows.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The shipment screen started by the row click.
        shipment = AppHost.next(main);
        showEpod();
    }

    private void showEpod() {
        // NDL-FRD is the default SKU waited for; seeing it means the tab's rows are present.
        showEpod("NDL-FRD");
    }

    private void showEpod(String sku) {
        ((TabLayout) shipment.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.waitTimed(() -> {
            // Each poll looks up the ePOD fragment again and refreshes the list field, returning
            // true only when its view shows the SKU.
            for (Fragment f : shipment.getSupportFragmentManager().getFragments()) {
                if (f instanceof OPShipmentEpodFragment && f.getView() != null) {
                    list = f.getView().findViewById(R.id.list_view);
                    return AppHost.texts(list).contains(sku);
                }
            }
            return false;
        });
    }

    private void toTrackAndTraceAndBack() {
        ((TabLayout) shipment.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.settle(300);
        showEpod();
    }

    /** A SKU edited with a photo, a shipment photo and the comment, ready to submit. */
    private void fillIn() {
        // MIN-600 gets 2 damaged, so its delivered quantity becomes 18 − 2 = 16, which
        // assertSubmitted checks on the server.
        OPSkuActivity sku = openSku("MIN-600");
        ((EditText) sku.findViewById(R.id.qtyDamagedValLabel)).setText("2");
        // The SKU photo is added before the shipment photo, the order assertSubmitted checks
        // through the photo ids.
        cameraPhoto(sku, 0xffcc3333);
        save(sku);
        addShipmentPhoto(0xff3366cc);
        ((EditText) row("Overall comments").findViewById(R.id.comment_field)).setText("Two cartons wet");
    }

    /** What an online submit leaves: requests in the chained order, the server's data, no local rows. */
    private void assertSubmitted(List<String> posts) throws Exception {
        // Every POST was sent exactly once, in the chained order.
        assertEquals(SUBMIT, posts);
        JSONObject onServer = server("/consignee-api/sku");
        assertEquals("Two cartons wet", onServer.getString("commentTxt"));
        // The first detail entry carries fillIn's damage on MIN-600.
        JSONObject water = onServer.getJSONArray("shipmentDetailList").getJSONObject(0);
        assertEquals(2.0, water.getDouble("consigneeDamagedQty"), 0);
        // 16.0 = 18 received − 2 damaged.
        assertEquals(16.0, water.getDouble("consigneeDeliveredQty"), 0);
        JSONArray shipmentPhotos = onServer.getJSONArray("shipmentPhotoList");
        // Two shipment photos: the server's own and the one fillIn added.
        assertEquals(2, shipmentPhotos.length());
        assertEquals(1, water.getJSONArray("photoIdList").length());
        assertTrue(water.getJSONArray("photoIdList").getLong(0) < shipmentPhotos.getLong(1)); // SKU photos first
        // The server kept a non-empty signature for the shipment.
        byte[] signature = AppHost.server.signatureOf(NBR);
        assertTrue(signature != null && signature.length > 0);
        // No local photo rows remain once all uploads succeeded.
        assertEquals(0, Realm.getDefaultInstance().where(OPPhotoUploadData.class).findAll().size());
    }

    private OPSkuActivity openSku(String code) {
        // The row click starts the SKU screen for a result.
        AppHost.clickRow(list, code);
        // Entries without an explicit component, such as choosers, are skipped; the SKU screen's
        // intent is then started directly.
        return AppHost.start(forResult(shipment, i -> i.getComponent() != null).intent);
    }

    /** The FAB, and a photo back from the camera as its "data" bitmap. */
    private static void cameraPhoto(OPSkuActivity sku, int colour) {
        // The FAB starts a chooser for a result; its request is answered with the bitmap.
        sku.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult camera = forResult(sku, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // A 40 × 30 bitmap filled with one colour, so the photo can be recognised by colour when
        // drawn.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(colour);
        // The result carries the bitmap under "data", the form of a camera thumbnail.
        shadowOf(sku).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
    }

    private void save(OPSkuActivity sku) {
        sku.findViewById(R.id.saveButton).performClick();
        // The SKU screen's result code and intent are handed to the shipment screen with the
        // intent that started it.
        shadowOf(shipment).receiveResult(sku.getIntent(), shadowOf(sku).getResultCode(), shadowOf(sku).getResultIntent());
        // Runs the main looper so the tab's refresh from the result happens before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The add-photo tile, and an image picked from the gallery. */
    private void addShipmentPhoto(int colour) {
        // The add-photo tile is the strip's last image.
        strip().get(strip().size() - 1).performClick();
        ShadowActivity.IntentForResult pick = forResult(shipment, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The URI includes the colour in hex, so each colour gets its own registered stream.
        Uri picked = Uri.parse("content://media/external/images/media/" + Integer.toHexString(colour));
        // Reading the URI returns the PNG bytes of a single-colour image.
        shadowOf(shipment.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(colour)));
        shadowOf(shipment).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Drags the slider's knob from its start to the end of the bar. */
    private void slide() {
        // Touches at x = 5, then at half the width, then at the full width, 50 ms apart and all at
        // mid-height.
        View slider = shipment.findViewById(R.id.slide_to_act_button);
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        // Runs what the gesture posted, such as the confirm dialog, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the signature screen, saves, and hands its result back to the shipment screen. */
    private void sign() {
        // Skips other started entries until the signature screen's.
        ShadowActivity.IntentForResult open = forResult(shipment, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(OPSignatureActivity.class.getName()));
        OPSignatureActivity signature = AppHost.start(open.intent);
        View pad = signature.findViewById(R.id.signature_pad);
        View save = signature.findViewById(R.id.save_button);
        // Save stays disabled until something is drawn.
        assertFalse(save.isEnabled());
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // Five moves step x from 70 to 190 by 30 while y alternates between 70 and 40, e.g. i = 1
        // gives (70, 70) and i = 2 gives (100, 40).
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 30, 40 + i % 2 * 30, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, 60, 0));
        // After the stroke, save is enabled.
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(signature.isFinishing());
        // The signature screen's result is delivered to the shipment screen under the intent that
        // opened it.
        shadowOf(shipment).receiveResult(open.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
    }

    /** Taps an entry of the main screen's drawer; returns the screen it opens. */
    private Activity fromDrawer(int item) {
        // Drains earlier started activities so next(main) returns the one the drawer item starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the app's one list of started activities: earlier ones are passed over
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return AppHost.next(main);
    }

    // ------------------------------------------------------------------ helpers

    private static void network(int type) {
        // Negative types mean offline: the active network is set to null; otherwise a connected
        // network of that type.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Only children currently laid out are searched; a missing row fails the test.
     */
    private View row(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The images of the shipment photo strip (the first row). */
    private List<ImageView> strip() {
        // The strip is the list's first child.
        return images(list.getChildAt(0), R.id.photo_layout);
    }

    /**
     * Each child of the layout is a tile whose image_view is collected in order.
     */
    private static List<ImageView> images(View parent, int layout) {
        ViewGroup photos = parent.findViewById(layout);
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < photos.getChildCount(); i++) {
            images.add(photos.getChildAt(i).findViewById(R.id.image_view));
        }
        return images;
    }

    /** Colours equal but for the rounding of a JPEG. */
    private static boolean near(int a, int b) {
        // Compares the four 8-bit channels, shifts 0 to 24, with a tolerance of 4 each: 0xffcc3333
        // and 0xffcd3132 differ by 1, 1, 1 and 0, so they match.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encoded as PNG, so the bytes decode to exactly the filled colour; PNG ignores the quality
     * argument.
     */
    private static byte[] png(int colour) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Counts rows of the table with that field equal to the value.
     */
    private static int rows(Class<? extends RealmObject> table, String field, String value) {
        return Realm.getDefaultInstance().where(table).equalTo(field, value).findAll().size();
    }

    /** The next activity started for a result that matches. */
    private static ShadowActivity.IntentForResult forResult(Activity from, Predicate<Intent> wanted) {
        // Each call removes entries from the activity's started-for-result list, so skipped
        // entries are gone for later calls too.
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(from).getNextStartedActivityForResult();
        } while (r != null && !wanted.test(r.intent));
        if (r == null) {
            throw new AssertionError("nothing started for a result");
        }
        return r;
    }

    /** The stand-in server's POST requests from now on, in the order it answered them. */
    private List<String> serverPosts() {
        // Synchronized because the server's log lines can come from threads other than the test's.
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        // The stream in place before the wrapper; tearDown restores it.
        console = System.out;
        // Set so that the server prints its request lines, which the wrapper below filters.
        System.setProperty("standin.log", "true");
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("[standin] POST ")) {
                    // The 10-character prefix before "POST" and everything from " -> " on are cut,
                    // leaving "POST /path" as in SUBMIT.
                    posts.add(line.substring(10, line.indexOf(" -> ")));
                }
                // Every line still reaches the original console.
                super.println(line);
            }
        });
        return posts;
    }

    /** A GET on the stand-in server for the shipment, with the app's token, as JSON. */
    private static JSONObject server(String path) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + AppHost.server.getPort() + path).openConnection();
        // Sends the logged-in user's token and the shipment number as headers, as the app does.
        c.setRequestProperty("x-openport-token", OPUserInfo.getUserLoginInfo(RuntimeEnvironment.getApplication()).getToken());
        c.setRequestProperty("shipmentNbr", NBR);
        // The body is read fully as UTF-8 and parsed as one JSON object.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
