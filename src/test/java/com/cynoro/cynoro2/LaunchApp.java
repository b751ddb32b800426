/*
 * Starts the app the way a launcher does and prints the visible text of its first screen. launch
 * finds the manifest's launcher activity from an ACTION_MAIN, CATEGORY_LAUNCHER intent limited to
 * the app's package, then builds that activity with the same intent. print walks the window's view
 * tree depth first and writes one line for each visible TextView that has text or a hint; buttons
 * are TextViews, so they print too.
 */
package com.cynoro.cynoro2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cynoro.stub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (the application, then the launcher activity the manifest names)
 * against the stand-in portal server, and prints what the screen shows. Not part of the test run:
 * `mvn test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        PortalServer.ensureStarted();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, and it throws when the package has no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view stops the walk for its whole subtree, so children of a hidden group never
        // print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = text.getText().toString();
            // The hint is appended in brackets, so an empty field with the hint Name prints as "
            // [Name]".
            if (text.getHint() != null) line += " [" + text.getHint() + "]";
            if (!line.trim().isEmpty()) System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
