/*
 * Robolectric tests that open the ShowStoreDrawings screen with intents carrying a note text, two
 * image names and a contact name and number. They check which sections and not-available labels
 * show, which intents the share dialog starts, and that home and back finish the screen. open
 * builds each screen, assertShown checks the visibility of several views at once, and share drives
 * the button-then-dialog flow and returns whatever activity it started. Two further tests check
 * the ParentDrawer menu entry and that CustomFontLoader hands back the same cached typeface.
 */
package com.gartevo.callerknote.storeKeeper;

import static com.gartevo.callerknote.Common.CustomFontLoader.MyFonts.OPEN_SANS;
import static com.gartevo.callerknote.storeKeeper.ShowStoreDrawings.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.gartevo.callerknote.singlefloatingwindow.MultipadTest;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.callerknote.Common.CustomFontLoader;
import com.gartevo.callerknote.R;
import com.gartevo.callerknote.storeKeeper.drawers.ParentDrawer;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShowStoreDrawingsTest {
    /**
     * One application instance shared by every helper, so files created by MyStoreTest.jpeg and
     * the WhatsApp install done through MultipadTest belong to the same app the screens run in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ShowStoreDrawings open(String text, String draw, String onImage) {
        // The contact extras are fixed, so every screen opened here shows title Bob and subtitle
        // +15550100.
        Intent in = new Intent(app, ShowStoreDrawings.class).putExtra(ARG_TEXT, text)
                .putExtra(ARG_DRAWIMAGE, draw).putExtra(ARG_DRAWONIMAGE, onImage)
                .putExtra(ARG_CONTACT_NAME, "Bob").putExtra(ARG_CONTACT_NUM, "+15550100");
        // setup() runs create, start and resume, so views are laid out and visible before the
        // asserts run.
        return Robolectric.buildActivity(ShowStoreDrawings.class, in).setup().get();
    }

    private static void assertShown(Activity a, int visibility, int... ids) {
        for (int id : ids) assertEquals(visibility, a.findViewById(id).getVisibility());
    }

    /**
     * The dialog must be showing after the first click and closed after the target click. The
     * returned intent is null when the choice started nothing.
     */
    private static Intent share(Activity a, int button, int target) {
        a.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsNoteSharesItAndCloses() throws Exception {
        // Both images are created before the screen opens, because a named file that does not
        // exist leaves its ImageView without a drawable.
        MyStoreTest.jpeg(app, "d.jpg");
        MyStoreTest.jpeg(app, "p.jpg");
        ShowStoreDrawings a = open("call back", "d.jpg", "p.jpg");
        assertEquals("Bob", a.getActionBar().getTitle());
        assertEquals("+15550100", a.getActionBar().getSubtitle());
        assertEquals("call back", ((TextView) a.findViewById(R.id.store_drawing_text)).getText().toString());
        assertShown(a, GONE, R.id.store_drawing_textNote_NA, R.id.store_drawing_imagedraw_NA, R.id.store_drawing_imagedrawOnCamera_NA);
        assertNotNull(((ImageView) a.findViewById(R.id.store_drawing_imagedraw)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.store_drawing_imagedrawOnCamera)).getDrawable());
        Intent text = share(a, R.id.store_drawing_textNote_share, R.id.popup_share_twobuttons_others);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("call back\n\nshared by app"));
        // Before WhatsApp is installed, choosing it starts nothing and only shows a toast.
        assertNull(share(a, R.id.store_drawing_imagedraw_share, R.id.popup_share_twobuttons_whatsapp));
        assertEquals("Whatsapp not installed on your phone", ShadowToast.getTextOfLatestToast());
        MultipadTest.installWhatsapp(app);
        Intent photo = share(a, R.id.store_drawing_imagedrawOnCamera_share, R.id.popup_share_twobuttons_whatsapp);
        assertEquals("com.whatsapp", photo.getPackage());
        assertEquals("image/jpeg", photo.getType());
        assertEquals(Uri.parse("file://" + MyEnvironmentTools.getMyAppFolder(app) + "/p.jpg"), photo.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        // A second screen with no images, used only to check that back also finishes.
        ShowStoreDrawings b = open("x", null, null);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void missingPartsShowTheirNotAvailableLabels() {
        // An empty text counts as missing, the same as null: the parent section is hidden and its
        // NA label shown.
        ShowStoreDrawings a = open("", null, null);
        assertShown(a, GONE, R.id.store_drawing_textNote_parent, R.id.store_drawing_imagedraw_parent,
                R.id.store_drawing_imagedrawOnCamera_parent);
        assertShown(a, VISIBLE, R.id.store_drawing_textNote_NA, R.id.store_drawing_imagedraw_NA,
                R.id.store_drawing_imagedrawOnCamera_NA);
        // A named image keeps its section visible even when the file is absent, but the view stays
        // empty.
        ShowStoreDrawings b = open(null, "missing.jpg", null);
        assertShown(b, VISIBLE, R.id.store_drawing_textNote_NA, R.id.store_drawing_imagedraw_parent,
                R.id.store_drawing_imagedrawOnCamera_NA);
        assertNull(((ImageView) b.findViewById(R.id.store_drawing_imagedraw)).getDrawable());
    }

    // ParentDrawer and CustomFontLoader have no screen of their own to test beside.
    @Test
    public void parentDrawerShowsTheDrawerMenu() {
        // Built without an intent, so the drawer screen needs no extras to set up.
        ParentDrawer a = Robolectric.buildActivity(ParentDrawer.class).setup().get();
        TextView open = (TextView) a.findViewById(R.id.openFloatingWindow);
        assertTrue(open.isShown());
        assertEquals(a.getString(R.string.menu_open_window), open.getText().toString());
    }

    @Test
    public void fontLoadsFromAssetsOnce() {
        // The shadow's family name is the asset path the font was loaded from, and assertSame
        // shows that a second call reuses that object.
        Typeface font = CustomFontLoader.getTypeface(app, OPEN_SANS);
        assertEquals("fonts/OpenSans-Regular.ttf", ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
        assertSame(font, CustomFontLoader.getTypeface(app, OPEN_SANS));
    }
}
