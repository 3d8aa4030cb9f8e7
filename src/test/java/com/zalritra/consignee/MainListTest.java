/*
 * Runs the main shipment list and the screens its drawer opens (history, search, queue, profile)
 * against AppHost's local server under Robolectric, each test beginning with a login. setUp starts
 * the server and tearDown stops it; loaded waits for the first fetch before anything is checked.
 * shown expands the two collapsed groups before reading the list's texts, and stored reads the
 * Realm copies of the shipments to show what the app kept locally. pull, menu, drawer, pickDate
 * and pickRange drive the refresh, the toolbar and drawer items and the date-range dialog without
 * real touch input.
 */
package com.zalritra.consignee;

import static com.zalritra.consignee.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.setup.OPLoginActivity;
import com.zalritra.consignee.shipment.OPDateRangeDialogActivity;
import com.zalritra.consignee.shipment.OPShipmentAcceptedActivity;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.shipment.OPShipmentSearchActivity;
import com.zalritra.consignee.user.OPProfileActivity;
import com.zalritra.consignee.utils.OPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * Jobs 7-10, the queue screen of 16 and 21: the main list, its filters, history, search, the queue
 * screen and the live refresh, each from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainListTest {

    /**
     * The shipments of the default fetch, already in sorted order, because every check sorts the
     * shown numbers before comparing with this list.
     */
    private static final List<String> ALL = Arrays.asList("SJR-0417", "SJR-0418", "SJR-0421", "SJR-0425",
            "SJR-0426", "SJR-0429", "SJR-0433", "SJR-0434", "SJR-0436", "SJR-0440");

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** Job 7: three groups, first one open, rows with status and ETA, kept in Realm, refresh, offline. */
    @Test
    public void mainListGroupsStoresRefreshesAndShowsOffline() {
        // Only the first group is open; each group header shows "▼".
        OPMainActivity main = loaded(loginToMain());
        RecyclerView list = main.findViewById(R.id.shipment_recycler_view);
        assertEquals(Arrays.asList("for ePOD ACCEPTANCE", "▼", "SJR-0418", "Delivered", "SJR-0417", "Delivered",
                "SJR-0421", "Delivered", "Arriving Soon", "▼", "PENDING", "▼"), texts(list));
        List<String> shown = shown(main);
        // The ETA is shown either as hours and minutes or as one day and hours.
        assertTrue(shown.toString(), shown.get(shown.indexOf("SJR-0425") + 1).matches("Picked Up / ETA \\d+h \\d+m|Picked Up / ETA 1d \\d+h"));
        assertEquals("Pending", shown.get(shown.indexOf("SJR-0440") + 1));
        assertEquals(View.GONE, main.findViewById(R.id.noShipmentLayout).getVisibility());
        // The history copies are stored asynchronously, so this waits for both.
        waitFor(() -> stored(true).size() == 2);
        assertEquals(ALL, sorted(stored(false)));
        assertEquals(Arrays.asList("SJR-0402", "SJR-0405"), sorted(stored(true)));

        // The adapter before the pull; a different adapter object means the list was rebuilt.
        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter() != before);
        settle(300);
        // After the refresh the list still has its three group headers.
        assertEquals(3, texts(list).stream().filter("▼"::equals).count());
        assertEquals(ALL, sorted(shipmentNbrs(shown(main))));

        // a row opens the shipment screen with its shipment
        clickText(list, "SJR-0417");
        Intent open = startedIntent(main);
        assertEquals(OPShipmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("SJR-0417", ((OPShipmentInfo) open.getParcelableExtra("extra_shipment_info")).getShipmentNbr());

        // a restart without network lists them from Realm
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the restart must list from Realm alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        OPMainActivity offline = next(next(launch()));
        settle(300);
        assertEquals(ALL, sorted(shipmentNbrs(shown(offline))));
        // Listing from Realm raises no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Job 7's branches: an empty answer after a full one leaves no stale rows; a failed first fetch. */
    @Test
    public void emptyAnswerClearsListAndFailedFirstFetchToasts() {
        OPMainActivity main = loaded(loginToMain());
        LocalDate past = LocalDate.now().minusDays(30);
        // A single day a month back with the delivery kind matches no shipment.
        pickRange(main, past, past, R.id.deliveryDtLayout);
        RecyclerView list = main.findViewById(R.id.shipment_recycler_view);
        waitFor(() -> main.findViewById(R.id.noShipmentLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("No shipment found"), texts(main.findViewById(R.id.noShipmentLayout)));
        assertEquals("No shipment available", ShadowToast.getTextOfLatestToast());
        // The empty answer also clears the stored list, so no stale rows stay in Realm.
        assertTrue(stored(false).isEmpty());

        // With the server stopped, the next start's first fetch fails.
        server.stop();
        // Cleared so the wait below only sees a toast from the new start.
        ShadowToast.reset();
        OPMainActivity again = next(next(launch()));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Oops, there was a problem. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, again.findViewById(R.id.noShipmentLayout).getVisibility());
        // The spinner is hidden again after the failure.
        assertEquals(View.GONE, again.findViewById(R.id.progressLayout).getVisibility());
    }

    /** Job 8: today, this week and a date range (its checks first) each replace the list. */
    @Test
    public void filtersTodayThisWeekAndRange() {
        OPMainActivity main = loaded(loginToMain());
        RecyclerView list = main.findViewById(R.id.shipment_recycler_view);

        menu(main, R.id.action_filter_today);
        waitForNewAdapter(list);
        // Today's filter leaves three shipments.
        assertEquals(Arrays.asList("SJR-0417", "SJR-0421", "SJR-0426"), sorted(shipmentNbrs(shown(main))));

        menu(main, R.id.action_filter_this_week);
        waitForNewAdapter(list);
        assertEquals(Arrays.asList("SJR-0417", "SJR-0421", "SJR-0425", "SJR-0426", "SJR-0429", "SJR-0433",
                "SJR-0434", "SJR-0436"), sorted(shipmentNbrs(shown(main))));

        menu(main, R.id.action_filter_range);
        OPDateRangeDialogActivity range = next(main);
        // The dialog checks start date, end date, then kind, one toast at a time, staying open
        // until all three are set.
        range.findViewById(R.id.okButton).performClick();
        assertEquals("Please enter the start date", ShadowToast.getTextOfLatestToast());
        pickDate(range, R.id.startDtField, LocalDate.now().plusDays(10));
        range.findViewById(R.id.okButton).performClick();
        assertEquals("Please enter the end date", ShadowToast.getTextOfLatestToast());
        pickDate(range, R.id.endDtField, LocalDate.now().plusDays(12));
        range.findViewById(R.id.okButton).performClick();
        assertEquals("Please select delivery or pick-up date", ShadowToast.getTextOfLatestToast());
        assertFalse(range.isFinishing());
        range.findViewById(R.id.pickupDtLayout).performClick();
        range.findViewById(R.id.okButton).performClick();
        assertTrue(range.isFinishing());
        // The dialog's result is handed to the main screen under an intent naming the dialog
        // class.
        shadowOf(main).receiveResult(new Intent(main, OPDateRangeDialogActivity.class),
                shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        waitForNewAdapter(list);
        // The pick-up range from day 10 to day 12 ahead matches one shipment, and Realm is
        // replaced with it.
        assertEquals(Arrays.asList("SJR-0440"), shipmentNbrs(shown(main)));
        assertEquals(Arrays.asList("SJR-0440"), stored(false));
    }

    /** Job 9: history from the drawer: delivered shipments, refresh, open one, log out. */
    @Test
    public void historyListsRefreshesOpensAndLogsOut() {
        OPMainActivity main = loaded(loginToMain());
        waitFor(() -> stored(true).size() == 2);
        drawer(main, R.id.nav_history);
        OPShipmentAcceptedActivity history = next(main);
        ListView list = history.findViewById(R.id.list_view);
        // Makes the ListView create its rows so their texts can be read.
        shadowOf(list).populateItems();
        // Each row shows its number and its status, newest first.
        assertEquals(Arrays.asList("SJR-0405", "Delivery Accepted", "SJR-0402", "Delivery Accepted"), texts(list));

        SwipeRefreshLayout swipe = history.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("SJR-0405", "Delivery Accepted", "SJR-0402", "Delivery Accepted"), texts(list));
        assertEquals(Arrays.asList("SJR-0402", "SJR-0405"), sorted(stored(true)));

        clickRow(list, "SJR-0402");
        Intent open = startedIntent(history);
        assertEquals(OPShipmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("SJR-0402", ((OPShipmentInfo) open.getParcelableExtra("extra_shipment_info")).getShipmentNbr());

        // Logging out starts the login screen and finishes the main screen.
        history.findViewById(R.id.logout_button).performClick();
        assertEquals(OPLoginActivity.class.getName(), startedIntent(history).getComponent().getClassName());
        assertTrue(main.isFinishing());
        OPLoginActivity login = start(new Intent(history, OPLoginActivity.class));
        // A fresh login screen does not move on by itself after the logout.
        assertNull(startedIntent(login));
    }

    /** Job 10: local search as one types, then the server search when nothing is found locally. */
    @Test
    public void searchLocallyThenOnServer() {
        OPMainActivity main = loaded(loginToMain());
        waitFor(() -> stored(true).size() == 2);
        menu(main, R.id.action_filter_today);                  // SJR-0440 is no longer kept locally
        waitFor(() -> !stored(false).contains("SJR-0440") && stored(true).size() == 2);
        drawer(main, R.id.nav_search);
        OPShipmentSearchActivity search = next(main);
        EditText field = search.findViewById(R.id.search_field);
        ListView list = search.findViewById(R.id.list_view);
        View remote = search.findViewById(R.id.remoteSearchButton);

        // The local search ignores case: "sjr-040" finds both history shipments.
        field.setText("sjr-040");
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Delivery Accepted", "Delivery Accepted", "SJR-0402", "SJR-0405"), sorted(texts(list)));
        assertNotEquals(View.VISIBLE, remote.getVisibility());

        // "0440" matches nothing stored locally, which shows the empty layout and the remote
        // search button.
        field.setText("0440");
        assertEquals(View.VISIBLE, search.findViewById(R.id.noShipmentLayout).getVisibility());
        assertEquals(View.VISIBLE, remote.getVisibility());
        remote.performClick();
        // The server search fills the list with the single match.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        clickRow(list, "SJR-0440");
        assertEquals("SJR-0440", ((OPShipmentInfo) startedIntent(search).getParcelableExtra("extra_shipment_info")).getShipmentNbr());

        field.setText("");
        search.findViewById(R.id.search_button).performClick();
        // An empty keyword is refused with a toast.
        assertEquals("Please enter a keyword to search for.", ShadowToast.getTextOfLatestToast());
    }

    /** Job 16 (screen): the queued events with tag, date, shipment and reason; refresh reloads and ends. */
    @Test
    public void queueScreenListsQueuedEvents() {
        OPMainActivity main = loaded(loginToMain());
        // A queue row created directly, so the screen has one event before it opens.
        OPUtils.createQueuedEvent("Comment Update", "1001", "SJR-0417", "{\"comment\":\"ok\"}",
                "https://127.0.0.1/consignee-api/shipments/comment", "Timed out");
        drawer(main, R.id.nav_queue);
        OPQueueActivity queue = next(main);
        ListView list = queue.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());

        OPUtils.createQueuedEvent("SKU Update", "1001", "SJR-0417", "[]",
                "https://127.0.0.1/consignee-api/sku", "Timed out");
        SwipeRefreshLayout swipe = queue.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        // The queue's refresh ends at once, with no wait.
        assertFalse(swipe.isRefreshing());
        shadowOf(list).populateItems();
        List<String> rows = texts(list);
        // Each row shows four texts: date, tag, shipment and reason, so two rows give eight.
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList("Comment Update", "SJR-0417", "Timed out"), rows.subList(1, 4));
        assertEquals(Arrays.asList("SKU Update", "SJR-0417", "Timed out"), rows.subList(5, 8));
        // The first text is a date and time in "yyyy-MM-dd HH:mm:ss" form.
        assertTrue(rows.get(0), rows.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Job 21: the shipment-update broadcast refetches the open list; the drawer's profile item. */
    @Test
    public void updateBroadcastRefreshesOpenList() {
        OPMainActivity main = loaded(loginToMain());
        RecyclerView list = main.findViewById(R.id.shipment_recycler_view);
        menu(main, R.id.action_filter_today);
        waitForNewAdapter(list);
        assertEquals(3, shipmentNbrs(shown(main)).size());

        // The app's update action; the open list refetches on receiving it.
        main.sendBroadcast(new Intent("com.zalritra.consignee.prdIntentFilter"));
        waitForNewAdapter(list);
        // The refetch shows all ten shipments, not today's three.
        assertEquals(ALL, sorted(shipmentNbrs(shown(main))));

        drawer(main, R.id.nav_profile);
        assertEquals(OPProfileActivity.class.getName(), startedIntent(main).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static OPMainActivity loaded(OPMainActivity main) {
        RecyclerView list = main.findViewById(R.id.shipment_recycler_view);
        // The first fetch is done once the list shows SJR-0417.
        waitFor(() -> texts(list).contains("SJR-0417"));
        return main;
    }

    private static void waitForNewAdapter(RecyclerView list) {
        // Taken at call time; the wait ends when the list gets a different adapter, then 200 ms
        // settle the layout.
        RecyclerView.Adapter<?> before = list.getAdapter();
        waitFor(() -> list.getAdapter() != before);
        settle(200);
    }

    /** Opens the collapsed groups and returns the list's texts. */
    private static List<String> shown(OPMainActivity main) {
        RecyclerView list = main.findViewById(R.id.shipment_recycler_view);
        // Each group is expanded by clicking its header's parent_layout; the settle before each
        // lets the previous expansion lay out.
        for (String group : Arrays.asList("Arriving Soon", "PENDING")) {
            settle(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(group)) {
                    list.getChildAt(i).findViewById(R.id.parent_layout).performClick();
                    break;
                }
            }
        }
        settle(200);
        return texts(list);
    }

    private static List<String> shipmentNbrs(List<String> texts) {
        List<String> nbrs = new ArrayList<>();
        for (String t : texts) {
            // Keeps only shipment numbers, dropping statuses, ETAs and group headers.
            if (t.matches("SJR-\\d+")) nbrs.add(t);
        }
        return nbrs;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts the copy in natural String order; the argument is left as it
        // was.
        copy.sort(null);
        return copy;
    }

    private static List<String> stored(boolean history) {
        List<String> nbrs = new ArrayList<>();
        // history selects the history copies (true) or the open list's (false).
        for (OPShipmentInfo s : Realm.getDefaultInstance().where(OPShipmentInfo.class).equalTo("isHistory", history).findAll()) {
            nbrs.add(s.getShipmentNbr());
        }
        return nbrs;
    }

    private static void clickText(RecyclerView list, String text) {
        // Only rows currently laid out are searched; the first match is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** What the swipe gesture ends in: the spinner on and the listener told. */
    private static void pull(SwipeRefreshLayout swipe) {
        try {
            // The listener is private in SwipeRefreshLayout, so it is read by reflection; if the
            // field name differs, the test fails with an AssertionError.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // The spinner is turned on first, matching the state the gesture leaves when it calls
            // the listener.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void menu(OPMainActivity main, int id) {
        // Lets the toolbar's menu be ready; the assert fails if no item handles the id.
        settle(100);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    private static void drawer(OPMainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Unlike menu, whether an item handled the id is not checked.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    private static void pickDate(Activity dialog, int field, LocalDate date) {
        dialog.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0, LocalDate's from 1, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the field show the picked date before the next step.
        settle(50);
    }

    private static void pickRange(OPMainActivity main, LocalDate from, LocalDate to, int kind) {
        menu(main, R.id.action_filter_range);
        // Fills both dates and the kind, confirms, then returns the dialog's result to the main
        // screen as filtersTodayThisWeekAndRange does.
        OPDateRangeDialogActivity range = next(main);
        pickDate(range, R.id.startDtField, from);
        pickDate(range, R.id.endDtField, to);
        range.findViewById(kind).performClick();
        range.findViewById(R.id.okButton).performClick();
        shadowOf(main).receiveResult(new Intent(main, OPDateRangeDialogActivity.class),
                shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
    }
}
