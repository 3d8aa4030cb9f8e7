/*
 * Lists the queued events returned by OPQueueHandler and lets the user refresh the list, go back
 * or log out. The constructor creates queueList before onCreate runs, and the adapter keeps a
 * reference to that same list. This lets setupListItem clear and refill it in place, then call
 * notifyDataSetChanged. An empty queue swaps the list for a "no queue" panel. Rows are
 * display-only: tapping one only writes it to the log.
 */
package com.zalritra.consignee;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.realm.OPQueueData;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPQueueHandler;
import com.zalritra.consignee.utils.OPUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class OPQueueActivity extends AppCompatActivity implements View.OnClickListener{
    public static final String TAG = "OPQueueActivity";

    /**
     * Shared with the adapter, so replace its contents rather than the reference, or the adapter
     * keeps showing the old list.
     */
    private List<OPQueueData> queueList;
    private ListView listView;
    private QueueListAdapter adapter;
    private RelativeLayout noQueueLayout;

    public OPQueueActivity() {
        this.queueList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OPMainApplication.getInstance().addActivity(this);

        // Both feature requests must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_queue);
        setTitle("");

        noQueueLayout = findViewById(R.id.noQueueLayout);
        noQueueLayout.setVisibility(View.GONE);
        OPCustomTextView noQueueLabel = findViewById(R.id.noQueueLabel);
        noQueueLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "no_queue_yeay"));

        OPCustomTextView appTitleLabel = findViewById(R.id.app_title_label);
        OPCustomButton backButton = findViewById(R.id.back_button);
        OPCustomButton logoutButton = findViewById(R.id.logout_button);
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        listView = findViewById(R.id.list_view);
        adapter = new QueueListAdapter(queueList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Log.d(TAG, "onItemClick: IKT-selected queued event: " + queueList.get(i).toString());
        });

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reloads synchronously and then stops the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            setupListItem();
            refreshLayout.setRefreshing(false);
        });

        appTitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "queued_event"));
        setupListItem();
    }

    /**
     * Rebuilds queueList from OPQueueHandler's current RealmResults and chooses between the list
     * and the empty panel. The adapter is notified in both branches, so rows left over from an
     * earlier load are dropped when the queue is now empty.
     */
    private void setupListItem() {
        queueList.clear();
        RealmResults<OPQueueData> mQueueList = OPQueueHandler.getInstance().getQueueList();
        if (mQueueList.size() > 0) {
            queueList.addAll(mQueueList);
            noQueueLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noQueueLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The back button reuses onBackPressed, so it gets the same slide-out animation.
            case R.id.back_button: {
                onBackPressed();
            }
            break;
            case R.id.logout_button: {
                // Clears the stored login flag before handing off to OPUtils.getLoginActivity.
                OPUserInfo.setLogin(getApplicationContext(), false);
                OPUtils.getLoginActivity(this);
            }
            break;
        }
    }

    private class QueueListAdapter extends BaseAdapter {
        private List<OPQueueData> mObjectList;

        QueueListAdapter(List<OPQueueData> mObjectList) {
            this.mObjectList = mObjectList;
        }

        @Override
        public int getCount() {
            if (mObjectList != null) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if (mObjectList != null) {
                return mObjectList.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call rather than reusing the view passed in.
            OPQueueData data = mObjectList.get(i);

            LayoutInflater inflater = getLayoutInflater();
            view = inflater.inflate(R.layout.queue_list_item, viewGroup, false);

            RelativeLayout containerLayout = view.findViewById(R.id.containerLayout);
            TextView tagLabel = view.findViewById(R.id.queue_tag_label);
            TextView dateLabel = view.findViewById(R.id.queue_date_label);
            TextView shipmentNbrLabel = view.findViewById(R.id.queue_shipment_nbr_label);
            TextView reasonLabel = view.findViewById(R.id.queue_reason_label);

            tagLabel.setText(data.getTag());
            dateLabel.setText(data.getDate());
            shipmentNbrLabel.setText(data.getShipmentNbr());
            reasonLabel.setText(data.getReason());

            // Row colour alternates by position: rows 0, 2 and 4 use colorEvenRow, and rows 1, 3
            // and 5 use colorOddRow.
            if (i % 2 == 0) {
                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorEvenRow));
            } else {
                containerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorOddRow));
            }

            return view;
        }
    }
}
