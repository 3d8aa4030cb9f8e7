package com.zalritra.consignee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.utils.OPLanguageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    public static void stopServer() {
        server.stop();
    }

    /** Starts the app from its launcher, as Android does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), OPSplashActivity.class.getName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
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
}
