/*
 * Builds NewMainActivity after App.start and waits on App.settle. It then walks the window's decor
 * view depth-first and prints one indented line for each visible view that is a TextView or has an
 * app resource id.
 */
package com.quatanor.mar10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatanor.mar10.Activities.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app under Robolectric against the database stand-in and prints what the main screen shows.
// Not a test: run it with  mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.start();
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        App.settle();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Prints a view and recurses into its children with the indent that applies below it.
     */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
        // Only ids whose top byte is 0x7f, the package id Android gives the app's own resources,
        // are named. For example, 0x7f0a0012 >>> 24 is 0x7f. Framework and generated ids are left
        // unnamed, and getResourceEntryName is only called for app ids.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Only printed views add an indent level, so children of an unnamed container line up with
        // that container's own level.
        if (!text.isEmpty() || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
