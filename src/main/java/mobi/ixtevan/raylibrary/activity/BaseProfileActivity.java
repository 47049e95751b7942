/*
 * Base for profile screens with a collapsing app bar: the toolbar title stays hidden until the app
 * bar is fully collapsed. Layouts without an appBar view simply keep the title hidden.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.util.Log;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;

public abstract class BaseProfileActivity extends  RayBaseActivity{
    protected AppBarLayout appBar;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        toolbar.hideTitle();
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        if(appBar != null){
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // Show the toolbar title only once the app bar is fully collapsed
                    if(Math.abs(i)  >= appBar.getTotalScrollRange()) {
                        toolbar.showTitle();
                    } else {
                        toolbar.hideTitle();
                    }
                    Log.d("Offset", String.valueOf(i));
                }
            });
        }
    }
}
