/*
 * Backs a ListView of survey answer options and works in two modes, switched by setShowResults. In
 * answering mode a row is highlighted by the adapter's selectedItem index when
 * SurveyQuestionsActivity.maxChoices is below 2. When it is 2 or more, each option's own selected
 * flag decides the highlight instead. In results mode the selector icon is hidden, each row shows
 * its percentage, and rows are disabled so they cannot be tapped.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.polls_surveys.SurveyQuestionsActivity;
import mobi.ixtevan.raylibrary.object.SurveyOption;
import mobi.ixtevan.ui.FFTextView;

public class SurveyAnswersAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    private final ArrayList<SurveyOption> answers;
    private boolean shouldShowResults;
    /**
     * Index of the chosen option for single-choice questions; -1 matches no row, so nothing is
     * highlighted.
     */
    public int selectedItem = -1;
    public int selectedCount;

    public SurveyAnswersAdapter(Context context, ArrayList<SurveyOption> list, boolean showResults) {
        mContext = context;
        answers = list;
        shouldShowResults = showResults;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // The inflater is fetched from the context on each call but is used only when no recycled
        // view is offered.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled: a new view stores its holder as a tag and a reused view gets it back,
        // so findViewById runs once per view.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_survey_answer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            viewHolder.answerSelector = (ImageView) view.findViewById(R.id.imageView_answer_selector);
            viewHolder.answerText = (FFTextView) view.findViewById(R.id.textView_answer);
            viewHolder.percentage = (FFTextView) view.findViewById(R.id.textView_percentage);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.answerText.setText(answers.get(position).getTitle());

        if (!shouldShowResults) {
            // Single-choice questions track selection by position; multi-choice by the option's own flag
            if (SurveyQuestionsActivity.maxChoices < 2) {
                viewHolder.mainLayout.setActivated((position == selectedItem));
                // The option's flag is written as its row is drawn, so it matches selectedItem
                // only once that row has been bound.
                answers.get(position).setSelected(position == selectedItem);

                if (position == selectedItem) {
                    // The chosen answer takes the app colour and every other row the second
                    // colour, so a reused row never keeps a stale colour in single-choice mode.
                    viewHolder.answerText.setTextColor(mContext.getResources().getColor(R.color.color_app));
                } else {
                    viewHolder.answerText.setTextColor(mContext.getResources().getColor(R.color.color_4a4a4a));
                }

            } else
                viewHolder.mainLayout.setActivated(answers.get(position).isSelected());

        } else {
            viewHolder.answerSelector.setVisibility(View.GONE);
            viewHolder.percentage.setVisibility(View.VISIBLE);
            // A percentage of 40 shows as "40%".
            viewHolder.percentage.setText(answers.get(position).getPercentage() + "%");
        }

        return view;
    }

    public static class ViewHolder {
        private ImageView answerSelector;
        private FFTextView answerText;
        private RelativeLayout mainLayout;
        private FFTextView percentage;
    }

    /**
     * Switches between answering and results mode and redraws all rows; this also changes what
     * isEnabled reports.
     */
    public void setShowResults(boolean showResults) {
        shouldShowResults = showResults;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows accept taps only while answering; in results mode every row reports itself
        // disabled.
        return (!shouldShowResults);
    }

}
