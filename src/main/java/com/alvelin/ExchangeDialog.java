/*
 * Shows a dimmed promotion dialog for one app, with its icon, title, description, optional
 * scrollable screenshots, a download button and a close button, and reports close and download
 * actions back to the owning AlveLinLayout. onCreate first converts fixed dp sizes to pixels, then
 * loads bundled PNG drawables and gradients. It then picks one of three layout builders: landscape
 * or portrait when imageList has entries, depending on isHorizontal, or a text-only layout when it
 * is empty. Each builder sizes the window, draws a rounded background with toRoundCorner, starts
 * screenshot loads through loadImage, and attaches listeners that receive this dialog. downloadAPK
 * and closeDialog dismiss and report, and onStop releases drawables and notifies the layout.
 */
package com.alvelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ExchangeDialog extends ProgressDialog {
	/**
	 * Passed unchanged, together with id, as the first two arguments of every countExClick report.
	 */
	private int				type;
	private String			id;
	private AlveLinLayout	alveLinLayout;
	private Context			context;
	/**
	 * Set as the background of the title-bar icon in every layout.
	 */
	private Drawable		appIcon;
	private String			title;
	private String			description;
	/**
	 * Raw list whose entries are cast to String and passed to loadImage as image addresses. Its
	 * size decides which layout onCreate builds, and it must be non-null because size() is called
	 * without a check.
	 */
	private List			imageList;
	/**
	 * Null or empty makes downloadAPK show an error toast instead of starting UpdateService.
	 */
	private String			downloadLink;
	/**
	 * Only consulted when imageList is non-empty: true selects initLWindow and false selects
	 * initPWindow.
	 */
	private boolean			isHorizontal;

	/**
	 * Taken from the window in onCreate, changed in place by the chosen init method, then written
	 * back with setAttributes.
	 */
	private WindowManager.LayoutParams	windowParams;
	private GradientDrawable			bannerDraw;
	private GradientDrawable			bannerShadowDraw;
	private GradientDrawable			scrollDraw;
	/**
	 * Close-button image, chosen in onCreate by pngSize.
	 */
	private Drawable					mogoCloseBtn;
	Drawable 							mogoBtnBg;
	Drawable							mogoBtnPrsBg;
	/**
	 * Each field holds the pixel size for the dp value in its name. All are zero until onCreate
	 * scales them by screen density, so no layout builder may run earlier.
	 */
	private int							px2;
	private int							px3;
	private int							px8;
	private int							px34;
	private int							px36;
	private int							px50;
	private int							px51;
	private int							px52;
	private int							px300;
	private int							px320;
	private int							px420;
	private int							px460;
	private int							px480;
	private int							px150;
	private int							px132;
	private int							px10;
	private int							px90;
	private int							px135;
	private int							px156;
	private int							px104;
	private int							px66;
	private int							px160;
	private int							px186;
	private int 						px60;
	
	/**
	 * One loader per dialog, shared by every loadImage call.
	 */
	private AsyncImageLoader 			asyncImageLoader = new AsyncImageLoader();
	
		/**
		 * Only stores the arguments. No views or resources are touched until onCreate, since the
		 * px sizes and drawables need the window.
		 */
		public ExchangeDialog(int type, String id, AlveLinLayout alveLinLayout, Context context,
				Drawable appIcon, String title, String description, List imageList, String downloadLink, boolean isHorizontal) {
			super(context);
			this.type = type;
			this.id = id;
			this.alveLinLayout = alveLinLayout;
			this.context = context;
			this.appIcon = appIcon;
			this.title = title;
			this.description = description;
			this.imageList = imageList;
			this.downloadLink = downloadLink;
			this.isHorizontal = isHorizontal;
		}
		
		/**
		 * Dismisses first, then reports with the third flag set to 1. downloadAPK sends the same
		 * call with the fourth flag set instead, so the two actions differ only in which flag is
		 * 1.
		 */
		final void closeDialog() {
			dismiss();
			alveLinLayout.countExClick(type, id, 1, 0, 0);
		}
		
		final void downloadAPK() {
			dismiss();
			alveLinLayout.countExClick(type, id, 0, 1, 0);
			// Checks null before equals so a missing link does not throw. An absent or empty link
			// gives the toast saying the download address is faulty. A usable link gives a
			// start-of-download toast and hands title and link to UpdateService under the
			// mogo_title and mogo_link extras.
			if(downloadLink == null || downloadLink.equals("")) {
				Toast.makeText(context, "\""+title+"\"下载地址存在异常", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "\""+title+"\"开始下载", Toast.LENGTH_SHORT).show();
				Intent startDownload = new Intent(context, UpdateService.class);
				startDownload.putExtra("mogo_title", title);
				startDownload.putExtra("mogo_link", downloadLink);
				context.startService(startDownload);
			}
		}
		
		/**
		 * Landscape layout, used when there are screenshots and isHorizontal is true. A vertical
		 * column holds the title bar, a shadow strip, a three-line description, and a strip with a
		 * scroller of 90 by 135 dp thumbnails beside a 150 dp button column; a close button is
		 * pinned top right. The window is 300 dp tall, and 420 dp wide when pngSize is 1,
		 * otherwise 480 dp.
		 */
		private void initLWindow() {
			windowParams.height = px300;
			if(AlveLinManager.pngSize == 1) {
				windowParams.width = px420;
			} else {
				windowParams.width = px480;
			}
			// 0.7 dims the screen behind the dialog to 70 percent black; it is applied in the same
			// setAttributes call as the size.
			windowParams.dimAmount = 0.7f;
			getWindow().setAttributes(windowParams);
			
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// The same params object is later passed to addContentView, so the 8 dp margins are
			// used for both the root and the inner column.
			contentParams.setMargins(px8, px8, px8, px8);
			
			RelativeLayout.LayoutParams topContentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px52);
			topContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			RelativeLayout.LayoutParams secondContentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px3);
			secondContentParams.topMargin = px51;
			
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					px36, px36);
			imageParams.leftMargin = px10;
			imageParams.rightMargin = px10;
			
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, px66);
			
			LinearLayout.LayoutParams downloadWrapParams = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px160);
			
			LinearLayout.LayoutParams 		imageWrapParams = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			
			LinearLayout.LayoutParams 		buttonWrapParams = new LinearLayout.LayoutParams(px150,
					LinearLayout.LayoutParams.FILL_PARENT);
			
			
			LinearLayout.LayoutParams 	lparams = new LinearLayout.LayoutParams(
					px90, px135);
			lparams.setMargins(px10, 0, px10, 0);
			
			
			RelativeLayout wRelativeLayout = new RelativeLayout(context);
			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			// The background bitmap is always built at 480 by 300 dp, whichever window width
			// pngSize selected above.
			Bitmap roundCorner = toRoundCorner(px480,px300,5);
			contentLayout.setBackgroundDrawable(new BitmapDrawable(roundCorner));
			contentLayout.setLayoutParams(contentParams);
			contentLayout.setPadding(px3, px3, px3, px3);
			
			LinearLayout topLayout = new LinearLayout(context);
			topLayout.setBackgroundDrawable(bannerDraw);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER_VERTICAL);
			topLayout.setLayoutParams(topContentParams);
			
			LinearLayout shadowLayout = new LinearLayout(context);
			shadowLayout.setLayoutParams(secondContentParams);
			shadowLayout.setBackgroundDrawable(bannerShadowDraw);
			
			ImageView icon = new ImageView(context);
			icon.setBackgroundDrawable(appIcon);
			icon.setLayoutParams(imageParams);
			
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			tv_title.setTextColor(Color.rgb(51, 51, 51));
			tv_title.setTextSize(18);
			
			topLayout.addView(icon);
			topLayout.addView(tv_title);
			
			contentLayout.addView(topLayout);
			contentLayout.addView(shadowLayout);
			
			LinearLayout midLayout = new LinearLayout(context);
			TextView tv_detail = new TextView(context);
			tv_detail.setText(description);
			tv_detail.setTextColor(Color.GRAY);
			tv_detail.setTextSize(15);
			tv_detail.setMaxLines(3);
			if(AlveLinManager.pngSize == 1){
				tv_detail.setLineSpacing(1,1f);
			}
			tv_detail.setLineSpacing(1,1.1f);
			tv_detail.setPadding(px10, 0, px10, 0);
			midLayout.addView(tv_detail);
			midLayout.setOrientation(LinearLayout.VERTICAL);
			midLayout.setLayoutParams(textParams);
			
			contentLayout.addView(midLayout);
			
			LinearLayout downloadWrap = new LinearLayout(context);
			downloadWrap.setOrientation(LinearLayout.HORIZONTAL);
			downloadWrap.setLayoutParams(downloadWrapParams);
			downloadWrap.setGravity(Gravity.CENTER);
			downloadWrap.setBackgroundDrawable(scrollDraw);
			
			
			// Fixed 300 dp width; thumbnails beyond it scroll sideways with the scrollbar hidden.
			HorizontalScrollView horizontal = new HorizontalScrollView(context);
			LinearLayout.LayoutParams 	horiParams = new LinearLayout.LayoutParams(
					px300, RelativeLayout.LayoutParams.FILL_PARENT);
			horizontal.setLayoutParams(horiParams);
			horizontal.setHorizontalScrollBarEnabled(false);
			
			LinearLayout 		smallLayout = new LinearLayout(context);
			smallLayout.setOrientation(LinearLayout.HORIZONTAL);
			smallLayout.setGravity(Gravity.CENTER_VERTICAL);
			smallLayout.setLayoutParams(imageWrapParams);
			
			// Runs once per entry, and every entry must be a String or the cast throws. Each
			// thumbnail gets id 1000 plus its index, so the third image gets 1002. loadImage
			// receives the same number so a loaded picture can be matched to its ImageView, and
			// gray shows until an image is set.
			for (int i = 0; i < imageList.size(); i++) {
				
				ImageView img = new ImageView(context);
				img.setLayoutParams(lparams);
				img.setId(i + 1000);
				img.setBackgroundColor(Color.GRAY);
				loadImage((String) imageList.get(i), i + 1000);
				smallLayout.addView(img);
			}
			horizontal.addView(smallLayout);
			
			LinearLayout butWrap = new LinearLayout(context);
			butWrap.setOrientation(LinearLayout.VERTICAL);
			butWrap.setLayoutParams(buttonWrapParams);
			butWrap.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams makesureParams = new LinearLayout.LayoutParams(
					px132, px34);
			Button btn = new Button(context);
			btn.setBackgroundDrawable(mogoBtnBg);
			btn.setText("下载");
			btn.setTextSize(18);
			btn.setPadding(0, 0, 0, 0);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setLayoutParams(makesureParams);
			// The touch listener is given this dialog rather than only the button.
			btn.setOnTouchListener(new LandscapeDownloadTouchListener(this));
			butWrap.addView(btn);
			downloadWrap.setLayoutParams(downloadWrapParams);
			// Scroller is added before the button column, so thumbnails sit to the left of the
			// download button.
			downloadWrap.addView(horizontal);
			downloadWrap.addView(butWrap);
			contentLayout.addView(downloadWrap);
			
			Button cancel = new Button(context);
			cancel.setBackgroundDrawable(mogoCloseBtn);
			RelativeLayout.LayoutParams cancelLP = new RelativeLayout.LayoutParams(
					px50, px50);
			cancelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancel.setLayoutParams(cancelLP);
			// The close button overlays the top right of the root RelativeLayout because it is
			// added after contentLayout and aligned to the parent's right edge.
			cancel.setOnClickListener(new LandscapeCloseClickListener(this));
			
			wRelativeLayout.addView(contentLayout);
			wRelativeLayout.addView(cancel);
			// Adds to the dialog's existing content rather than replacing it.
			addContentView(wRelativeLayout, contentParams);
		}
		
		/**
		 * Portrait layout, used when there are screenshots and isHorizontal is false. The title
		 * bar sits at the top, a 320 dp centered block holds a five-line description over a 186 dp
		 * scroller of 104 by 156 dp thumbnails, and the download row is pinned to the bottom. The
		 * window is 320 dp wide, and 420 dp tall when pngSize is 1, otherwise 460 dp.
		 */
		private void initPWindow() {
			if(AlveLinManager.pngSize == 1) {
				windowParams.height = px420;
			} else {
				windowParams.height = px460;
			}
			windowParams.width = px320;
			windowParams.dimAmount = 0.7f;
			getWindow().setAttributes(windowParams);
			
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			contentParams.setMargins(px8, px8, px8, px8);
			
			RelativeLayout.LayoutParams topContentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px52);
			topContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			RelativeLayout.LayoutParams secondContentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px3);
			// With the 52 dp banner aligned to the top, a 51 dp top margin lays the 3 dp shadow
			// strip over the banner's last dp.
			secondContentParams.topMargin = px51;
			
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					px36, px36);
			imageParams.leftMargin = px10;
			imageParams.rightMargin = px10;
			
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px320);
			// Centering places the description and screenshots between the top banner and the
			// bottom-aligned button row.
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			RelativeLayout.LayoutParams 	makesureParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px60);
			makesureParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			makesureParams.bottomMargin = px2;
			
			RelativeLayout wRelativeLayout = new RelativeLayout(context);
			RelativeLayout contentLayout = new RelativeLayout(context);
			Bitmap roundCorner = toRoundCorner(px320,px460,5);
			contentLayout.setBackgroundDrawable(new BitmapDrawable(roundCorner));
			contentLayout.setLayoutParams(contentParams);
			contentLayout.setPadding(px3, px3, px3, px3);
			
			LinearLayout topLayout = new LinearLayout(context);
			topLayout.setBackgroundDrawable(bannerDraw);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER_VERTICAL);
			topLayout.setLayoutParams(topContentParams);
			
			LinearLayout shadowLayout = new LinearLayout(context);
			shadowLayout.setLayoutParams(secondContentParams);
			shadowLayout.setBackgroundDrawable(bannerShadowDraw);
			
			ImageView icon = new ImageView(context);
			icon.setBackgroundDrawable(appIcon);
			icon.setLayoutParams(imageParams);
			
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			tv_title.setTextColor(Color.rgb(51, 51, 51));
			tv_title.setTextSize(18);
			
			topLayout.addView(icon);
			topLayout.addView(tv_title);
			
			contentLayout.addView(topLayout);
			contentLayout.addView(shadowLayout);
			
			LinearLayout midLayout = new LinearLayout(context);
			TextView tv_detail = new TextView(context);
			LinearLayout.LayoutParams  textvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, px104);
			tv_detail.setText(description);
			tv_detail.setTextColor(Color.GRAY);
			tv_detail.setTextSize(15);
			tv_detail.setMaxLines(5);
			if(AlveLinManager.pngSize == 1){
				tv_detail.setLineSpacing(1,1f);
			}
			tv_detail.setLineSpacing(1,1.1f);
			tv_detail.setPadding(px10, 0, px10, 0);
			tv_detail.setLayoutParams(textvParams);
			midLayout.addView(tv_detail);
			midLayout.setOrientation(LinearLayout.VERTICAL);
			midLayout.setGravity(Gravity.CENTER);
			midLayout.setLayoutParams(textParams);
			
			LinearLayout.LayoutParams scrollviewlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, px186);
			scrollviewlp.topMargin = px10;
			
			LinearLayout.LayoutParams 		smallLayoutLParams = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
			
			LinearLayout.LayoutParams 	lparams = new LinearLayout.LayoutParams(
					px104, px156);
			lparams.setMargins(px10, 0, px10, 0);
			
			HorizontalScrollView scrollview = new HorizontalScrollView(context);
			scrollview.setBackgroundDrawable(scrollDraw);
			scrollview.setLayoutParams(scrollviewlp);
			scrollview.setHorizontalScrollBarEnabled(false);
			
			LinearLayout smallLayout = new LinearLayout(context);
			smallLayout.setOrientation(LinearLayout.HORIZONTAL);
			smallLayout.setGravity(Gravity.CENTER_VERTICAL);
			smallLayout.setLayoutParams(smallLayoutLParams);
			
			// Same id scheme as the landscape builder: index plus 1000, shared with loadImage.
			for (int i = 0; i < imageList.size(); i++) {
				
				ImageView img = new ImageView(context);
				img.setLayoutParams(lparams);
				img.setId(i + 1000);
				img.setBackgroundColor(Color.GRAY);
				loadImage((String) imageList.get(i), i + 1000);
				smallLayout.addView(img);
			}
			scrollview.addView(smallLayout);
			midLayout.addView(scrollview);
			contentLayout.addView(midLayout);
			
			LinearLayout makesure = new LinearLayout(context);
			makesure.setOrientation(LinearLayout.HORIZONTAL);
			makesure.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams makesureParam = new LinearLayout.LayoutParams(
					px132, px34);
			Button btn = new Button(context);
			btn.setBackgroundDrawable(mogoBtnBg);
			btn.setText("下载");
			btn.setTextSize(18);
			btn.setPadding(0, 0, 0, 0);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setLayoutParams(makesureParam);
			btn.setOnTouchListener(new PortraitDownloadTouchListener(this));
			makesure.addView(btn);
			// The row's params are set after the button is added; order does not matter because
			// params only take effect at layout.
			makesure.setLayoutParams(makesureParams);
			
			contentLayout.addView(makesure);
			
			Button cancel = new Button(context);
			cancel.setBackgroundDrawable(mogoCloseBtn);
			RelativeLayout.LayoutParams cancelLP = new RelativeLayout.LayoutParams(
					px50, px50);
			cancelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancel.setLayoutParams(cancelLP);
			cancel.setOnClickListener(new PortraitCloseClickListener(this));
			
			wRelativeLayout.addView(contentLayout);
			wRelativeLayout.addView(cancel);
			addContentView(wRelativeLayout, contentParams);
		}
		
		/**
		 * Text-only layout, used when imageList is empty. It has a 320 by 300 dp window with the
		 * title bar, a 160 dp centered description with 1.5 line spacing and no line limit, and
		 * the download row 10 dp above the bottom. There is no scroller and loadImage is never
		 * called.
		 */
		private void initWindow() {
			windowParams.width = px320;
			windowParams.height = px300;
			windowParams.dimAmount = 0.7f;
			getWindow().setAttributes(windowParams);
			
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			contentParams.setMargins(px8, px8, px8, px8);
			
			RelativeLayout.LayoutParams topContentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px52);
			topContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			RelativeLayout.LayoutParams secondContentParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px3);
			secondContentParams.topMargin = px51;
			
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					px36, px36);
			imageParams.leftMargin = px10;
			imageParams.rightMargin = px10;
			
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, px160);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			RelativeLayout.LayoutParams 	makesureParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,  px60);
			makesureParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			makesureParams.bottomMargin = px10;
			
			RelativeLayout wRelativeLayout = new RelativeLayout(context);
			RelativeLayout contentLayout = new RelativeLayout(context);
			Bitmap roundCorner = toRoundCorner(px320,px300,5);
			contentLayout.setBackgroundDrawable(new BitmapDrawable(roundCorner));
			contentLayout.setLayoutParams(contentParams);
			contentLayout.setPadding(px3, px3, px3, px3);
			
			LinearLayout topLayout = new LinearLayout(context);
			topLayout.setBackgroundDrawable(bannerDraw);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.CENTER_VERTICAL);
			topLayout.setLayoutParams(topContentParams);
			
			LinearLayout shadowLayout = new LinearLayout(context);
			shadowLayout.setLayoutParams(secondContentParams);
			shadowLayout.setBackgroundDrawable(bannerShadowDraw);
			
			ImageView icon = new ImageView(context);
			icon.setBackgroundDrawable(appIcon);
			icon.setLayoutParams(imageParams);
			
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			tv_title.setTextColor(Color.rgb(51, 51, 51));
			tv_title.setTextSize(18);
			
			topLayout.addView(icon);
			topLayout.addView(tv_title);
			
			contentLayout.addView(topLayout);
			contentLayout.addView(shadowLayout);
			
			LinearLayout midLayout = new LinearLayout(context);
			TextView tv_detail = new TextView(context);
			tv_detail.setText(description);
			tv_detail.setTextColor(Color.GRAY);
			tv_detail.setTextSize(16);
			tv_detail.setLineSpacing(1,1.5f);
			tv_detail.setPadding(px10, 0, px10, 0);
			midLayout.addView(tv_detail);
			midLayout.setOrientation(LinearLayout.VERTICAL);
			midLayout.setLayoutParams(textParams);
			contentLayout.addView(midLayout);
			
			LinearLayout makesure = new LinearLayout(context);
			makesure.setOrientation(LinearLayout.HORIZONTAL);
			makesure.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams makesureParam = new LinearLayout.LayoutParams(
					px132, px34);
			Button btn = new Button(context);
			btn.setBackgroundDrawable(mogoBtnBg);
			btn.setText("下载");
			btn.setTextSize(18);
			btn.setPadding(0, 0, 0, 0);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setLayoutParams(makesureParam);
			btn.setOnTouchListener(new DefaultDownloadTouchListener(this));
			makesure.addView(btn);
			
			makesure.setLayoutParams(makesureParams);
			contentLayout.addView(makesure);
			
			Button cancel = new Button(context);
			cancel.setBackgroundDrawable(mogoCloseBtn);
			RelativeLayout.LayoutParams cancelLP = new RelativeLayout.LayoutParams(
					px50, px50);
			cancelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancel.setLayoutParams(cancelLP);
			cancel.setOnClickListener(new DefaultCloseClickListener(this));
			
			wRelativeLayout.addView(contentLayout);
			wRelativeLayout.addView(cancel);
			addContentView(wRelativeLayout, contentParams);
		}
		
		/**
		 * Asks the shared loader for the image at imageurl, passing an ImageLoadCallback that
		 * carries this dialog and the view id. A non-null return is applied at once to the view
		 * found by that id. On null nothing more happens here, and the image is left to the
		 * callback.
		 */
		private void loadImage(String imageurl, int index) {
			Drawable drawable = asyncImageLoader.loadDrawable(imageurl, new ImageLoadCallback(this, index));
			if(drawable != null) {
				ImageView imageView = findViewById(index);
				imageView.setImageDrawable(drawable);
			}
		}
		
		// Builds the dialog background: a rounded frame filled with the bundled border and fill images.
		private Bitmap toRoundCorner(int width, int height, int pixels) {
			// ARGB_8888 keeps an alpha channel, which the SRC_IN step below relies on.
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			
			Paint paint = new Paint();
			Rect outerRect = new Rect(0, 0, width, height);
			Rect innerRect = new Rect(px3, px3, width - px3, height - px3);
			RectF rect = new RectF(outerRect);
			RectF innerrect = new RectF(innerRect);
			
			paint.setAntiAlias(true);
			// Clears to fully transparent so only the rounded shapes painted next carry alpha.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);
			// Both rectangles are filled opaque black with corner radius pixels, for example 5 px.
			// The inner one lies inside the outer, so together they mark the rounded outline as
			// the only area later drawing may cover.
			canvas.drawRoundRect(rect, pixels, pixels, paint);
			canvas.drawRoundRect(innerrect, pixels, pixels, paint); 
			// Both images come from the classpath through the context class's loader, not from
			// Android resources, and their streams are closed right after decoding.
			InputStream stream_w = context.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_fill_bgw.png");
			InputStream stream_b = context.getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_fill_bgb.png");
			Bitmap image_b = BitmapFactory.decodeStream(stream_b);
			Bitmap image_w = BitmapFactory.decodeStream(stream_w);
			try {
				stream_b.close();
				stream_w.close();
			} catch (IOException e) {
				Log.w("image stream exception", e);
			}
			// SRC_IN keeps the source only where the destination already has alpha, so the images
			// drawn next take the black shape's rounded corners and nothing outside it.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// image_b is scaled to the full canvas and covers all of it. image_w is drawn only
			// into innerRect, inset px3 on each side, so a px3 band of image_b stays visible as
			// the border. With px3 = 4 on a 320 by 300 canvas, innerRect spans 4,4 to 316,296.
			image_b = Bitmap.createScaledBitmap(image_b, width, height, true);
			image_w = Bitmap.createScaledBitmap(image_w, width-px3, height-px3, true);
			canvas.drawBitmap(image_b,outerRect,outerRect,paint);
			canvas.drawBitmap(image_w,innerRect,innerRect,paint);
			return output;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Density converts dp to px, and each cast truncates. At density 1.5, px3 is 4 (4.5
			// truncated) and px51 is 76 (76.5 truncated), while px52 is exactly 78. These must be
			// set before the drawables and layout below use them.
			float scale = context.getResources().getDisplayMetrics().density;
			px2 = (int) (2.0f * scale);
			px3 = (int) (3.0f * scale);
			px8 = (int) (8.0f * scale);
			px10 = (int) (10.0f * scale);
			px34 = (int) (34.0f * scale);
			px36 = (int) (36.0f * scale);
			px50 = (int) (50.0f * scale);
			px51 = (int) (51.0f * scale);
			px52 = (int) (52.0f * scale);
			px60 = (int) (60.0f * scale);
			px66 = (int) (66.0f * scale);
			px90 = (int) (90.0f * scale);
			px104 = (int) (104.0f * scale);
			px132 = (int) (132.0f * scale);
			px135 = (int) (135.0f * scale);
			px150 = (int) (150.0f * scale);
			px156 = (int) (156.0f * scale);
			px160 = (int) (160.0f * scale);
			px186 = (int) (186.0f * scale);
			px300 = (int) (300.0f * scale);
			px320 = (int) (320.0f * scale);
			px420 = (int) (420.0f * scale);
			px460 = (int) (460.0f * scale);
			px480 = (int) (480.0f * scale);
			// The dialog, button and close images are read from the classpath through this class's
			// loader and wrapped as BitmapDrawables; all four streams are closed together further
			// down.
			InputStream dialogBgStream = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_dialog_bg.png");
			Drawable bg = new BitmapDrawable(dialogBgStream);
			getWindow().setBackgroundDrawable(bg);
			
			InputStream btnBgStream = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_btn_bg.png");
			mogoBtnBg = new BitmapDrawable(btnBgStream);
			
			InputStream btnPrsBgStream = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_btn_bg_prs.png");
			mogoBtnPrsBg = new BitmapDrawable(btnPrsBgStream);
			
			InputStream closeBtnStream;
			
			// pngSize 3 selects the alternate close image; any other value uses the default one.
			if(AlveLinManager.pngSize == 3) {
				closeBtnStream = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_close_h.png");
			} else {
				closeBtnStream = getClass().getResourceAsStream("/com/alvelin/assets/adsmogo_close.png");
			}
			mogoCloseBtn = new BitmapDrawable(closeBtnStream);
			
			// The banner fades from near white to light gray, and the shadow strip from mid gray
			// to lighter gray. The scroller background repeats one gray, so its darker end color
			// shows only at the top and bottom edges.
			bannerDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(254, 254, 254),
					Color.rgb(214, 214, 214)});
			
			bannerShadowDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(201, 201, 201),
					Color.rgb(228, 228, 228)});
			
			scrollDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(126, 128, 128),
					Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
					Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
					Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
					Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(143, 145, 146),
					Color.rgb(143, 145, 146), Color.rgb(143, 145, 146), Color.rgb(126, 128, 128)});
			
			// Must be fetched before any init method runs, since all three write into it.
			windowParams = getWindow().getAttributes();
			try {
				dialogBgStream.close();
				btnBgStream.close();
				btnPrsBgStream.close();
				closeBtnStream.close();
			} catch (IOException e) {
				Log.w("image stream exception", e);
			}
			// Any screenshot selects landscape or portrait by isHorizontal, and none gives the
			// text-only layout. For example, two images with isHorizontal false build the portrait
			// window.
			if(imageList.size() > 0) {
				if(isHorizontal) {
					initLWindow();
				} else {
					initPWindow();
				}
			} else {
				initWindow();
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			
			// Only the first event of a held Back key closes and reports, so auto-repeats send no
			// extra reports. Every key, Back included, returns false.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				 closeDialog();
			}
			return false;
		}
		
		@Override
		protected void onStop() {
			// Drops the drawable references and cancels the dialog, then notifies alveLinLayout
			// through its own closeDialog. That is a different method from this class's
			// closeDialog, and this method itself makes no countExClick call.
			mogoBtnBg = null;
			mogoBtnPrsBg = null;
			mogoCloseBtn = null;
			cancel();
			alveLinLayout.closeDialog();
		}
	}
