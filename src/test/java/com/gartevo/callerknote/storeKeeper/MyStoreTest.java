/*
 * Robolectric tests for the MyStore activity, which lists notes saved through DatabaseHandler, and
 * for the crash trace it offers to mail. Helpers seed the database with note, image files with
 * jpeg and the trace file with trace. launch then builds the activity, accepts the EULA if shown,
 * and polls until the list shows the expected rows. Tests act on rows, the toolbar's selection
 * mode and the navigation drawer. They check started activities and services, toasts, files, and
 * the preference that limits how often the crash popup appears.
 */
package com.gartevo.callerknote.storeKeeper;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.gartevo.callerknote.storeKeeper.ShowStoreDrawings.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.*;

import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.recevier.ReceiverService;
import com.gartevo.callerknote.singlefloatingwindow.SingleFloatingWindow;
import com.gartevo.callerknote.storeKeeper.db.*;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write the crash popup's last-shown date into this file and clear it to reset that
     * state.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MySharedPref", 0);
    private ActivityController<MyStore> ctl;
    private MyStore store;
    private ListView list;

    /**
     * Writes a 40×30 bitmap compressed as JPEG at quality 90 into the app folder.
     * try-with-resources closes the stream even if compress throws.
     */
    static void jpeg(Context c, String name) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(MyEnvironmentTools.getMyAppFolder(c), name))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Every note gets the same phone number and date. The name and the two image names may be null
     * to test rows with missing parts.
     */
    private void note(String name, String text, String draw, String onImage) {
        DatabaseHandler db = new DatabaseHandler(app);
        db.addNotes(new Notes("+15550100", name, text, draw, onImage, "01/02/2024"));
        db.close();
    }

    private void trace(String text) throws IOException {
        // Mode 0 is MODE_PRIVATE, which replaces any earlier content of stack.trace. The mail
        // tests expect the written text to appear in the mailed body.
        try (OutputStream out = app.openFileOutput("stack.trace", 0)) {
            out.write(text.getBytes());
        }
    }

    /** Launches MyStore, accepts the EULA if shown, idles until the list has that many rows. */
    private void launch(int rows) {
        // setup takes the activity through create, start, resume and visible. The latest dialog
        // may be left over from an earlier launch, so it is accepted only while showing. The wait
        // is on the list's child count, which counts laid-out rows.
        ctl = Robolectric.buildActivity(MyStore.class).setup();
        store = ctl.get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing()) eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        list = (ListView) view(R.id.listView);
        settle(() -> list.getChildCount() == rows);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Works like MultipadTest.await but uses 10 ms sleeps and 20 ms looper steps, about 3 s of
     * real time. An interruption becomes an AssertionError because callers do not declare
     * InterruptedException.
     */
    private void settle(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private View cell(int row, int id) { return list.getChildAt(row).findViewById(id); }
    private int vis(int row, int id) { return cell(row, id).getVisibility(); }
    private int vis(int id) { return view(id).getVisibility(); }
    private String text(int row, int id) { return ((TextView) cell(row, id)).getText().toString(); }
    private View view(int id) { return store.findViewById(id); }
    private String text(int id) { return ((TextView) view(id)).getText().toString(); }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Passes the row's actual child view, with the position also given as the id.
     */
    private void tapRow(int row) { list.performItemClick(list.getChildAt(row), row, row); }

    private Intent chosen() {
        // Share and mail both go through a chooser. This takes the next started activity, checks
        // it is a chooser and returns the intent wrapped inside it.
        Intent chooser = shadowOf(store).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(EXTRA_INTENT);
    }

    private void assertMailed(String... trace) {
        Intent mail = chosen();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("dev@notes.example", mail.getStringArrayExtra(EXTRA_EMAIL)[0]);
        for (String part : trace) assertTrue(mail.getStringExtra(EXTRA_TEXT).contains(part));
        // The trace file must be gone after mailing, so sending it uses the file up.
        assertFalse(app.getFileStreamPath("stack.trace").exists());
    }

    @Test
    public void listShowsSavedNotesCutWithThumbnails() throws Exception {
        jpeg(app, "d1.jpg");
        note("Alexandra Montgomery", "Call back about the contract renewal", "d1.jpg", "gone.jpg");
        launch(1);
        assertEquals(GONE, vis(R.id.store_placeholderText));
        assertEquals("Alexandra..", text(0, R.id.store_list_title_name));
        assertEquals("Call back about the contract..", text(0, R.id.store_list_text_note));
        assertEquals("+15550100", text(0, R.id.store_list_title_phone));
        assertEquals("01/02/2024", text(0, R.id.store_list_date));
        ImageView thumb = (ImageView) cell(0, R.id.store_list_drawImage);
        settle(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 180);
        ImageView missing = (ImageView) cell(0, R.id.store_list_drawOnImage);
        assertEquals(R.drawable.no_media, shadowOf(missing.getDrawable()).getCreatedFromResId());
        // Each live thread whose class is nested in MyStore is joined for up to 2 s and must have
        // ended.
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (loader.getClass().getEnclosingClass() != MyStore.class) continue;
            loader.join(2000);
            assertFalse("the thread that posts the list's load ends", loader.isAlive());
        }
    }

    @Test
    public void rowsCutOnlyPastTheLimitAndHideMissingParts() {
        note("Exactly11ch", "\n thirty characters\n exactly here ", "d.jpg", null);
        note(null, "", null, null);
        launch(2);
        assertEquals("+15550100", text(0, R.id.store_list_title_name));
        assertEquals(GONE, vis(0, R.id.store_list_note_parent));
        // GONE is 8, VISIBLE 0 and INVISIBLE 4, so the AND equals GONE only when both are GONE: 8
        // & 8 = 8, but 8 & 0 = 0.
        assertEquals(GONE, vis(0, R.id.store_list_drawImage) & vis(0, R.id.store_list_drawOnImage));
        assertEquals("Exactly11ch", text(1, R.id.store_list_title_name));
        assertEquals("thirty characters exactly here", text(1, R.id.store_list_text_note));
        // A named draw image is shown even though that file was never written; only a null name
        // hides it.
        assertEquals(VISIBLE, vis(1, R.id.store_list_drawImage));
        assertEquals(GONE, vis(1, R.id.store_list_drawOnImage));
    }

    @Test
    public void placeholderWhenEmptyRefreshOnResumeAndViewNotes() {
        launch(0);
        assertEquals(VISIBLE, vis(R.id.store_placeholderText));
        note("Ann", "x", null, null);
        ctl.pause().resume();
        settle(() -> list.getChildCount() == 1);
        assertEquals(GONE, vis(R.id.store_placeholderText));
        note("Cid", "y", null, null);
        ((DrawerLayout) view(R.id.store_drawerLayout)).openDrawer(GravityCompat.START, false);
        click(R.id.store_menu_viewNotes);
        settle(() -> list.getChildCount() == 2);
        assertEquals("Cid", text(0, R.id.store_list_title_name));
    }

    @Test
    public void tapOnNoteOpensItsDrawings() {
        note("Bob", "call back", "d.jpg", null);
        launch(1);
        tapRow(0);
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals(ShowStoreDrawings.class.getName(), open.getComponent().getClassName());
        String extras = "";
        for (String key : new String[] {ARG_TEXT, ARG_DRAWIMAGE, ARG_DRAWONIMAGE, ARG_CONTACT_NAME, ARG_CONTACT_NUM})
            extras += open.getStringExtra(key) + " ";
        assertEquals("call back d.jpg null Bob +15550100 ", extras);
    }

    @Test
    public void selectAndDeleteNotesWithTheirFiles() throws Exception {
        File folder = MyEnvironmentTools.getMyAppFolder(app);
        for (String n : new String[] {"a", "b", "c"}) {
            jpeg(app, n + "1.jpg");
            jpeg(app, n + "2.jpg");
            note(n, "t", n + "1.jpg", n + "2.jpg");
        }
        launch(3);
        click(R.id.toolbar_checkbox);
        // The rows show their checkboxes only after the click is handled, so the test waits for
        // the last row's checkbox.
        settle(() -> vis(2, R.id.store_list_checkbox) == VISIBLE);
        tapRow(0);
        tapRow(2);
        assertEquals("(2)", text(R.id.countSelected));
        click(R.id.toolbar_delete);
        // Deletion completes later: the test waits until the list has one row and a deleted file
        // is gone.
        settle(() -> list.getChildCount() == 1 && !new File(folder, "a2.jpg").exists());
        assertEquals("deleted 2 items", ShadowToast.getTextOfLatestToast());
        assertEquals("b", text(0, R.id.store_list_title_name));
        assertEquals(1, new DatabaseHandler(app).getAllNotes(true).size());
        for (String f : new String[] {"a1", "c1", "c2"}) assertFalse(new File(folder, f + ".jpg").exists());
        assertTrue(new File(folder, "b1.jpg").exists() && new File(folder, "b2.jpg").exists());
        click(R.id.toolbar_checkbox);
        store.onBackPressed();
        assertFalse(store.isFinishing());
        assertEquals(GONE, vis(R.id.countSelected));
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }

    @Test
    public void selectionNeedsNotesTogglesRowsAndDeletesNothingUnselected() {
        launch(0);
        click(R.id.toolbar_checkbox);
        assertEquals(GONE, vis(R.id.toolbar_select_more_options));
        note("x", "t", null, null);
        note("y", "t", null, null);
        ctl.pause().resume();
        settle(() -> list.getChildCount() == 2);
        click(R.id.toolbar_checkbox);
        tapRow(0);
        tapRow(1);
        tapRow(0);
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals("(1)", text(R.id.countSelected));
        assertTrue(cell(1, R.id.store_list_checkbox).isSelected());
        store.onBackPressed();
        settle(() -> vis(1, R.id.store_list_checkbox) == GONE);
        assertEquals("(0)", text(R.id.countSelected));
        click(R.id.toolbar_checkbox);
        click(R.id.toolbar_delete);
        assertEquals(2, new DatabaseHandler(app).getAllNotes(true).size());
        assertEquals(GONE, vis(R.id.toolbar_select_more_options));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensWindowRatesSharesAndMails() throws Exception {
        launch(0);
        ((DrawerLayout) view(R.id.store_drawerLayout)).openDrawer(GravityCompat.START, false);
        assertEquals("Version: 1.0", text(R.id.store_menu_versionText));
        // Services started during launch are cleared, so the next started service is the one from
        // this click.
        shadowOf(store).clearStartedServices();
        click(R.id.openFloatingWindow);
        Intent window = shadowOf(store).getNextStartedService();
        assertEquals(SingleFloatingWindow.class.getName(), window.getComponent().getClassName());
        assertEquals(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD, window.getAction());
        click(R.id.store_menu_rate);
        Intent rate = shadowOf(store).getNextStartedActivity();
        assertEquals(ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.gartevo.callerknote", rate.getDataString());
        click(R.id.store_menu_share);
        Intent share = chosen();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(EXTRA_TEXT).contains("id=com.gartevo.callerknote"));
        trace("java.lang.Boom");
        click(R.id.store_menu_mailme);
        assertMailed("java.lang.Boom");
    }

    @Test
    public void crashWritesTraceThatThePopupSendsOrSlidesAway() throws Exception {
        Throwable crash = new IllegalStateException("boom", new IOException("disk"));
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            app.onCreate();
            // The app's handler must write the trace and pass the same Throwable on to the
            // recording handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertSame(crash, handedOn[0]);
        launch(0);
        View popup = view(R.id.issueReportPopup);
        assertEquals(VISIBLE, popup.getVisibility());
        click(R.id.issueReportPopup_sendMail);
        assertMailed("java.lang.IllegalStateException: boom\n\tat ", "Caused by: java.io.IOException: disk");
        settle(() -> popup.getVisibility() == GONE);
        // Clearing preferences removes the last-shown date, so the popup can show again on the
        // same day.
        prefs.edit().clear().commit();
        trace("again");
        launch(0);
        View again = view(R.id.issueReportPopup);
        again.findViewById(R.id.issueReportPopup_close).performClick();
        settle(() -> again.getVisibility() == GONE);
        assertTrue(app.getFileStreamPath("stack.trace").exists());
    }

    /** Launches with a trace file, the popup last shown that many days ago (-1: as stored); true when it shows. */
    private boolean popupAtStart(int days) throws IOException {
        trace("t");
        // 86400000 is the number of milliseconds in a day, and the long literal keeps days ×
        // 86400000 from overflowing int. With days=8, the stored date is eight days back in
        // MM/dd/yyyy form. With -1 nothing is written, so whatever the previous launch stored is
        // kept.
        String shown = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - days * 86400000L));
        if (days >= 0) prefs.edit().putString("sp_daySendEmailPopupShown", shown).commit();
        launch(0);
        return vis(R.id.issueReportPopup) == VISIBLE;
    }

    @Test
    public void crashPopupShowsOnceADayThenAfterSevenDays() throws Exception {
        launch(0);
        assertEquals(GONE, vis(R.id.issueReportPopup));
        assertTrue(popupAtStart(-1));
        assertFalse(popupAtStart(-1));
        assertFalse(popupAtStart(3));
        assertTrue(popupAtStart(8));
        assertFalse(popupAtStart(-1));
    }

    @Test
    public void declinedEulaFinishesAndStopsServicesAcceptedNeverShowsAgain() {
        ActivityController<MyStore> declined = Robolectric.buildActivity(MyStore.class).setup();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.get().isFinishing());
        declined.pause().stop().destroy();
        for (Class<?> service : new Class<?>[] {ReceiverService.class, SingleFloatingWindow.class})
            assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        launch(0);
        AlertDialog accepted = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(eula, accepted);
        ctl.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());
        launch(0);
        assertSame(accepted, ShadowAlertDialog.getLatestAlertDialog());
    }
}
