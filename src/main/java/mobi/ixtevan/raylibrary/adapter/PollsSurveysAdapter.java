/*
 * Lists surveys and polls. Each row shows an image, a title and a coloured status line, and a tap
 * opens SurveyIntroActivity with that survey's id. The status line and its colour follow the same
 * order: answered first, then closed, then open. The closing date is added only when the survey is
 * not answered. Rows for surveys that are neither started nor answered get bold text through the
 * fonts feature, and the rest get regular text. The click handler first adds the survey to the
 * active domain's survey map if its id is not there yet. The list is the caller's own object, not
 * a copy.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.polls_surveys.SurveyIntroActivity;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Survey;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class PollsSurveysAdapter extends RecyclerView.Adapter<PollsSurveysAdapter.ViewHolder> {

    private ArrayList<Survey> surveysArrayList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public PollsSurveysAdapter(Context context, ArrayList<Survey> surveysArrayList) {
        this.mContext = context;
        this.surveysArrayList = surveysArrayList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_polls, viewGroup, false);
        // -- create a new view holder
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FFTextView descriptionTextView, titleTextView;
        private RoundedImageView iconImageView;
        private RelativeLayout mainLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            descriptionTextView = (FFTextView) itemView.findViewById(R.id.textView_description);
            titleTextView = (FFTextView) itemView.findViewById(R.id.textView_title);
            iconImageView = (RoundedImageView) itemView.findViewById(R.id.imageView_survey);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
        }
    }

    @Override
    public int getItemCount() {
        return surveysArrayList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Survey survey = surveysArrayList.get(position);
        final FFTextView descriptionTextView = holder.descriptionTextView;
        final FFTextView titleTextView = holder.titleTextView;
        final RoundedImageView iconImageView = holder.iconImageView;
        final RelativeLayout mainLayout = holder.mainLayout;
        iconImageView.setImageUrl(surveysArrayList.get(position).getImageUrl());
        // Builds "<poll|survey> - <answered|closed on|closing on> <date>". getActiveTo is seconds,
        // and 1000L keeps the multiplication in long. For an answered survey the date slot is "",
        // which leaves a trailing space.
        descriptionTextView.setText(String.format("%s - %s %s",
                survey.isPoll() ? mContext.getString(R.string.poll) : mContext.getString(R.string.survey) ,
                survey.isAnswered() ? mContext.getString(R.string.answered) :
                        survey.isClosed() ? mContext.getString(R.string.closed_on) : mContext.getString(R.string.closing_on),
                !survey.isAnswered() ? S.utils.getDate(survey.getActiveTo() * 1000L) : ""));
        // Same precedence as the text: the answered colour wins, then the closed grey, then the
        // app colour for open surveys.
        descriptionTextView.setTextColor(survey.isAnswered() ? mContext.getResources().getColor(R.color.color_6BC048) :
                survey.isClosed() ? mContext.getResources().getColor(R.color.color_7f7f7f) : mContext.getResources().getColor(R.color.color_app));
        titleTextView.setText(survey.getTitle());
        // The weight is set on every bind, because recycled holders would otherwise keep the
        // previous survey's bold or regular text. fix runs after each setTag, so it sees the new
        // value.
        if (survey.isStarted() || survey.isAnswered()) {
            descriptionTextView.setTag("regular");
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(descriptionTextView);
            titleTextView.setTag("regular");
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(titleTextView);
        } else {
            descriptionTextView.setTag("bold");
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(descriptionTextView);
            titleTextView.setTag("bold");
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(titleTextView);
        }

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The survey map is keyed by the id as a string, so the id is turned into a string
                // before the lookup. A missing entry is added before the activity starts.
                if (DomainManager.getActiveDomain().getSurveysMap().get(surveysArrayList.get(position).getId() + "") == null)
                    Domain.addOrUpdateSurvey(surveysArrayList.get(position));
                Intent intent = new Intent(mContext, SurveyIntroActivity.class);
                // Only the id is passed, not the Survey object itself.
                intent.putExtra("id", surveysArrayList.get(position).getId());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

}
