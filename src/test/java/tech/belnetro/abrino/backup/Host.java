/*
 * Keeps a stack of ActivityControllers and moves it forward in turns. Each step idles the main
 * looper for 100 ms of clock time. It then drains the activity starts Robolectric recorded into a
 * queue, builds each started screen on top and stops the one below. Last, it tears down every
 * finishing activity and resumes whatever becomes the top. Results travel through the callers
 * list: it is filled when a screen is started for a result and read when that screen finishes.
 * launch must be called before run or waitFor, because step reads the starts through the first
 * controller's shadow.
 */
package tech.belnetro.abrino.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's part for the app under Robolectric: starts the LAUNCHER activity and every
 * activity the app asks for, stops the one underneath, and when the top one finishes hands its
 * result back and resumes the one below. The clock runs on as the looper idles, so delayed posts
 * (the splash's two seconds) come due.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers from bottom to top; the last entry is the visible activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
    /** Where each shown screen is saved as a PNG, or null for none. */
    public File screenshots;

    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // A request code of -1 means no result is awaited, so start records no caller for the
        // launcher screen.
        start(new ShadowActivity.IntentForResult(main.setClassName(app, name), -1));
        return top();
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The user leaves the app and comes back to it: the top activity stops, then restarts. */
    public void background() {
        // Only the top controller is cycled; the activities beneath it are already stopped.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
    }

    /** Runs the app until the top activity is of the given class (or 20 seconds pass), and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(final Class<T> screen) throws Exception {
        return (T) run(new Done() {
            public boolean done() {
                return top() != null && top().getClass() == screen;
            }
        });
    }

    /** Runs the app until done says so, for at most 20 seconds, and returns the top activity. */
    public Activity run(Done done) throws Exception {
        // The deadline is wall-clock time. Each turn sleeps 10 ms of real time, which lets other
        // threads post back, and moves the looper clock 100 ms. One step runs before the first
        // check, and the top is returned whether or not done became true, so callers must make
        // their own assertions.
        long end = System.currentTimeMillis() + 20000;
        step();
        while (!done.done() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            step();
        }
        return top();
    }

    /** One turn of the host: the looper and clock run, then starts and finishes are carried out. */
    private void step() throws Exception {
        // At 100 ms per turn, a two-second delay comes due around the twentieth step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Any activity's shadow reads the one list of starts that the instrumentation keeps.
        ShadowActivity starter = shadowOf(first.get());
        for (ShadowActivity.IntentForResult next; (next = starter.getNextStartedActivityForResult()) != null; ) {
            // Popping the plain started-activity queue as well keeps that queue from still holding
            // the entry once it has been taken here.
            starter.getNextStartedActivity();
            starts.add(next);
        }
        while (!starts.isEmpty())
            start(starts.remove(0));
        // Walking from the top down keeps each removal from shifting the indexes still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing())
                finish(i);
        }
    }

    private void start(ShadowActivity.IntentForResult next) throws Exception {
        if (next.intent.getComponent() == null
                || !next.intent.getComponent().getPackageName().equals(app.getPackageName()))
            return; // another app's screen (a browser, the store, a share sheet)
        Class<? extends Activity> screen = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // A top that is already finishing is left alone, since this step's finish pass will
        // destroy it.
        if (!stack.isEmpty() && !top().isFinishing())
            stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next.intent).setup();
        if (first == null)
            first = controller;
        stack.add(controller);
        shown(controller.get());
        // A caller is recorded only for a non-negative request code with an activity beneath. The
        // entry is {started activity, the one below it, the intent that started it}.
        if (next.requestCode >= 0 && stack.size() > 1)
            callers.add(new Object[]{controller.get(), stack.get(stack.size() - 2).get(), next.intent});
    }

    private ActivityController<? extends Activity> first;
    private final List<Object[]> callers = new ArrayList<Object[]>();

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity done = controller.get();
        // Measured after the removal, the index equals the new size only when the removed
        // controller was the last one.
        boolean wasTop = index == stack.size();
        controller.pause().stop().destroy();
        for (Object[] call : callers)
            if (call[0] == done) {
                Activity caller = (Activity) call[1];
                // controllerOf returns null for a caller that is already gone, and contains(null)
                // is false, so that result is dropped. The original intent is passed so the caller
                // sees its own request code.
                if (stack.contains(controllerOf(caller)) && !caller.isFinishing())
                    shadowOf(caller).receiveResult((Intent) call[2], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
        // Finishing a lower activity leaves the top as it is; only a new top is restarted and
        // shown.
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).restart().resume();
            shown(top());
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack)
            if (c.get() == activity)
                return c;
        return null;
    }

    private void shown(Activity activity) {
        System.out.println("shows: " + activity.getClass().getName());
        if (screenshots == null)
            return;
        try {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            screenshots.mkdirs();
            // Files are named by simple class name, so a screen shown twice overwrites its earlier
            // PNG.
            File file = new File(screenshots, activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  saved " + file);
        } catch (Exception e) {
            // Failures are printed, not thrown, so a screen that cannot be drawn never fails the
            // test.
            System.out.println("  no screenshot: " + e);
        }
    }

    public interface Done {
        boolean done();
    }
}
