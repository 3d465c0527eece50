/*
 * Builds a full-screen dialog over MainActivity listing three actions: reload its launch URL, open
 * a feedback page in an external browser, and clear the web view cache. Choosing any item or
 * touching the background layout dismisses it, and all key events are swallowed.
 */
package jp.co.zalletor.npa110_webbrowser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Objects;

public class MainMenu extends Dialog {
    private MainActivity mainActivity = null;
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // Positions follow the order of the adapter.add calls in the constructor, so reordering
        // those calls means updating these cases too.
        switch (position) {
            case 0:
                // ホーム
                mainActivity.loadUrl(mainActivity.getLaunchUrl());
                break;

            case 1:
                // ご意見・相談ページをブラウザで開く
                Intent goiken = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.npa.go.jp/goiken_index.html"));
                mainActivity.startActivity(goiken);
                break;

            case 2:
                // キャッシュ廃棄
                mainActivity.clearCache();
                break;

            default:
                break;
        }

        // メインメニューは選択後に消える
        dismiss();
    };

    @SuppressLint("ClickableViewAccessibility")
    MainMenu(MainActivity activity) {
        super(activity, R.style.main_menu_theme);
        this.mainActivity = activity;

        setContentView(LayoutInflater.from(activity).inflate(R.layout.main_menu, null));
        // requireNonNull throws if the dialog has no window. Otherwise the menu fills the whole
        // screen.
        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        //region メインメニューリスト
        ListView menuList = findViewById(R.id.mainMenuList);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), R.layout.main_menu_item, R.id.textRow);
        adapter.add(getContext().getString(R.string.label_settings_top));
        adapter.add(getContext().getString(R.string.label_sodan));
        adapter.add(getContext().getString(R.string.label_clear_cache));
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(itemClickListener);
        //endregion

        //region 画面のタッチで閉じる
        ViewGroup menuLayout = findViewById(R.id.mainMenu);
        menuLayout.setOnTouchListener((view, motionEvent) -> {
            dismiss();
            // Returning false leaves the touch unconsumed, so the layout's own touch handling
            // still runs after dismissal starts.
            return false;
        });
        //endregion
    }

    /**
     * 戻るボタンを強制的に無効化
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming every key, back included, means the menu closes only through an item or a
        // touch.
        return true;
    }
}
