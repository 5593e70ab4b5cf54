/*
 * Main screen that lists saved call notes from the local database with thumbnail images, and lets
 * the user open, multi-select and delete them. onCreate starts the receiver and floating-window
 * services, builds the toolbar, drawer and banner ad, then init() wires the image loader, adapter
 * and list before any notes are shown. Deleting notes removes their database rows first and then
 * removes their image files on an AsyncTask, after which an interstitial ad may be shown. A stack
 * trace file in private storage, if present, brings up an issue-report popup whose frequency is
 * tracked in shared preferences.
 */
package com.gartevo.callerknote.storeKeeper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.gartevo.callerknote.AppEula;
import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.recevier.ReceiverService;
import com.gartevo.callerknote.singlefloatingwindow.SingleFloatingWindow;
import com.gartevo.callerknote.storeKeeper.db.DatabaseHandler;
import com.gartevo.callerknote.storeKeeper.db.Notes;
import com.gartevo.callerknote.storeKeeper.db.NotesListAdapter;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MyStore extends AppCompatActivity {

	TextView txtToolbarMain, txtToolbatSubtext,countSelected;
	LinearLayout layoutToolbarParent,layoutToolbarCheckboxSuperParent,layoutToolbarMoreOptionParent;
	public final String DEBUG_TAG = "K-apps";
	public final boolean TRACE_ENABLE = false;
	public final boolean DEBUG_ENABLE = false;
	/**
	 * Preference file and keys used by showErrorPopupIfDaysElapsedSinceErrorPopupAre to remember
	 * when the issue-report popup was last shown and how many times.
	 */
	public final String SHARED_PREFNAME = "MySharedPref";
	public final String SHAREDPREF_INSTALLDATE = "sp_installdate";
	public final String SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN = "sp_daySendEmailPopupShown";
	public final String SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN_COUNT_FOR_TODAY = "sp_daySendEmailPopupShownForToday";
	/**
	 * Minimum reported day gap before the popup may show again; the daily limit caps showings
	 * counted for the current shown date.
	 */
	public final int POPUP_SHOWN_REPEAT_DAYS = 7;
	public final int POPUP_SHOW_DAILY_LIMIT = 1;

	View openfloatingWindow, showNotes, rateApp, shareMyApp, mailMe;
	TextView versionCode;
	View issueReportPopup;
	Button issueReportSendEmail, issueReportClose;
	Animation animRemoval, animTranslateUp, animTranslateDownForErrorReportPopup;
	NotesListAdapter adapter;
	// all imageLoader related
	private ImageLoader imageLoader;
	ListView list;
	List<Notes> allNotes;
	DatabaseHandler db;
	Context applicationContext;
	Handler handler;
	/**
	 * Read once, when the activity object is created, from the shared static that onItemClick
	 * later overwrites; UpdateActionBarWithNumber replaces it as well.
	 */
	Notes drawingDefaultNote = ActivityConstants.selectedNoteInStore;
	SharedPreferences sharedpref;
	DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	TextView placeHolderText;
	ImageButton btnToolbarCheckbox,btnToolbarDelete;
	// ads
	InterstitialAd mInterstitialAd;

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.addAll(db.getAllNotes(true));
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();


	}

	/**
	 * Stops both services started in onCreate if the EULA was not accepted, so they do not keep
	 * running without consent. Image cache errors are ignored so the rest of the teardown still
	 * runs.
	 */
	@Override
	protected void onDestroy() {
		AppEula appEula = new AppEula(this);
		if (!appEula.isEulaAccepted()) {
			stopService(new Intent(getApplicationContext(), ReceiverService.class));
			stopService(new Intent(getApplicationContext(), SingleFloatingWindow.class));

		}
		try {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
		} catch (Exception e) {
		}
		// The adapter is given the emptied list before the references are dropped and the database
		// handle is closed.
		allNotes.clear();
		adapter.addAll(allNotes);
		adapter.notifyDataSetChanged();
		allNotes=null;
		adapter=null;
		db.close();
		db=null;
		list=null;
		handler=null;
		applicationContext=null;
		openfloatingWindow=null;
		showNotes=null;
		rateApp=null;
		shareMyApp=null;
		mailMe=null;
		super.onDestroy();
	}


	/**
	 * Loads the banner ad and then prepares the interstitial that DeleteinBackground may show
	 * after a delete.
	 */
	private void setupAd() {
//AD Started
		final AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Posting defers the animation until after onCreate returns, by which point
		// animTranslateUp has been loaded further down in onCreate; calling it here directly would
		// pass an unset animation.
		mAdView.post(new Runnable() {
			@Override
			public void run() {
				mAdView.startAnimation(animTranslateUp);
			}
		});
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
		setupInterStitialAd();
//AD ends

	}

	/**
	 * Each time the interstitial is closed a fresh one is requested, so one is normally loaded
	 * before the next delete finishes.
	 */
	private void setupInterStitialAd() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adRequest.isTestDevice(this);
		mInterstitialAd.loadAd(adRequest);

	}


	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits. Each byte
	 * is masked to 0..255 and left-padded: byte 10 gives "a", padded to "0a"; byte -1 gives 255,
	 * i.e. "ff". If MD5 is unavailable the empty string is returned.
	 */
	public final static String md5(String value) {
		String hashed = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(value.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			hashed = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hashed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Loaded first because checkifErrorFilePresentAndEmail at the end of onCreate reads it.
		sharedpref = getSharedPreferences(SHARED_PREFNAME, MODE_PRIVATE);
		AppEula appEula = new AppEula(this);
		appEula.show();

		// start the ReceiverService
		startService(new Intent(getApplicationContext(), ReceiverService.class));

		final Intent showOrOpenIntent = new Intent(getApplicationContext(),
				SingleFloatingWindow.class);
		showOrOpenIntent
				.setAction(ActivityConstants.START_FLOATING_WINDOW_OR_OPEN);
		// The floating window service is started one second later than the receiver service, on
		// the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startService(showOrOpenIntent);

			}
		}, 1000);

		// Must come before any findViewById below, which would otherwise return null.
		setContentView(R.layout.activityfragment_store);

// setup the Ad ------------------------
		setupAd();

// setup the Ad ends ------------------------


		drawerLayout = (DrawerLayout) findViewById(R.id.store_drawerLayout);

		// setup the my toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

		txtToolbarMain = (TextView) findViewById(R.id.toolbar_text_main);
		txtToolbatSubtext = (TextView) findViewById(R.id.toolbar_text_subtext);
		layoutToolbarParent = (LinearLayout) findViewById(R.id.toolbar_text_parent);
		layoutToolbarCheckboxSuperParent= (LinearLayout) findViewById(R.id.toolbar_select_super_parent);
		layoutToolbarMoreOptionParent = (LinearLayout) findViewById(R.id.toolbar_select_more_options);

		btnToolbarCheckbox=(ImageButton) findViewById(R.id.toolbar_checkbox);
		btnToolbarDelete=(ImageButton) findViewById(R.id.toolbar_delete);

		issueReportPopup= findViewById(R.id.issueReportPopup);
		// Hidden until showErrorReportPopup decides to show it.
		issueReportPopup.setVisibility(View.GONE);
		issueReportSendEmail=(Button) findViewById(R.id.issueReportPopup_sendMail);
		issueReportClose=(Button) findViewById(R.id.issueReportPopup_close);
		countSelected=(TextView) findViewById(R.id.countSelected);

		setSupportActionBar(toolbar);

		// Created before setActionBar, which calls setDrawerIndicatorEnabled on it; onPostCreate
		// later syncs its indicator with the drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				toolbar, R.string.drawerOpen, R.string.drawerClose) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()

			}
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(mDrawerToggle);

		// homebutton enabled
		setActionBar();

		// setListeners for the drawerbuttons
		setDrawerButtons();

		// The database, list and placeholder must be set before init(), which builds the adapter
		// from them.
		applicationContext = getApplicationContext();

		db = new DatabaseHandler(applicationContext);
		allNotes = db.getAllNotes(true);

		list = (ListView) findViewById(R.id.listView);
		placeHolderText=(TextView) findViewById(R.id.store_placeholderText);

		// Builds a description of each note but does not use it.
		for (Notes cn : allNotes) {
			String log = "Id: " + cn.getId() + " ,Name: " + cn.getName()
					+ " ,Phone: " + cn.getPhoneNumber() + " ,txt="
					+ cn.getTextNote() + " ,drw=" + cn.getDrawNoteFileName()
					+ " ,drwonIm=" + cn.getDrawOnImageFileName();

		}

		// The three animations are loaded here but are first started only from posted or click
		// callbacks, after onCreate has finished.
		animRemoval = AnimationUtils.loadAnimation(applicationContext,
				R.anim.translate_out_left);


		animRemoval.setDuration(300);

		animTranslateUp = AnimationUtils.loadAnimation(applicationContext,
				R.anim.translate_in_top);
		animTranslateUp.setDuration(500);

		animTranslateDownForErrorReportPopup= AnimationUtils.loadAnimation(applicationContext,
				R.anim.translate_out_bottom);
		animTranslateDownForErrorReportPopup.setDuration(300);
		// The popup is hidden only when the slide-out ends, so the animation stays visible while
		// it plays.
		animTranslateDownForErrorReportPopup.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				issueReportPopup.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// setActionListners needs the popup buttons found above; the error check runs last because
		// it may start animTranslateUp on the popup.
		init();

		setActionListners();

		//Check if there is an error file and offer to email it
checkifErrorFilePresentAndEmail();
	}



	/**
	 * Sending reads, mails and deletes the trace file, then slides the popup out; closing only
	 * slides it out and keeps the file, so it can be offered again later.
	 */
	private void setActionListners() {
		issueReportSendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EmailmeWithErrorIfFound(true);
				issueReportPopup.startAnimation(animTranslateDownForErrorReportPopup);
			}
		});

		issueReportClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				issueReportPopup.startAnimation(animTranslateDownForErrorReportPopup);
			}
		});
	}

	/**
	 * setTextSpan needs placeHolderText and the adapter needs the image loader, so both run before
	 * the adapter is built.
	 */
	private void init() {
		setTextSpan();
		initImageLoader();
		handler =new Handler();

		list.setFastScrollEnabled(false);

		adapter = new NotesListAdapter(applicationContext, imageLoader);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list is being dragged or flung and resumed
				// once it stops, so decoding does not compete with scrolling.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						imageLoader.resume();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						imageLoader.pause();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						imageLoader.pause();
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		list.setAdapter(adapter);
		// When the adapter is empty the list shows the placeholder text instead.
		list.setEmptyView(placeHolderText);

		list.setOnItemClickListener(mItemSingleClickListener);

		// The worker posts the database load back through handler, which was created on the main
		// thread, so addAll runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				handler.post(new Runnable() {
					public void run() {
						adapter.addAll(db.getAllNotes(true));
					}
				});

				// Nothing is ever posted to this thread's own looper, so it is quit first and
				// loop() returns at once, letting the thread end.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

	}

	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {


			// In pick mode a tap toggles selection and updates the count shown in the toolbar;
			// otherwise it opens the note's drawings.
			Notes note = (Notes) adapter.getItem(position);

			ActivityConstants.selectedNoteInStore = note;

			if (adapter != null) {
				if (adapter.isMultiplePick()) {
					adapter.changeSelection(v, position);
					countSelected.setText("("+adapter.getSelectedList().size()+")");
				} else {
				sendIntentToOpenDrawingsActivity(note);
				}
			}
		}
	};

	/**
	 * Builds the shared image loader only once; ImageLoader.getInstance returns a single instance,
	 * so repeated calls keep the first configuration. Any exception is swallowed.
	 */
	private void initImageLoader() {
		try {
			if(imageLoader==null){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_media)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
					.postProcessor(new BitmapProcessor() {
						@Override
						public Bitmap process(Bitmap bmp) {
					// Each decoded bitmap is forced to 180 by 180 pixels without keeping its
					// aspect ratio.
					return   Bitmap.createScaledBitmap(bmp, 180, 180, false);
						}
					})
					.build();
			// Memory-cached images are capped at 100 by 100 pixels and the cache may use 30
			// percent of available memory; the display options keep nothing on disc.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					applicationContext).defaultDisplayImageOptions(options)
					.memoryCacheExtraOptions(100, 100)
					.memoryCacheSizePercentage(30);

			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

		} catch (Exception e) {
		}

	}



	/**
	 * Passes the note's two image file names, text and contact details as extras rather than the
	 * note object itself.
	 */
	private void sendIntentToOpenDrawingsActivity(Notes note) {

		Intent in = new Intent(getApplicationContext(), ShowStoreDrawings.class);

		in.putExtra("drawImage", note.getDrawNoteFileName());
		in.putExtra("drawOnImage", note.getDrawOnImageFileName());
		in.putExtra("text", note.getTextNote());
		in.putExtra("contactName", note.getName());
		in.putExtra("contactNumber", note.getPhoneNumber());

		startActivity(in);
		overridePendingTransition(R.anim.activity_translate_in_from_right_nofade,
				R.anim.activity_translate_little_out_to_right_slow);
	}



	private void checkifErrorFilePresentAndEmail(){
		if(ISErrorFilePresent()){
			showErrorPopupIfDaysElapsedSinceErrorPopupAre(POPUP_SHOWN_REPEAT_DAYS);

		}
	}

	/**
	 * True when stack.trace exists in private app storage and its first line can be read; an empty
	 * file still counts as present. A read error yields false.
	 */
	private boolean ISErrorFilePresent() {
		boolean isFileFound=false;
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(
					openFileInput("stack.trace")));

			input.readLine();
			isFileFound=true;
			input.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {

		}
		return isFileFound;
	}

	/**
	 * Reads the whole trace file into the mail body. With onlyIfFound true a missing file ends the
	 * method with nothing sent; with false a mail with an empty report is still offered. A read
	 * error sends whatever was read.
	 */
	private void EmailmeWithErrorIfFound(boolean onlyIfFound){
		String message = "";
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(
					openFileInput("stack.trace")));

			String line;

			while ((line = input.readLine()) != null) {
				message += line + "\n";
			}
			input.close();
		} catch (FileNotFoundException e) {

			if(onlyIfFound) return;
		} catch (IOException e) {
			// This might happen if we have a broken stacktrace file
			// but not much can be done then
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		String subjectText="Regarding K Notes";
		String bodyText="Mail this to dev@notes.example: \n\n"
				+ message + "\n\n";

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				"dev@notes.example" });
		intent.putExtra(Intent.EXTRA_TEXT,bodyText );
		intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
		intent.setType("message/rfc822");

		startActivity(Intent.createChooser(intent, "contact via"));
		// The file is removed right after the chooser is started, so the same report is not
		// offered again.
		deleteFile("stack.trace");
	}

	public void showMainOptions(boolean show) {

		if (show) {
			layoutToolbarCheckboxSuperParent.setVisibility(View.VISIBLE);
		} else {
			layoutToolbarCheckboxSuperParent.setVisibility(View.GONE);
		}
	}
	/**
	 * The parent row is always made visible; the flag only swaps the select-all checkbox for the
	 * more-options group or back.
	 */
	public void showMoreOptionsAndHideCheckbox(boolean show) {
		layoutToolbarCheckboxSuperParent.setVisibility(View.VISIBLE);

		if (show) {
			layoutToolbarMoreOptionParent.setVisibility(View.VISIBLE);
			btnToolbarCheckbox.setVisibility(View.GONE);
		} else {
			layoutToolbarMoreOptionParent.setVisibility(View.GONE);
			btnToolbarCheckbox.setVisibility(View.VISIBLE);
		}
	}

	private void setDrawerButtons() {


		openfloatingWindow = findViewById(R.id.openFloatingWindow);
		showNotes = findViewById(R.id.store_menu_viewNotes);
		rateApp = findViewById(R.id.store_menu_rate);
		shareMyApp = findViewById(R.id.store_menu_share);
		mailMe = findViewById(R.id.store_menu_mailme);
		versionCode=(TextView) findViewById(R.id.store_menu_versionText);

		// Falls back to the string resource when the package version cannot be read.
		String versionName=getResources().getString(R.string.version);

		try{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch (Exception e){
		}

		versionCode.setText("Version: "+versionName);

		shareMyApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each drawer action closes the drawer two seconds after the tap rather than at
				// once.
				drawerLayout.postDelayed(new Runnable() {
					public void run() {
						drawerLayout.closeDrawers();
					}
				}, 2000);

				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT,
							MyEnvironmentTools.getAppName( MyStore.this.getApplicationContext()));
					String sAux = "\nV nice app to take notes over call- K-Notes \n\n";
					sAux = sAux
							+ "\n download from \n https://play.google.com/store/apps/details?id="
							+ MyStore.this.getPackageName();
					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i, "share via"));
				} catch (Exception e) {
				}

			}
		});
		mailMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.postDelayed(new Runnable() {
					public void run() {
						drawerLayout.closeDrawers();
					}
				}, 2000);
				// May show the issue-report popup, then offers a mail whether or not a trace file
				// exists; that call deletes the file if present.
				checkifErrorFilePresentAndEmail();

				EmailmeWithErrorIfFound(false);


			}
		});

		openfloatingWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawerLayout.postDelayed(new Runnable() {
					public void run() {
						drawerLayout.closeDrawers();
					}
				}, 2000);
				// simply show the floatingWindow
				final Intent showOrOpenIntent = new Intent(getApplicationContext(),
						SingleFloatingWindow.class);
				showOrOpenIntent
						.setAction(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD);
				// Uses a different action from the one sent at startup in onCreate.
				startService(showOrOpenIntent);

			}
		});

		rateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				drawerLayout.postDelayed(new Runnable() {
					public void run() {
						drawerLayout.closeDrawers();
					}
				}, 2000);

				Intent i = new Intent(Intent.ACTION_VIEW);
				// Opens the app's store page through the market scheme; startActivity is not
				// guarded here, unlike the share action.
				i.setData(Uri.parse("market://details?id="
						+ MyStore.this.getPackageName()));
				startActivity(i);
			}
		});

		showNotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// close the drawer
				closeDrawer();
			// refresh the notes list
				adapter.addAll(db.getAllNotes(true));
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});

	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * A null note leaves the toolbar unchanged; otherwise the note is stored and its name and
	 * number are shown.
	 */
	private void UpdateActionBarWithNumber(Notes note) {
		if (note != null) {
			drawingDefaultNote =note;
			txtToolbatSubtext.setText(note.getPhoneNumber());
			txtToolbarMain.setText(note.getName());
			layoutToolbarParent.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Shows the drawer indicator and hides the contact text row until a note is displayed.
	 */
	public void setActionBar(){
		final ActionBar ab = getSupportActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

	 	ab.setBackgroundDrawable(getResources().getDrawable(R.color.coolblue3));

		ab.setTitle(R.string.app_name);
		layoutToolbarParent.setVisibility(View.GONE);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		ab.setLogo(R.drawable.ic_notification_k);

	}

	/***
	 *
	 * handles the toolbar button click : delete and select all checkbox
	 * @param view
	 */
	public void toolbarClickHandler(View view) {
		// The select-all button enters pick mode only when the list has items; the delete button
		// runs the delete.
		int id =view.getId();
		switch (id){

			case R.id.toolbar_checkbox:

				if(adapter.getCount()>0)				toggleCheckboxes();

				break;
			case R.id.toolbar_delete:
			deleteInBackground();

				break;
				default:break;
		}
	}

	/***
	 *
	 * to show checkboxes in listview to select items
	 *
	 */
	public void toggleCheckboxes() {


		// Leaving pick mode clears every selection and resets the counter to (0); entering it
		// shows the counter and the more-options group.
		if (adapter.isMultiplePick()) {
			adapter.setMultiplePick(false);
			adapter.removeAllSelection();
			countSelected.setVisibility(View.GONE);
			countSelected.setText("(0)");
			showMoreOptionsAndHideCheckbox(false);

		} else {
			adapter.setMultiplePick(true);
			countSelected.setVisibility(View.VISIBLE);
			showMoreOptionsAndHideCheckbox(true);
		}
		adapter.notifyDataSetChanged();
	}

	private void deleteInBackground() {


		deleteSelectedItemsAndStartDeleteAnimation();

	}

	/**
	 * Rows are deleted from the database first and the list is reloaded from it, then the image
	 * files are removed on a background task. toggleCheckboxes runs even when nothing was
	 * selected, so the pick mode flips either way.
	 */
	public void deleteSelectedItemsAndStartDeleteAnimation() {


		ArrayList<Notes> notesToBeDeleted = adapter.getSelectedNotes();
		if (notesToBeDeleted.size() > 0) {
			for (Notes notes : notesToBeDeleted) {
				db.deleteNotes(notes);
			}
			adapter.addAll(db.getAllNotes(true));
			adapter.notifyDataSetChanged();
			adapter.removeAllSelection();
			// delete the images from the card in background
			deleteImagesFromSDCard(notesToBeDeleted);
			MyEnvironmentTools.showShortToastMessage(applicationContext,"deleted " + notesToBeDeleted.size() + " items");


		}
		toggleCheckboxes();
	}

	public void deleteImagesFromSDCard(ArrayList<Notes> notesToBeDeleted) {
		new DeleteinBackground(applicationContext, notesToBeDeleted).execute("");
	}

	/**
	 * onPreExecute builds the folder path on the main thread; doInBackground deletes two files for
	 * each note, the drawing and the drawing-on-image, both relative to that folder.
	 */
	class DeleteinBackground extends AsyncTask<String, String, String> {
		Context context;
		List<Notes> notesToBeDeleted;
		ProgressDialog myLoadingDialog;
		String folderPath;

		public DeleteinBackground(Context ctx, List<Notes> notesToBeDeleted) {
			this.context = ctx;
			this.notesToBeDeleted = notesToBeDeleted;

		}

		/**
		 * After deletion the interstitial is shown one second later, only if one has finished
		 * loading.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			notesToBeDeleted=null;
			if (mInterstitialAd != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						}
					}
				}, 1000);
			}
		}



		@Override
		protected void onPreExecute() {
			folderPath= MyEnvironmentTools.getMyAppFolder(context).getPath()+ File.separator;
		}

		@Override
		protected String doInBackground(String... aurl) {
			// delete the pictures in background
for(Notes notes:notesToBeDeleted){

	String filePath=folderPath+notes.getDrawNoteFileName();
	File file = new File(filePath);

	 String  filePath2=folderPath+notes.getDrawOnImageFileName();
	File file2 = new File(filePath2);
	boolean  deletedfile1= file.delete();
	boolean deletedfile2= file2.delete();
	// The message is raised when either of the two files could not be deleted, including when it
	// does not exist.
	if(!(deletedfile1&&deletedfile2)){
		MyEnvironmentTools.showShortToastMessage(applicationContext,"cannot Delete images from card, please check sdcard/pictures folder");
	}

}
			return null;
		}

	}


	public void closeDrawer() {

		drawerLayout.closeDrawers();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Colours the placeholder text from character 20 to its end; the text must be at least 20
	 * characters long or setSpan throws.
	 */
	private void setTextSpan() {


		int strokeWidth = getResources().getDimensionPixelSize(R.dimen.dashed_text_stroke_width);

// Gets the string that is in the TextView
		CharSequence text = placeHolderText.getText();
		String str = text.toString();

		Spannable wordtoSpan = new SpannableString(str);
// setting the span from character 20 to the end of the string
		wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coolblue)), 20, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		placeHolderText.setText(wordtoSpan);
	}


	/**
	 * A popup shows when the reported gap since the last shown date is zero or at least days.
	 * Within that, it shows while today's count is below the limit (count goes up by one), or when
	 * the stored date differs from today (count reset to 1). Example with days 7 and limit 1:
	 * shown on the first day with count 1; a gap of 2 shows nothing; a gap of 8 finds count 1 but
	 * a different date, so it shows and stores 1.
	 */
	private void showErrorPopupIfDaysElapsedSinceErrorPopupAre(int days) {
		String dateFromatString="MM/dd/yyyy";
		String currentDate = MyEnvironmentTools.getTodayDateInFormat(dateFromatString);

		// Both dates default to today when missing, so on the first check the stored date equals
		// today.
		String installDate=sharedpref.getString(SHAREDPREF_INSTALLDATE, currentDate);
		String dayMessageShown=  sharedpref.getString(SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN, currentDate);

		int popupShownCount = sharedpref.getInt(SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN_COUNT_FOR_TODAY, 0);

		int diffInDays=MyEnvironmentTools.getDateDiffInDays(currentDate, dayMessageShown,dateFromatString);
		SharedPreferences.Editor editor = sharedpref.edit();
		editor.putString(SHAREDPREF_INSTALLDATE, installDate);// just for updating when null
		if (diffInDays >=days|| diffInDays==0) {
			if (popupShownCount < POPUP_SHOW_DAILY_LIMIT) {
				showErrorReportPopup();
				editor.putString(SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN, currentDate);
				editor.putInt(SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN_COUNT_FOR_TODAY,(popupShownCount+1));

			}  else if (!dayMessageShown.equals(currentDate)) {
				showErrorReportPopup();
				editor.putString(SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN, currentDate);
				editor.putInt(SHAREDPREF_DATE_SENDEMAIL_POPUP_SHOWN_COUNT_FOR_TODAY, 1);
			}

			// Preferences, including the install date, are written only when the gap condition
			// holds.
			editor.apply();
		}
	}

	private void showErrorReportPopup() {

				issueReportPopup.setVisibility(View.VISIBLE);
				issueReportPopup.startAnimation(animTranslateUp);
	}

	@Override
	public void onBackPressed() {
// Back leaves pick mode first; only outside pick mode does it close the screen.
if(adapter.isMultiplePick()) {
	toggleCheckboxes();
}else
		super.onBackPressed();
	}
}
