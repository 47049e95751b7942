/*
 * Shows a meeting room's time slots as selectable chips and keeps the chosen slots a single
 * contiguous run. The constructor copies the list but shares the RoomIntervalTime objects, so
 * setChosen changes the caller's objects too. Tapping a free slot extends the run when a neighbour
 * is chosen; otherwise it clears every choice first and starts a new run. Tapping a chosen slot
 * inside the run clears all choices, while tapping a chosen slot at an end of the run only
 * deselects that slot. After each tap the adapter clears the amenities field of the hosting
 * MeetingRoomProfileActivity, which mContext must be, and rebinds all rows.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MeetingRoomProfileActivity;
import mobi.ixtevan.raylibrary.object.RoomIntervalTime;
import mobi.ixtevan.ui.FFTextView;

public class IntervalTimeAdapter extends RecyclerView.Adapter<IntervalTimeAdapter.ViewHolder> {

    ArrayList<RoomIntervalTime> intervalTimes;
    Context mContext;
    private OnTimeSetListener onTimeSetListener;
    public IntervalTimeAdapter(Context context, ArrayList<RoomIntervalTime> intervalTime) {
        intervalTimes = new ArrayList<>();
        this.mContext = context;
        intervalTimes.addAll(intervalTime);
    }

    @Override
    public IntervalTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interval_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IntervalTimeAdapter.ViewHolder holder, int position) {

            final RoomIntervalTime intervalTime = intervalTimes.get(position);
            holder.intervalTimeTextView.setTag(intervalTime);
            // Selected mirrors isChosen, so the chip's state drawable shows whether the slot is
            // chosen.
            holder.intervalTimeTextView.setActivated(true);
            holder.intervalTimeTextView.setText(intervalTime.getDisplayName());
            final int pos = position;
            holder.intervalTimeTextView.setSelected(intervalTime.isChosen());

            // A disabled slot (flag 1) is drawn grey with white text and gets no click listener,
            // so it can never be chosen by tapping.
            if (intervalTime.getDisabled() == 1) {
                holder.intervalTimeTextView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.intervalTimeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_grey));
            }else {
                holder.intervalTimeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!intervalTime.isChosen()) {
                            // The first slot checks only its right neighbour, the last slot only
                            // its left, and an interior slot both. Example with slots 0 to 4 and
                            // slots 1 to 2 chosen: tapping 3 gives 1 to 3, while tapping 4 clears
                            // the rest and leaves only 4. With a single slot no branch matches, so
                            // nothing is cleared.
                            if (intervalTimes.size() > 1 && pos == 0) {
                                if (!intervalTimes.get(pos + 1).isChosen()) {
                                    removeAllChosenIntervals();
                                }
                            } else if (intervalTimes.size() > 1 && pos == intervalTimes.size() - 1) {
                                if (!intervalTimes.get(pos - 1).isChosen()) {
                                    removeAllChosenIntervals();
                                }
                            } else if (intervalTimes.size() > 2) {
                                if (!intervalTimes.get(pos - 1).isChosen() && !intervalTimes.get(pos + 1).isChosen()) {
                                    removeAllChosenIntervals();
                                }
                            }
                            intervalTime.setChosen(true);
                            // The listener hears only about newly chosen slots, with their
                            // position, and must be set before the first tap.
                            onTimeSetListener.onTimeSetListener(pos);

                        } else {
                            // Deselecting a slot with chosen slots on both sides would split the
                            // run, so everything is cleared. For example, with 1 to 3 chosen,
                            // tapping 2 leaves nothing chosen. Any other chosen slot simply
                            // becomes unchosen.
                            if (intervalTimes.size() > 1 && pos != 0 && pos != intervalTimes.size() - 1 && intervalTimes.get(pos - 1).isChosen() && intervalTimes.get(pos + 1).isChosen()) {
                                removeAllChosenIntervals();
                                intervalTime.setChosen(false);
                            } else {
                                intervalTime.setChosen(!intervalTime.isChosen());
                            }
                        }
                        // The cast throws ClassCastException unless the context is a
                        // MeetingRoomProfileActivity.
                        MeetingRoomProfileActivity meetingRoomProfileActivity =((MeetingRoomProfileActivity) mContext);
                        meetingRoomProfileActivity.addAmenitiesField.setText("");
                            // A full rebind is needed because clearing choices can change the look
                            // of any row.
                            notifyDataSetChanged();
                    }
                });
            }
    }

    private void removeAllChosenIntervals() {
        for(RoomIntervalTime intervalTime:intervalTimes) {
            intervalTime.setChosen(false);
        }
    }

    @Override
    public int getItemCount() {
        return intervalTimes.size();
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    public interface OnTimeSetListener {
        public void onTimeSetListener(int position);
    }

    /**
     * Collects the chosen slots in list order, which is the run from its start to its end. The
     * result is empty when nothing is chosen.
     */
    public ArrayList<RoomIntervalTime> getSelectedIntervalTime() {
        ArrayList<RoomIntervalTime> selectedIntervalTime = new ArrayList<>();
        for(RoomIntervalTime intervalTime: intervalTimes) {
            if(intervalTime.isChosen()) {
                selectedIntervalTime.add(intervalTime);
            }
        }
        return selectedIntervalTime;
    }

    /**
     * Each position is its own view type, so holders are not shared between slots.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        FFTextView intervalTimeTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            intervalTimeTextView = (FFTextView) itemView.findViewById(R.id.textView_interval_time);
        }
    }
}
