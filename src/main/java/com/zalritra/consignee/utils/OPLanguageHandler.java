/*
 * Caches translated UI labels in memory and turns label names into display text. The single
 * instance loads every OPLabelData row from the default Realm once, when it is built, and
 * resetHandler discards it so the next getInstance reloads. Lookups try that map, then an Android
 * string resource of the same name, then the name itself.
 */
package com.zalritra.consignee.utils;

import android.content.Context;

import com.zalritra.consignee.R;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.realm.OPLabelData;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class OPLanguageHandler {

    private HashMap<String, String> language;

    private static OPLanguageHandler instance;

    private OPLanguageHandler() {
        language = new HashMap<>();

        // get all datas from label table
        Realm realm = Realm.getDefaultInstance();

        List<OPLabelData> labelDatas = realm.where(OPLabelData.class).findAll();

        for (OPLabelData labelData : labelDatas) {
            language.put(labelData.getLabelCode(), labelData.getLabelText());
        }
        realm.close();
    }

    public static synchronized OPLanguageHandler getInstance() {
        if (instance == null) {
            instance = new OPLanguageHandler();
        }

        return instance;
    }

    /**
     * Empties the map that current holders still reference and drops the instance; unlike
     * getInstance it is not synchronized.
     */
    public void resetHandler() {
        language.clear();
        instance = null;
    }

    public void setLanguageStored(Context context) {
        OPSettingInfo.setLanguageStored(context, true);
    }

    public boolean isLanguageStored(Context context) {
        return OPSettingInfo.isLanguageStored(context);
    }

    /**
     * E.g. a name absent from the map but declared in R.string returns the resource text, while a
     * null context returns the name.
     */
    public String getStringValue(Context context, String labelName) {
        String value = language.get(labelName);

        if (value != null) {
            return value;
        } else {
            int id = getResId(labelName, R.string.class);

            if (id != -1 && context != null) {
                return context.getResources().getString(id);
            } else {
                return labelName;
            }
        }
    }

    public String getTextFor(String labelName) {
        String value = language.get(labelName);

        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            // For a static field the object passed to getInt is ignored; any lookup failure
            // returns -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
