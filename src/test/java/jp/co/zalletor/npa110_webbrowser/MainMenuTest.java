/*
 * Checks the MainMenu dialog opened from the activity's menu button or options menu: its three
 * rows, what each row does, how it handles keys, and that it closes on a touch outside its rows.
 * openMenu clicks the button and takes the latest dialog, which must be a showing MainMenu; choose
 * opens a fresh menu for each pick and expects it to close after the click.
 */
package jp.co.zalletor.npa110_webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView webView = activity.findViewById(100);

    private Dialog openMenu() {
        activity.findViewById(R.id.btnMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MainMenu && menu.isShowing());
        return menu;
    }

    private void choose(int row) {
        Dialog menu = openMenu();
        ListView list = menu.findViewById(R.id.mainMenuList);
        // Passes the row index as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        assertFalse(menu.isShowing());
    }

    @Test
    public void menuRowsGoHomeOpenConsultationAndClearCache() {
        ListView list = openMenu().findViewById(R.id.mainMenuList);
        assertEquals(3, list.getCount());
        assertEquals(activity.getString(R.string.label_settings_top), list.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.label_sodan), list.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.label_clear_cache), list.getItemAtPosition(2));

        // Loads another page first, so that going home visibly changes the last loaded URL.
        activity.loadUrl("file:///android_asset/www/error.html");
        choose(0);
        assertEquals(activity.getLaunchUrl(), shadowOf(webView).getLastLoadedUrl());

        choose(1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.npa.go.jp/goiken_index.html"), browser.getData());

        // Checked first so the clear is known to come from the third row and not from an earlier
        // step.
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        choose(2);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void menuSwallowsKeysAndClosesOnBackgroundTouch() {
        Dialog menu = openMenu();
        // The back key is consumed and leaves the menu open.
        assertTrue(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(menu.isShowing());

        long now = SystemClock.uptimeMillis();
        // A touch at (1, 1) on the menu's root view dismisses it.
        menu.findViewById(R.id.mainMenu).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(menu.isShowing());
    }

    @Test
    public void optionsMenuOpensTheSameMenu() {
        Dialog buttonMenu = openMenu();
        buttonMenu.dismiss();
        activity.openOptionsMenu();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The options menu builds a new MainMenu rather than showing the dismissed one again.
        assertNotSame(buttonMenu, menu);
        assertTrue(menu instanceof MainMenu && menu.isShowing());
    }
}
