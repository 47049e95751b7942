/*
 * Lists the options of one poll or survey question, each with an image and a title, and either a
 * selection state or a result percentage. In single-choice mode
 * (SurveyQuestionsActivity.maxChoices below 2) the public selectedItem decides which row is
 * activated, and getView writes that into each option's selected flag. In multiple-choice mode
 * each option's own isSelected flag drives its row. setShowResults switches every row to show
 * percentages and, through isEnabled, disables taps. The adapter keeps the caller's list itself,
 * so changes to the options are seen on the next redraw.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.polls_surveys.SurveyQuestionsActivity;
import mobi.ixtevan.raylibrary.object.SurveyOption;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.ui.FFTextView;

public class PollsAnswersAdapter extends BaseAdapter {

    public int selectedCount;
    /**
     * Position of the chosen option in single-choice mode. -1 matches no row, so nothing starts
     * activated.
     */
    public int selectedItem = -1;

    private final Context mContext;

    private final ArrayList<SurveyOption> answers;

    private LayoutInflater mInflater;

    private boolean shouldShowResults;

    public PollsAnswersAdapter(Context mContext, ArrayList<SurveyOption> answers, boolean shouldShowResults) {
        this.mContext = mContext;
        this.answers = answers;
        this.shouldShowResults = shouldShowResults;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public SurveyOption getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell options apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = view;
        ViewHolder viewHolder;
        // -- to check If the holder is new or not. If it was null that mean you should make new one
        if (v == null) {
            viewHolder = new ViewHolder();
            // -- initialization
            v = mInflater.inflate(R.layout.item_poll_answer, null);
            viewHolder.answerBackground = (RayImageView) v.findViewById(R.id.imageView_answer);
            viewHolder.answerSelector = (RayImageView) v.findViewById(R.id.imageView_answer_selector);
            viewHolder.answerText = (FFTextView) v.findViewById(R.id.textView_answer);
            viewHolder.mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
            viewHolder.percentage = (FFTextView) v.findViewById(R.id.textView_percentage);
            // -- keep the holder on the view so it can be reused
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // Image and title are set on every call, because a reused row still holds the previous
        // option's values.
        viewHolder.answerBackground.setImageUrl(answers.get(position).getImage());
        viewHolder.answerText.setText(answers.get(position).getTitle());
        if (!shouldShowResults) {
            // Single choice: a row is activated only when its position equals selectedItem. So
            // setting selectedItem and redrawing moves the highlight and clears the old one.
            if (SurveyQuestionsActivity.maxChoices < 2) {
                viewHolder.mainLayout.setActivated(position == selectedItem);
                // The flag is written while drawing, so an option's selected state changes only
                // when its row is bound.
                answers.get(position).setSelected(position == selectedItem);
            } else
                viewHolder.mainLayout.setActivated(answers.get(position).isSelected());
        } else {
            // In results mode the percentage is shown, for example "42%", and the selector image
            // is hidden.
            viewHolder.percentage.setVisibility(View.VISIBLE);
            viewHolder.percentage.setText(answers.get(position).getPercentage() + "%");
            viewHolder.answerSelector.setVisibility(View.GONE);
        }

        return v;
    }

    public static class ViewHolder {

        private RayImageView answerSelector;

        private RayImageView answerBackground;

        private RelativeLayout mainLayout;

        private FFTextView answerText;

        public FFTextView percentage;

    }

    /**
     * Calls notifyDataSetChanged, so every visible row redraws in the new mode at once.
     */
    public void setShowResults(boolean shouldShowResults) {
        this.shouldShowResults = shouldShowResults;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // While results are shown every row is disabled, so the list ignores taps.
        return !shouldShowResults;
    }
}
