/*
 * Decides whether a pull may start a refresh from where the finger went down on the WebView child
 * with id webview. setOnRefreshListener sets the shared threshold startYth from the screen height.
 * canChildScrollUp attaches a touch listener that records the latest down position, then compares
 * that position with the threshold.
 */
package jp.renralor.picro.util;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.renralor.picro.R;

public class StickyRefreshLayout extends SwipeRefreshLayout {
    public StickyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyRefreshLayout(Context context) {
        super(context);
    }

    int startX = 0;
    int startY = 0;
    int posX = 0;
    int posY = 0;
    /**
     * Static, so all instances share it. It stays 0 until setOnRefreshListener runs, and at 0 the
     * check in canChildScrollUp never passes, so refresh stays blocked.
     */
    static int startYth = 0;

    @Override
    public void setOnRefreshListener(@Nullable OnRefreshListener listener){
        super.setOnRefreshListener(listener);
        try{
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            Log.d("vinica_debug", "screenWidth:"+screenWidth+ " screenHeight:"+screenHeight);
            // A fifth of the screen height: a 2000 px tall screen gives 400.
            startYth = screenHeight / 5;

        }catch (NullPointerException e){
            // Fallback used when the WindowManager or display lookup yields null.
            startYth = 450;
        }

    }

    private WebView mWebView;
    @Override
    public boolean canChildScrollUp() {
        mWebView = findViewById(R.id.webview);
        // Reattached on every call, replacing the previous listener; returning false leaves the
        // WebView's own touch handling in place.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    startX = (int)event.getX();
                    startY = (int)event.getY();

                    posX = startX;
                    posY = startY;
                }

                if(event.getAction() == MotionEvent.ACTION_UP) {
                }

                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    posX = (int) event.getX();
                    posY = (int) event.getY();
                }

                return false;
            }
        });

        // Only allow pull-to-refresh when the touch started near the top and the page is scrolled up
        boolean flg = true;
        // With startYth at 400, a touch down at y 300 on a page with scrollY 0 gives false and
        // refresh can start. A touch down at y 500 skips the check and returns true, which blocks
        // refresh.
        if(startY < startYth) {
            Log.d("vinica_debug", "startYth:"+startYth+ " mWebView.getScrollY():"+ mWebView.getScrollY());
            flg = mWebView.getScrollY() > startYth;
            Log.d("vinica_debug", "flg:"+flg );
        }
        return flg;
    }

}
