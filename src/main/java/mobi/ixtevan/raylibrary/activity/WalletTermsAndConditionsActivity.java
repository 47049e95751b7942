/*
 * Shows a wallet terms-and-conditions text and, when the intent asks for it, lets the user accept
 * it. preGUI reads the new policy, the last policy and the agree flag from intent extras. postGUI
 * then sets what is visible, wires the checkbox that enables the continue button, and fills in the
 * policy text. Accepting posts the new policy, marks it accepted in prefs and may route to the
 * security screen. When the last and new texts differ, a toolbar button and a link offer
 * cancelling the wallet or viewing the previous policy.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.object.WalletPolicy;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFCheckBox;
import mobi.ixtevan.ui.FFTextView;

public class WalletTermsAndConditionsActivity extends RayBaseActivity
{
  private FFButton continueButton;

  private View separatorView;

  private FFTextView termsAndConditionsTextView;

  private FFTextView previouslyAgreedTermsAndConditionsTextView;

  private FFCheckBox agreeTermsAndConditionsCheckBox;

  /**
   * Policy whose text is shown and whose acceptance is posted; it is read from NEW_POLICY and
   * dereferenced without a null check, so that extra must be present.
   */
  private WalletPolicy newPolicy;

  /**
   * Previously agreed policy from LAST_POLICY; it may be null, as when this screen opens itself to
   * show the older text.
   */
  private WalletPolicy lastPolicy;

  /**
   * When false, which is the default if the extra is missing, the checkbox and continue button are
   * hidden, leaving a read-only view.
   */
  private boolean showAgreeButton;

  @Override
  public void preGUI(Bundle savedInstanceState)
  {
    super.preGUI(savedInstanceState);

    newPolicy = (WalletPolicy) getIntent().getSerializableExtra("NEW_POLICY");
    lastPolicy = (WalletPolicy) getIntent().getSerializableExtra("LAST_POLICY");
    showAgreeButton = getIntent().getBooleanExtra("agree_button", false);
  }

  @Override
  public void GUI(Bundle savedInstanceState)
  {
    super.GUI(savedInstanceState);

    toolbar.setSeparatorVisibility(View.VISIBLE);

    continueButton = findViewById(R.id.button_continue);
    separatorView = findViewById(R.id.view_separator);
    termsAndConditionsTextView = findViewById(R.id.textView_terms_and_conditions);
    agreeTermsAndConditionsCheckBox = findViewById(R.id.checkBox_agree_terms_and_conditions);
    previouslyAgreedTermsAndConditionsTextView = findViewById(R.id.textView_previously_agreed_terms_and_conditions);
  }

  @Override
  public void postGUI(Bundle savedInstanceState)
  {
    super.postGUI(savedInstanceState);

    checkCancelWalletIfVisible();

    checkAgreeButtonIfVisible();

    checkConditionsCheckBox();

    // Falls back to the last policy's text when the new policy carries none, which needs
    // lastPolicy to be non-null in that case.
    if(newPolicy.getPolicy() == null)
    {
      termsAndConditionsTextView.setText(lastPolicy.getPolicy());
    }
    else
    {
      termsAndConditionsTextView.setText(newPolicy.getPolicy());
    }
  }

  private void checkConditionsCheckBox()
  {
    agreeTermsAndConditionsCheckBox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The view's selected flag tracks agreement, and each click flips it. Deselecting greys
        // the button and removes its listener, so tapping continue does nothing. Selecting turns
        // the button gradient and makes it post acceptance.
        if(agreeTermsAndConditionsCheckBox.isSelected())
        {
          agreeTermsAndConditionsCheckBox.setSelected(false);
          continueButton.setBackground(getResources().getDrawable(R.drawable.gray_button));
          continueButton.setOnClickListener(null);
        }
        else
        {
          continueButton.setBackground(getResources().getDrawable(R.drawable.gradient_button));

          continueButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              acceptPolicy();
            }
          });

          agreeTermsAndConditionsCheckBox.setSelected(true);
        }
      }
    });
  }

  private void acceptPolicy()
  {
    Petition.postAcceptPolicy(mContext, newPolicy).setPetitionListener(new PetitionListener(this)
    {
      @Override
      public void onSuccessful(Object resultObject, boolean updateGUI)
      {
        // On success the accepted flag is stored first. If no wallet PIN is saved yet, the
        // security screen is started, and this screen closes in both cases.
        S.prefs.setWalletPolicyAccepted(true);

        if(S.prefs.getWalletPinCode() == null)
        {
          Intent intent = new Intent(WalletTermsAndConditionsActivity.this.mContext, WalletSecurity.class);
          WalletTermsAndConditionsActivity.this.startActivity(intent);
        }

        WalletTermsAndConditionsActivity.this.finish();
      }
    }).run();
  }

  private void checkAgreeButtonIfVisible()
  {
    if(showAgreeButton)
    {
      continueButton.setVisibility(View.VISIBLE);
      agreeTermsAndConditionsCheckBox.setVisibility(View.VISIBLE);
    }
    else
    {
      continueButton.setVisibility(View.GONE);
      agreeTermsAndConditionsCheckBox.setVisibility(View.GONE);
    }
  }

  /**
   * Only when both texts exist and differ does it show the separator, a toolbar button that opens
   * a disclaimer popup, and a link to the previously agreed text; otherwise all three are hidden.
   */
  private void checkCancelWalletIfVisible()
  {
    // lastPolicy is absent when this screen is opened to show the previously agreed policy
    if(lastPolicy != null && lastPolicy.getPolicy() != null && newPolicy.getPolicy() != null & !lastPolicy.getPolicy().equals(newPolicy.getPolicy()))
    {
      separatorView.setVisibility(View.VISIBLE);

      toolbar.setExtraButton(R.drawable.ex2, new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_disclaimer_conditions, null);
          final AlertDialog settingsDialog = new AlertDialog.Builder(mContext).create();
          settingsDialog.setView(popupView);

          popupView.findViewById(R.id.textView_ok).setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // Confirming clears the accepted flag and opens the wallet screen; this activity is
              // not finished here.
              S.prefs.setWalletPolicyAccepted(false);
              Intent intent = new Intent(mContext, WalletActivity.class);
              startActivity(intent);
              settingsDialog.dismiss();
            }
          });

          settingsDialog.show();
        }
      });

      previouslyAgreedTermsAndConditionsTextView.setVisibility(View.VISIBLE);

      previouslyAgreedTermsAndConditionsTextView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Reopens this screen read-only, with the old policy passed as NEW_POLICY and no
          // LAST_POLICY. The reopened copy therefore shows the old text and hides these
          // differing-policy controls.
          Intent intent = new Intent(mContext, WalletTermsAndConditionsActivity.class);
          intent.putExtra("agree_button", false);
          intent.putExtra("NEW_POLICY", lastPolicy);
          startActivity(intent);
        }
      });
    }
    else
    {
      toolbar.hideExtraButton();
      separatorView.setVisibility(View.GONE);
      previouslyAgreedTermsAndConditionsTextView.setVisibility(View.GONE);
    }
  }

  @Override
  protected ToolbarConfig toolbarConfig()
  {
    return new ToolbarConfig(getString(R.string.bdd_terms_and_condition), RayToolbar.Type.SUB, true);
  }

  @Override
  public int getContentView(Bundle savedInstanceState)
  {
    return R.layout.activity_wallet_terms_and_conditions;
  }
}
