package app.livetv.listeners;

import android.content.Context;
import android.os.Build;

import s2.Extractor;
import s2.ExtractorsFactory;

/**
 * variant is stored but no method reads it, so every instance behaves the same.
 */
public final class DeviceTypeChecker
        implements BasePlayer.ListenerInvocation,
        d4.ListenerSet.Callback,
        ExtractorsFactory,
        g3.ComponentFactory.Provider,
        p3.ModuleFactory.Provider,
        i7.VersionComponent.ServiceListener,
        x4.InitialisationManager {

    public static final DeviceTypeChecker MODE_ONE = new DeviceTypeChecker(1);
    public static final DeviceTypeChecker MODE_THREE = new DeviceTypeChecker(3);
    public static final DeviceTypeChecker MODE_FIVE = new DeviceTypeChecker(5);
    public static final DeviceTypeChecker MODE_SIX = new DeviceTypeChecker(6);
    public static final DeviceTypeChecker MODE_SEVEN = new DeviceTypeChecker(7);

    public final int variant;

    public DeviceTypeChecker(int variant) {
        this.variant = variant;
    }

    @Override
    public Extractor[] createExtractors() {
        return new Extractor[] {new u2.Mp4Extractor()};
    }

    @Override
    public String extract(Object env) {
        Context context = (Context) env;
        int sdkInt = Build.VERSION.SDK_INT;

        // Checks in order: tv, watch, automotive, then embedded. The first match wins, and ""
        // means none matched.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        // The automotive feature name exists from API 23 and embedded from API 26, hence the level
        // checks.
        if (sdkInt >= 23) {
            if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                return "auto";
            }
        }
        if (sdkInt >= 26) {
            if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                return "embedded";
            }
        }
        return "";
    }

    @Override
    public x4.Task then(Object env) {
        k7.ResultHolder result = (k7.ResultHolder) env;
        // The result is ignored and the task always completes with null.
        return x4.Tasks.forResult(null);
    }

    @Override
    public void describe(Player.EventListener listener) {
        listener.onSeekProcessed();
    }

    @Override
    public void release(Object obj) {
        ((p2.AnalyticsListener) obj).stop();
    }
}
