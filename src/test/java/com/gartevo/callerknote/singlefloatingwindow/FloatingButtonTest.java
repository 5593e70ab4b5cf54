/*
 * Drives SingleFloatingWindow through its intents and through synthetic touches on its button and
 * multipad, then checks the window list, the button's position and rotation, the stored notes, the
 * notifications and whether the service stopped itself. start builds a new service instance and
 * waits out its entry timing. command sends later actions to that same instance. tap, drag and
 * draw build whole gestures that share one down time. notes reads the database newest first. The
 * last test covers OtherActivities.
 */
package com.gartevo.callerknote.singlefloatingwindow;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.TextView;
import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.storeKeeper.MyStore;
import com.gartevo.callerknote.storeKeeper.db.*;
import com.gartevo.callerknote.stubs.ContactsProviderStandIn;
import com.gartevo.callerknote.tools.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    /**
     * NUM is also stored as the current caller in setUp, so saved rows carry it as their phone
     * number unless a test changes it.
     */
    private static final String NUM = "5550100", OPEN = ActivityConstants.START_FLOATING_WINDOW_OR_OPEN;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SingleFloatingWindow> ctl;
    private SingleFloatingWindow svc;
    /**
     * Down time shared by every event of one gesture; touch offsets each event's time from it.
     */
    private long down;

    @Before
    public void setUp() {
        ActivityConstants.phoneNumber = NUM;
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    private void start(String action) {
        // The first start uses start id 1; command uses 2 on the same instance, so create runs
        // only once.
        ctl = Robolectric.buildService(SingleFloatingWindow.class, new Intent(action)).create().startCommand(0, 1);
        svc = ctl.get();
        idle(1500); // 350 ms wait, 500 ms rotation, 400 ms until the snap and touches are enabled
    }

    private void command(String action) {
        svc.onStartCommand(new Intent(action), 0, 2);
    }

    private boolean stopped() {
        // True once the service has called stopSelf.
        return shadowOf(svc).isStoppedBySelf();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private List<String> windowNames() {
        List<String> names = new ArrayList<>();
        // Every window must have an id, since getResourceEntryName throws for an unknown one.
        for (View w : windows()) names.add(app.getResources().getResourceEntryName(w.getId()));
        return names;
    }

    private int buttonX() {
        // The x of the button window, e.g. -30 for a 60 px button half off the left edge.
        return ((WindowManager.LayoutParams) svc.rootview.getLayoutParams()).x;
    }

    private View v(int id) {
        return svc.rootview.findViewById(id);
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private void touch(View view, int action, float x, float y, long at) {
        // Event time is down plus at, so `at` gives the gesture's length, e.g. a tap released at
        // 120 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
    }

    private void drag(int action, float x, float y, long at) {
        touch(v(R.id.action_a), action, x, y, at);
    }

    private void tap() {
        down = SystemClock.uptimeMillis();
        drag(ACTION_DOWN, 100, 100, 0);
        // A shift of 5 by 3 px released after 120 ms counts as a tap. The 600 ms idle covers the
        // 330 ms delay before the multipad opens and the speaker button that shows later.
        drag(ACTION_UP, 105, 103, 120);
        idle(600);
    }

    /** A stroke on the drawing pad (the multipad must be open, so the pad has a size). */
    private void draw() {
        View pad = v(R.id.serviceMultipad_drawingView);
        down = SystemClock.uptimeMillis();
        touch(pad, ACTION_DOWN, 20, 20, 0);
        touch(pad, ACTION_MOVE, 120, 90, 50);
        touch(pad, ACTION_UP, 120, 90, 100);
    }

    private void write(String text) {
        ((TextView) v(R.id.serviceMultipad_EditText)).setText(text);
    }

    /** The system's part: it tells the app its windows are visible (Robolectric does so only for activities). */
    private void showWindows() {
        for (View w : windows())
            ReflectionHelpers.callInstanceMethod(w.getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle(10);
    }

    private void saveByLongPress(String text) {
        tap();
        write(text);
        // A long press both minimises and saves, whereas a plain click only minimises.
        v(R.id.action_saveAndHide).performLongClick();
    }

    private List<Notes> notes() {
        DatabaseHandler db = new DatabaseHandler(app);
        try {
            // Newest first, so get(0) is always the note saved last.
            return db.getAllNotes(true);
        } finally {
            db.close();
        }
    }

    @Test
    public void openShowsRotatedButtonWindowSnappedToBorderAndOngoingNotification() {
        start(OPEN);
        assertEquals(Arrays.asList("rootview"), windowNames());
        assertTrue(v(R.id.action_a).isShown());
        assertEquals(360f, v(R.id.action_a).getRotationY(), 0f);
        assertEquals(-30, buttonX()); // 320 px screen, 60 px button: half of it off the left edge
        Notification n = shadowOf(svc).getLastForegroundNotification();
        // Id 101 with the ongoing flag keeps the service in the foreground. Tapping the
        // notification sends SHOW_MULTIPAD back to this service.
        assertEquals(101, shadowOf(svc).getLastForegroundNotificationId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ShadowPendingIntent pi = shadowOf(n.contentIntent);
        assertTrue(pi.isServiceIntent());
        assertEquals(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD, pi.getSavedIntent().getAction());
        assertEquals(SingleFloatingWindow.class.getName(), pi.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherStartActionsShowOrNudgeTheButtonOrOpenTheMultipad() {
        start(ActivityConstants.START_FLOATING_WINDOW_OR_ANIMATE_ONCE);
        assertEquals(Arrays.asList("rootview"), windowNames());
        // Resetting the rotation to 0 lets the check below prove that ANIMATE_ONCE rotated the
        // button again.
        v(R.id.action_a).setRotationY(0);
        command(ActivityConstants.START_FLOATING_WINDOW_OR_ANIMATE_ONCE);
        idle(300);
        // -30 + 150 = 120 after 300 ms; after 1200 ms more, the rotation is done and the button is
        // back at -30.
        assertEquals(120, buttonX()); // moved 150 px in from the left edge
        idle(1200);
        assertEquals(360f, v(R.id.action_a).getRotationY(), 0f); // rotated again
        assertEquals(-30, buttonX()); // and back at the border
        assertEquals(1, windows().size());
        ctl.destroy();

        ctl = Robolectric.buildService(SingleFloatingWindow.class).create();
        // A null intent still shows the button window.
        ctl.get().onStartCommand(null, 0, 1);
        assertEquals(Arrays.asList("rootview"), windowNames());
        ctl.destroy();

        start(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD);
        assertTrue(shown(R.id.serviceMultipad_parentLayout));
        assertTrue(shown(R.id.action_saveAndHide));
        // The rotation ended after the panel opened: the window still takes the keyboard.
        assertEquals(0, ((WindowManager.LayoutParams) svc.rootview.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Test
    public void dragMovesButtonShowsXAfter200msAndSnapsToNearerBorder() {
        start(OPEN);
        down = SystemClock.uptimeMillis();
        drag(ACTION_DOWN, 100, 100, 0);
        drag(ACTION_MOVE, 150, 100, 100);
        // The window follows the finger: moving 50 px from x 100 gives -30 + 50 = 20, and 250 px
        // gives 220.
        assertEquals(20, buttonX());
        assertEquals(Arrays.asList("rootview"), windowNames());
        drag(ACTION_MOVE, 350, 110, 300);
        assertEquals(220, buttonX());
        // The X window appears only once the drag has lasted 200 ms: absent at 100 ms, present at
        // 300 ms.
        assertEquals(Arrays.asList("rootview", "linearClose"), windowNames());
        drag(ACTION_UP, 350, 110, 350);
        assertEquals(Arrays.asList("rootview"), windowNames());
        assertFalse(shown(R.id.serviceMultipad_parentLayout));
        idle(400);
        // The button's centre is 220 + 30 = 250, past the middle (160) of the 320 px screen, so it
        // snaps right to 320 - 30 = 290.
        assertEquals(290, buttonX()); // right border, half off the screen
    }

    @Test
    public void dropOnXSavesTheNoteAndStopsTheService() {
        MultipadTest.addContacts(app, "Ann Lee", NUM);
        start(OPEN);
        write("call back");
        showWindows();
        down = SystemClock.uptimeMillis();
        drag(ACTION_DOWN, 100, 100, 0);
        drag(ACTION_MOVE, 260, -39, 300); // button window over the X at (130, 36)
        idle(20);
        drag(ACTION_MOVE, 260, -39, 350);
        drag(ACTION_UP, 260, -39, 400);
        // Saving and stopping wait after the drop: nothing is stored right after UP, and only the
        // 600 ms idle removes the windows, stops the service and writes the row.
        assertTrue(notes().isEmpty());
        assertFalse(stopped());
        idle(600);
        assertTrue(windows().isEmpty());
        assertTrue(stopped());
        assertEquals(1, notes().size());
        assertEquals("call back", notes().get(0).getTextNote());
    }

    @Test
    public void destroySavesTheNoteAndRemovesTheButton() {
        start(OPEN);
        write("destroyed");
        // Destroying the service saves unsaved text and removes its windows.
        ctl.destroy();
        assertTrue(windows().isEmpty());
        assertEquals("destroyed", notes().get(0).getTextNote());
    }

    @Test
    public void tapOpensMultipadAfter330msAndOutsideTouchOrSaveButtonMinimise() {
        start(OPEN);
        down = SystemClock.uptimeMillis();
        drag(ACTION_DOWN, 100, 100, 0);
        drag(ACTION_UP, 100, 100, 600); // held too long for a tap
        idle(400);
        assertFalse(shown(R.id.serviceMultipad_parentLayout));
        down = SystemClock.uptimeMillis();
        drag(ACTION_DOWN, 100, 100, 0);
        drag(ACTION_UP, 105, 103, 120);
        idle(300);
        // The multipad opens between 300 and 400 ms after the tap; the speaker button shows 200 ms
        // later still.
        assertFalse(shown(R.id.serviceMultipad_parentLayout));
        idle(100);
        assertTrue(shown(R.id.serviceMultipad_parentLayout));
        assertTrue(shown(R.id.action_saveAndHide));
        idle(200);
        assertTrue(shown(R.id.action_speaker2));

        // A touch outside the multipad minimises it and hides the save button.
        touch(v(R.id.serviceMultipad_parentLayout), ACTION_OUTSIDE, 0, 0, 0);
        assertFalse(shown(R.id.serviceMultipad_parentLayout));
        assertFalse(shown(R.id.action_saveAndHide));
        idle(100);
        tap();
        assertTrue(shown(R.id.serviceMultipad_parentLayout));
        write("note");
        v(R.id.action_saveAndHide).performClick();
        assertFalse(shown(R.id.serviceMultipad_parentLayout));
        assertTrue(notes().isEmpty()); // a click only minimises
    }

    @Test
    public void longPressOnSaveMinimisesAndSaves() {
        start(OPEN);
        saveByLongPress("long press");
        assertFalse(shown(R.id.serviceMultipad_parentLayout));
        assertEquals("long press", notes().get(0).getTextNote());
        // After a save the text field is emptied, but the service keeps running.
        assertEquals("", ((TextView) v(R.id.serviceMultipad_EditText)).getText().toString());
        assertFalse(stopped());
    }

    @Test
    public void speakerButtonTogglesSpeakerphone() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        start(OPEN);
        tap();
        // The first click turns the speakerphone on and sets in-call mode, with the button's
        // selected state mirroring it; the second turns it off.
        v(R.id.action_speaker2).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(v(R.id.action_speaker2).isSelected());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        v(R.id.action_speaker2).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(v(R.id.action_speaker2).isSelected());
    }

    @Test
    public void saveHintShowsUntilDismissedForGood() {
        start(OPEN);
        tap();
        assertTrue(shown(R.id.hintToSave));
        v(R.id.closeHint_howtosave).performClick();
        assertFalse(shown(R.id.hintToSave));
        // The dismissal outlives the service, so a new instance opens the multipad without the
        // hint.
        ctl.destroy();
        start(OPEN);
        tap();
        assertTrue(shown(R.id.serviceMultipad_parentLayout));
        assertFalse(shown(R.id.hintToSave));
    }

    @Test
    public void saveStoresRowWithContactNameDrawingFileAndNotification() {
        MultipadTest.addContacts(app, "Ann Lee", NUM);
        start(OPEN);
        tap();
        draw();
        write("hello");
        v(R.id.action_saveAndHide).performLongClick();

        Notes note = notes().get(0);
        assertEquals(NUM, note.getPhoneNumber());
        assertEquals("Ann Lee", note.getName());
        assertEquals("hello", note.getTextNote());
        // The drawing is written as a file in the app folder under the name stored in the row; no
        // image was drawn on, so that column stays null.
        File drawing = new File(MyEnvironmentTools.getMyAppFolder(app), note.getDrawNoteFileName());
        assertTrue(drawing.length() > 0);
        assertNull(note.getDrawOnImageFileName());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.notificationTitle_notesSaved), n.extras.getString(Notification.EXTRA_TITLE));
        // The last saved intent is the one that opens MyStore.
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1];
        assertEquals(MyStore.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void drawingThatCannotBeWrittenIsReported() throws Exception {
        File folder = MyEnvironmentTools.getDir(MyEnvironmentTools.getAppFolderName(app));
        folder.getParentFile().mkdirs();
        // With a plain file where the notes folder goes, writing the drawing fails and the message
        // below is toasted.
        assertTrue(folder.createNewFile()); // a file stands where the notes folder goes
        start(OPEN);
        tap();
        draw();
        v(R.id.action_saveAndHide).performLongClick();
        assertEquals("unable to store files, check if sufficient space is available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedNameFallsBackToTheNumber() {
        // With no matching contact, the name falls back to the number; a contact with an empty
        // name does the same.
        ActivityConstants.phoneNumber = "5550199"; // no such contact
        start(OPEN);
        saveByLongPress("a");
        assertEquals("5550199", notes().get(0).getName());

        MultipadTest.addContacts(app, "", NUM); // a contact without a name
        ActivityConstants.phoneNumber = NUM;
        idle(100);
        saveByLongPress("b");
        assertEquals(NUM, notes().get(0).getName());

        idle(100);
        // No text and no drawing adds no row, so the count stays at 2.
        saveByLongPress(""); // nothing written: no row
        assertEquals(2, notes().size());
    }

    @Test
    public void closeStopsOnlyWhenNothingIsWrittenAndMultipadIsMinimised() {
        start(OPEN);
        write("x");
        // CLOSE stops the service only when nothing is written or drawn and the multipad is
        // minimised. Here the text, then the open multipad, then the leftover drawing each prevent
        // it, until the save clears the pad.
        command(ActivityConstants.CLOSE_FLOATING_WINDOW);
        assertFalse(stopped());
        write("");
        tap();
        command(ActivityConstants.CLOSE_FLOATING_WINDOW);
        assertFalse(stopped());
        draw();
        v(R.id.action_saveAndHide).performClick();
        command(ActivityConstants.CLOSE_FLOATING_WINDOW);
        assertFalse(stopped()); // a drawing is left
        idle(100);
        saveByLongPress(""); // saves the drawing and clears the pad
        command(ActivityConstants.CLOSE_FLOATING_WINDOW);
        assertTrue(stopped());
    }

    @Test
    public void activePackagesNamesEachRunningPackageOnce() {
        // The package com.b appears in two processes but must be returned once, giving two names
        // in all.
        ActivityManager.RunningAppProcessInfo a = new ActivityManager.RunningAppProcessInfo("p1", 1, new String[] {"com.a", "com.b"});
        ActivityManager.RunningAppProcessInfo b = new ActivityManager.RunningAppProcessInfo("p2", 2, new String[] {"com.b"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(a, b));
        List<String> pkgs = Arrays.asList(OtherActivities.getActivePackages(app));
        assertEquals(2, pkgs.size());
        assertTrue(pkgs.containsAll(Arrays.asList("com.a", "com.b")));
    }
}
