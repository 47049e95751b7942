/*
 * Full-screen list for switching between communities: GUI fills a vertical RecyclerView with every
 * domain from DomainManager, using CommunitiesListAdapter in its Switcher mode, and a close button
 * dismisses the screen with a downward slide. toolbarConfig returns null instead of a toolbar
 * configuration.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CommunitiesListAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class CommunitySwitcherActivity extends RayBaseActivity {

    private RecyclerView listComm;
    private ImageButton closeBtn;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_com_switcher;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        listComm = (RecyclerView) findViewById(R.id.list_communities);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        listComm.setLayoutManager(llm);
        CommunitiesListAdapter adapter = new CommunitiesListAdapter(mContext, DomainManager.getDomains(),
                CommunitiesListAdapter.CommunitiesScreen.Switcher);
        listComm.setAdapter(adapter);

        closeBtn = (ImageButton) findViewById(R.id.btn_close);
        // The activity is kept in a final local so the anonymous listener can finish it and then
        // set the slide-down transition; overridePendingTransition has to follow finish() to
        // replace the default exit animation.
        final CommunitySwitcherActivity activity = this;
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public String getGANAme() {
        return "Community Switcher";
    }
}
