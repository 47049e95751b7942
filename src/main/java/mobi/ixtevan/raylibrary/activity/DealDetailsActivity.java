/*
 * Displays one Deal passed as a serialized "deal" extra: header image, title, formatted end date,
 * description, website and phone. It also offers dial, browse and view-code actions. preGUI
 * unpacks the deal and GUI binds the views. postGUI then fills the views, hides the code button
 * and the web and phone rows when their values are null or empty, and calls setDealsListener to
 * attach the click handlers. The deal's merchant titles the toolbar, and the view-code button
 * passes the QR URL and promo code to DealCodeActivity under the keys that screen reads.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Deal;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class DealDetailsActivity extends RayBaseActivity {

    private Deal deal;

    private RayImageView headerImageView;

    private FFTextView titleFieldTextView;
    private FFTextView endDateTextView;
    private FFTextView descriptionFieldTextView;
    private FFTextView webFieldTextView;
    private FFTextView phoneFieldTextView;
    private FFButton viewCodeButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getIntent().hasExtra("deal")) {
            deal = (Deal) getIntent().getSerializableExtra("deal");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        headerImageView = (RayImageView) findViewById(R.id.imageView_header);
        titleFieldTextView = (FFTextView) findViewById(R.id.textView_title);
        endDateTextView = (FFTextView) findViewById(R.id.textView_end_date);
        descriptionFieldTextView = (FFTextView) findViewById(R.id.textView_description);
        webFieldTextView = (FFTextView) findViewById(R.id.textView_web);
        phoneFieldTextView = (FFTextView) findViewById(R.id.textView_phone);
        viewCodeButton = (FFButton) findViewById(R.id.button_deals_view_code);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);



        // A missing or empty promo code hides the button, so DealCodeActivity is opened only for
        // deals that have a code.
        if (deal.getPromoCode() == null || deal.getPromoCode().equals("")) {
            viewCodeButton.setVisibility(View.GONE);
        }


        headerImageView.setImageUrl(deal.getImageUrl());
        titleFieldTextView.setText(deal.getTitle());


        try {
            // The end time is a string count that is multiplied by 1000 before formatting. For
            // example, "1700000000" becomes 1700000000000 and is then rendered with the "MMM dd,
            // yyyy - hh:mm a" pattern.
            String date = S.utils.getFormattedTimeString(Long.parseLong(deal.getEndTime()) * 1000, "MMM dd, yyyy - hh:mm a");
            endDateTextView.setText(getString(R.string.ends_on_v1, date));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        descriptionFieldTextView.setText(deal.getDescription());
        // The text is still set after hiding the row. A gone view takes no space, so the row
        // simply stays out of the layout.
        if(deal.getUrlLink() == null || deal.getUrlLink().equals("")){
            webFieldTextView.setVisibility(View.GONE);
        }
        webFieldTextView.setText(deal.getUrlLink());
        if(deal.getPhone() == null || deal.getPhone().equals("")) {
            phoneFieldTextView.setVisibility(View.GONE);
        }
        phoneFieldTextView.setText(deal.getPhone());
        setDealsListener();
    }

    /**
     * Each handler reads the deal when it is clicked rather than copying values up front.
     */
    private void setDealsListener(){
        phoneFieldTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in; it
                // does not place the call.
                Uri u = Uri.parse("tel:" + deal.getPhone());
                Intent i = new Intent(Intent.ACTION_DIAL, u);
                startActivity(i);
            }
        });

        webFieldTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored link is parsed as is, so it opens in whatever app handles that URI
                // scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deal.getUrlLink()));
                startActivity(intent);
            }
        });


        viewCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys must match the ones DealCodeActivity reads in its preGUI.
                Intent intent = new Intent(mContext, DealCodeActivity.class);
                intent.putExtra("qr_code_url", deal.getQrCodeUrl());
                intent.putExtra("promo_code", deal.getPromoCode());
                startActivity(intent);
            }
        });
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        // The deal's merchant name becomes the title of a sub-type toolbar.
        return new ToolbarConfig(deal.getMerchant(), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_deals_profile;
    }

    @Override
    public String getGANAme() {
        return "Deal Details";
    }

}
