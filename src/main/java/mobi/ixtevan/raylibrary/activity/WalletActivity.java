package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.fragment.WalletFragment;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

/**
 * The wallet home outside of the main screen (after the PIN setup, or after declining a changed policy).
 */
public class WalletActivity extends RayBaseActivity {

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new WalletFragment())
                    .commit();
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_wallet;
    }

    // the fragment has its own toolbar
    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
