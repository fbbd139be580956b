/*
 * Hosts a WebView inside a StickyRefreshLayout. Pulling the layout reloads the page and clears the
 * spinner at once. When the start intent has an int extra content equal to 2000, it loads the
 * string extra content_url. On Android 13 and later, it asks for POST_NOTIFICATIONS if that
 * permission is not yet held.
 */
package jp.renralor.picro;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.renralor.picro.util.StickyRefreshLayout;

public class MainActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mWebView = findViewById(R.id.webview);

        final StickyRefreshLayout refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
                // Clears the spinner right after reload() is called instead of waiting for the
                // page, since WebView reloads asynchronously and this listener gets no
                // load-finished signal.
                refreshLayout.setRefreshing(false);
            }
        });

        // 通知から起動された時は content_url を表示する
        if (getIntent().getIntExtra("content", 0) == 2000) {
            // getIntExtra falls back to 0, so a plain launcher intent never reaches this load and
            // the WebView stays empty.
            mWebView.loadUrl(getIntent().getStringExtra("content_url"));
        }

        // Android13からは POST_NOTIFICATIONS の許可が必要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
}
