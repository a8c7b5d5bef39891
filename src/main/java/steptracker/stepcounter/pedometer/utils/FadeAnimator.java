/*
 * Builds property animations on a view's alpha and vertical translation and returns them
 * unstarted, so the caller decides when to start them. The blink is a 700 ms fade-in followed by a
 * 300 ms fade-out. The fade-and-slide variant runs that same one-second fade pair in parallel with
 * a one-second translationY move shaped by a cubic path curve.
 */
package steptracker.stepcounter.pedometer.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import android.support.v4.view.animation.PathInterpolatorCompat;

public class FadeAnimator {
    public static AnimatorSet blinkAnimation(View view){
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view,"alpha",0,1).setDuration(700);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view,"alpha",1,0).setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1,animator2);
        animatorSet.setInterpolator(new LinearInterpolator());
        return animatorSet;
    }

    public static AnimatorSet fadeAndSlideAnimation(View view,float y,float offsetY){
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view,"alpha",0,1).setDuration(700);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view,"alpha",1,0).setDuration(300);
        Interpolator timeInterpolator = PathInterpolatorCompat.create(.07f, .90f, .8f, .3f);
        // The move starts at half the target minus the offset and ends at the target; e.g. y=200,
        // offsetY=30 slides from 70 to 200.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view,"translationY",y/2-offsetY,y).setDuration(1000);
        animator3.setInterpolator(timeInterpolator);

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playSequentially(animator1,animator2);
        animatorSet1.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorSet1,animator3);
        return animatorSet;
    }
}
