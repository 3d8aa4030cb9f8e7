/*
 * Lets the user pick an app language and stores that language's labels locally. On start it
 * fetches a language list from the network and shows it in a list view; a tap saves the language
 * name, fetches the labels for that language code, saves the language version, and hands the label
 * array to a background task that rewrites the Realm label table. When storage finishes, the
 * language code is recorded and the screen either broadcasts a change and closes (when the intent
 * carries the "changePassword" extra) or moves on to the login screen. One progress overlay is
 * reused by every phase, and the same item list feeds the adapter, the parser and the tap handler.
 */
package com.zalritra.consignee.setup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.realm.OPLabelData;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves both the menu button and the refresh button, told apart by view id.
 */
public class OPLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "OPRegisterActivity";

    private static final int SELECT_COUNTRY_CODE_REQUEST_CODE = 12;

    /**
     * The progress overlay is relabelled and reused for fetching languages, fetching labels and
     * storing labels; noLangLayout is the error view with the refresh button.
     */
    private RelativeLayout progressLayout, noLangLayout;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private OPCustomButton refreshButton;

    /**
     * The adapter reads this list directly, and tap positions index into it, so the parser must
     * refill it before calling notifyDataSetChanged.
     */
    private List<LanguageListItem> languageListItems = new ArrayList<>();

    private Button mMenuButton;

    private OPCustomTextView mAppTitleLabel, mResetLabel;
    private ListView mListView;

    private LanguageListAdapter adapter;

    /**
     * Pairs the display name shown in a row with the code that is sent in the label request and
     * later saved as the current language.
     */
    private class LanguageListItem {
        private String name;
        private String lang;

        public LanguageListItem(String name, String lang) {
            this.name = name;
            this.lang = lang;
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        String getLang() {
            return lang;
        }

        void setLang(String lang) {
            this.lang = lang;
        }
    }

    /**
     * initView has to run before getLangList, because the fetch immediately writes to the progress
     * views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        setTitle("");

        initView();
        getLangList();
    }

    private void initView() {

        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);
        progressLayout.setVisibility(View.GONE);

        noLangLayout = findViewById(R.id.noLangLayout);
        refreshButton = findViewById(R.id.refreshButton);
        noLangLayout.setVisibility(View.GONE);
        refreshButton.setOnClickListener(this);

        mMenuButton = findViewById(R.id.menuButton);
        mMenuButton.setOnClickListener(this);

        mAppTitleLabel = findViewById(R.id.app_title_label);

        mResetLabel = findViewById(R.id.resetLabel);

        mListView = findViewById(R.id.list_view);
        adapter = new LanguageListAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        // The same extra also controls the check marks in the rows, whether the menu button closes
        // the screen, and where the screen goes once the labels are stored.
        if (getIntent().hasExtra("changePassword"))
            mMenuButton.setBackgroundResource(R.drawable.ic_close_white);

    }

    /**
     * Runs at start and again from the refresh button; it hides the error view and shows the
     * overlay until the callback either fills the list or shows the error view.
     */
    private void getLangList() {

        progressLabel.setText("Fetching languages...");
        progressLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        noLangLayout.setVisibility(View.GONE);

        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String result) {
                parseLanguageList(result);
            }

            @Override
            public void onFailure(String message) {
                progressLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                noLangLayout.setVisibility(View.VISIBLE);
            }
        });

        // The listener is attached before the request starts, so the request always has a callback
        // to report to.
        networkManager.getLanguageList();
    }

    /**
     * Expects a top-level JSON array such as [{"name":"English","lang":"en"}], which gives one row
     * that shows English and requests labels for en.
     */
    private void parseLanguageList(String jsonResult) {

        try {
            JSONArray languageArray = new JSONArray(jsonResult);
            // A list left from an earlier, failed parse is emptied first.
            languageListItems.clear();
            for (int i = 0; i < languageArray.length(); i++) {
                JSONObject languageObject = languageArray.getJSONObject(i);
                // getString throws when "name" or "lang" is missing, so one bad entry sends the
                // whole list to the error layout.
                LanguageListItem item = new LanguageListItem(languageObject.getString("name"), languageObject.getString("lang"));
                languageListItems.add(item);
            }
            adapter.notifyDataSetChanged();

            progressLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            noLangLayout.setVisibility(View.GONE);

        } catch (final JSONException e) {
            e.printStackTrace();
            progressLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            noLangLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * langCode is final so the callback can pass it to parseLabelResult; the overlay stays up
     * until storage ends or a failure hides it.
     */
    private void getLabelList(final String langCode) {

        progressLabel.setText("Fetching labels...");
        progressLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String result) {
                parseLabelResult(result, langCode);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getApplicationContext(), "Failed to fetch labels", Toast.LENGTH_SHORT).show();
                // The list takes taps again, so another language can be chosen.
                progressLayout.setVisibility(View.GONE);
                mListView.setOnItemClickListener(itemClickListener);
            }
        });

        networkManager.getLabelList(langCode);
    }

    /**
     * Expects an object holding "langVer" and a "languagePack" array, and uses only the "data"
     * array of the pack's first element.
     */
    private void parseLabelResult(String jsonResult, String langCode) {

        try {
            JSONObject langObj = new JSONObject(jsonResult);
            // optString returns "" when langVer is absent, and the version is saved before the
            // pack is read, so it is stored even if reading the pack then throws.
            String langVer = langObj.optString("langVer");
            OPSettingInfo.setCurrentLangVersion(getApplicationContext(), langVer);

            JSONArray languageArray = langObj.getJSONArray("languagePack");

            if (languageArray.length()>0) {
                JSONObject languages = languageArray.getJSONObject(0);
                // The label table is rewritten off the main thread; the task's callbacks take over
                // the progress overlay from here.
                new UpdateLanguageBackground(languages.getJSONArray("data"), langCode).execute();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            progressLayout.setVisibility(View.GONE);
            mListView.setOnItemClickListener(itemClickListener);
        }

    }

    // Selecting a language fetches its labels; further taps are ignored until done or failed
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Only the display name is saved now; the language code itself is saved in
            // onPostExecute, after the labels are stored.
            OPSettingInfo.setLanguageName(OPLanguageActivity.this, languageListItems.get(position).getName());
            getLabelList(languageListItems.get(position).getLang());
            // The check box of the tapped row is shown at once, but if the row is rebound before
            // storage ends, getView redraws it by its own rules.
            CheckBox checkBox = view.findViewById(R.id.lang_check_box);
            checkBox.setChecked(true);
            checkBox.setVisibility(View.VISIBLE);
            mListView.setOnItemClickListener(null);
        }
    };

    /**
     * Caches the two child views of a row so that reused rows skip the findViewById calls.
     */
    private static class LanguageViewHolder {
        TextView languageLabel;
        CheckBox langCheckBox;
    }

    private class LanguageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languageListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return languageListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the tap handler works by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LanguageViewHolder holder;

            // A row layout is inflated only when no recycled view is supplied; otherwise the
            // holder comes back from the view's tag.
            if (convertView == null) {
                holder = new LanguageViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.language_list_item, null);
                holder.languageLabel = convertView.findViewById(R.id.lang_name_label);
                holder.langCheckBox = convertView.findViewById(R.id.lang_check_box);
                convertView.setTag(holder);
            } else {
                holder = (LanguageViewHolder) convertView.getTag();
            }

            holder.languageLabel.setText(languageListItems.get(position).getName());

            // With the extra set, only the row whose code equals the saved language is checked;
            // for example, a saved "fr" marks just the row whose lang is "fr", and every other row
            // hides its box.
            if (getIntent().hasExtra("changePassword")) {
                String langCode = OPSettingInfo.getLanguage(getApplicationContext());
                if (langCode != null && langCode.equals(languageListItems.get(position).getLang())) {
                    holder.langCheckBox.setVisibility(View.VISIBLE);
                    holder.langCheckBox.setChecked(true);
                } else {
                    holder.langCheckBox.setVisibility(View.GONE);
                    holder.langCheckBox.setChecked(false);
                }
            } else holder.langCheckBox.setVisibility(View.GONE);

            return convertView;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.menuButton: {
                if (getIntent().hasExtra("changePassword"))
                    finish();
            }
            break;
            case R.id.refreshButton: {
                getLangList();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and update the activity's views, while
     * doInBackground only writes to Realm.
     */
    private class UpdateLanguageBackground extends AsyncTask<Object, Integer,String> {

        private JSONArray languages;
        private String langCode;

        UpdateLanguageBackground(JSONArray languages, String langCode) {
            this.languages = languages;
            this.langCode = langCode;
        }

        @Override
        protected void onPreExecute() {
            progressLabel.setText("Storing labels...");
            progressLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(final Object... params) {

            // A Realm instance is bound to the thread that opens it, so this one is opened here,
            // on the worker thread, and closed on the same thread once the transaction ends.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(transactionRealm -> {
                // The labels of an earlier language go first, so their keys are free again.
                transactionRealm.where(OPLabelData.class).findAll().deleteAllFromRealm();

                for (int i = 0; i < languages.length(); i++) {

                    // An entry that is not a JSON object is skipped with its stack trace printed,
                    // but its index is still used up, so the stored keys can have gaps.
                    JSONObject labelObject = null;
                    try {
                        labelObject = languages.getJSONObject(i);

                        // The array index becomes the primary key, so the first label gets key 0
                        // and the second key 1.
                        OPLabelData labelData = transactionRealm.createObject(OPLabelData.class, i);
                        // A missing "id" or "txt" is stored as an empty string rather than failing
                        // the entry.
                        labelData.setLabelCode(labelObject.optString("id"));
                        labelData.setLabelText(labelObject.optString("txt"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            realm.close();

            return null;
        }

        @Override
        protected void onPostExecute(final String string) {
            progressLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            // Both settings are written only after the transaction has finished, so the stored
            // flag is never set while the table is still being written.
            OPSettingInfo.setLanguage(getApplicationContext(), langCode);
            OPSettingInfo.setLanguageStored(getApplicationContext(), true);

            if (getIntent().hasExtra("changePassword")) {
                // The language handler is reset first, and the broadcast then tells any receivers
                // registered for this action that the language has changed.
                OPLanguageHandler.getInstance().resetHandler();

                Intent intent = new Intent("com.zalritra.consignee.prdLanguageChanged.IntentFilter");
                sendBroadcast(intent);
                finish();
            } else {
                startLoginActivity();
            }
        }
    }

    /**
     * finish takes this screen out of the back stack, and overridePendingTransition, called right
     * after the start and the finish, applies the push-left animation to the switch.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(OPLanguageActivity.this, OPLoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
