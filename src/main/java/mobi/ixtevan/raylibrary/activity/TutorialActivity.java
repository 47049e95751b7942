/*
 * Overlay tutorial with no toolbar. GUI binds the hint arrows, the hint text and three button
 * icons, and wires two exits. Tapping the glow icon returns RESULT_OK to the caller, while tapping
 * anywhere else on the main layout finishes without a result. toNextTutorial moves the hints to
 * another step and pages the shared MainActivity pager.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class TutorialActivity extends RayBaseActivity
{
	private ImageView firstArrow;
	private ImageView secondArrow;
	private ImageView thirdArrow;
	
	private FFTextView secondTextView;
	
	private ImageView glowIcon;
	private ImageView blueIcon;
	private ImageView greyIcon;
	
	private RelativeLayout mainLayout;
	private int count;
	
	@Override
	public void GUI(Bundle savedInstanceState)
	{
		super.GUI(savedInstanceState);
		
		//init tutorial views
		secondTextView = (FFTextView) findViewById(R.id.textView_tut2);
				
		firstArrow = (ImageView) findViewById(R.id.arrow_tut1);
		secondArrow = (ImageView) findViewById(R.id.arrow_tut2);
		thirdArrow = (ImageView) findViewById(R.id.arrow_tut3);
		
		//init ray button icons
		greyIcon = (ImageView) findViewById(R.id.ray_btn_grey);
		blueIcon = (ImageView) findViewById(R.id.ray_btn_blue);
		glowIcon = (ImageView) findViewById(R.id.ray_btn_glow);
		
		glowIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result intent carries no extras; RESULT_OK alone signals that the glow icon
				// was tapped.
				Intent result = new Intent();
				TutorialActivity.this.setResult(RESULT_OK,result);
				TutorialActivity.this.finish();
			}
		});
		
		mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
		
		mainLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No setResult call is made, so the caller receives the default RESULT_CANCELED.
				finish();
			}
		});
		

	}
	
	/**
	 * Argument order matters: the first and third arrows are hidden and the second and fourth are
	 * shown, then the gravity, page and text change. text_setText goes to the int overload of
	 * setText, and text_setGravity goes to setGravity. MainActivity.viewPager must already be set,
	 * since this static pager is used directly.
	 */
	private void toNextTutorial(ImageView firstArrowVisibility, ImageView secondArrowVisibility, ImageView thirdArrowVisibility,ImageView thirdArrowRemove,int slideIndex,int countNumb,int text_setText,int text_setGravity)
	{
		firstArrowVisibility.setVisibility(View.INVISIBLE);
		secondArrowVisibility.setVisibility(View.VISIBLE);
		thirdArrowVisibility.setVisibility(View.INVISIBLE);
		thirdArrowRemove.setVisibility(View.VISIBLE);
		secondTextView.setGravity(text_setGravity);
		MainActivity.viewPager.setCurrentItem(slideIndex);
		secondTextView.setText(text_setText);		
	}

	@Override
	public int getContentView(Bundle savedInstanceState)
	{
		return R.layout.activity_tutorial;
	}

	@Override
	protected ToolbarConfig toolbarConfig() {
		return null;
	}

}
