/*
 * A ScrollView that feeds each touch event to an external GestureDetector alongside its normal
 * scrolling. The detector comes from setGestureDetector and must be set before touches arrive.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义的ScrollView，把触摸事件同时交给手势检测器处理
 * 
 * 
 */
public class JhorseScrollView extends ScrollView {

    GestureDetector gestureDetector;

    public JhorseScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JhorseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JhorseScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees the event first, and super's result is ignored, so this view always
        // claims the touch stream.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Scrolling still runs, but the returned value comes from the detector.
        return gestureDetector.onTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector gd) {
        gestureDetector = gd;
    }
}
