package com.gartevo.callerknote.singlefloatingwindow;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.camera.CameraView;
import com.gartevo.callerknote.singlefloatingwindow.contacts.CustomContact;
import com.gartevo.callerknote.stubs.CameraStandIn;
import com.gartevo.callerknote.stubs.ContactsProviderStandIn;
import com.gartevo.callerknote.tools.MyEnvironmentTools;
import com.gartevo.callerknote.views.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The multipad's tabs, opened as the app does and driven by its menu buttons. */
@RunWith(RobolectricTestRunner.class)
public class MultipadTest {
    /**
     * Exact toast text the share buttons show when the package that installWhatsapp registers is
     * absent; tests compare the latest toast against it.
     */
    public static final String NO_WHATSAPP = "Whatsapp not installed on your phone";
    Application app;
    SingleFloatingWindow service;
    View pad;

    /**
     * reopen has to run before window(R.id.rootview), because the pad's root can only be found
     * once the service has added it to the window manager. The last assertion fails the setup if
     * the pad's layout is not shown.
     */
    @Before
    public void openMultipad() {
        app = RuntimeEnvironment.getApplication();
        addContacts(app, "Anna Bell", "+44 7700 900123", "bob", "555 0100", "Zed", "0123 555 9");
        service = Robolectric.buildService(SingleFloatingWindow.class).create().get();
        reopen();
        pad = window(R.id.rootview);
        assertTrue(v(R.id.serviceMultipad_parentLayout).isShown());
    }

    public static void addContacts(Context c, String... nameNumber) {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < nameNumber.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put(Phone.DISPLAY_NAME, nameNumber[i]);
            row.put(Phone.NUMBER, nameNumber[i + 1]);
            c.getContentResolver().insert(Phone.CONTENT_URI, row);
        }
    }

    /**
     * Reads names in adapter order, so assertions on the list also check the order the adapter
     * applies. The cast assumes every item is a CustomContact.
     */
    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((CustomContact) grid.getAdapter().getItem(i)).name);
        return names;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has that id.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Registers a bare PackageInfo under that package name with the shadow package manager, so a
     * lookup by name finds it. It stays installed for the rest of the test.
     */
    public static void installWhatsapp(Context c) {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(c.getPackageManager()).installPackage(whatsapp);
    }

    /** What the sticky notification's tap does: opens the pad ~400 + 330 ms later. */
    void reopen() {
        // The intent goes straight to onStartCommand, as the notification tap would deliver it.
        // Idling 1500 ms covers the roughly 400 + 330 = 730 ms of delays, so the pad is shown when
        // this returns.
        service.onStartCommand(new Intent(app, SingleFloatingWindow.class)
                .setAction(ActivityConstants.START_FLOATING_WINDOW_OR_SHOW_MULTIPAD), 0, 1);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    View window(int id) {
        // Checks each view the shadow window manager holds and returns the first whose id matches.
        // It returns null when none does, which lets tests assert that a popup window was removed.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (w.getId() == id) return w;
        return null;
    }

    <T extends View> T v(int id) {
        // The unchecked generic return lets callers assign straight to DrawingView or EditText. A
        // wrong type fails with ClassCastException at the assignment, not here.
        return pad.findViewById(id);
    }

    void click(int id) {
        // Asserting visibility first stops a test from clicking a button a user could not reach.
        // The 100 ms idle lets handlers posted by the click run before the next assertion.
        assertTrue(v(id).isShown());
        v(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times. Each round sleeps 50 ms of real time for background threads and
        // advances the main looper 50 ms for posted work, so a condition gets about 15 s before
        // the final assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger drawn across the middle of the view. */
    static void stroke(View view) {
        // All three events share down time t, with event times t, t+1 and t+2, at half the view's
        // height. DOWN is at x=10, and MOVE and UP are at width−10: for a 200-pixel-wide view that
        // is x=190, and for a view with width 0 it is x=-10.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], i == 0 ? 10 : view.getWidth() - 10, view.getHeight() / 2, 0));
        }
    }

    /** Share, then a button of the two-button popup; returns the activity started. */
    Intent share(int button) {
        // The popup must appear as its own window after Share and be gone after either button.
        // getNextStartedActivity returns null when the click started nothing.
        click(R.id.menuBtn_share);
        View popup = window(R.id.popupSimpleShareParent);
        assertNotNull(popup);
        popup.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(window(R.id.popupSimpleShareParent));
        assertFalse("sharing minimizes the pad", v(R.id.serviceMultipad_parentLayout).isShown());
        return shadowOf(app).getNextStartedActivity();
    }

    File appFile(String name) {
        // Files the pad writes are expected in the folder MyEnvironmentTools gives, so expected
        // paths are built the same way.
        return new File(MyEnvironmentTools.getMyAppFolder(app), name);
    }

    static void assertJpeg(File f) throws Exception {
        // Masking with 0xFF undoes Java's signed bytes before shifting; for bytes FF and D8 this
        // gives (0xFF << 8) | 0xD8 = 0xFFD8. A file shorter than two bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] b = Files.readAllBytes(f.toPath());
        assertEquals("JPEG", 0xFFD8, (b[0] & 0xFF) << 8 | b[1] & 0xFF);
    }

    @Test
    public void drawingTab_drawEraseAndDelete() {
        DrawingView drawing = v(R.id.serviceMultipad_drawingView);
        assertTrue(v(R.id.menuBtn_Draw).isSelected());
        assertTrue(drawing.isShown());
        assertTrue(drawing.getImageResetFlag());

        stroke(drawing);
        assertFalse(drawing.getImageResetFlag());

        click(R.id.menuBtn_draw_rubber);
        assertTrue(drawing.isERASER());
        assertTrue(v(R.id.menuBtn_draw_rubber).isSelected());
        assertFalse(v(R.id.menuBtn_Draw).isSelected());
        click(R.id.menuBtn_Draw);
        assertFalse(drawing.isERASER());

        click(R.id.menuBtn_delete);
        assertTrue(drawing.getImageResetFlag());
    }

    @Test
    public void drawingTab_shareWritesTempDrawJpegAndOffersWhatsappOrOthers() throws Exception {
        stroke(v(R.id.serviceMultipad_drawingView));
        assertNull(share(R.id.popup_share_twobuttons_whatsapp));
        assertEquals(NO_WHATSAPP, ShadowToast.getTextOfLatestToast());
        assertJpeg(appFile("tempDraw.jpg"));

        // Sharing minimized the pad, so it is reopened and drawn on again before the next share.
        reopen();
        stroke(v(R.id.serviceMultipad_drawingView));
        Intent others = share(R.id.popup_share_twobuttons_others);
        assertEquals(Intent.ACTION_SEND, others.getAction());
        assertEquals("image/jpeg", others.getType());
        assertEquals(Uri.fromFile(appFile("tempDraw.jpg")), others.getParcelableExtra(Intent.EXTRA_STREAM));

        installWhatsapp(app);
        reopen();
        stroke(v(R.id.serviceMultipad_drawingView));
        Intent toWhatsapp = share(R.id.popup_share_twobuttons_whatsapp);
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        assertEquals(Uri.fromFile(appFile("tempDraw.jpg")), toWhatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void textTab_writeDeleteAndShareAsText() {
        click(R.id.menuBtn_Text);
        EditText text = v(R.id.serviceMultipad_EditText);
        assertTrue(text.isShown());
        assertFalse(v(R.id.serviceMultipad_drawingView).isShown());
        text.setText("call back at 5");
        click(R.id.menuBtn_delete);
        assertEquals("", text.getText().toString());

        text.setText("bring the keys");
        Intent sent = share(R.id.popup_share_twobuttons_others);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("bring the keys"));
    }

    @Test
    public void cameraTab_showsPreviewOfShadowCamera() throws Exception {
        click(R.id.menuBtn_Camera);
        View preview = v(R.id.cameraPreview);
        await(() -> ((android.view.ViewGroup) preview).getChildAt(0) instanceof CameraView);
        assertTrue(preview.isShown());
        assertNull(preview.findViewById(R.id.cameraProgressBar));
        assertTrue(v(R.id.menuBtn_camera_capture).isShown());
        assertFalse(v(R.id.menuBtn_share).isShown());
        // The system's part: it creates the preview's surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CameraView) ((android.view.ViewGroup) preview).getChildAt(0)).getFakeSurfaceHolder();
        // Every registered callback gets surfaceCreated. Only after that is the shadow camera
        // expected to be previewing and to have requested autofocus.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertTrue(shadowOf(service.mCamera).isPreviewing());
        assertTrue(shadowOf(service.mCamera).hasRequestedAutoFocus());

        click(R.id.menuBtn_delete);
        // Drawing the view onto a shadow canvas records its paths. The first path's paint must
        // still carry the expected ARGB value after Delete.
        Canvas canvas = new Canvas();
        ((DrawingView) v(R.id.serviceMultipad_camera_drawingView)).draw(canvas);
        assertEquals("the pen stays blue after Delete", 0xFF28A8F2, shadowOf(canvas).getDrawnPathPaint(0).getColor());
    }

    @Test
    public void cameraTab_leftWhileTheCameraOpensReleasesIt() throws Exception {
        v(R.id.menuBtn_Camera).performClick();
        for (int i = 0; i < 200 && service.getCameraTask.c == null; i++) Thread.sleep(10);
        Camera opened = service.getCameraTask.c;
        assertNotNull(opened);
        click(R.id.menuBtn_Draw); // before the opened camera reaches the tab
        // Leaving the tab at that point must release that camera and leave service.mCamera null.
        assertTrue(shadowOf(opened).isReleased());
        assertNull(service.mCamera);
    }

    /**
     * Unlike the other camera tests, this one runs with CameraStandIn installed as a shadow.
     */
    @Test
    @Config(shadows = CameraStandIn.class)
    public void cameraTab_captureDrawDeleteAndShare() throws Exception {
        click(R.id.menuBtn_Camera);
        await(() -> v(R.id.menuBtn_camera_capture).isShown());
        click(R.id.menuBtn_camera_capture);
        DrawingView photo = v(R.id.serviceMultipad_camera_drawingView);
        // The toast marks the capture as done. After it, the preview is hidden, the picture view
        // and Share are shown, and Picture_caller_temp.jpg must hold JPEG bytes.
        await(() -> "captured pic".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(v(R.id.cameraPreview).isShown());
        assertTrue(photo.isShown());
        assertTrue(v(R.id.menuBtn_share).isShown());
        assertJpeg(appFile("Picture_caller_temp.jpg"));

        stroke(photo);
        Intent sent = share(R.id.popup_share_twobuttons_others);
        // Sharing the drawn-on photo writes tempDraw1.jpg, a different file from the drawing tab's
        // tempDraw.jpg.
        assertEquals(Uri.fromFile(appFile("tempDraw1.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertJpeg(appFile("tempDraw1.jpg"));

        // Reopening keeps the camera tab on the captured picture. Delete then discards it and
        // shows a fresh preview.
        reopen();
        assertTrue("reopens on the picture", photo.isShown());
        click(R.id.menuBtn_delete);
        assertTrue("a fresh preview starts", v(R.id.cameraPreview).isShown());
    }

    /**
     * Waits for both an adapter and visibility, because the grid is filled later than the click.
     */
    GridView openContacts() throws Exception {
        click(R.id.menuBtn_Contacts);
        GridView grid = v(R.id.frag_contact_gridview);
        await(() -> grid.getAdapter() != null && grid.isShown());
        return grid;
    }

    @Test
    public void contactsTab_gridFilterAndShareContact() throws Exception {
        GridView grid = openContacts();
        // The expected order puts the lowercase name after both capitalised ones, so the grid is
        // not sorted case-insensitively.
        assertEquals(List.of("Anna Bell", "Zed", "bob"), names(grid));
        assertFalse(v(R.id.contactsProgressBar).isShown());
        assertFalse(v(R.id.menuBtn_share).isShown());

        EditText search = v(R.id.frag_contact_search);
        // The filter applies on setText without idling and ignores case, so a mixed-case query
        // still matches one entry.
        search.setText("zE");
        assertEquals(List.of("Zed"), names(grid));

        // The item click opens the share-contact popup as its own window, showing the filtered
        // entry's name and number. Its close button removes that window.
        grid.performItemClick(null, 0, 0);
        View popup = window(R.id.popupShareContactParent);
        assertEquals("Zed", text(popup, R.id.popup_contact_name));
        assertEquals("0123 555 9", text(popup, R.id.popup_contact_number));
        popup.findViewById(R.id.popup_close).performClick();
        assertNull(window(R.id.popupShareContactParent));

        grid.performItemClick(null, 0, 0);
        window(R.id.popupShareContactParent).findViewById(R.id.popup_share_others).performClick();
        assertNull(window(R.id.popupShareContactParent));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Zed\n0123 555 9"));

        // The share minimized the pad, so the pad is reopened and the contacts tab opened again to
        // reach the grid.
        reopen();
        grid = openContacts();
        grid.performItemClick(null, 0, 0);
        window(R.id.popupShareContactParent).findViewById(R.id.popup_share_whatsapp).performClick();
        assertEquals(NO_WHATSAPP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsFilter_matchesNameIgnoringCaseOrNumber() throws Exception {
        GridView grid = openContacts();
        EditText search = v(R.id.frag_contact_search);
        search.setText("BOB");
        assertEquals(List.of("bob"), names(grid));
        search.setText("anna b");
        assertEquals(List.of("Anna Bell"), names(grid));
        search.setText("555");
        assertEquals(List.of("Zed", "bob"), names(grid));
        search.setText("+44");
        assertEquals(List.of("Anna Bell"), names(grid));
        search.setText("xyz");
        assertEquals(List.of(), names(grid));
        click(R.id.menuBtn_delete);
        assertEquals("", search.getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void delete_clearsOnlyTheVisibleTab() {
        DrawingView drawing = v(R.id.serviceMultipad_drawingView);
        stroke(drawing);
        click(R.id.menuBtn_Text);
        EditText text = v(R.id.serviceMultipad_EditText);
        text.setText("keep me?");
        click(R.id.menuBtn_delete);
        assertEquals("", text.getText().toString());
        assertFalse("the hidden drawing stays", drawing.getImageResetFlag());

        text.setText("keep me");
        click(R.id.menuBtn_Draw);
        click(R.id.menuBtn_delete);
        assertTrue(drawing.getImageResetFlag());
        assertEquals("the hidden text stays", "keep me", text.getText().toString());
    }
}
