/*
 * Confirmation screen shown after an order is placed. Both the close icon and the back key
 * increase the stored restaurant order count by one, open the order status screen and finish this
 * activity.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class OrderPlacedActivity extends RayBaseActivity {

    private ImageView exBtn;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        exBtn = (ImageView) findViewById(R.id.imageView_ex);
        exBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAll();
            }
        });
    }

    /**
     * The stored counter goes up by one before the order status screen is started, and finish
     * removes this screen from the back stack.
     */
    private void finishAll(){
        S.prefs.setRestaurantOrderCount(S.prefs.getRestaurantOrderCount()+1);
        startActivity(new Intent(mContext, OrderStatusActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishAll follows, so going back also counts the
        // order and opens the order status screen.
        super.onBackPressed();
        finishAll();
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        // This screen returns no toolbar configuration.
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_order_placed;
    }
}
