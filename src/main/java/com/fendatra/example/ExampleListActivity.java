/*
 * postGUI first draws any copy kept in the Cacher and then always calls load, so a cached list
 * appears at once and is replaced when the fresh reply arrives. A good reply is stored under the
 * URL and redrawn through show. An error keeps whatever list is shown and reveals the retry
 * button, which calls load again. Removing a name changes only mItems, not the cached reply, so
 * the name returns the next time show runs on that reply.
 */
package com.fendatra.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatra.cacher.Cacher;
import com.fendatra.handler.JsonHandler;
import com.fendatra.http.Inquiry;
import com.fendatra.http.InquiryListener;
import com.fendatra.util.activity.impl.SkeletonActivity;
import com.fendatra.util.dialog.FragmentYesNoDialog;

import java.util.ArrayList;

import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import mobi.ixtevan.raylibrary.R;

/**
 * Example of a caller of the fendatra library: a skeleton screen that loads a list of names ({"items": [...]}) from the
 * URL in {@link #EXTRA_URL} with an {@link Inquiry} and a {@link JsonHandler}, keeps the reply in the {@link Cacher} (shown
 * at once the next time), shows loading, content and retry states, and asks with a yes/no dialog before it removes a name.
 */
public class ExampleListActivity extends SkeletonActivity implements FragmentYesNoDialog.Callback {

    public static final String EXTRA_URL = "url";
    /** how long the cached list is kept: a day */
    private static final long CACHE_LIFE = 24 * 60 * 60 * 1000L;

    /**
     * The same list object is used for the whole life of the screen because the adapter built in
     * GUI holds it; show and onYes edit it in place and then call notifyDataSetChanged.
     */
    private final ArrayList<String> mItems = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private TextView mStatus;
    private View mRetry;

    @Override
    public void preGUI(Bundle savedStateInstance) {
    }

    @Override
    public int getContentView(Bundle savedStateInstance) {
        return R.layout.activity_fendatra_example;
    }

    @Override
    public void GUI(Bundle savedStateInstance) {
        mStatus = (TextView) findViewById(R.id.textView_status);
        mRetry = findViewById(R.id.button_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
        ListView list = (ListView) findViewById(R.id.listView_items);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onYes removes the entry of mItems at the id it receives, so that id is expected
                // to be this list position.
                new FragmentYesNoDialog.BuilderString(true, position).setTitle(mItems.get(position))
                        .setMessage(getString(R.string.fendatra_example_remove)).setYes(getString(R.string.yes))
                        .setNo(getString(R.string.no)).buildAndShow(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        // show relies on mAdapter and mStatus from GUI, so this must run after GUI; when nothing
        // is cached the list stays empty until load answers.
        String cached = Cacher.getInstance(getApplicationContext()).get(getUrl());
        if (cached != null) {
            show(cached);
        }
        load();
    }

    private String getUrl() {
        Intent intent = getIntent();
        return intent.getStringExtra(EXTRA_URL);
    }

    private void load() {
        final JsonHandler handler = new JsonHandler() {
            @Override
            public void parse(String response) throws Exception {
                // Only checks that the reply is a JSON object with an items array and throws
                // otherwise; the array is not kept, and show parses the text again.
                new JSONObject(response).getJSONArray("items");
            }
        };
        Inquiry<String> inquiry = new Inquiry<String>();
        inquiry.setUrl(getUrl()).setMethod(Inquiry.TYPE_GET).setResponseHandler(handler).setHttpClient(new DefaultHttpClient());
        inquiry.setListener(new InquiryListener<String>() {
            @Override
            public void onRequestStart(Inquiry<String> inquiry) {
                mRetry.setVisibility(View.GONE);
                showLoadingDialog(null, getString(R.string.fendatra_example_loading));
            }

            @Override
            public void onRequestDone(Inquiry<String> inquiry, ResponseHandler<String> result) {
                dismissLoadingDialog();
                // The raw reply text is cached rather than the parsed list, so postGUI can hand it
                // straight to show next time; CACHE_LIFE is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                Cacher.getInstance(getApplicationContext()).set(getUrl(), inquiry.getResponse(), CACHE_LIFE);
                show(inquiry.getResponse());
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                dismissLoadingDialog();
                // On failure the list from the cache or the last good reply stays on screen; only
                // the status text and the retry button change.
                mStatus.setText(R.string.fendatra_example_failed);
                mRetry.setVisibility(View.VISIBLE);
            }
        });
        inquiry.run();
    }

    private void show(String json) {
        // The list is cleared before parsing, so a reply that fails to parse leaves a count of 0
        // rather than the old names, and a parse that fails midway keeps the names read so far.
        mItems.clear();
        try {
            JSONArray items = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                mItems.add(items.getString(i));
            }
        } catch (Exception e) {
            e(e);
        }
        mAdapter.notifyDataSetChanged();
        mStatus.setText(getString(R.string.fendatra_example_count, mItems.size()));
    }

    @Override
    public void onYes(int id) {
        // List.remove(int) removes by index; for example, confirming the third name (id 2) shifts
        // every later name down one place.
        mItems.remove(id);
        mAdapter.notifyDataSetChanged();
        mStatus.setText(getString(R.string.fendatra_example_count, mItems.size()));
    }

    @Override
    public void onNo(int id) {
    }

    @Override
    public void onCancel(int id) {
    }
}
