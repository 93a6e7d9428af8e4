package org.quavero.app.safe.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Maps a fling to one of four directions. Subclasses override onSwipe to act on it.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {up, down, left, right;

        public static Direction get(double angle) {
            // Ranges are half-open [init, end). Anything from 135 up to 225 falls through to left.
            if (inRange(angle, 45, 135)) {
                return up;
            }
            else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return right;
            }
            else if (inRange(angle, 225, 315)) {
                return down;
            }
            else {
                return left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Direction direction = getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());
        return onSwipe(direction);
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    /**
     *
     * @param x1 the x position of the first point
     * @param y1 the y position of the first point
     * @param x2 the x position of the second point
     * @param y2 the y position of the second point
     * @return the angle between two points
     */
    public double getAngle(float x1, float y1, float x2, float y2) {

        // Screen y grows downward, so y1-y2 makes an upward move positive. Adding PI plus 180
        // degrees is a net 360, and the modulo brings the result into [0, 360). For example, a
        // move right gives atan2(0, +)=0, then 180+180=360, which becomes 0. A move up gives
        // 90+180+180=450, which becomes 90.
        double rad = Math.atan2(y1-y2,x2-x1) + Math.PI;
        return (rad*180/Math.PI + 180)%360;
    }

    /**
     * Its return value becomes onFling's result, meaning whether the fling was consumed.
     */
    public boolean onSwipe(Direction direction) {
        return false;
    }
}
