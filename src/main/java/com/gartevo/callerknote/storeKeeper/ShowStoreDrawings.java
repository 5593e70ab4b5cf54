package com.gartevo.callerknote.storeKeeper;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.tools.MyEnvironmentTools;
import com.gartevo.callerknote.tools.MyEnvironmentTools.ShareType;

import java.io.File;

public class ShowStoreDrawings extends Activity {

	/**
	 * Keys the launching intent uses for its extras; a key that is absent from a non-null bundle
	 * makes getString return null for that value.
	 */
	public static final String ARG_DRAWIMAGE = "drawImage";
	public static final String ARG_DRAWONIMAGE = "drawOnImage";
	public static final String ARG_TEXT = "text";
	public static final String ARG_CONTACT_NAME = "contactName";
	public static final String ARG_CONTACT_NUM = "contactNumber";

	ImageView drawImage, drawOnCameraImage;
	Button btnShareText, btnShareDraw, btnShareDrawOnCamera;
	TextView tv_Note, txtNoteNA, txtDrawImageNA, txtDrawOnCameraNA;
	RelativeLayout layoutParentText, layoutParentDraw,
			layoutParentDrawOnCamera;

	BitmapFactory.Options bitmapFactoryOptions;

	/**
	 * Defaults kept when the intent has no extras; updateText treats an empty note as absent, but
	 * updateImages hides a section only for null, so an empty name still shows its section.
	 */
	private String drawImageFileName = "";
	private String drawOnImageFileName = "";
	private String textNote = "";
	private String contactName = "";
	private String contactNumber = "";

	ImageLoader imageLoader;
	
	Animation animImages;

	private void initToolbar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	private void setupAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause ends the activity as soon as it leaves the foreground, so it
		// has to be launched again with its extras to be seen.
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_store_draw);
		bitmapFactoryOptions = new BitmapFactory.Options();
		// Decodes at half width and half height, so a 1000 by 800 drawing becomes a 500 by 400
		// bitmap, a quarter of the pixels.
		bitmapFactoryOptions.inSampleSize = 2;

		// init must follow setContentView because it looks up views in that layout; the extras are
		// read afterwards, which works because the listeners read the file-name fields only when
		// clicked.
		init();
		initImageLoader();

		// Enable top action bar
		initToolbar();

		// Load ad
		setupAd();

		try {
			Bundle extras = getIntent().getExtras();
			// Without extras the empty defaults stay and the action bar keeps its default title.
			if (extras != null) {
				drawImageFileName = extras.getString(ARG_DRAWIMAGE);
				drawOnImageFileName = extras.getString(ARG_DRAWONIMAGE);
				textNote = extras.getString(ARG_TEXT);
				contactName = extras.getString(ARG_CONTACT_NAME);
				contactNumber = extras.getString(ARG_CONTACT_NUM);

				ActionBar actionbar = getActionBar();
				actionbar.setTitle(contactName);
				actionbar.setSubtitle(contactNumber);
			}
			animImages = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow);
			animImages.setDuration(500);
		} catch (Exception e) {

		}
		// These run even if the block above threw, using whatever the fields held by then.
		updateText(textNote);
		updateImages(drawImageFileName, drawOnImageFileName);
	}

	public void init() {
		drawImage = (ImageView) findViewById(R.id.store_drawing_imagedraw);
		drawOnCameraImage = (ImageView) findViewById(R.id.store_drawing_imagedrawOnCamera);
		tv_Note = (TextView) findViewById(R.id.store_drawing_text);
		txtNoteNA = (TextView) findViewById(R.id.store_drawing_textNote_NA);

		txtDrawImageNA = (TextView) findViewById(R.id.store_drawing_imagedraw_NA);
		txtDrawOnCameraNA = (TextView) findViewById(R.id.store_drawing_imagedrawOnCamera_NA);

		layoutParentText = (RelativeLayout) findViewById(R.id.store_drawing_textNote_parent);
		layoutParentDraw = (RelativeLayout) findViewById(R.id.store_drawing_imagedraw_parent);
		layoutParentDrawOnCamera = (RelativeLayout) findViewById(R.id.store_drawing_imagedrawOnCamera_parent);

		btnShareText = (Button) findViewById(R.id.store_drawing_textNote_share);
		btnShareDraw = (Button) findViewById(R.id.store_drawing_imagedraw_share);
		btnShareDrawOnCamera = (Button) findViewById(R.id.store_drawing_imagedrawOnCamera_share);

		// Listeners are attached last because they need the buttons found just above.
		setActionListner();

	}

	/**
	 * Sets up the ImageLoader singleton; the null check covers only this activity's field, so each
	 * new instance calls init on the singleton again. Every bitmap the loader decodes is stretched
	 * to 500 by 500 pixels, ignoring its aspect ratio, and false turns off filtering while
	 * scaling. Any exception is swallowed.
	 */
	private void initImageLoader() {
		try {
			if (imageLoader == null) {
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.postProcessor(new BitmapProcessor() {
							@Override
							public Bitmap process(Bitmap bmp) {
								return Bitmap.createScaledBitmap(bmp,
										500, 500, false);
							}
						}).build();

				ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
						this).defaultDisplayImageOptions(defaultOptions);
				ImageLoaderConfiguration config = builder.build();
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(config);
			}
		} catch (Exception e) {
		}
	}
	
	private void setActionListner() {
		// The folder path is captured once here, while the file names are read from the fields on
		// each click, so a later updateImages changes what the buttons share.
		final String appFolderPath = MyEnvironmentTools.getMyAppFolder(
				getApplicationContext()).getPath();

		btnShareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEnvironmentTools.showShareSelectionDialog(
						ShowStoreDrawings.this, textNote, ShareType.TEXT);
			}
		});

		btnShareDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEnvironmentTools.showShareSelectionDialog(
						ShowStoreDrawings.this, "file://" + appFolderPath
								+ java.io.File.separator + drawImageFileName,
						ShareType.IMAGEJPEG);
			}
		});

		btnShareDrawOnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEnvironmentTools.showShareSelectionDialog(
						ShowStoreDrawings.this, "file://" + appFolderPath
								+ java.io.File.separator + drawOnImageFileName,
						ShareType.IMAGEJPEG);
			}
		});
	}

	/**
	 * Null or empty text shows the not-available label instead; only non-empty text replaces
	 * textNote, so the share button otherwise keeps the earlier value.
	 */
	public void updateText(String text) {
		if (text != null && text.length() > 0) {
			tv_Note.setText(text);
			textNote = text;
			showTextLayer(true);
		} else {
			showTextLayer(false);
		}
	}

	/**
	 * Stores both names for the share buttons, then for each image: null hides its section;
	 * otherwise the section is shown and the file is decoded only if it exists, so a missing file
	 * leaves the image view as it was.
	 */
	public void updateImages(String drawImageFileName, String drawOnImageFileName) {
		this.drawImageFileName = drawImageFileName;
		this.drawOnImageFileName = drawOnImageFileName;

		try {
			String appFolderPath = MyEnvironmentTools.getMyAppFolder(
					getApplicationContext()).getPath();

			// populate draw image
			if (drawImageFileName != null) {
				showDrawImageLayer(true);
				File imgFile = new File(appFolderPath + java.io.File.separator
						+ drawImageFileName);
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(
							imgFile.getAbsolutePath(), bitmapFactoryOptions);
					drawImage.setImageBitmap(myBitmap);
				}
			} else
				showDrawImageLayer(false);

			// populate draw on camera image
			if (drawOnImageFileName != null) {
				showDrawOnCameraLayer(true);
				File imgFile = new File(appFolderPath + java.io.File.separator
						+ drawOnImageFileName);
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(
							imgFile.getAbsolutePath(), bitmapFactoryOptions);
					drawOnCameraImage.setImageBitmap(myBitmap);
				}
			} else
				showDrawOnCameraLayer(false);

		} catch (Exception e) {

		}
	}
	
	/**
	 * Each show method switches a section and its not-available label together, so exactly one of
	 * the two is visible.
	 */
	private void showTextLayer(boolean showLayer) {
		if (showLayer) {
			layoutParentText.setVisibility(View.VISIBLE);
			txtNoteNA.setVisibility(View.GONE);
		} else {
			layoutParentText.setVisibility(View.GONE);
			txtNoteNA.setVisibility(View.VISIBLE);
		}
	}
	
	private void showDrawImageLayer(boolean showLayer) {
		if (showLayer) {
			drawImage.setVisibility(View.VISIBLE);
			layoutParentDraw.setVisibility(View.VISIBLE);
			txtDrawImageNA.setVisibility(View.GONE);
		} else {
			drawImage.setVisibility(View.GONE);
			layoutParentDraw.setVisibility(View.GONE);
			txtDrawImageNA.setVisibility(View.VISIBLE);
		}
	}
	
	private void showDrawOnCameraLayer(boolean showLayer) {
		if (showLayer) {
			drawOnCameraImage.setVisibility(View.VISIBLE);
			layoutParentDrawOnCamera.setVisibility(View.VISIBLE);
			txtDrawOnCameraNA.setVisibility(View.GONE);
		} else {
			drawOnCameraImage.setVisibility(View.GONE);
			layoutParentDrawOnCamera.setVisibility(View.GONE);
			txtDrawOnCameraNA.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every menu item, including the home-as-up arrow enabled in initToolbar, acts like the back
	 * button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so this slide-out pair replaces the default animation
		// for the finishing activity.
		overridePendingTransition(
				R.anim.activity_translate_little_in_from_right_fast,
				R.anim.activity_translate_out_to_right_nofade_fast);
	}

}
