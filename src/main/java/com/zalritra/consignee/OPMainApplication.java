package com.zalritra.consignee;

import android.app.Activity;
import android.app.Application;

import com.zalritra.consignee.model.realm.MyMigration;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: sets up the default Realm and keeps the activities handed to it, so that a
 * logout (OPUtils.getLoginActivity) can close them all.
 */
public class OPMainApplication extends Application {

    private static OPMainApplication instance;

    private final List<Activity> activities = new ArrayList<>();

    public static OPMainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new MyMigration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every activity handed to addActivity that is still open.
     */
    public void finishActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
