/*
 * Serves two roles. As an ExoPlayer extractor factory it yields a single new MP4 extractor per
 * call. As a Firebase version extractor it reports the device form factor from a Context. The
 * constructor stores variant, but no method here reads it, so all preset instances behave alike.
 */
package app.livetv.listeners;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

public final class DeviceTypeChecker
        implements ExtractorsFactory,
        LibraryVersionComponent.VersionExtractor<Object> {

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
        return new Extractor[] {new Mp4Extractor()};
    }

    @Override
    public String extract(Object env) {
        Context context = (Context) env;
        int sdkInt = Build.VERSION.SDK_INT;

        // Features are tested in the order tv, watch, auto, embedded, and the first match wins. A
        // device with none of them gets an empty string.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        // The automotive check runs only from API 23 and the embedded check only from API 26, so
        // older devices skip them.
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

    /**
     * Forwards a single seek-processed callback to the given listener and nothing else.
     */
    public void describe(Player.EventListener listener) {
        listener.onSeekProcessed();
    }
}
