/*
 * Shows one attachment as a horizontal row: a coloured badge with the upper-cased file type sits
 * next to the attachment name, and both take a colour chosen from the type. Every constructor
 * inflates the row layout into this view and then applies the default styling, so the child views
 * exist before any public setter is used. Callers can override the row, badge and name styling
 * afterwards through the public setters. The index field is a free slot callers can use to keep
 * the row's position.
 */
package mobi.ixtevan.raylibrary.object;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.AttachmentLinkColorUtil;
import mobi.ixtevan.raylibrary.R;

public class AttachmentRowView extends LinearLayout {

    private LinearLayout linearLayout;
    private TextView textViewIcon;
    private TextView textViewName;
    private String attachmentName;
    /**
     * Starts empty so that the constructors without a type still have a string to upper-case and
     * to pass to the colour lookup.
     */
    private String attachmentType = "";

    /**
     * The view never reads this itself; it stays -1 until a caller sets it.
     */
    private int index = -1;

    public AttachmentRowView(Context context) {
        super(context);
        this.inflate();
    }

    public AttachmentRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflate();
    }

    public AttachmentRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inflate();
    }

    public AttachmentRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.inflate();
    }

    /**
     * The field initialisers run right after super(context), and the name and type are stored
     * before inflate(), so the default styling sees these values. The other constructors leave the
     * name null and the type empty.
     */
    public AttachmentRowView(Context context, String attachmentName, String attachmentType) {
        super(context);
        this.attachmentName = attachmentName;
        this.attachmentType = attachmentType;
        this.inflate();
    }

    private void inflate() {

        // The three-argument View.inflate attaches the inflated layout to this view as its parent,
        // which lets the findViewById calls below find the children.
        inflate(this.getContext(), R.layout.layout_attachment_row_view, this);

        linearLayout = (LinearLayout)findViewById(R.id.linearLayout_attachment);
        textViewIcon = (TextView)findViewById(R.id.textView_icon_attachment);
        textViewName = (TextView)findViewById(R.id.textView_name_attachment);

        this.setDefaultRowParams();
    }

    private void setDefaultRowParams(){

        // The lookup result is used as a colour resource id, both to tint the badge and, through
        // getColor, to colour the name text.
        int typeColor = AttachmentLinkColorUtil.getLinkColor(attachmentType);

        this.setRowBackground(R.drawable.rounded_text_view, R.color.color_f5f5f5);
        this.setRowLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 20, 0, 0);
        this.setRowGravity(Gravity.CENTER_VERTICAL);

        this.setTypeBackground(R.drawable.rounded_text_view, typeColor);
        this.setTypeText(attachmentType.toUpperCase());
        this.setTypeColor(getResources().getColor(R.color.white));
        // TextView.setTextSize with a plain number uses scaled pixels, while the badge size,
        // margins and padding set here are raw pixels.
        this.setTypeSize(10);
        this.setTypeGravity(Gravity.CENTER);
        this.setTypeLayoutParams(105, 105, 20, 0, 20, 0);

        this.setNameText(attachmentName);
        this.setNameColor(getResources().getColor(typeColor));
        this.setNameSize(14);
        this.setNamePadding(16, 16, 16, 16);
        this.setNameLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                16, 20, 16, 20);
    }

    private Drawable getDrawableBackground(int resID, int colorID){
        // Wrapping the drawable with DrawableCompat lets the tint be applied the same way across
        // platform versions; it is then tinted with the resolved colour resource.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), resID));
        DrawableCompat.setTint(drawable, getResources().getColor(colorID));
        return drawable;
    }

    public void setRowGravity(int gravity){
        linearLayout.setGravity(gravity);
    }

    public void setRowBackground(int resID, int colorID){
        linearLayout.setBackground(getDrawableBackground(resID, colorID));
    }

    /**
     * Replaces the row's layout params with new LinearLayout params of the given size and margins,
     * so any earlier params on the row are discarded.
     */
    public void setRowLayout(int width, int height, int left, int top, int right, int bottom){

        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, height);
        parm.setMargins(left, top, right, bottom);
        linearLayout.setLayoutParams(parm);
    }

    /**
     * Works like the margin variant but leaves every margin at zero.
     */
    public void setRowLayout(int width, int height){
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(parm);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTypeBackground(int resID, int colorID){
        textViewIcon.setBackground(getDrawableBackground(resID, colorID));
    }

    public void setTypeText(String text){
        textViewIcon.setText(text);
    }

    public void setTypeColor(int color){
        textViewIcon.setTextColor(color);
    }

    public void setTypeSize(int size){
        textViewIcon.setTextSize(size);
    }

    public void setTypeGravity(int gravity){
        textViewIcon.setGravity(gravity);
    }

    /**
     * Sizes the type badge; the default styling uses 105 by 105 pixels with 20-pixel side margins.
     */
    public void setTypeLayoutParams(int width, int height, int left, int top, int right, int bottom){
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, height);
        parm.setMargins(left, top, right, bottom);
        textViewIcon.setLayoutParams(parm);
    }

    public void setTypeLayoutParams(int width, int height){
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, height);
        textViewIcon.setLayoutParams(parm);
    }

    public void setNameText(String name){
        textViewName.setText(name);
    }

    public void setNameColor(int color){
        textViewName.setTextColor(color);
    }

    public void setNameLayout(int width, int height, int left, int top, int right, int bottom){

        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, height);
        parm.setMargins(left, top, right, bottom);
        textViewName.setLayoutParams(parm);
    }

    public void setNameLayout(int width, int height){
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(width, height);
        textViewName.setLayoutParams(parm);
    }

    public void setNameSize(int size){
        textViewName.setTextSize(size);
    }

    public void setNameGravity(int gravity){
        textViewName.setGravity(gravity);
    }

    public void setNamePadding(int left, int top, int right, int bottom){
        textViewName.setPadding(left, top, right, bottom);
    }
}
