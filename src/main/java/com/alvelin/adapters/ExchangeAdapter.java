/*
 * Renders an exchange ad into the hosting layout when handle() schedules a DisplayExchangeRunnable
 * for this adapter on the layout's scheduler with zero delay. displayExchange reads the layout's
 * exchange record and builds one view tree by its type: 1 is an image banner, 2 is an icon with
 * text, and 3 is a full image with a close button. It then pushes that tree with pushSubView. A
 * missing image or an unknown type asks the layout to rotate right away instead. Both the layout
 * and its activity come from references whose get() can return null, so each entry point stops
 * quietly when either is gone.
 */
package com.alvelin.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;
import com.alvelin.util.AlveLinUtil;

import java.util.concurrent.TimeUnit;

public class ExchangeAdapter extends AlveLinAdapter {
	
	public ExchangeAdapter(AlveLinLayout alveLinLayout, Ration r) {
		super(alveLinLayout, r);

	}

	/**
	 * Returns with nothing shown when the layout or activity reference is empty. A shown ad falls
	 * through to the shared cleanup after the switch, while every failing branch returns before
	 * reaching it.
	 */
	public void displayExchange(){
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) {
			return;
		}
		Activity activity = alveLinLayout.activityReference.get();
		if(activity == null) {
			return;
		}
		
		//Decide the size of exchange
		double density = AlveLinUtil.getDensity(activity);
		
		double height = AlveLinUtil.convertToScreenPixels(50, density);
		double smallHeight = AlveLinUtil.convertToScreenPixels(42, density);
		double footHeight = AlveLinUtil.convertToScreenPixels(20, density);
		double margin = AlveLinUtil.convertToScreenPixels(4, density);
		
		//Display according to different exchange types
		switch(alveLinLayout.exchange.type){
		case 1:
			Log.d("AdsMOGO SDK","Serving exchange type: banner");
			
			RelativeLayout bannerRelativeLayout = new RelativeLayout(activity);
			Drawable drawable = alveLinLayout.exchange.image;
			// The image must be present before anything is pushed. Without it the layout rotates
			// now, and the image reset and delayed rotation at the end are skipped.
			if(drawable == null){
				alveLinLayout.rotateThreadedNow();
				return;
			}
			ImageView bannerImageView = new ImageView(activity);
			bannerImageView.setImageDrawable(drawable);
			bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			RelativeLayout.LayoutParams bannerRelativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int) height);
			bannerRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerRelativeLayout.addView(bannerImageView, bannerRelativeLayoutParams);
			alveLinLayout.pushSubView(bannerRelativeLayout,45);
			break;
			
		case 2:
			Log.d("AdsMOGO SDK","Serving exchange type: icon");
			
			RelativeLayout iconRelativeLayout =  new RelativeLayout(activity);
			Drawable iconDrawable = alveLinLayout.exchange.image;
			if(iconDrawable == null){
				alveLinLayout.rotateThreadedNow();
				return;
			}
			FrameLayout.LayoutParams iconRelativeLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, (int) height);
			iconRelativeLayout.setLayoutParams(iconRelativeLayoutParams);
			
			ImageView conner = new ImageView(activity);
			
			// The row's background and text colours come from the layout's extra settings, as
			// separate red, green and blue parts.
			int bgColor = Color.rgb(alveLinLayout.extra.bgRed, alveLinLayout.extra.bgGreen, alveLinLayout.extra.bgBlue);
			int startColor = Color.argb(100, 255, 255, 255);
			int endColor = Color.argb(0, 255, 255, 255);
			// The sheen fades top to bottom from white at alpha 100 of 255 to fully transparent
			// white.
			GradientDrawable sheen = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM , new int[]{startColor,endColor});
			conner.setBackgroundDrawable(sheen);
			// The strip has no alignment rule, so it sits along the top of the icon row and spans
			// its full width.
			RelativeLayout.LayoutParams bgLayoutParam=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int)footHeight);
			
			iconRelativeLayout.addView(conner,bgLayoutParam);
			
			iconRelativeLayout.setBackgroundColor(bgColor);
			ImageView iconImageView = new ImageView(activity);
			iconImageView.setImageDrawable(iconDrawable);
			// The id only serves as the anchor for the text's RIGHT_OF rule. It has to be set
			// before that rule reads getId().
			iconImageView.setId(10);
			RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams((int) smallHeight,
					(int) smallHeight);
			imageViewLayoutParams.setMargins((int) margin, (int) margin, (int) margin, (int) margin);
			iconRelativeLayout.addView(iconImageView, imageViewLayoutParams);
			
			
			TextView adTextView =  new TextView(activity);
			adTextView.setText(alveLinLayout.exchange.adText);
			adTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			
			
			adTextView.setTextColor(Color.rgb(alveLinLayout.extra.fgRed, alveLinLayout.extra.fgGreen, alveLinLayout.extra.fgBlue));
			adTextView.setMaxLines(2);
			adTextView.setTextSize(16);
			
			// The text takes the space to the right of the icon, across the full row height.
			// Gravity centres it vertically, and at most two lines show.
			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconRelativeLayout.addView(adTextView, textViewLayoutParams);
			adTextView.setGravity(Gravity.CENTER_VERTICAL);
			
			alveLinLayout.pushSubView(iconRelativeLayout,45);
			break;
			
		case 3:
			Log.d("AdsMOGO SDK","Serving exchange type: full");	
			
			RelativeLayout fullRelativeLayout =  new RelativeLayout(activity);
			fullRelativeLayout.setBackgroundColor(Color.BLACK);
			Drawable fullDrawable = alveLinLayout.exchange.image;
			if(fullDrawable == null){
				alveLinLayout.rotateThreadedNow();
				return;
			}
			ImageView fullImageView = new ImageView(activity);
			fullImageView.setImageDrawable(fullDrawable);
			RelativeLayout.LayoutParams fullImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			fullImageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageButton fullImageButton = new ImageButton(activity);
			// The button uses the platform's delete icon. It is added without layout params, so it
			// lands at the layout's top-left over the image.
			fullImageButton.setBackgroundResource(android.R.drawable.ic_delete);
			fullRelativeLayout.addView(fullImageView,fullImageViewLayoutParams);
			fullRelativeLayout.addView(fullImageButton);
			// The listener gets this adapter and the full-screen layout, so it can act on both
			// when the button is clicked.
			fullImageButton.setOnClickListener(new ExchangeCloseListener(this,fullRelativeLayout));
			alveLinLayout.pushSubView(fullRelativeLayout,45);
			break;
			
		default:
			// Unknown types skip the cleanup and rotate immediately, like a missing image.
			Log.w("AdsMOGO SDK","Unknown exchange type!");
			alveLinLayout.rotateThreadedNow();
			return;
		}

		// This runs only after a successful push. It drops the stored image, resets the manager's
		// rollover and schedules the next rotation with a delay instead of right away.
		alveLinLayout.exchange.image = null;
		alveLinLayout.alveLinManager.resetRollover();
		alveLinLayout.rotateThreadedDelayed();
	}
	
	@Override
	public void finish() {
		// Only logs; it releases no views or state.
		Log.d("AdsMOGO SDK","Exchange Finished");
		
	}

	@Override
	public void handle() {
		AlveLinLayout alveLinLayout = alveLinLayoutReference.get();
		if(alveLinLayout == null) {
			return;
		}
		// Zero delay still hands display work to the scheduler's thread instead of running it in
		// the caller.
		alveLinLayout.scheduler.schedule(new DisplayExchangeRunnable(this), 0, TimeUnit.SECONDS);
	}
}
