/*
 * Shows the active domain's leave entitlements as a scrolling list, fetching them again each time
 * the fragment resumes. GUI binds the recycler view to a vertical linear layout and finds the
 * label view. onResume then calls getEntitlements, whose success callback stores the list, shows
 * or hides the empty-state label and calls setRecyclerView to build a new adapter. The
 * dividerDecoration field holds the divider added last, so each rebuild can remove it before
 * adding a new one.
 */
package mobi.ixtevan.raylibrary.leave_request.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.EntitlementHandler;
import mobi.ixtevan.raylibrary.leave_request.adapter.EntitlementRequestAdapter;
import mobi.ixtevan.raylibrary.object.Entitlement;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class EntitlementRequestsFragment extends RayBaseFragment {

    private RecyclerView entitlementRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EntitlementRequestAdapter entitlementAdapter;
    /**
     * Replaced as a whole by each successful fetch, and the adapter is built straight from this
     * list.
     */
    private ArrayList<Entitlement> entitlements;
    private FFTextView labelTextView;
    /**
     * The divider now attached to the recycler view, kept so setRecyclerView can detach it on the
     * next rebuild. It stays null until the first successful fetch.
     */
    private RecyclerView.ItemDecoration dividerDecoration;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        // The fetch callback and setRecyclerView both use these fields, so they rely on GUI having
        // run first.
        entitlementRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_leaves);
        layoutManager = new LinearLayoutManager(getContext());
        entitlementRecyclerView.setLayoutManager(layoutManager);

        labelTextView = (FFTextView) findViewById(R.id.textView_label);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.view_pager_leave_request;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than once at creation reloads the list each time the fragment comes
        // back to the foreground.
        getEntitlements();
    }

    private void getEntitlements() {
        FragmentActivity fragmentActivity = getActivity();
        // With no attached activity there is no context to build the request with, so the fetch is
        // skipped and the next onResume tries again.
        if (fragmentActivity == null)
            return;

        // The result arrives asynchronously in the listener as a plain Object and is cast to
        // EntitlementHandler there.
        FooPetition petition = Petition.getEntitlementLeaveRequest(fragmentActivity, DomainManager.getActiveDomainId(), null)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object data, boolean fromAuth) {
                        EntitlementHandler handler = (EntitlementHandler) data;
                        // The response can arrive after the fragment has been detached, so views
                        // are touched only while an activity is still attached.
                        if (getActivity() != null) {
                            // A null list leaves the earlier list and label as they were. An empty
                            // list shows the no-entitlements label and still rebuilds the recycler
                            // view with zero rows.
                            if (handler.getEntitlements() != null) {

                                entitlements = handler.getEntitlements();

                                if (entitlements.size() == 0) {
                                    labelTextView.setVisibility(View.VISIBLE);
                                    labelTextView.setText(R.string.no_entitlements);
                                } else {
                                    labelTextView.setVisibility(View.GONE);
                                }

                                setRecyclerView();
                            }
                        }
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                    }
                });
        petition.setSilent(false);
        petition.run();
    }

    private boolean isSilent() {
        return entitlements != null && entitlements.size() != 0;
    }

    private void setRecyclerView() {
        // A new adapter is created on every successful fetch instead of the old one being updated,
        // so the view always shows the latest list.
        entitlementAdapter = new EntitlementRequestAdapter(entitlements);
        entitlementRecyclerView.setAdapter(entitlementAdapter);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(entitlementRecyclerView.getContext(), DividerItemDecoration.VERTICAL);

        // The dashed drawable is used only when a context is present and the device runs KitKat or
        // later. Otherwise the decoration keeps its default divider.
        if(getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Drawable dashLine = ContextCompat.getDrawable(getContext(), R.drawable.dashed_separator);
            assert dashLine != null;
            dividerItemDecoration.setDrawable(dashLine);
        }

        // Removing the previous decoration first keeps one divider set attached. Without this
        // step, each resume would stack one more divider under every row.
        if (dividerDecoration != null)
            entitlementRecyclerView.removeItemDecoration(dividerDecoration);
        dividerDecoration = dividerItemDecoration;
        entitlementRecyclerView.addItemDecoration(dividerItemDecoration);
    }
}
