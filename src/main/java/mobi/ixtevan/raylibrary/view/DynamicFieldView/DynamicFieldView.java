/*
 * Base for one field row. Subclasses supply the row's views and its DynamicField, and init copies
 * flags from that field onto the row. init runs initStatic, the subclass's initEditable,
 * initRequired, initAdmin, initVisibleToAll and showIcons in that order, so getDynamicField and
 * the view getters must be ready before it is called. isRequired, isStatic and isAdmin only hold
 * the field's values after init. isValueValid combines these flags with the subclass's isFilled.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public abstract class DynamicFieldView extends RelativeLayout {

    /**
     * Set from the field in initRequired; it stays false until init runs.
     */
    private boolean isRequired;

    private boolean isStatic;
    private boolean isAdmin;
    /**
     * Screen class that DynamicFieldLayout starts on a row click, used only when activityClick is
     * also true.
     */
    public Class activity;
    public boolean activityClick;

    public DynamicFieldView(Context context) {
        super(context);
    }

    public DynamicFieldView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DynamicFieldView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    protected void init(){
        initStatic();
        initEditable();
        initRequired();
        initAdmin();
        initVisibleToAll();
        // Runs last, so its choice of visibility for the admin icon replaces the one initAdmin
        // made.
        showIcons();
    }

    private void initStatic(){
        isStatic = getDynamicField().isStatic();
    }

    private void initRequired(){

        FFTextView ffTextView = getTitleTextView();
        isRequired = getDynamicField().isRequired();

        if(ffTextView != null) {
            // A required field's title gets a trailing star, so "Name" is shown as "Name*".
            String text = isRequired ? getDynamicField().getTitle() + "*" : getDynamicField().getTitle();
            ffTextView.setText(text);
        }
    }

    private void initVisibleToAll(){
        FFImageView ffImageView = getVisibleImageView();

        if(ffImageView != null) {
            if (getDynamicField().isVisibleToAll()) {
                ffImageView.setImageDrawable(getResources().getDrawable(R.drawable.visible));
            } else {
                ffImageView.setImageDrawable(getResources().getDrawable(R.drawable.not_visible));
            }
        }
    }

    private void initAdmin(){
        FFImageView ffImageView = getAdminImageView();
        isAdmin = getDynamicField().isAdmin();
        if(ffImageView != null) {
            if(isAdmin){
                ffImageView.setVisibility(View.VISIBLE);
            }
            else{
                ffImageView.setVisibility(View.GONE);
            }
        }
    }

    protected abstract void initEditable();
    protected abstract View getRow();
    protected abstract FFImageView getVisibleImageView();
    protected abstract FFImageView getAdminImageView();
    protected abstract FFTextView getTitleTextView();
    protected abstract DynamicField getDynamicField();

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public abstract boolean isFilled();

    public abstract FieldValue getFieldValue();

    public boolean isAdmin() {
        return isAdmin;
    }

    public abstract boolean isIconsVisible();

    /**
     * Returns true when the value is missing, meaning the field is required, not admin and not
     * filled; in that case it also turns the title red. Admin fields never count as missing.
     */
    public boolean isValueValid(){

        if(isRequired() && !isAdmin() && !isFilled()){
            getTitleTextView().setTextColor(getResources().getColor(R.color.color_red));
            return true;
        }
        else{
            return false;
        }
    }

    protected void showIcons() {
        FFImageView visibleImageView = getVisibleImageView();
        FFImageView adminImageView = getAdminImageView();

        // Both icons are set in either branch without null checks, so subclasses must return
        // non-null views from both getters.
        if (isIconsVisible()) {
            visibleImageView.setVisibility(View.VISIBLE);
            adminImageView.setVisibility(View.VISIBLE);
        } else {
            visibleImageView.setVisibility(View.GONE);
            adminImageView.setVisibility(View.GONE);
        }
    }
}
