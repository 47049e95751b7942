/*
 * Shows one corporate directory contact: a name, an optional picture, and three lists (emails,
 * phones and tags) that arrive as Intent extras. The base activity's hooks run in order. preGUI
 * copies the extras into fields, GUI looks up the views, and postGUI fills them, so the fields are
 * set before anything is displayed. Each list that has entries gets its own vertical RecyclerView
 * and adapter, and an empty list shows a placeholder label instead. searchByTag closes the screen
 * and hands a tag name back to the caller as its result.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CorporateEmailsAdapter;
import mobi.ixtevan.raylibrary.adapter.CorporateTagsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.CorporateEmail;
import mobi.ixtevan.raylibrary.object.CorporatePhones;
import mobi.ixtevan.raylibrary.object.CorporateTag;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;


public  class CorporateContactActivity extends RayBaseActivity   {

    private FFTextView nameTextView;
    private FFTextView emailTextView;
    private FFTextView phoneTextView;
    private FFTextView tagTextView;

    private RecyclerView emailRecyclerView;
    private RecyclerView phoneRecyclerView;
    private RecyclerView tagsRecyclerView;

    /**
     * These start as empty lists in the constructor so they hold a list before preGUI runs. preGUI
     * then replaces them with whatever the Intent carries.
     */
    private ArrayList<CorporateEmail> emails;
    private ArrayList<CorporatePhones> phones;
    private ArrayList<CorporateTag> tags;

    private String name;
    /**
     * Picture location taken from the Intent. A null or empty value hides the picture view.
     */
    private String image;

    private RoundedImageView contactImage;

    private CorporateEmailsAdapter corporateEmailAdapter;
    private CorporatePhonesAdapter corporatePhonesAdapter;
    private CorporateTagsAdapter corporateTagsAdapter;

    /**
     * Placeholder labels, one per section, shown instead of a list when that list has no entries.
     */
    private FFTextView emailNA;
    private FFTextView phoneNA;
    private FFTextView tagNA;


    public CorporateContactActivity() {
        emails = new ArrayList<>();
        phones = new ArrayList<>();
        tags= new ArrayList<>();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_corporate_contact;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // These keys must match the ones the launching screen puts. The three lists travel as
        // Serializable extras and are cast back to ArrayList without a check.
        name = getIntent().getStringExtra("CORPORATE_NAME");
        image=getIntent().getStringExtra("CORPORATE_IMAGE");
        emails = (ArrayList<CorporateEmail>) getIntent().getSerializableExtra("CORPORATE_EMAILS");
        phones = (ArrayList<CorporatePhones>) getIntent().getSerializableExtra("CORPORATE_PHONES");
        tags = (ArrayList<CorporateTag>) getIntent().getSerializableExtra("CORPORATE_TAGS");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        phoneNA = (FFTextView)findViewById(R.id.phone_NA);
        emailNA = (FFTextView)findViewById(R.id.email_NA);
        tagNA = (FFTextView)findViewById(R.id.tags_NA);

        nameTextView = (FFTextView) findViewById(R.id.textView_contact_name);
        contactImage = (RoundedImageView) findViewById(R.id.contactImage);
        emailTextView = (FFTextView) findViewById(R.id.textView_email_title);
        phoneTextView = (FFTextView) findViewById(R.id.textView_phone_number_title);
        tagTextView = (FFTextView) findViewById(R.id.textView_tags_title);

        emailRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_emails);
        phoneRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_phones);
        tagsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_tags);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        nameTextView.setText(name);
        // GONE rather than INVISIBLE, so the missing picture takes no space in the layout.
        if(image!=null && !image.equals("")) {
            contactImage.setImageUrl(image);
        }else {
            contactImage.setVisibility(View.GONE);
        }

        checkDataToShow();



    }

    /**
     * Handles each of the three sections on its own. Zero entries shows that section's label and
     * leaves its RecyclerView without an adapter, while any entries hide the label and build the
     * list. For example, two emails, no phones and one tag give an email list, the phone
     * placeholder and a tag list.
     */
    private void checkDataToShow(){

        if(emails.size() == 0) {
            emailNA.setVisibility(View.VISIBLE);
        }else{
            emailNA.setVisibility(View.GONE);
            setEmailRecyclerView();
        }

        if(phones.size() == 0) {
            phoneNA.setVisibility(View.VISIBLE);
        }else{
            phoneNA.setVisibility(View.GONE);
            setPhoneRecyclerView();
        }
        if(tags.size() == 0) {
            tagNA.setVisibility(View.VISIBLE);
        }else{
            tagNA.setVisibility(View.GONE);
            setTagRecyclerView();
        }
    }

    private void setEmailRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // With smooth scrollbar off, LinearLayoutManager sizes and places the scrollbar thumb from
        // item positions rather than visible pixels.
        layoutManager.setSmoothScrollbarEnabled(false);
        emailRecyclerView.setLayoutManager(layoutManager);
        corporateEmailAdapter = new CorporateEmailsAdapter(mContext,emails);

        emailRecyclerView.setAdapter(corporateEmailAdapter);
    }

    private void setPhoneRecyclerView() {
        // Same setup as the email list, but using the phone adapter declared in this package,
        // whose rows open the dialer.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setSmoothScrollbarEnabled(false);
        phoneRecyclerView.setLayoutManager(layoutManager);
        corporatePhonesAdapter = new CorporatePhonesAdapter(mContext,phones);
        phoneRecyclerView.setAdapter(corporatePhonesAdapter);
    }

    private void setTagRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setSmoothScrollbarEnabled(false);
        tagsRecyclerView.setLayoutManager(layoutManager);
        // Unlike the other two adapters, the tags adapter is also given this activity itself, not
        // just the context.
        corporateTagsAdapter = new CorporateTagsAdapter(this,mContext,tags);

        tagsRecyclerView.setAdapter(corporateTagsAdapter);
    }


    /**
     * Returns the tag under CORPORATE_TAG_NAME with RESULT_OK, then finishes. Only a caller that
     * started this screen with startActivityForResult receives it.
     */
    public void searchByTag(String tag){
        Intent intent=new Intent();
        intent.putExtra("CORPORATE_TAG_NAME",tag);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }








    @Override
    protected ToolbarConfig toolbarConfig() {



        // The title is looked up from the display name of the feature named directory, and the
        // toolbar uses the sub-level style.
        return new ToolbarConfig(Feature.getDisplayNameByName("directory"), RayToolbar.Type.SUB, true);
    }






}
