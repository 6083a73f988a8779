package com.calretec.link4k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.MediaPlayer;
import standin.StandInServer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * "Start the program": starts the stand-in server (stubs/standin) on a free loopback port, points the
 * JVM's proxy setting and the activation backend setting at it, resolves the MAIN/LAUNCHER activity
 * from the manifest (as packaged by aapt), runs it through create/start/resume under Robolectric,
 * lets -Dlaunch.seconds of fake time pass, prints the view tree and writes a screenshot to
 * target/launch.png. -Dlaunch.steps="type:pin_field=1234,click:activate_button" types into and clicks
 * views by id name, presses keys (key:DPAD_DOWN) and back, in order, with -Dlaunch.seconds of fake time
 * after each, following the screens a step opens and returning from one that finishes.
 * -Dlaunch.home=PASSWORD begins behind the licence gate instead (Gate: the catalogue's account "demo"
 * with that password stored as an activation stores it) and starts HomeActivity; -Dlaunch.tv=true
 * makes the device a TV. -Dlaunch.screen=.M3uTv.M3uClassicExoMobileActivity starts that screen behind the gate,
 * as the manifest starts it, instead of Home. item:cat_list=3 and long:vod_chan_list=1 click and long-press a
 * list's row; a step's view is looked up in the last dialog when the screen has none. The screen's players
 * are printed with their state.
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
                main.setClassName(RuntimeEnvironment.getApplication(), (screen.startsWith(".") ? "com.calretec.link4k" : "") + screen);
            }
        }
        System.setProperty("link4k.backend", server.url() + "/activate");
        if (Boolean.getBoolean("launch.tv")) {
            Gate.tv();
        }
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no activity in the manifest for " + main);
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        try {
            screens.push(start(found.get(0).activityInfo.name, main));
            long seconds = Long.getLong("launch.seconds", 2);
            idle(seconds);
            for (String step : System.getProperty("launch.steps", "").split(",")) {
                if (step.isEmpty()) continue;
                Activity a = screens.peek().get();
                System.out.println("Step " + step);
                if (step.equals("back")) {
                    a.onBackPressed();
                } else if (step.startsWith("key:")) {
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                } else {
                    String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
                    int id = a.getResources().getIdentifier(kv[0], "id", a.getPackageName());
                    View v = a.findViewById(id);
                    if (v == null && ShadowDialog.getLatestDialog() != null) v = ShadowDialog.getLatestDialog().findViewById(id);
                    if (step.startsWith("type:")) ((TextView) v).setText(kv[1]);
                    else if (step.startsWith("item:")) ((AdapterView<?>) v).performItemClick(null, Integer.parseInt(kv[1]), 0);
                    else if (step.startsWith("long:")) ((AdapterView<?>) v).getOnItemLongClickListener()
                            .onItemLongClick((AdapterView<?>) v, null, Integer.parseInt(kv[1]), 0);
                    else v.performClick();
                }
                idle(seconds);
                // Follow the screen a step opened, and return from one that finished, as the device would
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                    screens.push(start(next.getComponent().getClassName(), next));
                    idle(seconds);
                } else if (a.isFinishing() && screens.size() > 1) {
                    screens.pop().pause().stop().destroy();
                    screens.peek().resume();
                    idle(seconds);
                }
            }
            Activity a = screens.peek().get();
            System.out.println("Screen " + a.getClass().getName());
            View root = a.getWindow().getDecorView();
            dump(root, 0);
            for (java.lang.reflect.Field f : a.getClass().getFields()) {
                Object p = f.get(a);
                if (p instanceof Player) {
                    System.out.println("Player " + f.getName() + ": state " + ((Player) p).getPlaybackState() + " (3 is READY)");
                } else if (p instanceof IjkVideoView || p instanceof MediaPlayer) {
                    System.out.println("Player " + f.getName() + ": playing " + p.getClass().getMethod("isPlaying").invoke(p));
                }
            }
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
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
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
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() == View.VISIBLE) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
