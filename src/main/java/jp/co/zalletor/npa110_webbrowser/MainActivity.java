/*
 * Hosts a Cordova web view below an inflated title-bar header, puts app strings in front of the
 * web view's user agent, and loads the launch URL. Cordova page events arrive through onMessage. A
 * page start shows a spinner and starts a background timeout. A page finish sets the title, clears
 * history and cache, hides the spinner and increments the pageTimeout counter, which turns off any
 * timer still waiting. A timeout or load error sends the view to a locale-specific error page read
 * from Cordova preferences. The back key asks before finishing, and both the menu button and the
 * options-menu key open the MainMenu dialog.
 */
package jp.co.zalletor.npa110_webbrowser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebView;

public class MainActivity extends CordovaActivity {
    /**
     * Counter of finished page loads; each timer compares it with a snapshot to know whether its
     * page finished. It is volatile because pool threads read it while the UI thread increments
     * it.
     */
    private volatile int pageTimeout = 0;
    private LinearLayout mainPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アプリの Cordova 機能を初期化
        super.init();

        // cdvStartInBackground 指定時はバックグラウンドで起動
        Bundle extras = getIntent().getExtras();
        // A launch that sets this extra sends the task to the back at once, but the layout, user
        // agent and first load below still run.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // 画面の初期レイアウト (Cordova の Web ビューをレイアウトに追加)
        arrangeLayout();

        // ユーザーエージェントの設定
        arrangeUserAgent();

        // メインメニューボタンの設定
        View menuButton = findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.d(TAG, "MenuButton clicked.");
                // A fresh dialog is built on every click, so no menu state carries over between
                // openings.
                MainMenu mainMenuPanel = new MainMenu(MainActivity.this);
                mainMenuPanel.show();
            }
        });

        // トップページをロード
        loadUrl(launchUrl);
    }

    // レイアウト関連 ------------------------------------------

    @SuppressLint("ResourceType")
    private void arrangeLayout() {
        // The vertical panel stacks the header on top and the web view under it.
        mainPanel = new LinearLayout(this);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        setContentView(mainPanel);

        // 画面のヘッダー(タイトルバー)部分
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false so the next line adds the header exactly once, while mainPanel
        // still supplies layout params for inflation.
        View header = inflater.inflate(R.layout.main, mainPanel, false);
        mainPanel.addView(header);

        // Cordova Web ビュー
        appView.getView().setId(100);
        // MATCH_PARENT lets the web view take the height left below the header.
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainPanel.addView(appView.getView());
    }

    // ユーザーエージェントの設定 -----------------------------------

    private void arrangeUserAgent() {
        String userAgentHeader = getString(R.string.UserAgent);
        String androidVersion = getString(R.string.ApiLv);
        // The cast relies on Cordova using its system WebView engine.
        SystemWebView systemWebView = (SystemWebView) appView.getView();
        // The result reads "<UserAgent> [<ApiLv>] <default agent>", so the WebView's own agent
        // string is kept at the end.
        arrangeUserAgent(systemWebView, String.format("%s [%s] %s", userAgentHeader, androidVersion, systemWebView.getSettings().getUserAgentString()));
    }

    private void arrangeUserAgent(SystemWebView view, String userAgent) {
        view.getSettings().setUserAgentString(userAgent);
    }

    // 戻るボタンのイベント --------------------------------------------

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both down and up events for back are consumed, but the dialog is built only on down,
            // so one press gives one dialog.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.back_menu);
                // The positive button, labelled with back_cancel, only closes the dialog, and the
                // negative button, labelled with back_ok, finishes the activity.
                builder.setPositiveButton(R.string.back_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.back_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MainMenu mainMenuPanel = new MainMenu(this);
        mainMenuPanel.show();
        // Returning false keeps the system options menu hidden, so the key opens the custom dialog
        // instead.
        return false;
    }

    /**
     * Cordova からのメッセージ処理
     */
    @Override
    public Object onMessage(String id, Object data) {
        Log.d(TAG, "MainActivity#onMessage(String, Object)  id:" + id);
        // A switch on a null String throws NullPointerException, so null is mapped to "", which
        // reaches the default case.
        if (id == null) {
            id = "";
        }

        switch (id) {
            case "onPageStarted":
                // ページ読み込み開始
                loadPage(data);
                break;

            case "onPageFinished":
                // ページ読み込み完了
                finishPage();
                break;

            case "onReceivedError":
                // ページ読み込みエラー
                loadedPage();
                break;

            default:
                break;
        }

        // Every message, handled or not, still goes to CordovaActivity.
        return super.onMessage(id, data);
    }

    /**
     * ページロード処理
     */
    private void loadPage(Object data) {
        // スピナーアニメーションの起動
        startLoading();

        // This snapshot is compared with pageTimeout after the wait to tell whether this load
        // finished.
        final int currentTimeout = pageTimeout;
        final String url = data.toString();

        // 指定時間判定しタイムアウトしたらエラーページへ
        final Runnable timeoutProc = new Runnable() {
            public void run() {
                Log.w(TAG, "TIMEOUT ERROR.");
                appView.stopLoading();
                try {
                    // ERROR_TIMEOUT sends this through the same error-page selection as a real
                    // load error.
                    onReceivedError(WebViewClient.ERROR_TIMEOUT, "Request Timeout.", url);
                } catch (Exception e) {
                    Log.w(TAG, "::: MainActivity#loadPage thread inner exception.");
                }
            }
        };

        // タイマーを設定
        final Runnable timeoutTimer = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (MainActivity.this) {
                        // The wait ends after the resource value in milliseconds (20000 if it is
                        // missing or invalid), on notify, or on interrupt. An interrupt is logged
                        // and still falls through to the check.
                        MainActivity.this.wait(getResourceInt(R.integer.PageTimeOutValue, 20000));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // ロード完了済み (pageTimeout が進んでいる) ならタイムアウトにしない
                if (pageTimeout != currentTimeout) {
                    return;
                }

                // stopLoading and the error handling touch views, so they go back to the UI
                // thread.
                runOnUiThread(timeoutProc);
            }
        };

        // Cordova の ThreadPool でタイマーを実行
        runOnUiThread(new Runnable() {
            public void run() {
                // The wait blocks a pool thread rather than the UI thread.
                cordovaInterface.getThreadPool().execute(timeoutTimer);
            }
        });
    }

    /**
     * ページ読み込みエラー時にロケール毎のエラーページを表示
     */
    @Override
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        String errorUrl = null;

        // ロケール毎のエラーページロード
        String loc = checkLocale();
        errorUrl = setErrorUrl(loc);

        // If the page that failed is the error page itself, the code does not reload it again.
        if (errorUrl == null || failingUrl.equals(errorUrl) || appView == null) {
            // A host-lookup failure in this branch shows no dialog and leaves the web view
            // visible. Other codes hide the view and show an error dialog.
            final boolean exit = errorCode != WebViewClient.ERROR_HOST_LOOKUP;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (exit) {
                        appView.getView().setVisibility(View.GONE);
                        displayError("Application Error", description + " (" + failingUrl + ")", "OK", exit);
                    }
                }
            });
        } else {
            final String url = errorUrl;
            runOnUiThread(new Runnable() {
                public void run() {
                    // Loads the error page in this web view and clears the history, so back
                    // navigation does not return to the failed page.
                    appView.showWebPage(url, false, true, null);
                }
            });
        }
    }

    /**
     * エラーURLの設定
     */
    public String setErrorUrl(String loc) {
        String errorUrl = null;
        // A null locale becomes "", which falls through to the English page.
        if (loc == null) {
            loc = "";
        }
        // contains() also matches variants such as "zh_TW_#Hant". The checks run in order and the
        // first match wins.
        if (loc.contains("ja_JP")) {
            // 日本語 (その他)
            errorUrl = preferences.getString("errorUrl", null);
        } else if (loc.contains("en_US")) {
            // 英語(米国)
            errorUrl = preferences.getString("errorUrl_en", null);
        } else if (loc.contains("ko_KR")) {
            // 韓国語
            errorUrl = preferences.getString("errorUrl_ko", null);
        } else if (loc.contains("zh_CN")) {
            // 中国語(簡体字)
            errorUrl = preferences.getString("errorUrl_zhCN", null);
        } else if (loc.contains("zh_TW")) {
            // 中国語(繁体字・台湾)
            errorUrl = preferences.getString("errorUrl_zhTW", null);
        } else {
            // 未対応の国はエラーページが無いので英語
            errorUrl = preferences.getString("errorUrl_en", null);
        }

        return errorUrl;
    }

    /**
     * 画面ロード完了時処理
     */
    private void loadedPage() {
        // ページタイトル設定
        setPageTitleToTitleBar((WebView) appView.getView());
    }

    /**
     * ページロード完了処理
     */
    private void finishPage() {
        setPageTitleToTitleBar((WebView) appView.getView());

        // 履歴・キャッシュクリア
        appView.clearHistory();
        // History and cache are cleared after each finished page, so the web view keeps no back
        // stack.
        appView.clearCache();

        // スピナーの停止
        stopLoading();

        // ロード終了によるタイマー無効化
        pageTimeout++;
    }

    /**
     * ページ名をタイトルバーに
     */
    private void setPageTitleToTitleBar(WebView webView) {
        TextView pageTitle = findViewById(R.id.textTitle);
        pageTitle.setText(webView.getTitle());
    }

    // ローディング画面操作 -----------------------------------------------

    private void startLoading() {
        ImageView loading = findViewById(R.id.imgLoading);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // The animation starts first, and then the hidden image is made visible.
        loading.startAnimation(loadAnimation);
        loading.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        ImageView loading = findViewById(R.id.imgLoading);
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
    }

    // Utility -----------------------------------------------

    private int getResourceInt(int id, int defaultValue) {
        int value;
        try {
            value = getResources().getInteger(id);
        } catch (Exception e) {
            return defaultValue;
        }
        // Object.wait throws IllegalArgumentException for a negative timeout, so negative values
        // fall back to the default.
        if (value < 0) {
            return defaultValue;
        }
        return value;
    }

    /**
     * 起動 URL を返す (未設定時は "error")
     */
    public String getLaunchUrl() {
        // MainMenu's home item loads this value, so it gets "error" when no launch URL is set.
        if (launchUrl != null) {
            return launchUrl;
        } else {
            return "error";
        }
    }

    public void clearCache() {
        if (appView == null) {
            // init() creates appView before the cache is cleared.
            init();
        }
        appView.clearCache();
    }

    public String checkLocale() {
        // Locale.toString gives language_COUNTRY, e.g. "ja_JP", which setErrorUrl matches.
        return Locale.getDefault().toString();
    }
}
