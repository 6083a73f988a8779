package app.livetv.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import s2.Extractor;
import s2.ExtractorsFactory;

/**
 * One class serves several single-method interfaces. Only createExtractors depends on variant; the
 * other callbacks behave the same for every instance.
 */
public final class ExtractorFactory
    implements BasePlayer.ListenerInvocation,
    d4.ListenerSet.Callback,
    ExtractorsFactory,
    i7.VersionComponent.ServiceListener,
    n6.Registry.Entry.Provider {

  public static final ExtractorFactory MODE_ZERO = new ExtractorFactory(0);
  public static final ExtractorFactory MODE_ONE = new ExtractorFactory(1);
  public static final ExtractorFactory MODE_TWO = new ExtractorFactory(2);
  public static final ExtractorFactory MODE_FOUR = new ExtractorFactory(4);
  public static final ExtractorFactory MODE_SEVEN = new ExtractorFactory(7);
  public static final ExtractorFactory MODE_EIGHT = new ExtractorFactory(8);

  public final int variant;

  public ExtractorFactory(int variant) {
    this.variant = variant;
  }

  @Override
  public Extractor[] createExtractors() {
    // 2 is ADTS, 3 MP3, 4 Ogg and 5 FLAC. Every other variant, including 0, 1, 7 and 8, gets a TS
    // extractor.
    switch (variant) {
      case 2:
        return new Extractor[] {new t2.AdtsExtractor()};
      case 3:
        return new Extractor[] {new w2.Mp3Extractor(0, -9223372036854775807L)};
      case 4:
        return new Extractor[] {new y2.OggExtractor()};
      case 5:
        return new Extractor[] {new a3.FlacExtractor()};
      default:
        return new Extractor[] {new a3.TsExtractor(1, new d4.Clock(0L), new a3.TsPayloadReader(0))};
    }
  }


  @Override
  public String extract(Object env) {
    Context context = (Context) env;
    ApplicationInfo info = context.getApplicationInfo();
    // ApplicationInfo.minSdkVersion exists only from API 24. Older devices, or a null info, yield
    // "".
    if (info != null && Build.VERSION.SDK_INT >= 24) {
      return String.valueOf(info.minSdkVersion);
    }
    return "";
  }

  @Override
  public void describe(Player.EventListener listener) {
    // Sets value 1 for every variant.
    listener.setValue(1);
  }

  @Override
  public void release(Object obj) {
    ((p2.AnalyticsListener) obj).clearErrors();
  }
}
