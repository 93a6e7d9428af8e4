/*
 * Checks how OnSwipeListener maps a fling to a direction. fling builds a down event and an up
 * event ten milliseconds apart, passes them to onFling with zero velocities and returns the
 * Direction that onSwipe received. The test makes one 200-pixel fling per direction.
 */
package org.quavero.app.safe.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The status screen's swipe gestures: a fling maps to the direction the finger moved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnSwipeListenerTest {

    private OnSwipeListener.Direction fling(float x1, float y1, float x2, float y2) {
        // A one-element array lets the anonymous listener hand the direction back out.
        final OnSwipeListener.Direction[] seen = new OnSwipeListener.Direction[1];
        OnSwipeListener listener = new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                seen[0] = direction;
                return true;
            }
        };
        listener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0), 0, 0);
        return seen[0];
    }

    @Test
    public void flingsMapToTheDirectionMoved() {
        // Screen y grows downwards, so y falling from 300 to 100 is an upward swipe.
        assertEquals(OnSwipeListener.Direction.up, fling(100, 300, 100, 100));
        assertEquals(OnSwipeListener.Direction.down, fling(100, 100, 100, 300));
        assertEquals(OnSwipeListener.Direction.left, fling(300, 100, 100, 100));
        assertEquals(OnSwipeListener.Direction.right, fling(100, 100, 300, 100));
    }
}
