/*
 * Launches the app's launcher activity under Robolectric, after starting the school service
 * through TestSupport. It then walks the activity's view tree and prints each visible TextView's
 * text and each visible non-text view that has a click listener.
 */
package com.bratelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric stands in for Android. It starts the stand-in school service,
 * launches the app from its manifest's launcher intent and prints what the screen shows. Not a
 * test (surefire's default names leave it out): run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first, since the launched screen may contact the service while it starts up.
        TestSupport.startService();
        System.out.println("School service: " + System.getProperty("bratelix.server"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component's class is loaded by name and checked to be an Activity, so the
        // screen started is whichever one the manifest launches.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume before the tree is printed.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint instead, giving "(hint) null" when it has none.
            // Buttons are TextViews, so they print here with their text rather than as controls.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + id + ": " + shown);
        } else if (view.hasOnClickListeners()) {
            System.out.println("  control " + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
