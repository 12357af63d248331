/*
 * Keeps a full-screen activity's content above the soft keyboard. The constructor reads child 0 of
 * android.R.id.content, so assistActivity must run after setContentView. On each global layout of
 * that child, the code measures the window's visible height. Only when that height has changed
 * does it set the child's height: to the visible height if more than a quarter of the root view is
 * hidden, or else back to the full root height.
 */
package com.cl.h5view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

//全屏Activity弹出软键盘时不会调整大小(Android issue 5497)，让内容停在软键盘之上
public class AndroidBug5497Workaround {
    private View mChildOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // Example: with a root height of 2000 and a visible height of 1200, 800 px are hidden,
            // which is more than 500, so the child gets 1200. With a visible height of 1990 it
            // gets the full 2000.
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                //软键盘弹出
                params.height = usableHeightNow;
            } else {
                params.height = fullHeight;
            }
            mChildOfContent.requestLayout();
            // The height starts at 0, so the first layout always resizes; after that, layouts that
            // keep the same height do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
