/*
 * Shows one web page in a WebView. The title and address come from the intent extras "name" and
 * "url", and JavaScript and DOM storage are turned on. Links followed from the page load in the
 * same view. The static isShow flag becomes true on creation and false only when the quit button
 * is pressed, and getShowState reads it.
 */
package cn.calronia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calronia.launch.tools.ULViewUtils;

public class ULWebActivity extends Activity {
    private final static String TAG = "ULWebActivity";

    /**
     * Static, so getShowState can read it without an instance. Leaving the page in any way other
     * than the quit button leaves it true.
     */
    private static boolean isShow = false;

    private String name;
    private String url;
    private ImageView btnQuit;
    private WebView webView;
    private TextView webTitle;
    private WebChromeClient webChromeClient;
    private WebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isShow = true;
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        Log.i(TAG, "url=" + url);
        setContentView(R.layout.ul_activity_web);
        ULViewUtils.hideVirtualNavigationBar(this);
        initView();
    }

    public static boolean getShowState() {
        return isShow;
    }

    private void initView() {

        btnQuit = findViewById(R.id.ul_web_btn_quit);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShow = false;
                ULWebActivity.this.finish();
            }
        });

        webView = findViewById(R.id.ul_web_view);
        WebSettings settings = webView.getSettings();
        // Using the page's wide viewport together with overview mode scales the page to fit the
        // screen width on the first load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webTitle = findViewById(R.id.ul_web_title);

        webTitle.setText(name);

        webChromeClient = new WebChromeClient();
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the address here and returning true keeps every followed link inside
                // this WebView instead of passing it to another app.
                view.loadUrl(url); // 使用当前WebView处理跳转
                return true; // true表示拦截，false放行
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back only steps back through the page history; with no history it does nothing, and the
        // activity closes only through the quit button.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULViewUtils.hideVirtualNavigationBar(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar again whenever the window regains focus.
        if (hasFocus) {
            ULViewUtils.hideVirtualNavigationBar(this);
        }
    }
}
