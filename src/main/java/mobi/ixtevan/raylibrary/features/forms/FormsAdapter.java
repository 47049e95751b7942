/*
 * Binds a list of Form objects to rows inflated from item_form, showing each form's name and, when
 * it has one, its image. Tapping a row opens SubmitFormDynamicActivity for that form. The
 * constructor's feature, receiver flag and upper text are passed unchanged to every screen it
 * opens, together with the form's id and name. The list is kept by reference, so getItemCount and
 * binding read whatever it holds at that moment.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.SubmitFormDynamicActivity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class FormsAdapter extends RecyclerView.Adapter<FormsAdapter.ViewHolder> {

    private Context mContext;
    private String upperText;
    private Feature feature;
    private Boolean hasReceiver;
    private ArrayList<Form> forms;

    public FormsAdapter(Context context, ArrayList<Form> forms, Feature feature, Boolean hasReceiver, String upperText) {
        this.mContext = context;
        this.forms = forms;
        this.feature = feature;
        this.upperText = upperText;
        this.hasReceiver = hasReceiver;
    }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent gives the row its layout params; attachToRoot is false because
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder h, int i) {
            // The form is final so the click listener can capture it. Each bind replaces the
            // listener, so a recycled row opens the form currently bound to it.
            final Form form = forms.get(i);

            FFTextView typeLabel = h.typeLabel;
            FFImageView icon = h.icon;
            RelativeLayout mainLayout = h.mainLayout;

            typeLabel.setText(form.getName());
            String imageURL = form.getImageUrl();
            // setImageUrl is called only for a non-null, non-empty URL; otherwise the icon view is
            // left untouched.
            if (imageURL!=null && !imageURL.isEmpty())
                icon.setImageUrl(imageURL);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent  = new Intent(mContext, SubmitFormDynamicActivity.class);
                    intent.putExtra("upper_text",upperText);
                    intent.putExtra("has_receiver", hasReceiver);
                    intent.putExtra("feature", feature);
                    // The form id and name identify which form the next screen opens and what it
                    // shows as its title.
                    intent.putExtra("form_id",  form.getId());
                    intent.putExtra("title", form.getName());
                    // Forms opened from this list are always marked editable.
                    intent.putExtra("is_editable", true);
                    mContext.startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the size of the shared list each time it is called, so changes to that list
            // are counted.
            return this.forms.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the default, so every row has the same view type and comes from the single
            // item_form layout.
            return super.getItemViewType(position);
        }

        /**
         * Looks up the three row views once per inflated row, so binding does not call
         * findViewById again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private FFTextView typeLabel;
            private FFImageView icon;
            private RelativeLayout mainLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                this.typeLabel = (FFTextView) itemView.findViewById(R.id.textView_type);
                this.icon = (FFImageView) itemView.findViewById(R.id.imageView_icon);
                this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);

            }
        }
}
