/*
 * Runs short property animations for views: a flip around the Y axis, and a set of window moves.
 * Each window move drives a ValueAnimator from 0 to 1 or from 1 to 0 and scales the view's x and y
 * by that fraction on every frame. Every move reads its start position from the LayoutParams when
 * it is called. It then writes new integer coordinates back into that same object and pushes them
 * with updateViewLayout, so the caller's params end at the final position. The methods return
 * right after start() and the movement happens later, so two moves started on the same params at
 * once would both write to it.
 */
package com.gartevo.callerknote.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

public class MyAnimationTools {

    /**
     * Rotates the view around its vertical axis from 0 to 180 degrees per requested rotation: 1
     * ends showing the back side, and 2 ends at 360 degrees, facing forward again. The accelerate
     * interpolator starts slow and finishes fast. The listener is optional, and null skips it.
     */
    public static void YaxisAnimate(View aniView, long timeInMS, int numberOfRotations, Animator.AnimatorListener aniListener){
        ObjectAnimator animation;
        animation = ObjectAnimator.ofFloat(aniView, "rotationY", 0.0f, 180f*numberOfRotations);
        animation.setDuration(timeInMS);
        animation.setInterpolator(new AccelerateInterpolator());
        if(aniListener!=null)
            animation.addListener(aniListener);
        animation.start();
    }

    public static class WindowManagerAnim{
        /**
         * Animates the window from its current x,y toward (0,0) over 300 ms. The fraction runs
         * from 1 to 0 and multiplies the captured start, so a start of (200, 400) sits at (100,
         * 200) at fraction 0.5 and ends at (0, 0), along a straight line.
         */
        public static void moveViewToScreenTop(final WindowManager wm, final WindowManager.LayoutParams layoutParams, final View rootView) {
            // Captured before the animation starts, because layoutParams is rewritten on every
            // frame and reading it later would compound the scaling.
            final float startPosX=layoutParams.x;
            final float startPosY=layoutParams.y;

            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Because you want the float value
                    float percent = (Float) valueAnimator.getAnimatedValue();
                    layoutParams.x= (int) (startPosX*percent);
                    layoutParams.y= (int) (startPosY*percent);
                    try{
                        // Called on every frame; if the view is no longer attached, the exception
                        // is ignored and the remaining frames have no visible effect.
                        wm.updateViewLayout(rootView, layoutParams);
                    }catch (Exception e){

                    }
                }
            });
            animator.setDuration(300);
            animator.start();
        }

        /**
         * Treats the current x,y as the destination. The first frame places the window at (0,0),
         * and the fraction from 0 to 1 scales it back out to the captured position over 300 ms.
         * For a destination of (200, 400), fraction 0.25 gives (50, 100).
         */
        public static void moveViewFromScreenTopTo(final WindowManager wm, final WindowManager.LayoutParams layoutParams, final View rootView) {
            final float startPosX=layoutParams.x;
            final float startPosY=layoutParams.y;
            ValueAnimator animator;
            // Any exception while building or starting the animator is swallowed, so the caller
            // gets no signal that nothing moved.
            try{
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Because you want the float value
                        float percent = (Float) valueAnimator.getAnimatedValue();
                        layoutParams.x= (int) (startPosX*percent);
                        layoutParams.y= (int) (startPosY*percent);
                        try{
                            wm.updateViewLayout(rootView, layoutParams);
                        }catch (Exception e){

                        }
                    }
                });
                animator.setDuration(300);
                animator.start();
            }catch(Exception e){
            }
        }

        /**
         * Moves the window to the absolute target (toX, toY) over 300 ms by interpolating the
         * distance. A start x of 100 and a toX of 500 give a movementX of 400, so fraction 0.25
         * gives x = 100 + 100 = 200, and fraction 1 gives exactly 500.
         */
        public static void moveViewXYPositionsTo(final WindowManager wm, final WindowManager.LayoutParams layoutParams, final View rootView, final int toX, final int toY) {
            final float startPosX=layoutParams.x;
            final float startPosY=layoutParams.y;
            final float movementX=toX-startPosX;
            final float movementY=toY-startPosY;
            ValueAnimator animator;
            try{
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Because you want the float value
                        float percent = (Float) valueAnimator.getAnimatedValue();
                        // Each frame recomputes from the captured float start and movement before
                        // truncating to int, so rounding never accumulates across frames.
                        layoutParams.x= (int) (movementX*percent);
                        layoutParams.y= (int) (movementY*percent);
                        // The animated values are offsets, so add the start position to them
                        layoutParams.x= (int) (layoutParams.x+startPosX);
                        layoutParams.y= (int) (layoutParams.y+startPosY);
                        try{
                            wm.updateViewLayout(rootView, layoutParams);
                        }catch (Exception e){

                        }
                    }
                });
                animator.setDuration(300);
                animator.start();
            }catch(Exception e){
            }
        }

        /**
         * Same offset interpolation as moveViewXYPositionsTo but on the x axis only; y is never
         * touched, and rightmostPixel is an absolute end x, not a distance.
         */
        public static void moveViewXPositionTo(final WindowManager wm, final WindowManager.LayoutParams layoutParams, final View rootView, final int rightmostPixel) {
            final float startPosX=layoutParams.x;
            final float movementX=rightmostPixel-startPosX;
            ValueAnimator animator;
            try{
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Because you want the float value
                        float percent = (Float) valueAnimator.getAnimatedValue();
                        layoutParams.x= (int) (movementX*percent);
                        // The animated value is an offset, so add the start position to it
                        layoutParams.x= (int) (layoutParams.x+startPosX);
                        try{
                            wm.updateViewLayout(rootView, layoutParams);
                        }catch (Exception e){

                        }
                    }
                });
                animator.setDuration(300);
                animator.start();
            }catch(Exception e){
            }
        }


        /**
         * Animates only x, exactly like moveViewXPositionTo with rightmostPixel as the absolute
         * end x, but over 200 ms instead of 300; y is left as it is.
         */
        public static void moveViewByXY(final WindowManager wm, final WindowManager.LayoutParams layoutParams, final View rootView, final int rightmostPixel) {
            final float startPosX=layoutParams.x;
            final float movementX=rightmostPixel-startPosX;
            ValueAnimator animator;
            try{
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Because you want the float value
                        float percent = (Float) valueAnimator.getAnimatedValue();
                        layoutParams.x= (int) (movementX*percent);
                        // The animated value is an offset, so add the start position to it
                        layoutParams.x= (int) (layoutParams.x+startPosX);
                        try{
                            wm.updateViewLayout(rootView, layoutParams);
                        }catch (Exception e){

                        }
                    }
                });
                animator.setDuration(200);
                animator.start();
            }catch(Exception e){
            }
        }

        /**
         * Works on a view inside a RelativeLayout rather than on a window. It shrinks the left and
         * top margins from their current values to 0 over one second, so margins of (120, 60)
         * become (60, 30) at fraction 0.5. Right and bottom margins are set to 0 on every frame.
         */
        public static void MoveViewToTheZeroZeroPosition(final RelativeLayout.LayoutParams layoutParams, final View view) {
            final float startPosX=layoutParams.leftMargin;
            final float startPosY=layoutParams.topMargin;
            ValueAnimator animator;
            try{
                animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Because you want the float value
                        float percent = (Float) valueAnimator.getAnimatedValue();
                        layoutParams.setMargins((int) (startPosX*percent), (int) (startPosY*percent), 0, 0);
                        // Reassigning the params is what makes the parent lay the view out again;
                        // changing the margins alone would not move it.
                        view.setLayoutParams(layoutParams);

                    }
                });
                animator.setDuration(1000);
                animator.start();
            }catch(Exception e){
            }
        }

        /**
         * Same scaling from (0,0) out to the current x,y as moveViewFromScreenTopTo, but with a 1
         * ms duration, so the window jumps to its position within a frame or two while still going
         * through the animator.
         */
        public static void moveViewFromScreenTopToQuick(final WindowManager wm, final WindowManager.LayoutParams layoutParams, final View rootView) {
            final float startPosX=layoutParams.x;
            final float startPosY=layoutParams.y;
            ValueAnimator animator;
            try{
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Because you want the float value
                        float percent = (Float) valueAnimator.getAnimatedValue();
                        layoutParams.x= (int) (startPosX*percent);
                        layoutParams.y= (int) (startPosY*percent);
                        try{
                            wm.updateViewLayout(rootView, layoutParams);
                        }catch (Exception e){

                        }
                    }
                });
                animator.setDuration(1);
                animator.start();
            }catch(Exception e){
            }
        }
    }
}
