package com.zalritra.consignee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.setup.OPLoginActivity;
import com.zalritra.consignee.utils.OPLanguageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part, for the tests and the start example: starts the stand-in server and points the
 * app at it, installs Picasso's provider as Android would, launches activities from their intents
 * and runs the main looper until the app has what it waits for.
 */
public final class AppHost {

    public static StandInServer server;

    public static void startServer() throws Exception {
        androidRetrofit();
        server = StandInServer.start(0);
        OPSettingInfo.setCustomEndPoint(RuntimeEnvironment.getApplication(), "https://127.0.0.1:" + server.getPort());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a new process starts without the singletons that an earlier test in this JVM left
        OPLanguageHandler.getInstance().resetHandler();
    }

    /**
     * Retrofit delivers its answers on the main thread when it runs on Android's VM (Dalvik), as
     * the app expects; it tells the VM by name once, when its Platform class loads.
     */
    private static void androidRetrofit() throws ClassNotFoundException {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    /** Lets answers still on their way reach the test's screens first, so none lands in the next test. */
    public static void stopServer() {
        settle(300);
        server.stop();
        settle(100);
    }

    /** Starts the app from its launcher, as Android does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), OPSplashActivity.class.getName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static <T extends Activity> T start(Intent intent) {
        return AppHost.<T>controller(intent).get();
    }

    /** As start, keeping the controller, so that a test can take the activity on to its end. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Android hands an activity a copy of its intent, its extras written to a parcel
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            copy.setExtrasClassLoader(type.getClassLoader());
            return Robolectric.buildActivity(type, copy).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picasso loaders alive in this process: each keeps its dispatcher thread until it is shut down. */
    public static long loaders() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("Picasso-Dispatcher")).count();
    }

    /**
     * The next activity intent that the given one started, or null; permission requests (which
     * name no component) are passed over.
     */
    public static Intent startedIntent(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Starts the activity that the given one started next. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = startedIntent(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** Waits until the activity starts another one, then starts that one. */
    public static <T extends Activity> T awaitNext(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = startedIntent(from)) != null);
        return start(started[0]);
    }

    /**
     * From the launcher through a first run: the language list, English chosen, then the login
     * screen with the seeded account's number and password, logged in. Returns the main list.
     */
    public static OPMainActivity loginToMain() {
        Activity language = next(next(launch()));
        ListView languages = language.findViewById(R.id.list_view);
        waitFor(() -> languages.getAdapter().getCount() > 1);
        clickRow(languages, "English");
        OPLoginActivity login = awaitNext(language);
        ((EditText) login.findViewById(R.id.countryCodeLabel)).setText("+62");
        ((EditText) login.findViewById(R.id.mobileNbrField)).setText("81234567890");
        ((EditText) login.findViewById(R.id.passwordField)).setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        return awaitNext(login);
    }

    /** Taps the first row of the list whose views show the text. */
    public static void clickRow(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of the visible text views below the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
    /** As waitFor, moving the looper's clock on: Picasso hands its images over after a delay on it. */
    public static void waitTimed(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The dialog shown next. */
    public static AlertDialog awaitDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the option picker that are ticked. */
    public static List<String> tickedRows(OPOptionDialogActivity picker) {
        ListView list = picker.findViewById(R.id.option_list_view);
        shadowOf(list).populateItems();
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.checkbox).getVisibility() == View.VISIBLE) {
                ticked.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
            }
        }
        return ticked;
    }

    /** The centre pixel of the image shown, or 0 while none (or only the placeholder) is there. */
    public static int colour(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable) || d.getClass() == BitmapDrawable.class) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
