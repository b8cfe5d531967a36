package com.samsung.android.gearfit2plugin.activity.setting.textinput;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a template screen's content above the soft keyboard. When the visible window loses more
 * than a quarter of the root view's height, the keyboard is taken to be open and the content is cut
 * to the visible part, less the 50 dp footer while the template list shows (flag); when it closes,
 * the content gets its own height back.
 */
public class ScreenResizeFix {
    public static boolean flag;

    public static void assistActivity(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        final int ownHeight = params.height;
        final float density = activity.getResources().getDisplayMetrics().density;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int rootHeight = child.getRootView().getHeight();
                int hidden = rootHeight - (visible.bottom - visible.top);
                int height = ownHeight;
                if (hidden > rootHeight / 4) {
                    height = rootHeight - hidden - (flag ? (int) (50 * density + 0.5f) : 0);
                }
                if (params.height != height) {
                    params.height = height;
                    child.requestLayout();
                }
            }
        });
    }
}
