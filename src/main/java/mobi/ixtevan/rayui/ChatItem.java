/*
 * RelativeLayout row that prepares a mirrored placement for a separator bitmap when the app
 * language is right-to-left. onLayout decides the direction from the language preference and
 * records an edge of the child participantImage as a horizontal offset. onDraw then picks the
 * pressed or normal matrix from the drawable state. For right-to-left, it sets that matrix to flip
 * horizontally and shift to the offset near the bottom edge.
 */
package mobi.ixtevan.rayui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.S;

public class ChatItem extends RelativeLayout {

	View v;
	int offset=0;
	int heightoffset=3;
	boolean rtl =true; 
	Bitmap 	selected;
	Bitmap 	notselected;
	Matrix selectedMatrix;
	Matrix notselectedMatrix;


	
	public ChatItem(Context context) {
		super(context);
        selected =BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_separator_selected);
        notselected =BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_separator_white);
	}
	
	
	public ChatItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default, and clearing that flag lets onDraw run for views
		// built through this constructor. This constructor is also the only one that creates the
		// two matrices.
		this.setWillNotDraw(false);
        selected =BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_separator_selected);
        notselected =BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_separator_white);
        
        selectedMatrix	  = new Matrix();
        notselectedMatrix = new Matrix();
        
	}

	public ChatItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
        selected =BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_separator_selected);
        notselected =BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_separator_white);
	}
	
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Any language value other than "English" counts as right-to-left, and this is decided
		// again on every layout pass.
		rtl = !S.prefs.getLanguage(getContext()).equals("English");
	    
	    if(rtl)
	    	offset = findViewById(R.id.participantImage).getRight();
	    else
	    	offset = findViewById(R.id.participantImage).getLeft();
	    
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getDrawableState returns state attribute ids, and the loop only looks for state_pressed;
		// the local selected hides the bitmap field of the same name.
		int[] width = getDrawableState();
		boolean selected = false;
		for(int i = 0; i < width.length; i++)
			if(width[i]==android.R.attr.state_pressed) selected = true;
		
		if (selected){
			if(rtl){
				// The matrix mirrors first and then translates. With offset 120 and height 80, a
				// point at x 10, y 0 maps to x 110, y 77, three pixels above the bottom.
				selectedMatrix.setScale(-1, 1);
			
				selectedMatrix.postTranslate(offset, getHeight()-heightoffset);
			}
		}
		else
		{
			if(rtl){
				notselectedMatrix.setScale(-1,1);
				notselectedMatrix.postTranslate(offset, getHeight()-heightoffset);
			}
			
		}
	}
	
}
