/*
 * Shows a full-screen pick list for the kind named by the "extra_option_dialog" extra (language,
 * phone country code or country) and returns the chosen entry to the caller through setResult.
 * onCreate binds the views and calls setupOptionListView. That method builds the OptionModel rows
 * for the requested kind, ticks the value currently stored or passed in, and installs an
 * OptionAdapter and a click listener. A tap returns the same option type plus an
 * "opt_intent_result" string, so one caller can tell the replies apart. Back finishes without a
 * result.
 */
package com.zalritra.consignee;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.helper.OPClearEditText;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.utils.OPLanguageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OPOptionDialogActivity extends Activity implements View.OnClickListener{
    /**
     * Read once from the launching intent and echoed back in every result, so the caller knows
     * which list answered.
     */
    private String optionType;
    private OPCustomTextView optionTitle;
    private OPClearEditText searchField;
    private ListView optionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_option_dialog);

        Intent i = getIntent();

        // Must be non-null: setupOptionListView switches on it, and a switch on a null String
        // throws NullPointerException. An unknown value leaves the list empty with no click
        // handler.
        optionType = i.getStringExtra("extra_option_dialog");

        optionTitle = findViewById(R.id.option_title);
        searchField = findViewById(R.id.search_field);
        // The search box exists in the layout but stays hidden for every option type handled here.
        searchField.setVisibility(View.GONE);
        optionListView = findViewById(R.id.option_list_view);

        setupOptionListView();

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            android.view.Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this.getApplicationContext(),R.color.transparent_80));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the list for the current optionType. Each case keeps data lists whose index i matches
     * list row i, so a click listener can map the tapped position straight back to its code and
     * label.
     */
    private void setupOptionListView(){
        switch (optionType) {
            case "option_select_lang":
                optionTitle.setText(OPLanguageHandler.getInstance().getStringValue(getApplicationContext(),"select_lang").toUpperCase());

                final List<String> langCode = new ArrayList<>();
                final List<String> langText = new ArrayList<>();
                List<OptionModel> optionModels = new ArrayList<>();

                // HashMap does not keep insertion order, so rows appear in the map's own iteration
                // order. langCode, langText and optionModels still line up because all three are
                // filled in the same pass.
                Map<String, String> mapOfLanguage = new HashMap<>();
                mapOfLanguage.put("id","Bahasa");  //indonesia
                mapOfLanguage.put("en","English");
                mapOfLanguage.put("ur","Urdu");
                mapOfLanguage.put("tg","Tagalog");
                mapOfLanguage.put("hi","Hindi");
                mapOfLanguage.put("cn","Chinese");

                for (Map.Entry<String, String> entry : mapOfLanguage.entrySet()) {
                    String code = entry.getKey();
                    langCode.add(code);
                    String text = entry.getValue();
                    langText.add(text);

                    OptionModel model = new OptionModel();
                    model.setTitle(text);

                    // The stored language code is compared with each map key. For example, a
                    // stored "en" ticks only the English row, and a null setting ticks nothing.
                    String language = OPSettingInfo.getLanguage(this);
                    model.setSelected(language != null && language.equals(code));

                    optionModels.add(model);
                }

                final OptionAdapter adapter = new OptionAdapter(optionModels);
                optionListView.setAdapter(adapter);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent result = new Intent();
                        result.putExtra("extra_option_dialog", optionType);
                        // Returns the code and label joined by a pipe, so tapping the Hindi row
                        // yields "hi|Hindi".
                        result.putExtra("opt_intent_result", langCode.get(i) + "|" + langText.get(i));
                        setResult(Activity.RESULT_OK, result);

                        finish();
                        // Called right after finish so the closing transition uses these
                        // animations instead of the default.
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });

                break;
            case "option_select_country_code":
                optionTitle.setText(OPLanguageHandler.getInstance().getStringValue(getApplicationContext(),"select_cc").toUpperCase());

                final List<String> country_code = new ArrayList<>();
                final List<String> country = new ArrayList<>();
                List<OptionModel> optionCountryCodeModels = new ArrayList<>();

                // create a map for holding the country code
                Map<String, String> countryCodeMap = new LinkedHashMap<String, String>();
                // Unlike the language map, this LinkedHashMap keeps insertion order, so the rows
                // run from Pakistan first to Hong Kong last.
                countryCodeMap.put("+92", "Pakistan");
                countryCodeMap.put("+63", "Philippines");
                countryCodeMap.put("+62", "Indonesia");
                countryCodeMap.put("+27", "South Africa");
                countryCodeMap.put("+91", "India");
                countryCodeMap.put("+86", "China");
                countryCodeMap.put("+852", "Hong Kong");


                for (Map.Entry<String, String> entry : countryCodeMap.entrySet()) {
                    String code = entry.getKey();
                    country_code.add(code);
                    String countryName = entry.getValue();
                    country.add(countryName);

                    OptionModel model = new OptionModel();
                    model.setTitle(code + " - " + countryName);

                    // Matched against the stored mobile country code, so a stored "+63" ticks the
                    // "+63 - Philippines" row.
                    String countryCode = OPUserInfo.getMobileCountryCode(this);
                    model.setSelected(countryCode != null && countryCode.equals(code));

                    optionCountryCodeModels.add(model);
                }

                final OptionAdapter adapterCountryCode = new OptionAdapter(optionCountryCodeModels);
                optionListView.setAdapter(adapterCountryCode);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent result = new Intent();
                        result.putExtra("extra_option_dialog", optionType);
                        // Returns the bare code and country, such as "+852|Hong Kong", not the
                        // displayed "+852 - Hong Kong" title.
                        result.putExtra("opt_intent_result", country_code.get(i) + "|" + country.get(i));
                        setResult(Activity.RESULT_OK, result);

                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;

            case "option_select_country":
                optionTitle.setText(OPLanguageHandler.getInstance().getStringValue(getApplicationContext(),"select_country").toUpperCase());

                // The list keeps this fixed order. "Other" is an ordinary entry and comes back as
                // its literal title like any country.
                List<String> countries = new ArrayList<>();
                countries.add("China");
                countries.add("Hong Kong");
                countries.add("India");
                countries.add("Indonesia");
                countries.add("Pakistan");
                countries.add("Philippines");
                countries.add("US");
                countries.add("Other");

                final List<OptionModel> optionCountryModels = new ArrayList<>();
                for (String entry : countries) {
                    OptionModel model = new OptionModel();
                    model.setTitle(entry);

                    // An extra_selected_country sent by the caller takes precedence over the saved
                    // country, even when it matches no entry. If that extra is present but null,
                    // every row stays unselected because selected defaults to false.
                    if (getIntent().hasExtra("extra_selected_country")) {
                        String selectedCountry = getIntent().getStringExtra("extra_selected_country");
                        if (selectedCountry != null) {
                            model.setSelected(selectedCountry.equals(entry));
                        }
                    } else {
                        String savedCountry = OPSettingInfo.getCountry(this);
                        model.setSelected(savedCountry != null && savedCountry.equals(entry));
                    }

                    optionCountryModels.add(model);
                }

                final OptionAdapter adapterWhichCountry = new OptionAdapter(optionCountryModels);
                optionListView.setAdapter(adapterWhichCountry);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent result = new Intent();
                        result.putExtra("extra_option_dialog", optionType);
                        // Only the title is returned here, such as "India", with no pipe-separated
                        // code.
                        result.putExtra("opt_intent_result", optionCountryModels.get(i).getTitle());
                        setResult(Activity.RESULT_OK, result);

                        finish();
                        overridePendingTransition(R.anim.normal,R.anim.topin);
                    }
                });

                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // No setResult is called here, so the caller receives RESULT_CANCELED and no data.
        finish();
        overridePendingTransition(R.anim.normal,R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Draws each OptionModel as a label plus a check icon that is shown only for selected rows.
     */
    private class OptionAdapter extends BaseAdapter {
        private List<OptionModel> optionModelList;

        OptionAdapter(List<OptionModel> optionModelList) {
            this.optionModelList = optionModelList;
        }

        @Override
        public int getCount() {
            return optionModelList != null ? optionModelList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return optionModelList != null ? optionModelList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses convertView and its ViewHolder tag, so findViewById runs only when a row is
            // first inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.simple_list_item_3, viewGroup, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(R.id.text1);
                holder.selectIcon = view.findViewById(R.id.checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            OptionModel optionModel = optionModelList.get(i);
            holder.title.setText(optionModel.getTitle());
            if (optionModel.isSelected()) {
                holder.selectIcon.setImageResource(R.drawable.check);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                // Hiding the icon is required because a recycled row may still show the check from
                // the entry it displayed before.
                holder.selectIcon.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Caches a row's child views and is stored as the tag of the row view.
     */
    private static class ViewHolder {
        TextView title;
        ImageView selectIcon;
    }

    /**
     * Holds the label and tick state for one row; selected stays false until setSelected is
     * called.
     */
    private class OptionModel{
        private String title;
        private boolean selected;

        public OptionModel() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
