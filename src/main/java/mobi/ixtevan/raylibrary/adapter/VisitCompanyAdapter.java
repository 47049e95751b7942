/*
 * Lists companies with a name and an icon loaded from a URL. Tapping a name puts a check icon
 * beside it and reports the company's ID, title and icon URL to VisitCompaniesActivity.setCompany,
 * so the activity keeps track of the choice.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.VisitCompaniesActivity;
import mobi.ixtevan.raylibrary.object.Company;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class VisitCompanyAdapter extends RecyclerView.Adapter<VisitCompanyAdapter.VisitCompanyViewHolder>{

    private Context mContext;
    private List<Company> companyList;
    private VisitCompaniesActivity visitCompanies;

    public class VisitCompanyViewHolder extends RecyclerView.ViewHolder {
        FFTextView textViewName;
        FFImageView imageViewIcon;

        public VisitCompanyViewHolder(View itemView) {
            super(itemView);

            textViewName = (FFTextView) itemView.findViewById(R.id.text_view_company_name);
            imageViewIcon = (FFImageView) itemView.findViewById(R.id.image_view_company_pic);
        }
    }

    public VisitCompanyAdapter(Context mCtx, List<Company> companyList, VisitCompaniesActivity visitCompanies) {
        this.mContext = mCtx;
        this.companyList = companyList;
        this.visitCompanies = visitCompanies;
    }

    @Override
    public VisitCompanyAdapter.VisitCompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null parent, so the layout parameters declared on the item's root view
        // are not applied.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View listItem = inflater.inflate(R.layout.item_visit_companies, null);
        VisitCompanyViewHolder holder = new VisitCompanyViewHolder(listItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VisitCompanyViewHolder holder, int position) {
        final Company company = companyList.get(position);
        // The title and icon URL are held in final locals so the click listener can pass them to
        // the activity.
        final String companyTitle;
        companyTitle = company.getTitle();
        //bind the data with view
        holder.textViewName.setText(companyTitle);

        final String iconUrl = company.getIconUrl();
        holder.imageViewIcon.setImageUrl(iconUrl);

        holder.textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable selectedIcon = mContext.getResources().getDrawable(R.drawable.checked_circle_box);
                holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedIcon, null);
                visitCompanies.setCompany(company.getId(), companyTitle, iconUrl);

            }
        });
    }

    @Override
    public int getItemCount() {
        return companyList.size();
    }

    /**
     * Delegates to the default, which gives every row the same view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
