/*
 * Drives MainActivity under Robolectric through its WebView's client callbacks, key events and
 * dialogs, and checks what the screen then shows and loads. Page loads are never fetched: each
 * test calls the WebViewClient's callbacks by hand and reads the result from the shadow's last
 * loaded URL. Several tests change the default locale, so it is saved when the test object is
 * built and put back after each test.
 */
package jp.co.zalletor.npa110_webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCH_URL = "https://www.npa.go.jp/";
    private static final String ERROR_PAGE = "file:///android_asset/www/error";

    /**
     * Read when the test object is built, before any test body can call Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * JUnit builds a new test object for each test, so every test gets its own fully set-up
     * activity and WebView.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView webView = activity.findViewById(100);

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startShowsHeaderAboveWebViewAndLoadsLaunchUrl() {
        ViewGroup panel = (ViewGroup) webView.getParent();
        assertEquals(2, panel.getChildCount());
        assertNotNull(panel.getChildAt(0).findViewById(R.id.textTitle));
        assertEquals(webView, panel.getChildAt(1));
        // The agent string must start with the app's prefix and then the WebView agent string,
        // which begins with Mozilla/.
        assertTrue(webView.getSettings().getUserAgentString().startsWith("npa110_webbrowser [22] Mozilla/"));
        assertEquals(LAUNCH_URL, loadedUrl());
        assertEquals(LAUNCH_URL, activity.getLaunchUrl());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // With this extra set, the activity must move its task to the back at start, which the
        // first activity, built without it, did not do.
        Intent background = new Intent().putExtra("cdvStartInBackground", true);
        MainActivity hidden = Robolectric.buildActivity(MainActivity.class, background).setup().get();
        assertTrue(shadowOf(hidden).isTaskMovedToBack());
    }

    @Test
    public void pageLoadShowsSpinnerThenTitle() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View spinner = activity.findViewById(R.id.imgLoading);

        // While a page loads, the spinner is visible and animated.
        client.onPageStarted(webView, LAUNCH_URL, null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNotNull(spinner.getAnimation());

        // On finish, the header takes the WebView's title, the spinner is hidden with its
        // animation cleared, and both history and cache are cleared.
        client.onPageFinished(webView, LAUNCH_URL);
        assertEquals(webView.getTitle(), ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        assertNull(spinner.getAnimation());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    /** Ends the timer's wait early, as if the timeout had passed, until the page changes or 3 s go by. */
    private void passTimeout() throws InterruptedException {
        // Stops as soon as the loaded URL changes, so a timeout that loads the error page ends the
        // wait early; 30 rounds of 100 ms cap it at about 3 s.
        String page = loadedUrl();
        for (int i = 0; i < 30 && page.equals(loadedUrl()); i++) {
            // notifyAll is only legal while holding the activity's monitor.
            synchronized (activity) {
                activity.notifyAll();
            }
            Thread.sleep(100);
            // Runs work posted to the main thread, such as a loadUrl made by the timer.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageThatNeverFinishesEndsOnErrorPageAfterTimeout() throws InterruptedException {
        Locale.setDefault(Locale.US);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A page that finishes before the timeout leaves the loaded URL alone.
        client.onPageStarted(webView, LAUNCH_URL, null);
        client.onPageFinished(webView, LAUNCH_URL);
        passTimeout();
        assertEquals(LAUNCH_URL, loadedUrl());

        // Started but never finished, the page times out and the English error page is loaded
        // under Locale.US.
        client.onPageStarted(webView, LAUNCH_URL, null);
        passTimeout();
        assertEquals(ERROR_PAGE + "_en.html", loadedUrl());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void receivedErrorShowsErrorPageOfLocaleOrDialog() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        Locale[] locales = {Locale.JAPAN, Locale.US, Locale.KOREA, Locale.CHINA, Locale.TAIWAN, Locale.FRANCE};
        // Japan uses the page without a suffix, and France, with no page of its own, falls back to
        // English.
        String[] pages = {".html", "_en.html", "_ko.html", "_zhCN.html", "_zhTW.html", "_en.html"};
        for (int i = 0; i < locales.length; i++) {
            Locale.setDefault(locales[i]);
            client.onPageStarted(webView, LAUNCH_URL, null);
            String title = webView.getTitle();
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "failed", LAUNCH_URL);
            // The header keeps the title the WebView had when the error came in.
            assertEquals(title, ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
            assertEquals(ERROR_PAGE + pages[i], loadedUrl());
        }
        // The default locale is still FRANCE from the loop's last pass here.
        assertEquals(ERROR_PAGE + "_en.html", activity.setErrorUrl(null));

        Locale.setDefault(Locale.JAPAN);
        // A host lookup error raised for the error page itself shows no dialog and keeps the
        // WebView visible.
        activity.onReceivedError(WebViewClient.ERROR_HOST_LOOKUP, "lookup", ERROR_PAGE + ".html");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A connect error for the same page hides the WebView and shows the "Application Error"
        // dialog.
        activity.onReceivedError(WebViewClient.ERROR_CONNECT, "failed", ERROR_PAGE + ".html");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("Application Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backKeyAsksBeforeFinishing() {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.back_menu), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's posted dismiss and click handling run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
