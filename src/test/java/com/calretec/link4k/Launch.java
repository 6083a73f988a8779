package com.calretec.link4k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;
import standin.StandInServer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * "Start the program": starts the stand-in server (stubs/standin) on a free loopback port, points the
 * JVM's proxy setting and the activation backend setting at it, resolves the MAIN/LAUNCHER activity
 * from the manifest (as packaged by aapt), runs it through create/start/resume under Robolectric,
 * lets -Dlaunch.seconds of fake time pass, prints the view tree and writes a screenshot to
 * target/launch.png. -Dlaunch.steps="type:pin_field=1234,click:activate_button" types into and clicks
 * views by id name (in the dialog on top when it holds them), taps and long-presses list rows
 * (item:cat_list=2, long:chan_list=1 or hold:chan_list=1), stores a setting that no screen writes
 * (pref:playerPreferences/appplayer=vodijkplayer), presses keys (key:DPAD_DOWN) and back, and starts a screen
 * that only the manifest reaches by its name with the current screen's extras (start:CatchUpTvActivity), in
 * order, with -Dlaunch.seconds of fake time after each, following the screens a step opens and returning
 * from one that finishes. It prints each toast and the showing dialog's text.
 * -Dlaunch.home=PASSWORD begins behind the licence gate instead (Gate: the catalogue's account "demo"
 * with that password stored as an activation stores it) and starts HomeActivity; -Dlaunch.tv=true
 * makes the device a TV; -Dlaunch.as=LiveTv.TvBoxExoTvPlayerActivity starts the first screen a step opens as
 * that class instead, with the same intent (for screens that nothing in the app starts).
 * -Dlaunch.screen=.M3uTv.M3uClassicExoMobileActivity starts that screen behind the gate, as the manifest
 * starts it, instead of Home. The screen's players are printed with their state.
 * Not a *Test class, so plain `mvn test` skips it; run it with:  mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        StandInServer server;
        Intent main;
        String password = System.getProperty("launch.home", "");
        if (password.isEmpty()) {
            // Port 0 takes any free port.
            server = new StandInServer(0);
            server.useAsProxy();
            main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // Behind the licence gate, as a successful activation leaves it (shared/GUIDE.md)
            server = Gate.open(password);
            main = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
            String screen = System.getProperty("launch.screen", "");
            if (!screen.isEmpty()) {
                // A leading dot is completed with the app's package, as the manifest's short names
                // are.
                main.setClassName(RuntimeEnvironment.getApplication(), (screen.startsWith(".") ? "com.calretec.link4k" : "") + screen);
            }
        }
        System.setProperty("link4k.backend", server.url() + "/activate");
        if (Boolean.getBoolean("launch.tv")) {
            Gate.tv();
        }
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Fails early with the intent when nothing in the manifest matches it.
        if (found.isEmpty()) throw new AssertionError("no activity in the manifest for " + main);
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        // One request code for each screen above the first, pushed and popped together with it.
        Deque<Integer> requestCodes = new ArrayDeque<>();
        try {
            screens.push(start(found.get(0).activityInfo.name, main));
            long seconds = Long.getLong("launch.seconds", 2);
            idle(seconds);
            for (String step : System.getProperty("launch.steps", "").split(",")) {
                // An unset property splits to a single empty step, which is skipped.
                if (step.isEmpty()) continue;
                Activity a = screens.peek().get();
                System.out.println("Step " + step);
                // Keys, clicks and typing go to a dialog while one shows, as on the device
                Dialog dialog = ShadowDialog.getLatestDialog();
                Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : a.getWindow();
                if (step.equals("back")) {
                    // Back always goes to the screen, even while a dialog shows.
                    a.onBackPressed();
                } else if (step.startsWith("start:")) {
                    // A screen that only the manifest reaches, started from outside with this screen's extras
                    a.startActivity(new Intent(a.getIntent()).setClassName(a, a.getPackageName() + "." + step.substring(6)));
                } else if (step.startsWith("key:")) {
                    // On a device a key press leaves touch mode before it reaches the focused view
                    View focus = window.getDecorView().findFocus();
                    if (focus != null) focus.requestFocusFromTouch();
                    // An unknown key name gives KEYCODE_UNKNOWN.
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
                    // Only the down event's result decides whether the focus moves below.
                    boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    // An arrow that nothing handled moves the focus, as the device's view root does
                    int way = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                            : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                    // Read again, since handling the key may have moved the focus.
                    focus = window.getDecorView().findFocus();
                    View next = handled || focus == null || way == 0 ? null : focus.focusSearch(way);
                    if (next != null) next.requestFocus(way);
                } else if (step.startsWith("pref:")) {
                    // A setting no screen writes, e.g. pref:playerPreferences/appplayer=vodijkplayer
                    String[] kv = step.substring(5).split("[/=]", 3);
                    a.getSharedPreferences(kv[0], 0).edit().putString(kv[1], kv[2]).commit();
                } else {
                    // Everything after the first colon, split once: "click:activate_button" gives
                    // only the id, so kv[1] exists only for steps that carry a value.
                    String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
                    int id = a.getResources().getIdentifier(kv[0], "id", a.getPackageName());
                    // A dialog on top of the screen gets the step when it holds the view
                    View v = window.getDecorView().findViewById(id) != null ? window.getDecorView().findViewById(id) : a.findViewById(id);
                    // A platform view inside a widget, as a SearchView's text field
                    if (v == null) v = a.findViewById(a.getResources().getIdentifier(kv[0], "id", "android"));
                    if (step.startsWith("type:")) ((TextView) v).setText(kv[1]);
                    else if (step.startsWith("item:")) tapRow((AdapterView<?>) v, Integer.parseInt(kv[1]));
                    else if (step.startsWith("long:") || step.startsWith("hold:")) ((AdapterView<?>) v).getOnItemLongClickListener()
                            .onItemLongClick((AdapterView<?>) v, null, Integer.parseInt(kv[1]), 0);
                    else v.performClick();
                }
                idle(seconds);
                if (ShadowToast.getLatestToast() != null) System.out.println("Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                // Cleared so that each step prints only its own toast.
                ShadowToast.reset();
                // Follow the screen a step opened, and return from one that finished, as the device would
                ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
                Intent next = started == null ? null : started.intent;
                // Only explicit intents for this app are followed. Others, and implicit ones,
                // leave the stack as it is.
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                    // -Dlaunch.as: the first screen a step opens is started as that class, with the same intent
                    if (!System.getProperty("launch.as", "").isEmpty() && screens.size() == 1) {
                        next.setClassName(a, a.getPackageName() + "." + System.getProperty("launch.as"));
                    }
                    screens.push(start(next.getComponent().getClassName(), next));
                    requestCodes.push(started.requestCode);
                    idle(seconds);
                } else if (a.isFinishing() && screens.size() > 1) {
                    screens.pop().pause().stop().destroy();
                    // One started for a result hands its result to the one below
                    int requestCode = requestCodes.pop();
                    if (requestCode >= 0) {
                        // The result is read from the screen that just finished.
                        shadowOf(screens.peek().get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    screens.peek().resume();
                    idle(seconds);
                }
            }
            Activity a = screens.peek().get();
            System.out.println("Screen " + a.getClass().getName());
            View root = a.getWindow().getDecorView();
            dump(root, 0);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                System.out.println("Dialog");
                dump(d.getWindow().getDecorView(), 1);
            }
            // getFields gives public fields only, inherited ones included.
            for (java.lang.reflect.Field f : a.getClass().getFields()) {
                Object p = f.get(a);
                if (p instanceof Player) {
                    System.out.println("Player " + f.getName() + ": state " + ((Player) p).getPlaybackState() + " (3 is READY)");
                } else if (p instanceof IjkVideoView || p instanceof MediaPlayer) {
                    // Reflection, because IjkVideoView and the libvlc MediaPlayer share no type
                    // but both have isPlaying.
                    System.out.println("Player " + f.getName() + ": playing " + p.getClass().getMethod("isPlaying").invoke(p));
                }
            }
            // A fixed 1080 x 1920 portrait size, measured and laid out before drawing, so the
            // screenshot does not depend on the window.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/launch.png (after " + seconds + " s of fake time)");
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(String name, Intent intent) throws Exception {
        System.out.println("Launching " + name);
        // setup takes the screen through create, start, post-create, resume and visible.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
    }

    /** A tap on a list's row: item:day_list=2 taps the third. */
    private static void tapRow(AdapterView<?> list, int position) {
        // getChildAt counts only the rows on screen, so the first visible position is subtracted.
        // A row scrolled out of view gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private static void idle(long seconds) throws InterruptedException {
        for (long ms = 0; ms < seconds * 1000; ms += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void dump(View v, int depth) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // An id with no resource name is printed without one.
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // What a hidden view holds is hidden too
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
