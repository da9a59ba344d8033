/*
 * Shows a three-page swipeable introduction with a row of indicator dots and a button that leaves
 * it. onCreate builds the pages and the adapter first and binds the dots second, because the dot
 * array is sized from the page list. The page listener keeps one dot disabled, the one at
 * currentIndex. On a first run the button stores a shortcut flag and opens HomeActivity, and it
 * always finishes this screen.
 */
package com.qualaria.card;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageAct extends Activity{
	
	private List<View> views;
	private ViewPager viewPager_guidance = null;
	private GuidePagerAdapter guidePagerAdapter = null;
	private ImageButton imageBtnClose;
	private ImageView[] dots;
	private int currentIndex;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initDots reads views and the layout that initViews sets, so calling it first would throw
		// a NullPointerException.
		initViews();
		initDots();
		
	}

	private void initDots() {
		LinearLayout linear_guidance_dots=(LinearLayout) findViewById(R.id.linear_guidance_dots);
		// Dots are taken by child index, so the dots layout must hold at least as many ImageView
		// children as there are pages (three).
		dots=new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i]=(ImageView) linear_guidance_dots.getChildAt(i);
			dots[i].setEnabled(true);
		}
		currentIndex=0;
		// A disabled dot marks the current page; page 0 starts selected.
		dots[currentIndex].setEnabled(false);
	}

	private void initViews() {
		setContentView(R.layout.act_guide);
		viewPager_guidance = (ViewPager) findViewById(R.id.viewPager_guidance);
		LayoutInflater mInflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		
		views.add(mInflater.inflate(R.layout.act_guide_one,null));
		views.add(mInflater.inflate(R.layout.act_guide_two,null));
		views.add(mInflater.inflate(R.layout.act_guide_four,null));
		
		guidePagerAdapter = new GuidePagerAdapter(views,this);
		viewPager_guidance.setAdapter(guidePagerAdapter);
		
		viewPager_guidance.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
					// mark the dot of the selected page
					if (position<0 || position>views.size()-1 || currentIndex==position) {  
		                // Out-of-range positions and reselecting the current page stop here;
		                // otherwise the swap below would end by re-enabling the dot that was just
		                // disabled.
		                return;  
		            }  
					dots[position].setEnabled(false);
					dots[currentIndex].setEnabled(true);
		            currentIndex = position; 
					
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		imageBtnClose=(ImageButton) findViewById(R.id.guide_button_ok);		
		imageBtnClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences preferences=getSharedPreferences("CardShareInfo", MODE_PRIVATE);
				// Defaults to true when the key has never been written; this class never writes
				// isFirstIn, so the branch runs on every visit until other code stores false.
				boolean isFirstIn=preferences.getBoolean("isFirstIn", true);
				Log.d("path", "this id isFirstIn  "+isFirstIn);
				if (isFirstIn) {
					SharedPreferences.Editor editor=preferences.edit();
					editor.putBoolean("isCreateShortCut", false);
					editor.commit();
					Intent intent=new Intent(GuidePageAct.this, HomeActivity.class);
					startActivity(intent);
				}
				// Runs on both branches, so when isFirstIn is false the guide just closes without
				// starting another screen.
				GuidePageAct.this.finish();
			}
		});		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
