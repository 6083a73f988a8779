/*
 * Supplies ExoPlayer with one fresh container extractor per call, chosen by variant, and reports
 * the app's minimum SDK level as a Firebase version string.
 */
package app.livetv.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.firebase.platforminfo.LibraryVersionComponent;

/**
 * Only createExtractors depends on variant; extract behaves the same for every instance.
 */
public final class ExtractorFactory
    implements ExtractorsFactory,
    LibraryVersionComponent.VersionExtractor<Object> {

  /**
   * Among the presets, 2 gives ADTS and 4 gives Ogg, while 0, 1, 7 and 8 fall to the default
   * transport stream extractor. Cases 3 and 5 are reachable only through the public constructor.
   */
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
    // Each call builds a new single-element array holding a new extractor.
    switch (variant) {
      case 2:
        return new Extractor[] {new AdtsExtractor()};
      case 3:
        // Mp3Extractor gets flags 0 and the time-unset constant as its forced first-sample
        // timestamp.
        return new Extractor[] {new Mp3Extractor(0, -9223372036854775807L)};
      case 4:
        return new Extractor[] {new OggExtractor()};
      case 5:
        return new Extractor[] {new FlacExtractor()};
      default:
        // TsExtractor is built in mode 1 with a TimestampAdjuster starting at 0 and a payload
        // reader factory with flags 0.
        return new Extractor[] {new TsExtractor(1, new TimestampAdjuster(0L), new DefaultTsPayloadReaderFactory(0))};
    }
  }


  @Override
  public String extract(Object env) {
    Context context = (Context) env;
    ApplicationInfo info = context.getApplicationInfo();
    // ApplicationInfo.minSdkVersion is read only from API 24, so older devices and a null info
    // both yield an empty string. For example, minSdk 21 gives "21".
    if (info != null && Build.VERSION.SDK_INT >= 24) {
      return String.valueOf(info.minSdkVersion);
    }
    return "";
  }
}
