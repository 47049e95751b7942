/*
 * Shows a vertical list of leave rows in a RecyclerView. setLeaveRequestLayout inflates the layout
 * and then builds the list, passing the rows and three display flags straight to
 * LeaveRequestListAdapter. Leave is the row model the list is built from, and each row is tagged
 * with one of three type constants.
 */
package mobi.ixtevan.raylibrary.leave_request.custom_view;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Objects;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.leave_request.adapter.LeaveRequestListAdapter;
import mobi.ixtevan.raylibrary.object.EntitlementCarryOver;
import mobi.ixtevan.raylibrary.object.LeaveRequest;

public class LeaveRequestLayout extends RelativeLayout{

    public LeaveRequestLayout(Context context) {
        super(context);
    }

    public LeaveRequestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaveRequestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructors inflate nothing, so the view stays empty until this is called. The inflate
     * must come before createRecyclerViewAdapter, which looks up recycler_view.
     */
    public void setLeaveRequestLayout(List<Leave> requestList, boolean isEllipsize,
                                      boolean shouldAllowCancelRequest, boolean isShowTitle) {
        inflate(getContext(), R.layout.relative_layout_leave_request, this);
        createRecyclerViewAdapter(getContext(), requestList, isEllipsize, shouldAllowCancelRequest, isShowTitle);
    }

    private void createRecyclerViewAdapter(Context context, List<Leave> requestList,
                                           boolean isEllipsize, boolean shouldAllowCancelRequest,
                                           boolean isShowTitle) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent. With fixed size set, changes in adapter content do not re-measure the
        // RecyclerView itself.
        recyclerView.setNestedScrollingEnabled(false);

        LeaveRequestListAdapter adapter = new LeaveRequestListAdapter(context, requestList, isEllipsize, shouldAllowCancelRequest, isShowTitle);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // The separator drawable replaces the default divider only on KitKat and later;
        // requireNonNull throws if the drawable resource cannot be loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.separator_view)));
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * One row of the list. The constants below are the values meant for type, and the constructor
     * stores its arguments without any check.
     */
    public static class Leave {
        public static final int TITLE_TYPE = 0;
        public static final int CARRY_OVER_TYPE = 1;
        public static final int LEAVE_REQUEST_TYPE = 2;

        private int type;
        private String title;
        private EntitlementCarryOver carryOver;
        private LeaveRequest leaveRequest;

        public Leave(int type, String title, EntitlementCarryOver carryOver, LeaveRequest leaveRequest) {
            this.type = type;
            this.title = title;
            this.carryOver = carryOver;
            this.leaveRequest = leaveRequest;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public EntitlementCarryOver getCarryOver() {
            return carryOver;
        }

        public LeaveRequest getLeaveRequest() {
            return leaveRequest;
        }
    }
}
