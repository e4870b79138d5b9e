/*
 * Starts view animations defined in animation resources: each method loads one resource by id and
 * starts it on the given view at once. Nothing is cached, so every call loads a new Animation. No
 * listener is attached, so these methods can't tell callers when an animation ends.
 */
package com.bratelix.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bratelix.R;

public class GeneralAnimation {

    /**
     * startAnimation replaces any animation already running on the view, so calling two of these
     * methods in a row shows only the second.
     */
    public static void growFromMiddle(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);
        view.startAnimation(animation);
    }

    public static void shrinkToMiddle(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shrink_to_middle);
        view.startAnimation(animation);
    }

    /**
     * The method names describe the resource they load; the actual motion, duration, interpolator
     * and whether the end state persists all come from that resource's XML.
     */
    public static void leftToRight(View view, Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        view.startAnimation(animation);
    }

    public static void rightToLeft(View view, Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
        view.startAnimation(animation);
    }

    public static void upFromBottom(View view, Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
        view.startAnimation(animation);
    }

    public static void bottomFromUp(View view, Context context) {
        // This loads the resource id botom_up; renaming that resource means changing this
        // reference, while the method name can change freely.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.botom_up);
        view.startAnimation(animation);
    }

    /**
     * fadeIn has no matching fade-out here; hiding a view needs its own code or another resource.
     */
    public static void fadeIn(View view, Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        view.startAnimation(animation);
    }

    public static void moveDown(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.move_down);
        view.startAnimation(animation);
    }

    public static void moveUp(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.move_up);
        view.startAnimation(animation);
    }

    public static void shake(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.shake);
        view.startAnimation(animation);
    }

    public static void enter(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.enter);
        view.startAnimation(animation);
    }

    public static void slideIn(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.slide_in);
        view.startAnimation(animation);
    }

    public static void fallDown(View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.fall_down);
        view.startAnimation(animation);
    }
}
