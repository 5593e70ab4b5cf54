/*
 * Runs as a foreground service that keeps a draggable round button in a system overlay window,
 * even over the lock screen. A tap expands a note panel inside that same window, with drawing,
 * text, camera-capture-and-annotate and contact-browsing modes. onCreate builds the notification,
 * then the button window, then the panel views, and onStartCommand maps each intent action to
 * showing, nudging, opening or closing the button. Touches and animations are coordinated through
 * shared flags, chiefly actionEnabled, multipadShown, floatingShown and rotate_animating, and
 * through LayoutParams objects that alias one another and are swapped onto the window. Minimizing
 * with a long press, or closing, writes any drawing, annotated photo or text as image files plus a
 * database note keyed by ActivityConstants.phoneNumber, then clears the views.
 */
package com.gartevo.callerknote.singlefloatingwindow;

import android.animation.Animator;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.camera.CameraView;
import com.gartevo.callerknote.singlefloatingwindow.contacts.ContactsAdapter;
import com.gartevo.callerknote.singlefloatingwindow.contacts.CustomContact;
import com.gartevo.callerknote.storeKeeper.MyStore;
import com.gartevo.callerknote.storeKeeper.db.DatabaseHandler;
import com.gartevo.callerknote.storeKeeper.db.Notes;
import com.gartevo.callerknote.tools.MyAnimationTools;
import com.gartevo.callerknote.tools.MyEnvironmentTools;
import com.gartevo.callerknote.tools.OtherActivities;
import com.gartevo.callerknote.tools.PhoneContacts;
import com.gartevo.callerknote.views.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * View and window work runs on the main thread; the AsyncTask background steps only open the
 * camera, trigger and wait for a picture, or build the contacts adapter.
 */
public class SingleFloatingWindow extends Service {

	/**
	 * Alpha for the button window when it rests at a screen border with the panel closed, applied
	 * by stickFloatingButtonTOBorders; the opaque value below is restored on touch and while the
	 * panel is open.
	 */
	private final float FLOATING_BUTTON_TRANSPARENCY = 0.6f;
	private final float FLOATING_BUTTON_NO_TRANSPARENCY = 1.0f;
	private final boolean DEBUG_ENABLED = false;
	public final boolean TRACE_ENABLE = false;
	/**
	 * SharedPreferences file and key that remember whether the how-to-save hint was dismissed;
	 * showHintIfNotClosedYet reads the key with false as default, so the hint keeps appearing
	 * until closeHintAndMarkClosedTrue writes true.
	 */
	public final  String SHARED_PREFNAME = "MySPFloating";
	public final String SP_SAVEHINT_CLOSED="savehintClosed";
	Context context;

	// Buttons & Layout variable
	View rootview;
	private RelativeLayout parentLayout;

	// Animation & transformation vars
	Animation animRotate;
	Animation animTranslateFromRight;
	Animation animExpand;
	Animation animshrink;
	Animation animGrowCloseButton;
	Animation animShrinkCloseButton;

	/**
	 * Event timestamps of the last press and release on the button; a release under 500 ms after
	 * the press, with under 10 px of travel, counts as a tap.
	 */
	long downTime;
	long uptime;
	/**
	 * Brush widths read from integer resources in initVars: small for the pen, large for the
	 * eraser, mediumPlus while drawing on a captured photo, and medium when that photo view is
	 * reset after a save.
	 */
	float mediumBrush, smallBrush, largeBrush,mediumBrushPlus;
	ImageButton animButton;

	// close
	private RelativeLayout parentLayoutForClose;
	View Menu;
	WindowManager.LayoutParams wmLayoutParamFocused;
	DrawingView multipadDrawingView;
	EditText textInput;
	TextView closeButton;
	View btnCloseHintToSave;
	ImageButton saveAndMinizeButton;
	ImageButton action_speaker;
	LinearLayout hinttoSaveLayout;
	ImageView backblur;
	TextView multipadTextView;
	RelativeLayout multipadMainLayout;
	LinearLayout popupSimpleShare;
	ProgressBar pbar;
	RelativeLayout contactsLayout;
	View contactsLayoutList;
	RelativeLayout popupShareContactParent;
	GridView gridContacts;
	ProgressBar contactsProgressBar;
	ImageButton menuBtnDraw;
	ImageButton menuBtnEraser;
	ImageButton menuBtnWrite;
	ImageButton menuBtnCamera;
	ImageButton menuBtnCapture;
	ImageButton menuBtnContacts;
	ImageButton menuBtnDelete;
	ImageButton menubtnShare;
	View.OnClickListener mainMenuClickListener;
	// camera VARS===============================================
	Animation animFade;
	/**
	 * Centre of the close target inside its window, filled in by a runnable posted in
	 * showCloseButton once the target has a size.
	 */
	int closeButtonCenterX, closeButtonCenterY;
	DrawingView cameraDrawingView;
	CameraView cameraView;
	LinearLayout layoutCameraPreview;
	/**
	 * Paint colour given to the photo-annotation view every time showDrawOnCapturedImageFragment
	 * shows it.
	 */
	private final int CAMERA_DRAW_COLOR = 0xFF28A8F2;
	Bitmap bitmap;
	Uri outputFileUri;
	/**
	 * Pattern handed to MyEnvironmentTools.getTodayDateInFormat for the date stored with each
	 * saved note.
	 */
	private final String DATE_FORMAT = "dd-MMM-yy";
	DatabaseHandler db;
	private WindowManager wm;
	Camera.ShutterCallback shutterCallback;
	/**
	 * wmLayoutParamsForClose points at one of the two close-target variants built in
	 * onCreateFloatingButton, and removeCloseButton edits its animation style in place.
	 */
	WindowManager.LayoutParams wmLayoutParams, updatedWMLayoutParams, wmLayoutParamsForClose;
	/**
	 * True from the tap that opens the panel until it is minimized; it stops the intro rotation
	 * from starting, keeps the close action from stopping the service, and keeps the button opaque
	 * at the border.
	 */
	boolean multipadShown = false;
	/**
	 * Gates every touch on the button and the tap-to-open path; it is false during the intro
	 * rotation and for the whole time the panel is open.
	 */
	boolean actionEnabled = true;
	/**
	 * True while the button view is added to the WindowManager, so a second show request does not
	 * add it again.
	 */
	boolean floatingShown = false;
	int deviceWidthInPixels, deviceHeightInPixcels;
	int floatingButtonHeightInPixels, floatingButtonWidthInPixels;
	boolean clickedFloatingButton = false;
	/**
	 * True while the close target view is added; showCloseButton and removeCloseButton check it,
	 * so the target is added once per drag and removed only when present.
	 */
	boolean closeWindowShown = false;
	boolean WINDOW_CREATED = false;
	/**
	 * CAMERA_FRAGMENT_SHOWN means a preview was started for camera mode; CAMERA_IMAGE_CAPTURED
	 * holds the result of handing the last photo to the annotation view and makes that view count
	 * as savable content.
	 */
	boolean CAMERA_FRAGMENT_SHOWN = false;
	boolean CAMERA_IMAGE_CAPTURED = false;
	/**
	 * The open camera, set when GetCameraTask finishes and released and nulled by stopCamera,
	 * createCameraSetup or a successful picture callback.
	 */
	Camera mCamera = null;
	GetCameraTask getCameraTask;
	SavePhotoTask savePhotoTask;
	Camera.AutoFocusCallback myAutoFocusCallback;
	/**
	 * Written by the picture callback on the main thread and polled by SavePhotoTask's background
	 * thread; READY means no result yet, so a capture still READY after the wait is reported as
	 * taking too long.
	 */
	private PictureTakenStatus pictureTakenStatus = PictureTakenStatus.PICTURE_READY;
	GetContactsTask getContactsTask = null;
	ContactsAdapter contactsAdapter = null;

	List<Map<String, String>> contactsInfo;
	List<Map<String, String>> contatsInfoDisplay;
	List<CustomContact> contacts;
	String mPhoneNum = "";
	/**
	 * Set when a show request starts the rotation and cleared 400 ms after it ends, so the
	 * animate-once and open-panel requests do not stack a second rotation.
	 */
	private boolean rotate_animating = false;
	boolean speakerOn = false;
	/**
	 * True while a dragged button overlaps the close target; releasing the button in that state
	 * removes both windows, saves the note and stops the service.
	 */
	boolean growAnimationCreated=false;
	/**
	 * Button-window variants, lock-screen or normal, each with and without NOT_FOCUSABLE; the
	 * focusable lock-screen one is swapped in while the panel is open so its text field can take
	 * keyboard input.
	 */
	WindowManager.LayoutParams wmLayoutParamsOnLockScreenWithKeyboard,wmLayoutParamsOnLockScreenWithoutKeyboard;
	WindowManager.LayoutParams wmLayoutParamsNormalWithoutKeyboard,wmLayoutParamsNormalWithKeyboard;
	WindowManager.LayoutParams wmLayoutParamsForCloseOnLockScreen,wmLayoutParamsForCloseNormal;
	WindowManager.LayoutParams wmLayoutParamsMultiWindowForLockScreen,wmLayoutParamsMultiWindow, wmLayoutParamsMultiWindowZero, wmLayoutParamShareDialog,wmLayoutParamShareDialogWithOutsideTouch;
	/**
	 * The window's on-screen position when the panel opened, written back into the params when it
	 * is minimized.
	 */
	int clickedPositionX,clickedPositionY;
	RelativeLayout popupProgressBarParent;

	public PictureTakenStatus getPictureTakenStatus() {
		return pictureTakenStatus;
	}

	public void setPictureTakenStatus(PictureTakenStatus pictureTakenStatus) {
		this.pictureTakenStatus = pictureTakenStatus;
	}

	/**
	 * Outcome of one capture attempt; it is reset to PICTURE_READY before each attempt.
	 */
	public enum PictureTakenStatus {
		PICTURE_SUCCESS(1), PICTURE_FAIL(2), PICTURE_READY(0);
		private int st;

		PictureTakenStatus(int status) {
			this.st = status;
		}
	}

	/**
	 * Dispatches on the intent action, and an unknown action does nothing. A null intent, as the
	 * system delivers when it restarts a START_STICKY service after killing it, just shows the
	 * button.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("simpleflow", "start function -" + (intent!=null?intent.getAction():"NO ACTION")	) ;
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(ActivityConstants.START_FLOATING_WINDOW_OR_OPEN)) {
				showFloatingButtonOrAnimate();
			} else if (intent.getAction().equals(ActivityConstants.START_FLOATING_WINDOW_OR_ANIMATE_ONCE)) {
				showFloatingButtonOrAnimateOnce();
			} else if (intent.getAction().equals(ActivityConstants.CLOSE_FLOATING_WINDOW)) {
				closeIfMinimizedAndNothingforSave();
			}else if (intent.getAction().equals(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD)) {
				showFloatingButtonAndOpenMultipad();
			}
		} else {
			showFloatingButton();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Saves whatever the panel holds and removes both overlay windows; any failure there is
	 * swallowed by saveAndCleanupFloatingWindow, so destruction still completes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveAndCleanupFloatingWindow();



	}

	public void cleanUpFloatingWindow() {
		// The note is saved first, so a window that is already gone cannot skip the save. An
		// exception from the first removeView skips the second; callers go through
		// saveAndCleanupFloatingWindow, which catches it.
		saveAllAndReset();
		wm.removeView(parentLayout); // removed the floating button
		wm.removeView(parentLayoutForClose); // remove the X button

	}

	/**
	 * Any exception from saving or removing is dropped; WindowManager.removeView throws for a view
	 * that is not attached, which is the usual state of the close target because it is only added
	 * during a drag.
	 */
	public void saveAndCleanupFloatingWindow() {
		try {
			cleanUpFloatingWindow();
		} catch (Exception ex) {
		}
	}

	/**
	 * Must run before createWindowWithoutShowing, which looks up the panel views in the rootview
	 * inflated here. It builds the alternative LayoutParams, loads animations and wires the button
	 * listeners, but adds nothing to the WindowManager; that waits for showFloatingButton.
	 */
	public void onCreateFloatingButton() {
		this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // needed to put the window on top
		LayoutInflater inflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Prepare views.

		this.rootview = inflator.inflate(R.layout.service_single_floating_window, null, false);
		// rootview holds both the floating button and the panel views, which initVars looks up
		// later, so the panel lives in the button's overlay window rather than in a window of its
		// own.
		this.parentLayout = (RelativeLayout) rootview.findViewById(R.id.rootview);
		LinearLayout.LayoutParams llParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Alpha 0, so the root layout's background is fully transparent and only the button shows.
		this.parentLayout.setBackgroundColor(Color.argb(0, 0, 0, 200));
		this.parentLayout.setLayoutParams(llParameters);

		// Initialize Animation objects

		this.animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		this.animExpand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_in_right);
		this.animshrink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink);
		this.animTranslateFromRight = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.activity_translate_in_from_right_nofade_slow);
		this.animGrowCloseButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_closebutton);
		// Fill-after keeps the close target at its grown size once the grow animation ends, and at
		// its shrunk size after the shrink one, instead of snapping back.
		this.animGrowCloseButton.setFillEnabled(true);
		this.animGrowCloseButton.setFillAfter(true);
		this.animShrinkCloseButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_closebutton);
		this.animShrinkCloseButton.setFillEnabled(true);
		this.animShrinkCloseButton.setFillAfter(true);

		this.animButton =  (ImageButton) rootview.findViewById(R.id.action_a);
		this.saveAndMinizeButton = (ImageButton)rootview.findViewById(R.id.action_saveAndHide);
		this.action_speaker = (ImageButton)rootview.findViewById(R.id.action_speaker2);
		this.hinttoSaveLayout = (LinearLayout)rootview.findViewById(R.id.hintToSave);
		this.btnCloseHintToSave = rootview.findViewById(R.id.closeHint_howtosave);
		View rootviewForClose = inflator.inflate(R.layout.service_floatingbuttonforclose, null, false);

		this.parentLayoutForClose = (RelativeLayout) rootviewForClose.findViewById(R.id.linearClose);
		this.backblur = (ImageView) rootviewForClose.findViewById(R.id.backblur);
		this.closeButton = (TextView) rootviewForClose.findViewById(R.id.action_close);

		// TYPE_SYSTEM_ERROR with FLAG_SHOW_WHEN_LOCKED lets the button sit above the lock screen;
		// NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL passes
		// touches outside the button to the windows behind it.
		this.wmLayoutParamsOnLockScreenWithoutKeyboard =  new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		wmLayoutParamsOnLockScreenWithoutKeyboard.gravity = Gravity.TOP | Gravity.LEFT;
		// Starting offset only; showFloatingButton overwrites x and y with a near-centre position
		// before the first addView.
		wmLayoutParamsOnLockScreenWithoutKeyboard.x = 10;
		wmLayoutParamsOnLockScreenWithoutKeyboard.y = 10;
		wmLayoutParamsOnLockScreenWithoutKeyboard.windowAnimations = R.style.MainAnimation;

		// Same as the variant above but without NOT_FOCUSABLE, so the window can take focus and
		// the soft keyboard while the panel is open; it has no offset of its own and gets x and y
		// copied in on each open.
		this.wmLayoutParamsOnLockScreenWithKeyboard =  new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		wmLayoutParamsOnLockScreenWithKeyboard.gravity = Gravity.TOP | Gravity.LEFT;

		this.wmLayoutParamsNormalWithoutKeyboard =  new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		wmLayoutParamsNormalWithoutKeyboard.gravity =  Gravity.CENTER;
		wmLayoutParamsNormalWithoutKeyboard.x = 10;
		wmLayoutParamsNormalWithoutKeyboard.y = 10;

		this.wmLayoutParamsNormalWithKeyboard =  new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		wmLayoutParamsNormalWithKeyboard.gravity =  Gravity.TOP | Gravity.LEFT;

		// This lock-screen, unfocusable variant is the one the button window is first added with.
		this.wmLayoutParams = wmLayoutParamsOnLockScreenWithoutKeyboard;
		final GestureDetector gestureDetector = new GestureDetector(this,new AwesomeGestureListener());


		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		};

		// The close target spans the screen width at the bottom centre; it is not focusable and
		// lets other touches through, so it never interrupts the drag.
		this.wmLayoutParamsForCloseOnLockScreen = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
		wmLayoutParamsForCloseOnLockScreen.gravity = Gravity.CENTER | Gravity.BOTTOM;
		wmLayoutParamsForCloseOnLockScreen.windowAnimations = R.style.CloseButtonAnimation;

		this.wmLayoutParamsForCloseNormal = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
		wmLayoutParamsForCloseNormal.gravity = Gravity.CENTER | Gravity.BOTTOM;
		wmLayoutParamsForCloseNormal.windowAnimations = R.style.CloseButtonAnimation;
		// The lock-screen variant is chosen; removeCloseButton changes its windowAnimations before
		// each removal.
		this.wmLayoutParamsForClose = wmLayoutParamsForCloseOnLockScreen;

		// add listeners
		btnCloseHintToSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeHintAndMarkClosedTrue();
			}
		});
		this.action_speaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSpeakers();
			}
		});

		// A tap only minimizes the panel; the content stays in the views until something saves it.
		this.saveAndMinizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animButtonClickActionWhenMultipadIsVisible();
			}
		});
		// A long press minimizes the panel and also writes the note to storage at once, which
		// clears the panel.
		this.saveAndMinizeButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				animButtonClickActionWhenMultipadIsVisible();
				saveAllAndReset();
				return false;
			}
		});


		// Same object as wmLayoutParams, not a copy, so drag updates and
		// stickFloatingButtonTOBorders(wmLayoutParams) work on the one set of parameters attached
		// to the window.
		this.updatedWMLayoutParams = this.wmLayoutParams;

		// Drives drag, tap and drag-to-close. DOWN records the raw touch point and the window
		// position, MOVE shifts the window by the finger's delta, and UP chooses between closing,
		// opening the panel and snapping to a border. For example, a press at raw (300, 800) on a
		// window at (0, 400) followed by a move to (320, 760) puts the window at (20, 360).
		this.animButton.setOnTouchListener(new View.OnTouchListener() {

			// Start state of the current gesture, kept in the listener between DOWN and the later
			// MOVE and UP events.
			float touchedY, touchedX;
			int ObjectXPos, ObjectYPos;
			@Override
			public boolean onTouch(View viewx, MotionEvent event) {

				// While actionEnabled is false every event, DOWN included, is ignored, so a
				// gesture started during the rotation or with the panel open never moves the
				// window.
				if (actionEnabled) { // disabled during animation
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:

							// Get the time
							downTime = event.getDownTime();

							ObjectXPos = updatedWMLayoutParams.x;
							ObjectYPos = updatedWMLayoutParams.y;

							parentLayout.setAlpha(FLOATING_BUTTON_NO_TRANSPARENCY);
							animButton.setBackgroundResource(R.drawable.background_blue_circle);

							touchedX = event.getRawX();
							touchedY = event.getRawY();

							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// Final position from the release point; in the close branch it is
							// where the slide onto the target starts, and after a tap the window
							// has barely moved.
							updatedWMLayoutParams.x = (int) (ObjectXPos + (event.getRawX() - touchedX));
							updatedWMLayoutParams.y = (int) (ObjectYPos + (event.getRawY() - touchedY));
							// Get the time
							uptime = event.getEventTime();

							if (growAnimationCreated) {
								// button was released over the close button
								wmLayoutParamsForClose.windowAnimations = R.style.CloseButtonAnimationOnFinalExit;
								// Setting the final-exit animation style before the window is
								// removed makes the close target leave with that animation.
								wm.updateViewLayout(parentLayoutForClose, wmLayoutParamsForClose);
								growAnimationCreated = false;

								// calcualte the center of close button and try
								// to smooth animate the window so that center of
								// zoom button and animbutton are same (Give an
								// illusion of beautiful animation)

								int[] viewXY = new int[2];
								int[] viewXYWin = new int[2];

								closeButton.getLocationOnScreen(viewXY);
								closeButton.getLocationInWindow(viewXYWin);
								int toX = viewXY[0];
								int statusbarHeight = MyEnvironmentTools.getStatusBarHeight(getApplicationContext());

								// Screen y minus the status bar height, to match the window's
								// coordinate space; when the helper reports 0 or less, 25 px is
								// assumed. With a 63 px status bar and a target at screen y 1700,
								// the window slides to y 1637.
								int toY = viewXY[1] - ((statusbarHeight > 0) ? statusbarHeight : 25);

								MyAnimationTools.WindowManagerAnim.moveViewXYPositionsTo(wm, updatedWMLayoutParams, parentLayout, toX, toY);
								backblur.setVisibility(View.INVISIBLE);

								// The 500 ms delay lets the slide onto the close target play
								// before the button and target are removed, the note is saved and
								// the service stops.
								parentLayout.postDelayed(new Runnable() {

									@Override
									public void run() {
										hideFlotingButton();
										removeCloseButton(true);
										saveAllAndReset();
										stopSelf();
									}
								}, 500);
							}
							else {
								// Removes the close target with its normal animation if the drag
								// had added it; a plain tap never added it, so nothing happens
								// then.
								removeCloseButton(false);

								// normal animbutton
								if (actionEnabled) {
									// Tap test, under 10 px on both axes and under 500 ms. A
									// release 4 px right and 3 px down after 200 ms opens the
									// panel; 12 px of travel or 600 ms makes it a drag.
									if (Math.abs(event.getRawX() - touchedX) < 10 && Math.abs(event.getRawY() - touchedY) < 10 && Math.abs(uptime - downTime) < 500) {
										animButtonClickActionToOpenMultipad();

									} else {
										updatedWMLayoutParams.x = (int) (ObjectXPos + (event.getRawX() - touchedX));
										updatedWMLayoutParams.y = (int) (ObjectYPos + (event.getRawY() - touchedY));

										// Snaps to the nearer side border; the returned object is
										// the same one passed in.
										updatedWMLayoutParams = stickFloatingButtonTOBorders(updatedWMLayoutParams);

									}
								}
							}
							break;

						case MotionEvent.ACTION_MOVE:

							updatedWMLayoutParams.x = (int) (ObjectXPos + (event.getRawX() - touchedX));
							updatedWMLayoutParams.y = (int) (ObjectYPos + (event.getRawY() - touchedY));

							// Only MOVE pushes the new position to the window; on UP the position
							// is left to the border snap or the close slide.
							wm.updateViewLayout(parentLayout, updatedWMLayoutParams);
							long touchDuration = event.getEventTime() - event.getDownTime();

							// The close target appears only after the finger has been down for
							// more than 200 ms, and every later move rechecks whether the button
							// overlaps it.
							if (touchDuration > 200) {
								showCloseButtonAndCheckTouch();
							}
							break;
						default:
							break;
					}
				} // if action enabled
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;

			}
		});

		// to get the width and height of the animbutton
		this.animButton.post(new Runnable() {
			public void run() {
				// The size is only known after layout, so it is read in a posted runnable; until
				// it runs, both values are 0 and border snapping treats the button as having no
				// size.
				floatingButtonWidthInPixels = SingleFloatingWindow.this.animButton.getWidth();
				floatingButtonHeightInPixels = SingleFloatingWindow.this.animButton.getHeight();
			}
		});

	}

	/**
	 * Hides the hint and persists the dismissal; the preference is written only when it is not
	 * already true, and apply() stores it asynchronously.
	 */
	private void closeHintAndMarkClosedTrue() {
		this.hinttoSaveLayout.setVisibility(LinearLayout.GONE);
		SharedPreferences sharedpref = getSharedPreferences(SHARED_PREFNAME, Context.MODE_PRIVATE);
		boolean hintClosed = sharedpref.getBoolean(SP_SAVEHINT_CLOSED,false);
		if (!hintClosed) {
			SharedPreferences.Editor editor = sharedpref.edit();
			editor.putBoolean(SP_SAVEHINT_CLOSED, true);
			editor.apply();
		}

	}

	/**
	 * The first request shows the button and marks the intro rotation as running. Later requests
	 * move the button off the border and spin it once, but only when touches are enabled and no
	 * rotation is in progress.
	 */
	public void showFloatingButtonOrAnimateOnce() {
		if (!this.floatingShown) {
			showFloatingButton();
			rotate_animating = true;
		} else {
			if (this.actionEnabled && !rotate_animating) {
				rotate_animating = true;
				movetocenter();
				animButtonRotateYAxisBy2();
			}
		}
		this.floatingShown = true;
	}

	/**
	 * Shows or nudges the button like the animate-once request, then opens the panel 400 ms later.
	 * actionEnabled is forced to true first, because showFloatingButton cleared it and the open
	 * path does nothing otherwise. The panel therefore opens while the intro rotation, which
	 * starts after 350 ms, is still playing.
	 */
	public void showFloatingButtonAndOpenMultipad() {
		if (!SingleFloatingWindow.this.floatingShown) {
			showFloatingButton();
			rotate_animating = true;
		}
		else{
			if (actionEnabled && !rotate_animating) {
				rotate_animating = true;
				movetocenter();
				animButtonRotateYAxisBy2();
			}
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				actionEnabled = true;
				animButtonClickActionToOpenMultipad();
			}
		}, 400);

		SingleFloatingWindow.this.floatingShown = true;
	}

	/**
	 * Unlike the once variant, this neither checks nor sets rotate_animating, so only
	 * actionEnabled decides whether the button is nudged.
	 */
	public void showFloatingButtonOrAnimate() {

		if (!this.floatingShown) {
			showFloatingButton();
		} else {
			if (this.actionEnabled) {
				movetocenter();
				animButtonRotateYAxisBy2();
			}
		}
		this.floatingShown = true;
	}

	/**
	 * Slides the button 150 px inward horizontally and keeps y: a button left of screen x 100
	 * moves right, and any other button moves left. For example, a button at screen x -30 goes to
	 * 120 and one at 1000 goes to 850.
	 */
	public void movetocenter() {
		// horizontal offset by which the button is moved away from the border
		int TARGETX = 150;

		int[] location = new int[2];
		this.animButton.getLocationOnScreen(location);


		if (location[0] < 100) {
			// On the left-hand side
			MyAnimationTools.WindowManagerAnim.moveViewXYPositionsTo(this.wm, this.updatedWMLayoutParams, this.parentLayout, (location[0] + TARGETX), this.updatedWMLayoutParams.y);
		} else {
			// On the right-hand side
			MyAnimationTools.WindowManagerAnim.moveViewXYPositionsTo(this.wm, this.updatedWMLayoutParams, this.parentLayout, (location[0] - TARGETX), this.updatedWMLayoutParams.y);

		}
	}

	/**
	 * Runs only while the multipad is hidden. It waits 350 ms, then runs a 500 ms Y-axis animation
	 * with argument 2. Unless the multipad has opened meanwhile, touches are re-enabled and the
	 * button is snapped to a border 400 ms after it ends, which also clears rotate_animating.
	 */
	private void animButtonRotateYAxisBy2() {
		if (!this.multipadShown) {
			this.animButton.postDelayed(new Runnable() {

				@Override
				public void run() {
					Animator.AnimatorListener listener = new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									// A panel opened meanwhile (from the notification) keeps its
									// focusable params and disabled touches until it is minimized.
									if (!multipadShown) {
										actionEnabled = true;
										stickFloatingButtonTOBorders(wmLayoutParams);
									}
									rotate_animating = false;
								}
							}, 400);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					};

					MyAnimationTools.YaxisAnimate(animButton, 500, 2, listener);
				}
			}, 350);
		}
	}

	/**
	 * Adds the button window, only while floatingShown is false, and starts its intro rotation.
	 */
	public void showFloatingButton() {
		// Touches stay disabled until the rotation's end callback in animButtonRotateYAxisBy2
		// turns them back on, or, if the multipad opened meanwhile, until it is minimized.
		this.actionEnabled = false;
		if (!this.floatingShown) {
			DisplayMetrics dm = MyEnvironmentTools.getDeviceMetrics(getApplicationContext());
			// The 60 px offset puts the button near the centre: on a 1080 x 1920 display it is
			// added at (480, 900).
			this.wmLayoutParams.x = (dm.widthPixels / 2) - 60;
			this.wmLayoutParams.y = (dm.heightPixels / 2) - 60;
			this.wm.addView(this.parentLayout, this.wmLayoutParams);
			animButtonRotateYAxisBy2();
			this.floatingShown = true;
		}
	}

	/**
	 * Removal errors, such as a view that is already gone, are swallowed, and floatingShown is
	 * cleared either way.
	 */
	public void hideFlotingButton() {
		if (this.floatingShown) {
			try {
				this.wm.removeView(this.parentLayout);
			} catch (Exception e) {
			}
			this.floatingShown = false;


		}
	}

	/**
	 * The hint slides in on each panel open until the user dismisses it once; after that it stays
	 * hidden.
	 */
	private void showHintIfNotClosedYet() {
		SharedPreferences sharedpref = getSharedPreferences(SHARED_PREFNAME, Context.MODE_PRIVATE);
		boolean hintClosed = sharedpref.getBoolean(SP_SAVEHINT_CLOSED,false);
		if(!hintClosed){
			hinttoSaveLayout.setVisibility(LinearLayout.VISIBLE);
			hinttoSaveLayout.startAnimation(animTranslateFromRight);
		}
		else{
			hideHint();
		}


	}
	private void hideHint() {
		hinttoSaveLayout.setVisibility(LinearLayout.GONE);

	}

	/**
	 * Opens the panel only when touches are enabled, and disables them for as long as it stays
	 * open. The window's on-screen position is written into the shared params and kept in
	 * clickedPositionX/Y for the minimize.
	 */
	private void animButtonClickActionToOpenMultipad() {
		if (actionEnabled) {
			actionEnabled = false;
			this.multipadShown = true;
			int[] location = new int[2];
			parentLayout.getLocationOnScreen(location);
			updatedWMLayoutParams.x=location[0];
			updatedWMLayoutParams.y=location[1];
			clickedPositionX = updatedWMLayoutParams.x;
			clickedPositionY =  updatedWMLayoutParams.y;
			// After 330 ms the window switches to the focusable params. x and y are copied from
			// the unfocusable params, which are the same object as updatedWMLayoutParams, so the
			// position just recorded carries over.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					wmLayoutParamsOnLockScreenWithKeyboard.x = wmLayoutParamsOnLockScreenWithoutKeyboard.x;
					wmLayoutParamsOnLockScreenWithKeyboard.y = wmLayoutParamsOnLockScreenWithoutKeyboard.y;
					wm.updateViewLayout(parentLayout, wmLayoutParamsOnLockScreenWithKeyboard);
					showMenuButtons();
					unHideWindow();
					showHintIfNotClosedYet();
					multipadShown = true;
					actionEnabled = false;
					parentLayout.setAlpha(FLOATING_BUTTON_NO_TRANSPARENCY);
					}
			}, 330);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					parentLayout.setAlpha(FLOATING_BUTTON_NO_TRANSPARENCY);

				}
			}, 1000);

		}
	}

	/**
	 * Minimizes the panel: it restores the position recorded at open and hides the hint, the
	 * speaker button and the panel, which also stops any camera preview. 50 ms later it swaps the
	 * window back to the unfocusable params and re-enables touches. It is reached from the
	 * save-and-hide button, from a touch outside the panel and from each share action.
	 */
	private void animButtonClickActionWhenMultipadIsVisible() {
		updatedWMLayoutParams.x = clickedPositionX;
		updatedWMLayoutParams.y =  clickedPositionY;
		this.animButton.setBackgroundResource(R.drawable.background_blue_circle);

		hideHint();
		hideMenuButtons();
		this.multipadShown = false;
		hideWindow();

		this.parentLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The copied values equal clickedPositionX/Y, because the focusable params
					// took them from this same object when the panel opened.
					wmLayoutParamsOnLockScreenWithoutKeyboard.x = wmLayoutParamsOnLockScreenWithKeyboard.x;
					wmLayoutParamsOnLockScreenWithoutKeyboard.y = wmLayoutParamsOnLockScreenWithKeyboard.y;
					wm.updateViewLayout(parentLayout, wmLayoutParamsOnLockScreenWithoutKeyboard);
					stickFloatingButtonTOBorders(updatedWMLayoutParams);
					actionEnabled = true;

			}
		}, 50);

	}

	/**
	 * Posts an ongoing, minimum-priority notification and makes the service foreground. Tapping
	 * the notification sends START_FLOATING_WINDOW_OR_SHOW_MULTIPAD back to this service, which
	 * shows the button and opens the panel.
	 */
	private void createForegroundService() {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes the logo at reduced size before it is scaled to 140 x 140 for the large icon;
		// BitmapFactory rounds the sample size down to a power of two, so 5 acts as 4.
		opt.inSampleSize = 5;
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.knotes_logo, opt);

		Intent notificationIntent = new Intent(this, SingleFloatingWindow.class);
		notificationIntent.setAction(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
				.setTicker(getApplicationContext().getResources().getString(R.string.notificationSticky_ticker))
				.setContentText(getApplicationContext().getResources().getString(R.string.notificationSticky_msg))
				.setSmallIcon(R.drawable.ic_notification_k)
				.setLargeIcon(Bitmap.createScaledBitmap(icon, 140, 140, false))
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setPriority(Notification.PRIORITY_MIN)
				.build();

		startForeground(ActivityConstants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
		// The decoded logo is recycled only after the notification has been built and posted.
		icon.recycle();
	}

	/**
	 * The order matters: foreground first, then the button window, then the panel, which reads its
	 * views from the button's inflated layout.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("simpleflow","create function") ;
		context = getApplicationContext();
		createForegroundService();
		this.onCreateFloatingButton();
		this.OnCreateForMultipad();

	}

	/**
	 * The speaker button slides in 200 ms after the call.
	 */
	private void showMenuButtons() {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				SingleFloatingWindow.this.action_speaker.startAnimation(animExpand);
				SingleFloatingWindow.this.action_speaker.setVisibility(LinearLayout.VISIBLE);
			}
		}, 200);

	}

	private void hideMenuButtons() {
		this.action_speaker.startAnimation(animshrink);
		this.action_speaker.setVisibility(LinearLayout.GONE);

	}

	/**
	 * speakerOn flips on every press, even when the helper throws; the button's selected state
	 * changes only when the helper succeeds.
	 */
	public void toggleSpeakers() {

		if (speakerOn) {
			try{
				MyEnvironmentTools.setSpeakersOff(getApplicationContext());
				this.action_speaker.setSelected(false);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			speakerOn = false;

		} else {
			try {
				MyEnvironmentTools.setSpeakersOn(getApplicationContext());
				this.action_speaker.setSelected(true);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			speakerOn = true;
		}
	}

	/**
	 * The blur backdrop is made visible on every call, but the close target window is added only
	 * once per drag, and its centre is computed after layout through a posted runnable.
	 */
	public void showCloseButton() {
		backblur.setVisibility(View.VISIBLE);
		if (!closeWindowShown) {


			wm.addView(parentLayoutForClose, wmLayoutParamsForClose);

			closeButton.post(new Runnable() {
				public void run() {
					closeButtonCenterX = (int) closeButton.getX() + closeButton.getWidth()/2;
					closeButtonCenterY = (int) closeButton.getY() + closeButton.getHeight()/2;

				}
			});
			closeWindowShown = true;
		}
	}

	/**
	 * Does nothing when the target is not shown. Otherwise it sets the exit animation style on the
	 * params and pushes it to the window before removal, so finalExit chooses between the normal
	 * and the final-exit animation.
	 */
	public void removeCloseButton(boolean finalExit) {
		if (closeWindowShown) {
			if (finalExit) {
				wmLayoutParamsForClose.windowAnimations = R.style.CloseButtonAnimationOnFinalExit;
				wm.updateViewLayout(parentLayoutForClose, wmLayoutParamsForClose);
			} else {
				wmLayoutParamsForClose.windowAnimations = R.style.CloseButtonAnimation;
				wm.updateViewLayout(parentLayoutForClose, wmLayoutParamsForClose);
			}
			wm.removeView(parentLayoutForClose);
			closeWindowShown = false;
		}
	}

	/**
	 * Does nothing unless touches are enabled. It clamps y into the range from 0 to the screen
	 * height minus the button height, then slides x to half off the nearer side. With a 1080 px
	 * wide screen and a 150 px button the split is at (1080 - 150) / 2 = 465, so x 500 slides to
	 * 1005 and x 200 slides to -75; on a 1920 px tall screen, y 1850 becomes 1770. It returns the
	 * object it was given.
	 */
	public WindowManager.LayoutParams stickFloatingButtonTOBorders(WindowManager.LayoutParams wmLayoutParams) {

		WindowManager.LayoutParams updatedLayoutParams = wmLayoutParams;
		if (this.actionEnabled) {
			this.deviceWidthInPixels = MyEnvironmentTools.getDeviceMetrics(getApplicationContext()).widthPixels;
			this.deviceHeightInPixcels = MyEnvironmentTools.getDeviceMetrics(getApplicationContext()).heightPixels;

			if (wmLayoutParams.y < 0) {
				wmLayoutParams.y = 0;
			}
			if (wmLayoutParams.y > (deviceHeightInPixcels - floatingButtonHeightInPixels)) {
				wmLayoutParams.y = (deviceHeightInPixcels - floatingButtonHeightInPixels);

			}

			if (wmLayoutParams.x >= (deviceWidthInPixels - floatingButtonWidthInPixels) / 2) {

				// animate after transform to right border
				MyAnimationTools.WindowManagerAnim.moveViewXPositionTo(this.wm, wmLayoutParams, this.parentLayout, (deviceWidthInPixels - floatingButtonWidthInPixels/2));

			} else {
				// animate after transform to left border
				MyAnimationTools.WindowManagerAnim.moveViewXPositionTo(this.wm, wmLayoutParams, this.parentLayout, - (floatingButtonWidthInPixels/2));
				// The params passed in are the returned object, so x is written as 0 here while
				// the slide toward the negative target is still running.
				updatedLayoutParams.x = 0;

			}
			animButton.setBackgroundResource(R.drawable.background_blue_circle);

			// The button turns translucent at the border only while the panel is closed.
			if (!this.multipadShown) {

				this.parentLayout.setAlpha(FLOATING_BUTTON_TRANSPARENCY);
			}

		}

		return updatedLayoutParams;
	}

	/**
	 * Called on each drag move after 200 ms. The target grows once when the button starts to
	 * overlap it and shrinks once when it stops, and growAnimationCreated keeps the animations
	 * from restarting on every move.
	 */
	public void showCloseButtonAndCheckTouch() {
		showCloseButton();
		boolean overlap = MyEnvironmentTools.isViewOverlapping(parentLayout,closeButton);
		if (overlap) {
			if(!growAnimationCreated){
				closeButton.clearAnimation();
				wm.updateViewLayout(parentLayoutForClose, wmLayoutParamsForClose);
				closeButton.startAnimation(animGrowCloseButton);

				growAnimationCreated = true;
			}

		} else {
			if (growAnimationCreated) {
				closeButton.clearAnimation();
				closeButton.startAnimation(animShrinkCloseButton);
				growAnimationCreated = false;
			}
		}

	}

		/**
		 * Called from onCreate after onCreateFloatingButton, whose rootview it needs.
		 */
		public void OnCreateForMultipad() {
			createWindowWithoutShowing();
		}


	/**
	 * Prepares the panel and the popup window params without adding a window. The panel views sit
	 * in the button's rootview, so opening the panel is a visibility change plus a params swap. It
	 * also loads views, animations and listeners through initVars and addListeners.
	 */
	public void createWindowWithoutShowing() {
		this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // needed to put the floating window on top
		DisplayMetrics displayMetrics = MyEnvironmentTools.getDeviceMetrics(getApplicationContext());

		// For example, a 1920 px tall display gives 1728.
		int deviceHeight = (int) (displayMetrics.heightPixels * 0.90); // 90% of the device height

		multipadMainLayout = (RelativeLayout) rootview.findViewById(R.id.serviceMultipad_parentLayout);

		// Used for the contact popup: focusable, without NOT_TOUCH_MODAL, and dimming what is
		// behind it to 40 %.
		this.wmLayoutParamShareDialog = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				  WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		this.wmLayoutParamShareDialog.gravity = Gravity.CENTER ;
		this.wmLayoutParamShareDialog.dimAmount=0.4f;

		// Used for the share popup: not focusable and not touch-modal, so touches outside it pass
		// to the windows behind, while WATCH_OUTSIDE_TOUCH still reports them so the popup can
		// close.
		this.wmLayoutParamShareDialogWithOutsideTouch = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,

				PixelFormat.TRANSLUCENT);
		this.wmLayoutParamShareDialogWithOutsideTouch.gravity = Gravity.CENTER ;
		this.wmLayoutParamShareDialogWithOutsideTouch.dimAmount=0.4f;

		// Used for the capture progress popup: focusable and without NOT_TOUCH_MODAL, so while it
		// is shown it takes every touch on the screen.
		this.wmLayoutParamFocused = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		this.wmLayoutParamFocused.gravity = Gravity.CENTER ;

		this.wmLayoutParamsMultiWindow = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, deviceHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
								PixelFormat.TRANSLUCENT);
		this.wmLayoutParamsMultiWindowZero = new WindowManager.LayoutParams();
		this.wmLayoutParamsMultiWindowZero.copyFrom(this.wmLayoutParamsMultiWindow);
		this.wmLayoutParamsMultiWindowZero.height=0;
		this.wmLayoutParamsMultiWindowZero.width=0;
		this.wmLayoutParamsMultiWindow.gravity = Gravity.LEFT | Gravity.TOP;
		this.wmLayoutParamsMultiWindow.x = MyEnvironmentTools.getDeviceWidthFromPercentage(getApplicationContext(), 10.0f, 0, 0);
		this.wmLayoutParamsMultiWindow.y = 0;
		this.wmLayoutParamsMultiWindow.windowAnimations = R.style.MainAnimation;

		this.wmLayoutParamsMultiWindowForLockScreen = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, deviceHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
		this.wmLayoutParamsMultiWindowForLockScreen.gravity = Gravity.LEFT | Gravity.TOP;
		this.wmLayoutParamsMultiWindowForLockScreen.x = MyEnvironmentTools.getDeviceWidthFromPercentage(getApplicationContext(), 10.0f, 0, 0);
		this.wmLayoutParamsMultiWindowForLockScreen.y = 0;
		this.wmLayoutParamsMultiWindowForLockScreen.windowAnimations = R.style.MainAnimation;

		this.multipadMainLayout.setBackgroundColor(Color.argb(0, 0, 0, 200));
		// WATCH_OUTSIDE_TOUCH on the window delivers ACTION_OUTSIDE for a touch anywhere outside
		// it, and that minimizes the panel; returning true consumes every touch on this layout.
		this.multipadMainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						animButtonClickActionWhenMultipadIsVisible();
						break;
				}
				return true;
			}
		});

		// Initialize all variables
		initVars();
		// add button listeners
		addListeners();
	}




	/**
	 * Minimizing also stops the camera and hides the photo view; errors are swallowed, so hiding
	 * goes only as far as it got.
	 */
	public void hideWindow() {
		try {
			this.saveAndMinizeButton.setVisibility(LinearLayout.GONE);
			this.multipadMainLayout.setVisibility(LinearLayout.GONE);
			hideCameraView();

		} catch (Exception e) {
		}
	}


	/**
	 * Reopens the panel in camera-annotation mode only when the camera button is selected and an
	 * annotated capture is pending. In every other case, including a camera mode that only had a
	 * live preview, it falls back to drawing mode. Errors are swallowed.
	 */
	public void unHideWindow() {
		try {
			this.parentLayout.setAlpha(FLOATING_BUTTON_NO_TRANSPARENCY);
			this.saveAndMinizeButton.setVisibility(LinearLayout.VISIBLE);
			this.saveAndMinizeButton.startAnimation(animFade);
			this.multipadMainLayout.setVisibility(LinearLayout.VISIBLE);



			if (this.menuBtnCamera.isSelected() && isContentPresentInCameraDrawingView()) {
				showCameraFragment();
			} else {
				hideCameraView();
				this.menuBtnDraw.setSelected(true);
				showDrawingFragement();
			}



		} catch (Exception e) {
		}
	}

	/**
	 * A null or empty contact name falls back to the phone number, so the note stores the number
	 * in both its number and its name fields.
	 */
	public void addInDB(String phoneNumber, String contactName, String date, String text, String drawFileName, String drawOnImageFileName) {

		if (contactName == null || (contactName != null && contactName.length() < 1)) {
			db.addNotes(new Notes(phoneNumber, phoneNumber, text, drawFileName, drawOnImageFileName, date));
		} else {
			db.addNotes(new Notes(phoneNumber, contactName, text, drawFileName, drawOnImageFileName, date));
		}
	}



	/**
	 * Handles the close action. The service stops only when nothing is drawn, no annotated photo
	 * is pending, the text is empty and the panel is closed; otherwise the request is ignored.
	 */
	private void closeIfMinimizedAndNothingforSave() {
		String text = this.multipadTextView.getText().toString();
		if (!isContentPresentInDrawingView() && !isContentPresentInCameraDrawingView() && text.length()<=0 && !multipadShown) {
			stopSelf();
		}
	}

	/**
	 * Saves the current panel content as one note, then clears the views. Each drawing is written
	 * under its own random UUID .jpg name, and a database row and a saved-note notification follow
	 * when there is text or at least one file name. The views are cleared after the try block, so
	 * they are emptied even when saving threw.
	 */
	private void saveAllAndReset(){
		try {
		String textToSave = this.multipadTextView.getText().toString();
		String drawFileName = null, drawOnImageFileName = null;
		boolean fileSaved = true;
		if (isContentPresentInDrawingView()) {
			drawFileName = UUID.randomUUID().toString() + ".jpg";
			fileSaved = saveIfContentIsPresentInDrawingView(drawFileName);
			if (!fileSaved) {
				MyEnvironmentTools.showShortToastMessage(context, "unable to store files, check if sufficient space is available");
			}

		}
		if (isContentPresentInCameraDrawingView()) {
			drawOnImageFileName = UUID.randomUUID().toString() + ".jpg";
			// The non-short-circuit & makes the camera save run even when the first save already
			// failed; fileSaved then reports a failure of either one.
			fileSaved = fileSaved & saveIfContentIsPresentInCameraDrawingView(drawOnImageFileName);
			if (!fileSaved) {
				MyEnvironmentTools.showShortToastMessage(context, "unable to store files, check if sufficient space is available");
			}
		}

		if ((textToSave != null && textToSave.length() > 0) || (drawFileName != null) || (drawOnImageFileName != null)) {
			//Get phone number & name and save everything

			String phoneNumber = ActivityConstants.phoneNumber;
			String contactName = PhoneContacts.getContact(getApplicationContext(), phoneNumber);
			if (contactName == null) {
				contactName = phoneNumber;
			}
			addInDB(phoneNumber, contactName, MyEnvironmentTools.getTodayDateInFormat(DATE_FORMAT), textToSave, drawFileName, drawOnImageFileName);

			// notify that a note was saved
			MyEnvironmentTools.createAutoCancelNotification(getApplicationContext(), R.drawable.ic_notification_k,
					getApplicationContext().getResources().getString(R.string.notificationTitle_notesSaved), "Saved new Note." + "Click here to view", MyStore.class, 1,
					getApplicationContext().getResources().getColor(R.color.coolblueicon), getApplicationContext().getResources().getString(R.string.notificationTicker_notesSaved));

		}


	}
	catch (Exception ex){
		MyEnvironmentTools.showShortToastMessage(context, "isssue while closing-"+ex.getMessage());

	}

		if (this.multipadDrawingView != null) {
			resetDrawingView();
		}
		if (this.multipadTextView != null) {

			multipadTextView.setText("");
		}
		// Resets with the medium brush and clears the captured flag, so the photo no longer counts
		// as content.
		if (this.cameraDrawingView != null) {
			// reset drawing view
			cameraDrawingView.reset(this.mediumBrush);
			CAMERA_IMAGE_CAPTURED = false;
		}
	}

	/**
	 * Looks up the panel views in rootview, sizes the drawing and text views from a 70 % share of
	 * the display height, reads the brush sizes and marks draw mode as selected. It must run
	 * before addListeners, which attaches to the buttons found here.
	 */
	public void initVars() {

		db = new DatabaseHandler(getApplicationContext());

		RelativeLayout.LayoutParams llParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MyEnvironmentTools.getDeviceHeightFromPercentage(getApplicationContext(), 70.0F, 0, 0));
		this.menuBtnDraw = (ImageButton) rootview.findViewById(R.id.menuBtn_Draw);
		menuBtnDraw.setSelected(true);
		this.menuBtnEraser = (ImageButton) rootview.findViewById(R.id.menuBtn_draw_rubber);
		this.menuBtnWrite = (ImageButton) rootview.findViewById(R.id.menuBtn_Text);
		this.menuBtnCamera = (ImageButton) rootview.findViewById(R.id.menuBtn_Camera);
		this.menuBtnCapture = (ImageButton) rootview.findViewById(R.id.menuBtn_camera_capture);
		this.menuBtnContacts = (ImageButton) rootview.findViewById(R.id.menuBtn_Contacts);
		this.menuBtnDelete = (ImageButton) rootview.findViewById(R.id.menuBtn_delete);
		this.menubtnShare = (ImageButton) rootview.findViewById(R.id.menuBtn_share);
		this.multipadDrawingView = (DrawingView) rootview.findViewById(R.id.serviceMultipad_drawingView);
		this.multipadDrawingView.setLayoutParams(llParameters);
		// The drawing cache is enabled so getDrawingCache can supply the bitmap that the save
		// methods write.
		this.multipadDrawingView.setDrawingCacheEnabled(true);
		this.smallBrush = getResources().getInteger(R.integer.small_size);
		this.mediumBrush = getResources().getInteger(R.integer.medium_size); // This used for camera size
		this.mediumBrushPlus = getResources().getInteger(R.integer.mediumPlus_size);
		this.largeBrush = getResources().getInteger(R.integer.large_size);
		this.multipadDrawingView.setBrushSize(this.smallBrush);
		this.multipadTextView = (TextView) rootview.findViewById(R.id.serviceMultipad_EditText);
		this.multipadTextView.setLayoutParams(llParameters);

		this.layoutCameraPreview = (LinearLayout) rootview.findViewById(R.id.cameraPreview);
		this.pbar = (ProgressBar) rootview.findViewById(R.id.cameraProgressBar);
		this.cameraDrawingView = (DrawingView) rootview.findViewById(R.id.serviceMultipad_camera_drawingView);
		// Same for the photo view, whose cache supplies the annotated image to its save methods.
		this.cameraDrawingView.setDrawingCacheEnabled(true);
		this.cameraDrawingView.setPaintColor(CAMERA_DRAW_COLOR);
		this.cameraDrawingView.setShadowLayer(0xFFCCCCCC);

		this.contactsLayout = (RelativeLayout) rootview.findViewById(R.id.contactsLayout);
		this.contactsLayoutList = rootview.findViewById(R.id.contactsLayoutList);
		this.gridContacts = (GridView) rootview.findViewById(R.id.frag_contact_gridview);
		this.textInput = (EditText) rootview.findViewById(R.id.frag_contact_search);
		this.contactsProgressBar = (ProgressBar) rootview.findViewById(R.id.contactsProgressBar);

		// Every edit of the contact search text refilters the adapter and scrolls the grid back to
		// the top.
		this.textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				SingleFloatingWindow.this.contactsAdapter.applyFilter(textInput.getText().toString());
				gridContacts.scrollTo(0, 0);
			}
		});

		// Initialize all animations
		this.animFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
		// This and the next two loads replace the animation instances that onCreateFloatingButton
		// loaded earlier.
		this.animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		this.animExpand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_in_right);
		this.animshrink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink);
	}

	/**
	 * Draw, text, camera, contacts, delete and share go to mainMenuClickHandler; eraser and
	 * capture, which appear only within a mode, go to subMenuClickHandler.
	 */
	public void addListeners() {
		this.mainMenuClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainMenuClickHandler(v);
			}
		};
		this.subMenuClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subMenuClickHandler(v);
			}
		};

		this.menuBtnDraw.setOnClickListener(mainMenuClickListener);
		this.menuBtnEraser.setOnClickListener(subMenuClickListener);
		this.menuBtnWrite.setOnClickListener(mainMenuClickListener);
		this.menuBtnCamera.setOnClickListener(mainMenuClickListener);
		this.menuBtnCapture.setOnClickListener(subMenuClickListener);

		this.menuBtnContacts.setOnClickListener(mainMenuClickListener);
		this.menuBtnDelete.setOnClickListener(mainMenuClickListener);
		this.menubtnShare.setOnClickListener(mainMenuClickListener);
	}

	View.OnClickListener subMenuClickListener;

	/**
	 * Mode buttons switch the panel content; delete and share act on whichever mode is selected
	 * and visible.
	 */
	public void mainMenuClickHandler(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.menuBtn_Draw:
				showDrawingFragement();
				break;

			case R.id.menuBtn_Text:
				showTextFragement();
				break;

			case R.id.menuBtn_Contacts:
				showContactFragment();
				break;

			case R.id.menuBtn_Camera:
				showCameraFragment();
				multipadMainLayout.invalidate();
				break;

			// Delete clears only the active mode. For a captured photo, the view is reset and the
			// captured flag cleared, and because hideCameraView had cleared CAMERA_FRAGMENT_SHOWN,
			// showCameraFragment then starts a new preview.
			case R.id.menuBtn_delete:
				if ((menuBtnDraw.isSelected() || menuBtnEraser.isSelected()) && this.multipadDrawingView.getVisibility() == View.VISIBLE) {
					multipadDrawingView.reset(this.smallBrush);
					showDrawingFragement();
				} else if (menuBtnWrite.isSelected() && this.multipadTextView.getVisibility() == View.VISIBLE) {
					multipadTextView.setText("");
				} else if (menuBtnCamera.isSelected()) {
					if (this.cameraDrawingView.getVisibility() == View.VISIBLE) {
						cameraDrawingView.reset(this.mediumBrushPlus);
						CAMERA_IMAGE_CAPTURED = false;
						showCameraFragment(); // force create menus
					}
				} else if (menuBtnContacts.isSelected()) {
					resetContactTextView();
				}

				break;
			case R.id.menuBtn_share:
				//Start with path
				String appFolderPath = MyEnvironmentTools.getMyAppFolder(getApplicationContext()).getPath();
				if ((menuBtnDraw.isSelected() || menuBtnEraser.isSelected()) && this.multipadDrawingView.getVisibility() == View.VISIBLE) {
					String tempFile = "tempDraw.jpg";
					boolean fileSaved = saveIfContentIsPresentInDrawingViewNORESET(tempFile);
					if (!fileSaved) {
						MyEnvironmentTools.showShortToastMessage(context, "unable to store files, check if sufficient space is available");
					} else {
						showSimpleShareDialog("file://"+appFolderPath+File.separator+tempFile, MyEnvironmentTools.ShareType.IMAGEJPEG);
					}
				} else if (menuBtnWrite.isSelected() && this.multipadTextView.getVisibility() == View.VISIBLE) {
					showSimpleShareDialog(this.multipadTextView.getText().toString(), MyEnvironmentTools.ShareType.TEXT);
				} else if (menuBtnCamera.isSelected()) {
					if (this.cameraDrawingView.getVisibility() == View.VISIBLE) {
						String tempFile = "tempDraw1.jpg";
						boolean fileSaved = saveIfContentIsPresentInCameraDrawingViewNORESET(tempFile);
						if (!fileSaved) {
							MyEnvironmentTools.showShortToastMessage(context, "unable to store files, check if sufficient space is available");
						} else {
							showSimpleShareDialog("file://"+appFolderPath+File.separator+tempFile, MyEnvironmentTools.ShareType.IMAGEJPEG);
						}
					}
				} else if (menuBtnContacts.isSelected()) {
					resetContactTextView();

				}
				break;

		}

	}

	public void subMenuClickHandler(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.menuBtn_camera_capture:
				capturePicAndShowWriteImageFragment();
				break;

			// The eraser becomes selected and draw unselected, and the pen turns into a
			// large-brush eraser.
			case R.id.menuBtn_draw_rubber:
				setSelectedMenuButtonandUnselectOthers(menuBtnEraser,menuBtnDraw);
				setEraser(true);
				break;
			default:
				break;
		}
	}

	// selects the first button and unselects all others
	private void setSelectedMenuButtonandUnselectOthers(ImageButton... buttons) {
		buttons[0].setSelected(true);
		for(int i=1;i<buttons.length;i++) {
			buttons[i].setSelected(false);
		}
	}

	/**
	 * Makes the first whichIndexStartNotToShow buttons visible and hides the rest. For example,
	 * (1, share, eraser, capture) shows share and hides eraser and capture, while 0 hides all of
	 * them. Exceptions are swallowed.
	 */
	private void showSubMenuButtonAndHideOthers(int whichIndexStartNotToShow, ImageButton... ImageButtonList){
		try {
			for (int i = 0; i < whichIndexStartNotToShow; i++)
				ImageButtonList[i].setVisibility(ImageButton.VISIBLE);
			for (int i = whichIndexStartNotToShow; i < ImageButtonList.length; i++)
				ImageButtonList[i].setVisibility(ImageButton.GONE);
		}
		catch(Exception ex){

		}
	}

	/**
	 * In text mode only share is visible among the sub-buttons, and the keyboard is requested for
	 * the text field.
	 */
	public void showTextFragement() {
		// make the selected button true
		hideDrawingView();
		hideCameraView();
		hideContactsView();
		showTextView();
		setSelectedMenuButtonandUnselectOthers(menuBtnWrite,menuBtnDraw,menuBtnCamera,menuBtnContacts);
		showSubMenuButtonAndHideOthers(1, menubtnShare,menuBtnEraser,menuBtnCapture);
	}

	/**
	 * Contacts mode hides all sub-buttons and starts a fresh contacts load.
	 */
	public void showContactFragment() {
		// make the selected button true
		hideTextView();
		hideDrawingView();
		hideCameraView();
		showContactsView();
		setSelectedMenuButtonandUnselectOthers(menuBtnContacts, menuBtnCamera, menuBtnDraw, menuBtnWrite);
		showSubMenuButtonAndHideOthers(0, menuBtnEraser,menuBtnCapture,menubtnShare);
	}

	/*
	 * Normal flow is Camera button will create a preview-> capture will make
	 * the API take pic and send to drawing View
	 */

	public void showCameraFragment() {
		hideTextView();
		hideDrawingView();
		hideContactsView();
		if (CAMERA_IMAGE_CAPTURED) {
			hideCameraView();
			showDrawOnCapturedImageFragment();
			showSubMenuButtonAndHideOthers(0, menuBtnEraser);

		} else {
			if (!CAMERA_FRAGMENT_SHOWN) {
				showSubMenuButtonAndHideOthers(0, menuBtnCapture,menuBtnEraser,menubtnShare);
				showDrawOnCapturedImageFragment();
				showCameraView();
				CAMERA_FRAGMENT_SHOWN = true;
			} else {
				showSubMenuButtonAndHideOthers(1, menuBtnCapture,menuBtnEraser,menubtnShare);
			}
		}
		setSelectedMenuButtonandUnselectOthers(menuBtnCamera, menuBtnDraw, menuBtnWrite, menuBtnContacts);
	}

	/**
	 * Clearing the reset flag marks the view as holding content, but
	 * isContentPresentInCameraDrawingView also needs CAMERA_IMAGE_CAPTURED, so an overlay over a
	 * live preview is not saved.
	 */
	public void showDrawOnCapturedImageFragment() {
		cameraDrawingView.setVisibility(LinearLayout.VISIBLE);
		cameraDrawingView.setPaintColor(CAMERA_DRAW_COLOR);
		cameraDrawingView.setBrushSize(this.mediumBrushPlus);
		cameraDrawingView.setImageResetFlag(false);
		showSubMenuButtonAndHideOthers(1, menubtnShare);
	}

	/**
	 * Drawing mode shows eraser and share, hides capture, selects draw and unselects eraser;
	 * showDrawingView also switches the eraser off.
	 */
	public void showDrawingFragement() {
		// make the selected button true
		hideTextView();
		hideCameraView();
		hideContactsView();
		showDrawingView();
		setSelectedMenuButtonandUnselectOthers(menuBtnDraw, menuBtnWrite,menuBtnCamera,menuBtnEraser,menuBtnContacts);
		showSubMenuButtonAndHideOthers(2, menuBtnEraser,menubtnShare,menuBtnCapture);
	}

	// BEgin Begin Fragment of multipad Text

	private void hideTextView() {
		// Leaving text mode clears focus and hides the soft keyboard.
		this.multipadTextView.setVisibility(EditText.GONE);
		closeKeyboard(getApplicationContext());
	}

	private void showTextView() {
		this.multipadTextView.setVisibility(EditText.VISIBLE);
		showKeyboardAndFocusTextView(getApplicationContext());
	}

	public boolean isContentPresentInTextView() {
		return this.multipadTextView.getText().length() > 0 ? true : false;
	}

	/**
	 * The field can take the keyboard only while the focusable window params are applied, which
	 * happens when the panel opens.
	 */
	public void showKeyboardAndFocusTextView(Context c) {
		multipadTextView.requestFocus();
		InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(this.multipadTextView, InputMethodManager.SHOW_IMPLICIT);
	}
	/**
	 * Only focuses the search field; no keyboard request is made here.
	 */
	public void showKeyboardAndFocusContactsTextView(Context c) {

		this.textInput.requestFocus();

	}

	public void closeKeyboard(Context c) {
		multipadTextView.clearFocus();
		InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(multipadTextView.getWindowToken(), 0);
	}

	// END BEGIN Fragment of multipad Text

	// BEGIN Drawing Fragment Functions
	private void hideDrawingView() {
		this.multipadDrawingView.setVisibility(LinearLayout.GONE);
	}

	private void showDrawingView() {
		this.multipadDrawingView.setVisibility(LinearLayout.VISIBLE);
		// needed if user earlier clicked rubber and then pressed draw
		setEraser(false);
	}

	/**
	 * The eraser draws with the large brush and the pen with the small one.
	 */
	public void setEraser(boolean activateEraser) {
		if (true == activateEraser) {
			this.multipadDrawingView.setERASER(true);
			this.multipadDrawingView.setBrushSize(this.largeBrush);
		} else {
			this.multipadDrawingView.setERASER(false);
			this.multipadDrawingView.setBrushSize(this.smallBrush);
		}
	}

	/**
	 * Destroying and re-enabling the cache makes the next getDrawingCache rebuild from the cleared
	 * canvas.
	 */
	public void resetDrawingView() {
		// reset drawing view
		multipadDrawingView.reset(this.smallBrush);
		multipadDrawingView.destroyDrawingCache();
		multipadDrawingView.setDrawingCacheEnabled(true);
	}

	/**
	 * A reset flag of false means something has been drawn since the last reset.
	 */
	public boolean isContentPresentInDrawingView() {

		return multipadDrawingView != null && multipadDrawingView.getImageResetFlag() == false;
	}

	/**
	 * Writes the current drawing cache under fileName in the app folder without clearing the
	 * drawing. It returns true when there is nothing to write or the cache is empty, and the save
	 * result otherwise. The cache is rebuilt afterwards so the next read reflects new strokes.
	 */
	public boolean saveIfContentIsPresentInDrawingViewNORESET(String fileName) {
		boolean saved = true;
		if (isContentPresentInDrawingView()) {
			Bitmap bitmap = multipadDrawingView.getDrawingCache();
			if (bitmap.getByteCount()>0) {
				saved = MyEnvironmentTools.saveBitmapToCard(getApplicationContext(), MyEnvironmentTools.getMyAppFolder(getApplicationContext()), fileName, bitmap);
			}
			multipadDrawingView.setDrawingCacheEnabled(false);
			multipadDrawingView.setDrawingCacheEnabled(true);
			multipadDrawingView.buildDrawingCache(true);
		}

		return saved;
	}

	/**
	 * Resets the drawing even when the save failed.
	 */
	public boolean saveIfContentIsPresentInDrawingView(String fileName) {
		boolean saved = saveIfContentIsPresentInDrawingViewNORESET(fileName);

		// reset drawing view
		multipadDrawingView.reset(this.smallBrush);
		multipadDrawingView.setDrawingCacheEnabled(false);
		multipadDrawingView.setDrawingCacheEnabled(true);
		multipadDrawingView.buildDrawingCache(true);

		return saved;
	}

	// END Drawing Fragment Functions
	// Right corner Camera Draw functions
	public void hideDrawOnCapturedImageFragment() {
		cameraDrawingView.setVisibility(LinearLayout.GONE);
	}

	/**
	 * The photo view counts only after a capture has been set as its bitmap.
	 */
	public boolean isContentPresentInCameraDrawingView() {
		return this.cameraDrawingView != null && CAMERA_IMAGE_CAPTURED && cameraDrawingView.getImageResetFlag() == false;
	}

	/**
	 * Same flow as the drawing variant, applied to the annotated photo.
	 */
	public boolean saveIfContentIsPresentInCameraDrawingViewNORESET(String fileName) {
		boolean saved = true;
		if (isContentPresentInCameraDrawingView()) {
			Bitmap bitmap = cameraDrawingView.getDrawingCache();
			if (bitmap.getByteCount() > 0) {
				saved = MyEnvironmentTools.saveBitmapToCard(getApplicationContext(), MyEnvironmentTools.getMyAppFolder(getApplicationContext()), fileName,bitmap);
			}

			cameraDrawingView.setDrawingCacheEnabled(false);
			cameraDrawingView.setDrawingCacheEnabled(true);
			cameraDrawingView.buildDrawingCache(true);
		}
		return saved;
	}

	/**
	 * Resets with the medium brush, whereas showing the view uses mediumPlus.
	 */
	public boolean saveIfContentIsPresentInCameraDrawingView(String fileName) {
		boolean saved = saveIfContentIsPresentInCameraDrawingViewNORESET(fileName);
		// reset drawing view
		cameraDrawingView.reset(this.mediumBrush);
		cameraDrawingView.setDrawingCacheEnabled(false);
		cameraDrawingView.setDrawingCacheEnabled(true);
		cameraDrawingView.buildDrawingCache(true);

		return saved;
	}

	/**
	 * Opening is asynchronous: the preview area shows the spinner until GetCameraTask swaps in the
	 * preview.
	 */
	public void showCameraView() {
		createCameraSetup();
		this.layoutCameraPreview.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Clearing CAMERA_FRAGMENT_SHOWN makes the next showCameraFragment start a new preview.
	 */
	public void hideCameraView() {
		stopCamera();
		this.layoutCameraPreview.setVisibility(LinearLayout.GONE);
		hideDrawOnCapturedImageFragment();
		CAMERA_FRAGMENT_SHOWN = false;
	}

	/**
	 * Releases any camera still held before opening another, since Camera.open fails while the
	 * device camera is already open.
	 */
	public void createCameraSetup() {
		try {
			// If mCamera already exists. then we have not cleared the camera
			// hence clear it correctly
			if (mCamera != null) {
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
			}

			// create Camera setup if mcamera not already present
			if (mCamera == null) {
				setupCameraView();

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A new task every time, because an AsyncTask instance can be executed only once; the empty
	 * autofocus callback is passed on to CameraView.
	 */
	public void setupCameraView() {

		myAutoFocusCallback = new Camera.AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean success, Camera camera) {

			}
		};
		getCameraTask = null;
		if (getCameraTask == null)
			getCameraTask = new GetCameraTask();
		getCameraTask.execute(true);

	}


	/**
	 * Starts a capture: the shutter callback does nothing, and SavePhotoTask shows the progress
	 * popup, takes the picture and waits for the result.
	 */
	public void capturePicAndShowWriteImageFragment() {

		setPictureTakenStatus(PictureTakenStatus.PICTURE_READY);
		// Prepare ShutterCallBack
		shutterCallback = new Camera.ShutterCallback() {

			@Override
			public void onShutter() {
			}
		};
		savePhotoTask = new SavePhotoTask();
		savePhotoTask.execute(true);

	}

	/**
	 * Cancels a pending open, releases the camera and swaps the preview view back out for the
	 * spinner, so the next preview starts from the loading state. Errors are swallowed.
	 */
	public void stopCamera() {
		try {
			// Call stopPreview() to stop updating the preview surface.
			// Call release() to release the camera for use by other
			// applications.

			if (getCameraTask != null)
				getCameraTask.cancel(true);

			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			// release camera view
			layoutCameraPreview.removeView(cameraView);
			// Reset back to Progress Bar
			this.layoutCameraPreview.addView(pbar);
			this.layoutCameraPreview.setVisibility(LinearLayout.GONE);

		} catch (Exception e) {
		}
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance

		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}
	/**
	 * Inflates a fresh progress layout on each call and adds it above everything; if the add
	 * fails, no popup appears and the error is ignored.
	 */
	private void showProgressDialog() {

		View v = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_inprogress, null, false);
		this.popupProgressBarParent = (RelativeLayout) v.findViewById(R.id.popupProgressBarParent);

		try {
			this.wm.addView(popupProgressBarParent, wmLayoutParamFocused); // shows
																			// the
																			// window

		} catch (Exception ex) { // mostly when its added
		}

	}

	/**
	 * Removes the progress layout inflated last; a failure is ignored.
	 */
	private void hideProgressDialog() {
		try {

			this.wm.removeView(popupProgressBarParent);

		} catch (Exception e) {
			// mostly already removed

		}

	}

	// ======CAMERA FUNCTIONS ENDED====

	// ===== CONTACTS FUNCTIONS======

	public void showContactsView() {
		this.contactsLayout.setVisibility(RelativeLayout.VISIBLE);
		// A new task is started on each call, since an AsyncTask instance runs only once.
		getContactsTask = null;
		if (getContactsTask == null)
			getContactsTask = new GetContactsTask();
		getContactsTask.execute(true);
	}

	/**
	 * Dropping the adapter makes the next load build a new ContactsAdapter instead of updating the
	 * old one.
	 */
	public void hideContactsView() {

		if (getContactsTask != null) {
			getContactsTask.cancel(true);
		}

		getContactsTask = null;
		contactsAdapter = null;
		// The spinner is shown again, ready for the next load.
		this.contactsProgressBar.setVisibility(View.VISIBLE);
		this.contactsLayout.setVisibility(RelativeLayout.GONE);
	}

	// popup window for contact select
	private void showSelectionDialog(final CustomContact contact) {
		// this will create window and add, Users can add windows to view them
		View v = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_share_contact, null, false);
		// Builds a dimmed, focusable popup for one contact. A touch outside it or the close button
		// removes it. Either share button removes it, minimizes the panel and shares the name and
		// the number joined by a newline, so name "A" and number "123" become "A\n123".
		this.popupShareContactParent = (RelativeLayout) v.findViewById(R.id.popupShareContactParent);
		this.popupShareContactParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						wm.removeView(popupShareContactParent);
						break;
				}
				return true;
			}
		});

		TextView name = (TextView) v.findViewById(R.id.popup_contact_name);
		TextView number = (TextView) v.findViewById(R.id.popup_contact_number);
		name.setText(contact.name);
		number.setText(contact.phoneNumber);
		Button shareOnWhatsApp = (Button) v.findViewById(R.id.popup_share_whatsapp);
		Button shareViaOthers = (Button) v.findViewById(R.id.popup_share_others);
		Button close = (Button) v.findViewById(R.id.popup_close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(popupShareContactParent);
			}
		});
		shareOnWhatsApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(popupShareContactParent);
				animButtonClickActionWhenMultipadIsVisible();

				MyEnvironmentTools.shareToWhatsapp(getApplicationContext(), contact.name + "\n" + contact.phoneNumber, MyEnvironmentTools.ShareType.TEXT);

			}
		});
		shareViaOthers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(popupShareContactParent);
				animButtonClickActionWhenMultipadIsVisible();
				MyEnvironmentTools.shareToOtherApps(getApplicationContext(), contact.name + "\n" + contact.phoneNumber, MyEnvironmentTools.ShareType.TEXT);

			}
		});

		this.wm.addView(popupShareContactParent, wmLayoutParamShareDialog);

	}

	public void resetContactTextView() {
		this.textInput.setText("");
	}

	public String getTextFromContacttext() {
		return this.textInput != null ? this.textInput.getText().toString() : null;
	}

	/**
	 * Loads contacts off the main thread and binds them to the grid. A failure while building the
	 * adapter is swallowed, and onPostExecute still hides the spinner and shows the list.
	 */
	public class GetContactsTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			contactsProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// The first load constructs the adapter; a load while one already exists calls
				// update instead.
				if (contactsAdapter == null) {
					contactsAdapter = new ContactsAdapter(getApplicationContext());
				} else {
					contactsAdapter.update();

				}

			} catch (Exception ex) {

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {

			// Item clicks open the selection popup for the tapped contact.
			gridContacts.setAdapter(contactsAdapter);
			gridContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CustomContact contact = (CustomContact) contactsAdapter.getItem(position);
					showSelectionDialog(contact);
				}
			});
			contactsProgressBar.setVisibility(View.GONE);
			contactsLayoutList.setVisibility(View.VISIBLE);
			showKeyboardAndFocusContactsTextView(getApplicationContext());
		}

	}

	// CAMERA Code which uses the Camera API
	public class SavePhotoTask extends AsyncTask<Boolean, Void, Bitmap> implements Camera.PictureCallback {

		/**
		 * The decoded picture, set by onPictureTaken and read back by doInBackground and
		 * showWriteImageFragment.
		 */
		Bitmap capturedImage = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			setPictureTakenStatus(PictureTakenStatus.PICTURE_READY);
		}

		@Override
		protected Bitmap doInBackground(Boolean... params) {

			try {
				// takePicture returns at once. onPictureTaken arrives on the main looper, because
				// the camera was opened on an AsyncTask worker thread, which has no looper of its
				// own.
				mCamera.takePicture(shutterCallback, null, null, this);

				// Checks the status once a second, at most 10 times, so the wait is about 10 s at
				// worst; a callback that sets SUCCESS at 1.3 s is seen at the second check, about
				// 2 s in.
				for (int i = 1; i <= 10; i++) {
					try {
						Thread.sleep(1000);
						if (getPictureTakenStatus() != PictureTakenStatus.PICTURE_READY)
							break;
					} catch (InterruptedException ex) {

					}
				}
			} catch (Exception ex) {

			}
			return capturedImage;
		}

		/**
		 * One message per status: SUCCESS sets the photo as the annotation view's bitmap, FAIL
		 * reports the failure, and a status still READY after the wait reports a timeout.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			hideProgressDialog();

			if (getPictureTakenStatus() == PictureTakenStatus.PICTURE_SUCCESS) {
				MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "captured pic");
				bitmap = capturedImage;
				showWriteImageFragment();
			}
			if (getPictureTakenStatus() == PictureTakenStatus.PICTURE_FAIL)
				MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "failed to capture pic");
			if (getPictureTakenStatus() == PictureTakenStatus.PICTURE_READY)
				MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "taking long time :aborted");

		}

		/**
		 * CAMERA_IMAGE_CAPTURED takes the result of setBitmap, so only a photo the view accepted
		 * counts as savable; on success the preview is stopped and the photo is shown for
		 * annotation.
		 */
		private void showWriteImageFragment() {
			boolean result = cameraDrawingView.setBitmap(bitmap);
			CAMERA_IMAGE_CAPTURED = result;

			if (!result) {
				MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "unable to set image");
			}
			else{
				hideCameraView();
				showDrawOnCapturedImageFragment();
			}
		}

		/**
		 * Decodes the JPEG bytes, writes them to a fixed temp file at JPEG quality 0, releases the
		 * camera and marks SUCCESS; a write error marks FAIL. If the folder cannot be created the
		 * status stays READY, so onPostExecute reports the timeout message after the full wait.
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			capturedImage = BitmapFactory.decodeByteArray(data, 0, data.length);


			File pictureFileDir = MyEnvironmentTools.getDir(MyEnvironmentTools.getAppFolderName(getApplicationContext()));

				if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
					MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "onPictureTaken-Can't create directory to save image.");
				} else {
					String filename = pictureFileDir.getPath() + File.separator + "Picture_caller_temp.jpg";
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(filename);
						capturedImage.compress(Bitmap.CompressFormat.JPEG, 0, outStream);

						// Clean up flow.
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;

						outStream.flush();
						outStream.close();
						setPictureTakenStatus(PictureTakenStatus.PICTURE_SUCCESS);

					} catch (Exception e) {
						setPictureTakenStatus(PictureTakenStatus.PICTURE_FAIL);
						try {
							if (outStream != null) {
								outStream.close();
							}
						} catch (IOException ex) {
						}
					}
				}
			}


	}

	/**
	 * Opens the camera off the main thread. Back on the main thread, it turns on
	 * continuous-picture focus when supported, sets the preview orientation and swaps the spinner
	 * for a CameraView preview. A null camera makes getParameters throw, which is swallowed and
	 * leaves the spinner in place.
	 */
	public class GetCameraTask extends AsyncTask<Boolean, Void, Camera> {
		Camera c = null;

		@Override
		protected Camera doInBackground(Boolean... params) {
			try {
				// Camera.open opens the first back-facing camera and returns null when the device
				// has none.
				c = Camera.open(); // attempt to get a Camera instance

			} catch (Exception e) {
			}

			return c;
		}

		@Override
		protected void onCancelled(Camera camera) {
			// A task cancelled by stopCamera still hands back the camera it opened; it is
			// released so later opens can get it.
			if (camera != null) {
				camera.release();
			}
		}

		@Override
		protected void onPostExecute(Camera camera) {
			try {
				mCamera = camera;

				Camera.Parameters parameters = camera.getParameters();
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				mCamera.setParameters(parameters);

				// Set the Camera orientation for mutipad
				int rot = wm.getDefaultDisplay().getRotation();

				// Rotation 0 turns the preview by 90 degrees and rotation 270 by 180; other
				// rotations keep the default.
				if (rot == Surface.ROTATION_0) {
					mCamera.setDisplayOrientation(90);
				} else if (rot == Surface.ROTATION_270) {
					mCamera.setDisplayOrientation(180);
				}

				cameraView = new CameraView(getApplicationContext(), mCamera, null, myAutoFocusCallback);

				layoutCameraPreview.addView(cameraView);
				layoutCameraPreview.removeView(pbar);
				// The capture button appears only once the preview is in place.
				showSubMenuButtonAndHideOthers(1, menuBtnCapture,menuBtnEraser,menubtnShare);

			} catch (Exception exz) {

			}
		}
	}

	/**
	 * Every callback shows the same short toast, and those that return a value return false,
	 * leaving the event unhandled.
	 */
	public class AwesomeGestureListener implements GestureDetector.OnGestureListener {



		@Override
		public boolean onDown(MotionEvent e) {

			MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "down");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "down");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "down");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "down");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "down");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			MyEnvironmentTools.showShortToastMessage(getApplicationContext(), "down");
			return false;
		}

	}
	/**
	 * Reports every single tap-up as handled.
	 */
	private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {

			return true;
		}
	}

	//Share elements of the dialog.

	private void showSimpleShareDialog(final String toShare, final MyEnvironmentTools.ShareType shareType){
		// this will create window and add, Users can add windows to view them
		View v = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_share_twobuttons, null, false);

		Button shareOnWhatsApp = (Button) v.findViewById(R.id.popup_share_twobuttons_whatsapp);
		Button shareViaOthers = (Button) v.findViewById(R.id.popup_share_twobuttons_others);
		// The popup is dimmed but does not take focus. A touch outside it removes it, and either
		// button removes it, minimizes the panel and passes toShare, which is either text or a
		// file URI, to the chosen sharing helper.
		popupSimpleShare = (LinearLayout) v.findViewById(R.id.popupSimpleShareParent);
		popupSimpleShare.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						wm.removeView(popupSimpleShare);
						break;
				}
				return true;
			}
		});


		shareOnWhatsApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(popupSimpleShare);
				animButtonClickActionWhenMultipadIsVisible();
				MyEnvironmentTools.shareToWhatsapp(getApplicationContext(), toShare, shareType);
			}
		});
		shareViaOthers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wm.removeView(popupSimpleShare);
				animButtonClickActionWhenMultipadIsVisible();
				MyEnvironmentTools.shareToOtherApps(getApplicationContext(), toShare, shareType);
			}
		});

		this.wm.addView(popupSimpleShare,wmLayoutParamShareDialogWithOutsideTouch);

	}

	/**
	 * Runnable that calls OtherActivities.getActivePackages with the application context and then
	 * obtains a Message from the pool.
	 */
	class getActiveProcess implements Runnable{
		@Override
		public void run() {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				OtherActivities.getActivePackages(getApplicationContext());

			} else {
				OtherActivities.getActivePackages(getApplicationContext());
			}
			Message.obtain();
		}
	}
}
