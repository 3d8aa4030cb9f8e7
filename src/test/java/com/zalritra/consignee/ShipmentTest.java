/*
 * Robolectric tests for the shipment screen, run against a local server that starts before each
 * test and stops after it. Each test logs in or stays logged out, then opens OPShipmentActivity
 * from a row of the main list or from a deep-link intent and picks a tab. Because the data comes
 * in asynchronously, each test waits for it to arrive before asserting on texts, map markers,
 * photo colours, started intents or loader counts. The helpers find rows by scrolling, find
 * fragments by type, lay out every ListView item, and walk view trees to collect photo views.
 */
package com.zalritra.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalritra.consignee.fragment.OPShipmentDetailsFragment;
import com.zalritra.consignee.fragment.OPShipmentEpodFragment;
import com.zalritra.consignee.fragment.OPShipmentTntFragment;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.shipment.OPTntItem;
import com.zalritra.consignee.setup.OPLoginActivity;
import com.zalritra.consignee.shipment.OPImageViewerActivity;
import com.zalritra.consignee.shipment.OPShipmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 11, 12, 17 and 20: the shipment screen's Details and TnT tabs, the photo viewer, the deep link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShipmentTest {

    /**
     * Runs before each test, so every fetch a screen makes can reach the server.
     */
    @Before
    public void up() throws Exception {
        AppHost.startServer();
    }

    /**
     * Runs after each test, including failing ones, so the next test does not find the server
     * still running.
     */
    @After
    public void down() {
        AppHost.stopServer();
    }

    /** Job 11: a row of the main list opens the shipment; its Details tab shows the server's data. */
    @Test
    public void detailsTabShowsTheShipmentFromTheServer() {
        // openShipment clicks the list row that shows this number and returns the activity started
        // by that click.
        OPShipmentActivity shipment = openShipment(AppHost.loginToMain(), "SJR-0417");
        // Reads from the root view, so the header texts come from the whole window; only the first
        // six, in traversal order, are checked.
        List<String> header = AppHost.texts(shipment.findViewById(R.id.app_title_label).getRootView());
        assertEquals(Arrays.asList("Back", "SJR-0417", "Shipment no.", "Track & Trace", "Details", "ePOD"),
                header.subList(0, 6));

        ((TabLayout) shipment.findViewById(R.id.tabs)).getTabAt(1).select();
        View details = fragment(shipment, OPShipmentDetailsFragment.class).getView();
        ListView list = details.findViewById(R.id.list_view);
        // The wait ends once the adapter holds seven entries, which comes from the server's
        // answer; reading the rows before that would see an empty list.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 7);
        // Selecting the tab must also move the pager to page 1, the Details page.
        assertEquals(1, ((ViewPager) shipment.findViewById(R.id.container_pager)).getCurrentItem());
        // Lays out every adapter item, so AppHost.texts reads all rows and not only those that fit
        // on screen.
        shadowOf(list).populateItems();
        // Built from the clock on each run, so the expected "yyyy-MM-dd 13:00:00" text matches on
        // any day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList("Order number", "PO-77101",
                "Shipper", "PT Nusantara Pangan Distribusi", "Transporter", "PT Kargo Cepat Indonesia",
                "Origin", "Gudang Tanjung Priok, Jl. Enggano No. 5, Jakarta Utara",
                "Destination", "Toko Sinar Jaya Kemang, Jl. Kemang Raya No. 12, Jakarta Selatan",
                "Total unit count", "83.00", "Requested delivery date", today + " 13:00:00",
                "Driver", "Joko Susilo", "Delivery phone number", "+6281277001122"), AppHost.texts(list));
        // The empty-state layout must be hidden once data is shown.
        assertEquals(View.GONE, details.findViewById(R.id.noShipmentLayout).getVisibility());

        // a shipment with no driver yet: the "na" label where the server has none
        OPShipmentActivity pending = AppHost.start(deepLink("SJR-0436"));
        ((TabLayout) pending.findViewById(R.id.tabs)).getTabAt(1).select();
        // The deep link opens a second shipment screen while the user is still logged in; its
        // Details list is read the same way.
        ListView pendingList = fragment(pending, OPShipmentDetailsFragment.class).getView().findViewById(R.id.list_view);
        AppHost.waitFor(() -> pendingList.getAdapter().getCount() == 7);
        shadowOf(pendingList).populateItems();
        List<String> shown = AppHost.texts(pendingList);
        // Only the last four strings are compared: the Driver and phone label/value pairs, each
        // showing "N/A".
        assertEquals(Arrays.asList("Driver", "N/A", "Delivery phone number", "N/A"), shown.subList(shown.size() - 4, shown.size()));
    }

    /** A shipment the server does not know: Details and TnT show their empty states with the toast. */
    @Test
    public void shipmentTheServerLacksShowsNoDetailsFound() {
        // Logging in first makes the deep link open the shipment itself and not redirect to login,
        // as the deep-link test shows.
        AppHost.loginToMain();
        OPShipmentActivity shipment = AppHost.start(deepLink("SJR-9999"));
        ((TabLayout) shipment.findViewById(R.id.tabs)).getTabAt(1).select();
        View details = fragment(shipment, OPShipmentDetailsFragment.class).getView();
        View tnt = fragment(shipment, OPShipmentTntFragment.class).getView();
        // Details and TnT fetch separately, so the test waits until both have switched to their
        // empty states.
        AppHost.waitFor(() -> details.findViewById(R.id.noShipmentLayout).getVisibility() == View.VISIBLE
                && tnt.findViewById(R.id.noShipmentLayout).getVisibility() == View.VISIBLE);
        // The whole Details view shows only the empty message, because the list has no rows.
        assertEquals(Arrays.asList("No Details Found"), AppHost.texts(details));
        assertEquals(0, ((ListView) details.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(Arrays.asList("No TnT Found"), AppHost.texts(tnt.findViewById(R.id.noShipmentLayout)));
        // showedToast checks that a toast with this text was shown at some point during the test.
        assertTrue(ShadowToast.showedToast("Oops, there was a problem. Please try again."));
    }

    /** Job 12: the timeline newest first with photos, the map's markers, camera and route, the refresh. */
    @Test
    public void trackAndTraceShowsTimelineMapAndRoute() {
        OPMainActivity main = AppHost.loginToMain();
        RecyclerView rows = main.findViewById(R.id.shipment_recycler_view);
        row(rows, "Arriving Soon").findViewById(R.id.parent_layout).performClick();
        OPShipmentActivity shipment = openShipment(main, "SJR-0426");
        Fragment tnt = fragment(shipment, OPShipmentTntFragment.class);
        TextView eta = tnt.getView().findViewById(R.id.etaLabel);
        TextView dist = tnt.getView().findViewById(R.id.distanceLabel);
        ListView list = tnt.getView().findViewById(R.id.list_view);
        // the events come while the map still loads (the looper's clock stands still); it draws them once ready
        AppHost.waitFor(() -> list.getAdapter().getCount() > 1);
        // The text must look like "ETA: 12 mins"; the distance below must look like "DIST: 3.4
        // km", with exactly one decimal digit.
        AppHost.waitTimed(() -> eta.getText().toString().matches("ETA: \\d+ mins"));
        // The actual text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(dist.getText().toString(), dist.getText().toString().matches("DIST: \\d+\\.\\d km"));

        // Scrolls to the Picked Up row and waits until its two photos show these colours, in this
        // order.
        assertShows(list, "Picked Up", "#4bacc6", "#c0504d");
        // Newest first: the latest status heads the list and Order Created ends it.
        assertEquals(Arrays.asList("Approaching Delivery", "In Transit", "Picked Up", "Arrived at Pickup",
                "Departing Pickup", "Truck Assigned", "Order Created"), statuses(list));

        // map() reads the map through a callback it expects to have already run, which holds once
        // the map has loaded, as the ETA wait above shows.
        GoogleMap map = map(tnt);
        LatLng latest = new LatLng(-6.17772, 106.74652), destination = new LatLng(-6.167, 106.79);
        List<Marker> markers = map.getMarkers();
        // The middle marker, at the latest position, has an empty title.
        assertEquals(Arrays.asList("Origin", "", "Destination"),
                Arrays.asList(markers.get(0).getTitle(), markers.get(1).getTitle(), markers.get(2).getTitle()));
        assertEquals(Arrays.asList(new LatLng(-6.215, 106.508), latest, destination), Arrays.asList(
                markers.get(0).getPosition(), markers.get(1).getPosition(), markers.get(2).getPosition()));
        assertTrue(markers.get(1).isInfoWindowShown());
        assertEquals(latest, map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // More than two points means the route is more than a straight line between its two ends.
        assertTrue(route.size() > 2);
        // The route starts at the latest position and not at the origin, then ends at the
        // destination.
        assertEquals(latest, route.get(0));
        assertEquals(destination, route.get(route.size() - 1));

        // the refresh button (FAB, shown on this tab) fetches again: progress, then the same events once
        View progress = tnt.getView().findViewById(R.id.progressLayout);
        // The FAB is shown on this tab; the deep-link test checks that it is hidden on ePOD.
        assertEquals(View.VISIBLE, shipment.findViewById(R.id.fab).getVisibility());
        shipment.findViewById(R.id.fab).performClick();
        // Checked right after the click, before any answer has been handled, so the progress
        // layout must appear at once.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Fetching track and trace...", ((TextView) progress.findViewById(R.id.loadingLabel)).getText());
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
        // Still seven after the refresh, not fourteen: the new fetch replaces the events rather
        // than adding to them.
        assertEquals(7, statuses(list).size());

        // job 21: the shipment-update broadcast refreshes the open shipment screen the same way;
        // with the server gone, only a new fetch can end in the no-TnT state
        AppHost.server.stop();
        // The action string must match the filter the open screen listens on; otherwise no fetch
        // starts and the wait below never ends.
        shipment.sendBroadcast(new Intent("com.zalritra.consignee.prdIntentFilter"));
        AppHost.waitFor(() -> tnt.getView().findViewById(R.id.noShipmentLayout).getVisibility() == View.VISIBLE);
    }

    /** Job 17: tapping an event photo opens the viewer on it; pages with the indicator; close returns. */
    @Test
    public void eventPhotoOpensTheViewer() {
        OPShipmentActivity shipment = openShipment(AppHost.loginToMain(), "SJR-0417");
        ListView list = fragment(shipment, OPShipmentTntFragment.class).getView().findViewById(R.id.list_view);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 1);
        // In this shipment, the Picked Up photos are the pair of colours whose second one the
        // viewer must show.
        assertShows(list, "Picked Up", "#4f81bd", "#f79646");
        // Taken before the tap, so the viewer's loaders are counted relative to what the screen
        // already holds.
        long loaders = AppHost.loaders();
        // Taps the second photo, index 1, so the viewer must open on page 1.
        photos(list, "Picked Up").get(1).performClick();

        // Builds the viewer from the intent the tap started, so the test controls its lifecycle.
        ActivityController<OPImageViewerActivity> screen = AppHost.controller(AppHost.startedIntent(shipment));
        OPImageViewerActivity viewer = screen.get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // One indicator child for each of the two pages.
        assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.indicator)).getChildCount());
        assertEquals(Arrays.asList("Close", "Track and trace photos"),
                AppHost.texts(viewer.findViewById(R.id.title_label).getRootView()));
        // The shown page must carry the tapped photo's colour, matching its thumbnail in the
        // timeline.
        AppHost.waitTimed(() -> AppHost.colour(shownPage(pager)) == Color.parseColor("#f79646"));
        // false jumps without a smooth scroll, so the pager's scrollX moves straight to page 0.
        pager.setCurrentItem(0, false);
        AppHost.waitTimed(() -> AppHost.colour(shownPage(pager)) == Color.parseColor("#4f81bd"));
        assertEquals(loaders + 1, AppHost.loaders()); // one loader for the viewer's pages

        viewer.findViewById(R.id.close_button).performClick();
        // Close only finishes the activity; the controller then runs the rest of its lifecycle.
        assertTrue(viewer.isFinishing());
        screen.pause().stop().destroy();
        // Destroying the viewer must release its loader, bringing the count back to the value
        // before the tap.
        AppHost.waitFor(() -> AppHost.loaders() == loaders);
    }

    /** Leaving the shipment screen while its route or details are on the way: a late answer finds no screen and is dropped. */
    @Test
    public void leavingBeforeTheRouteComesDropsItsAnswer() throws Exception {
        OPMainActivity main = AppHost.loginToMain();
        row(main.findViewById(R.id.shipment_recycler_view), "SJR-0417").performClick();
        // Uses a controller rather than AppHost.next, so the test can destroy the screen itself.
        ActivityController<OPShipmentActivity> screen = AppHost.controller(AppHost.startedIntent(main));
        Fragment tnt = fragment(screen.get(), OPShipmentTntFragment.class);
        ListView list = tnt.getView().findViewById(R.id.list_view);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 1); // the events are in while the map still loads
        // the user leaves just as the map has loaded, its markers drawn and the route asked for
        ((SupportMapFragment) tnt.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> {
            // Three markers: origin, latest position and destination, drawn before the route is
            // asked for.
            assertEquals(3, m.getMarkers().size());
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        });
        // Waits with the clock moving until the leave done in the map callback has destroyed the
        // screen.
        AppHost.waitTimed(() -> screen.get().isDestroyed());
        AppHost.settle(1500); // the route's answer comes in here, with no context left to draw with

        // the user leaves before the details come: their failure comes later, with no screen to show it on
        row(main.findViewById(R.id.shipment_recycler_view), "SJR-0417").performClick();
        // Port 0 binds any free port; nothing ever reads from this socket, so a request sent to it
        // gets no answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Points the app's requests at the silent socket, so the Details fetch hangs and does
            // not succeed.
            OPSettingInfo.setCustomEndPoint(main, "https://127.0.0.1:" + silent.getLocalPort());
            ActivityController<OPShipmentActivity> left = AppHost.controller(AppHost.startedIntent(main));
            // The Details fragment must be attached before the screen is destroyed, so its fetch
            // had a screen to start from.
            assertTrue(fragment(left.get(), OPShipmentDetailsFragment.class).isAdded());
            left.pause().stop().destroy();
        }
        // Gives the late failure time to arrive; the test passes if handling it with no screen
        // throws nothing.
        AppHost.settle(1500);
    }

    /** Job 20: the deep link opens the login screen when logged out, and the shipment on ePOD when logged in. */
    @Test
    public void deepLinkOpensShipmentOnEpodOrLogin() {
        OPShipmentActivity loggedOut = AppHost.start(deepLink("SJR-0425"));
        // Logged out, the shipment screen finishes at once and hands over to login.
        assertTrue(loggedOut.isFinishing());
        Intent login = AppHost.startedIntent(loggedOut);
        assertEquals(OPLoginActivity.class.getName(), login.getComponent().getClassName());
        // Exact equality, so the login intent carries these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());

        AppHost.loginToMain();
        OPShipmentActivity shipment = AppHost.start(deepLink("SJR-0425"));
        assertEquals("SJR-0425", ((TextView) shipment.findViewById(R.id.app_title_label)).getText().toString());
        // The deep link must open on tab 2, ePOD, in both the tab bar and the pager.
        assertEquals(2, ((TabLayout) shipment.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(2, ((ViewPager) shipment.findViewById(R.id.container_pager)).getCurrentItem());
        assertEquals(View.GONE, shipment.findViewById(R.id.fab).getVisibility());
        View epod = fragment(shipment, OPShipmentEpodFragment.class).getView();
        // The ePOD content arrives later, so the test waits for its COF-200 text.
        AppHost.waitFor(() -> AppHost.texts(epod).contains("COF-200"));
    }

    // ---- helpers

    private static Intent deepLink(String nbr) {
        // The same link a browser would send, with the BROWSABLE category that browsable intent
        // filters require.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://consignee.zalritra.com/shipment/" + nbr))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager which activity declares this link, as Android would when the
        // link is tapped.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Makes the intent explicit, so AppHost.start can build exactly the resolved activity.
        return view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private static OPShipmentActivity openShipment(OPMainActivity main, String nbr) {
        row(main.findViewById(R.id.shipment_recycler_view), nbr).performClick();
        // AppHost.next(main) supplies the activity started by the row click.
        return AppHost.next(main);
    }

    /** The row of the list that shows the text, scrolling down as a user would. */
    private static View row(RecyclerView list, String text) {
        // One-element array, because the lambda cannot assign a local variable.
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            // On a miss, scrolls 100 pixels and returns false, so the next check sees the rows
            // that have come into view.
            list.scrollBy(0, 100);
            return false;
        });
        return row[0];
    }

    /**
     * Returns the first fragment of the given type; throws AssertionError when the screen has
     * none.
     */
    private static <T extends Fragment> T fragment(OPShipmentActivity shipment, Class<T> type) {
        for (Fragment f : shipment.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static GoogleMap map(Fragment tnt) {
        // Same array trick as in row; the result stays null if the callback has not run when the
        // method returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tnt.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The status labels of the timeline rows, all laid out. */
    private static List<String> statuses(ListView list) {
        // Lays out every item first, so the loop sees all rows and not only those on screen.
        shadowOf(list).populateItems();
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView status = list.getChildAt(i).findViewById(R.id.status_label);
            // Rows without a status label are skipped, so only timeline events are listed.
            if (status != null) {
                statuses.add(status.getText().toString());
            }
        }
        return statuses;
    }

    /** Scrolls the timeline to the event's row, as a user would, and waits until its photos show the colours. */
    private static void assertShows(ListView list, String status, String... colours) {
        // Selects each row whose item has the status; with duplicates, the last match is the one
        // left selected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OPTntItem && ((OPTntItem) item).getStatus().equals(status)) {
                list.setSelection(i);
            }
        }
        AppHost.waitTimed(() -> {
            List<ImageView> photos = photos(list, status);
            for (int i = 0; i < photos.size(); i++) {
                if (AppHost.colour(photos.get(i)) != Color.parseColor(colours[i])) {
                    return false;
                }
            }
            // The counts must also agree, so showing fewer photos than colours keeps the wait
            // going.
            return photos.size() == colours.length;
        });
    }

    /** The photo views of the visible timeline row with the status. */
    private static List<ImageView> photos(ListView list, String status) {
        List<ImageView> photos = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.status_label);
            if (label != null && label.getText().toString().equals(status)) {
                collect(list.getChildAt(i), R.id.image_view, photos);
            }
        }
        return photos;
    }

    /** The photo view of the page that the pager shows now. */
    private static ImageView shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the scroll offset; for example,
            // with 1080-pixel pages and scrollX 1080, that is the page laid out at 1080.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.photo_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void collect(View view, int id, List<ImageView> out) {
        // Checks the view itself before its children, depth first, so photos are collected in
        // layout order.
        if (view.getId() == id) {
            out.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
