/*
 * Resolves the application's launcher activity through the package manager, starts it with
 * Robolectric and prints every visible text view in its window. The test first asks the package
 * manager for the activity that answers a MAIN/LAUNCHER intent in this package. It then drives
 * that activity to the resumed state and walks the view tree depth-first.
 */
package com.renbevel.erp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): with the backend replacement running, opens the app as the launcher would
 * (Application first, then the launcher activity) and prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this application's own package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If no activity matches, resolveActivity returns null and the next line stops the test
        // with an exception.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible. Passing the
        // launcher intent makes getIntent() inside the activity return it.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Backend replacement on " + activity.getString(R.string.server_url));
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * An invisible view returns before its children are visited, so its whole subtree is skipped.
     * Views with no id print an empty id, e.g. "  TextView : text". Because TextView is tested
     * first, EditText and Button are printed rather than descended into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // Only EditText views get their hint appended, and only when a hint is set.
            String hint = text instanceof EditText && text.getHint() != null ? " (hint: " + text.getHint() + ")" : "";
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + text.getText() + hint);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
