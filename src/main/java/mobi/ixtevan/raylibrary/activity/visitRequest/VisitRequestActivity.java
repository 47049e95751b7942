/*
 * Collects a company and a host from the user and submits a visit request for the signed-in user.
 * postGUI wires three taps: choosing a company fetches the company list and opens
 * VisitCompaniesActivity, choosing a host opens SelectHostActivity with the hosts already loaded,
 * and submit checks both choices before sending. onActivityResult applies each picker's result,
 * and a chosen company triggers getHosts, which loads that company's hosts and may preselect one.
 * companyID, hostUsername and the hosts list are the state these steps share, and a company must
 * be chosen before its hosts can be loaded.
 */
package mobi.ixtevan.raylibrary.activity.visitRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.VisitCompaniesActivity;
import mobi.ixtevan.raylibrary.activity.VisitRequestSuccessActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CompaniesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.VisitRequest.HostRequestHandler;
import mobi.ixtevan.raylibrary.object.Company;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.RequestSponsorship.HostItem;
import mobi.ixtevan.raylibrary.object.User;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFButton;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class VisitRequestActivity extends RayBaseActivity{
    /**
     * Hosts of the chosen company. GUI creates it empty and getHosts refills it, and it is passed
     * to SelectHostActivity as that screen's starting list.
     */
    private ArrayList<HostItem> hosts;
    /**
     * Null until VisitCompaniesActivity returns a company; it is sent with both the host lookup
     * and the submitted request.
     */
    private String companyID;
    private FFImageView imageViewCompanyPic;
    private String companyImage;
    /**
     * Username of the selected host, which is what the submit request sends. It is cleared
     * whenever a new company is picked, so a host of the old company cannot be submitted.
     */
    private String hostUsername;
    private String companyName;
    private FFTextView textViewCompanyName;
    private RelativeLayout relativeLayoutChooseCompany;
    private RoundedImageView hostImage;
    private TextView hostName;
    private RelativeLayout relativeLayoutChooseHost;
    private RelativeLayout relativeLayoutHost;
    private FFButton buttonSubmit;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }


    @Override
    public void GUI(Bundle savedState) {
        super.GUI(savedState);

        // Created here, before postGUI wires the listeners, so the host-picker tap always passes a
        // non-null list, empty if no hosts have loaded yet.
        hosts = new ArrayList<>();
        hostImage = (RoundedImageView)findViewById(R.id.image_view_host_Picture);
        hostName = (TextView) findViewById(R.id.text_view_chosen_host_name);
        relativeLayoutChooseHost = (RelativeLayout)findViewById(R.id.relative_layout_choose_host);
        relativeLayoutHost = (RelativeLayout)findViewById(R.id.relative_layout_pick_host);
        imageViewCompanyPic = (FFImageView)findViewById(R.id.image_view_company_Picture);
        relativeLayoutChooseCompany = (RelativeLayout)findViewById(R.id.relative_layout_choose_company);
        buttonSubmit = (FFButton)findViewById(R.id.button_submit_visit_request);
        textViewCompanyName = (FFTextView)findViewById(R.id.text_view_chosen_company_name);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        final Activity activity = this;
        relativeLayoutChooseCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Companies are fetched on every tap and handed to the picker under "COMPANIES";
                // the picker's reply arrives in onActivityResult with request code 1234.
                Petition.getCompanies(mContext, DomainManager.getActiveDomainId())
                        .setPetitionListener(new PetitionListener(activity) {
                            @Override
                            public void onSuccessful(Object o, boolean h) {
                                CompaniesHandler companyHandler = (CompaniesHandler) o;
                                ArrayList<Company> companies = companyHandler.getCompanies();
                                Intent intent = new Intent(mContext,VisitCompaniesActivity.class);
                                intent.putExtra("COMPANIES",companies);
                                startActivityForResult(intent, 1234);
                            }

                            @Override
                            public void onFailed() {
                                super.onFailed();
                            }

                        }).run();
            }
        });

        //set OnClick Listeners
        relativeLayoutChooseHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host picker can be opened before a company is chosen, and then gets an empty
                // list and a null companyID. Its reply arrives with request code 45678.
                Intent intent = new Intent(mContext,SelectHostActivity.class);
                intent.putExtra("representatives", hosts);
                intent.putExtra("companyID",companyID);
                startActivityForResult(intent, 45678);
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is refused while the company label still reads the select_a_company
                // text, or while no host name or no username is set. All three cases show the same
                // alert.
                if (textViewCompanyName.getText().toString().equals(getString(R.string.select_a_company))
                        || hostName.getText().toString().isEmpty() ||
                        hostUsername == null || hostUsername.isEmpty()){
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle(getString(R.string.select_a_company));
                    alertDialog.setMessage(getString(R.string.you_must_select_a_company_first));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                } else {
                    final User user = S.prefs.getUserProfile();
                    // If there is no stored user, or the profile has no email, nothing is sent and
                    // no message is shown.
                    if (user != null && user.getEmail() != null && !user.getEmail().isEmpty()) {
                        Petition.submitVisitRequest(mContext,DomainManager.getActiveDomainId(),companyID,hostUsername, user.getEmail())
                                .setPetitionListener(new PetitionListener(activity) {
                                    @Override
                                    public void onSuccessful(Object o, boolean h) {
                                        Intent intent = new Intent(mContext, VisitRequestSuccessActivity.class);
                                        startActivity(intent);
                                        // Resets the form after the success screen has been
                                        // started and before this activity finishes.
                                        relativeLayoutHost.setVisibility(View.GONE);
                                        textViewCompanyName.setText("");
                                        imageViewCompanyPic.setImageDrawable(getResources().getDrawable(R.drawable.company_placeholder));
                                        finish();
                                    }

                                    @Override
                                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                                        super.onConnectionNotAvailable(inquiry);
                                    }

                                    @Override
                                    public void onFailed() {
                                        super.onFailed();
                                    }

                                    @Override
                                    public void onRequestError(Inquiry<String> inquiry) {
                                        super.onRequestError(inquiry);
                                    }
                                }).run();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){
        super.onActivityResult( requestCode, resultCode, data);
        // Only successful picks are handled; a cancelled picker leaves the previous company or
        // host as it was.
        if (requestCode == 1234 && resultCode == RESULT_OK){
            companyID = data.getStringExtra("COMPANY_ID");
            companyImage = data.getStringExtra("COMPANY_IMAGE");
            companyName = data.getStringExtra("COMPANY_NAME");
            imageViewCompanyPic.setImageUrl(companyImage, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.company_placeholder));
            textViewCompanyName.setText(companyName);
            // A new company invalidates the old host, so the host is cleared before getHosts loads
            // this company's hosts and possibly preselects one.
            hostName.setText("");
            hostUsername = null;
            getHosts();
        }
        else if (requestCode == 45678 && resultCode == RESULT_OK){
            HostItem host = (HostItem) data.getSerializableExtra("hostItem");
            // Makes the host row tappable again so the user can change the picked host.
            relativeLayoutChooseHost.setClickable(true);
            hostName.setText(host.getName());
            hostUsername = host.getUsername();
            hostImage.setImageUrl(host.getImageURL());
        }
    }
    /**
     * Passes a null query, where SelectHostActivity sends typed text. The same hosts list is
     * refilled, so later launches of the host picker see it.
     */
    private void getHosts() {
        Petition.getHosts(mContext, DomainManager.getActiveDomainId(), companyID,null)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object o, boolean h) {
                        HostRequestHandler hostRequestHandler = (HostRequestHandler) o;
                        boolean isMandatory = hostRequestHandler.isMandatoryRepresentative();
                        hosts.clear();
                        hosts.addAll(hostRequestHandler.getHosts());
                        relativeLayoutHost.setVisibility(View.VISIBLE);
                        // When the reply marks the representative as mandatory, the first host is
                        // chosen automatically and the row is made unclickable so it cannot be
                        // changed. Otherwise the row stays tappable and the user must pick a host.
                        if (isMandatory){
                            relativeLayoutChooseHost.setClickable(false);
                            hostName.setText(hosts.get(0).getName());
                            hostImage.setImageUrl(hosts.get(0).getImageURL());
                            hostUsername = hosts.get(0).getUsername();
                        } else {
                            relativeLayoutChooseHost.setClickable(true);
                        }

                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                    }

                    @Override
                    protected boolean handleException(String s, BaseHandler baseHandler) {
                        return super.handleException(s, baseHandler);
                    }
                }).run();
    }
    @Override
    protected ToolbarConfig toolbarConfig() {
        // The toolbar title comes from the display name of the "visit_request" feature, not from a
        // fixed string.
        return new ToolbarConfig(Feature.getDisplayNameByName("visit_request"), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle state) {
        return R.layout.fragment_visit_request;
    }

    @Override
    public String getGANAme() {
        return "Visit Request";
    }
}
