/*
 * One button asks the server for a report for the active domain. On success it opens
 * SuccessGDPRActivity with a localized title in the "TITLE" extra. This screen stays open
 * underneath, because it does not call finish.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;

public class RequestAccountInfoActivity extends RayBaseActivity {

    private FFButton requestReportButton;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        requestReportButton = (FFButton) findViewById(R.id.button_request_report);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        requestReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends its own request, using the active domain id as it stands at the
                // moment of the tap.
                Petition.requestReport(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(RequestAccountInfoActivity.this) {
                    @Override
                    public void onSuccessful(Object result, boolean cache) {
                        Intent i = new Intent(RequestAccountInfoActivity.this, SuccessGDPRActivity.class);
                        // The title is resolved here in the current locale, so the success screen
                        // receives ready text rather than a resource id.
                        i.putExtra("TITLE", getString(R.string.successfully_requested));
                        startActivity(i);
                    }
                }).run();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.request_account_info), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_request_account_info;
    }

    @Override
    public String getGANAme() {
        return "Request Account Info";
    }

}
