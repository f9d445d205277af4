/*
 * Builds ad-size signals asynchronously: when the base signal result from signalsSupplier is
 * available, a transform on the background executor reads the request's ad size spec, the display
 * metrics and device info from headerBidding's device store, and packs them with
 * adConfig.requestOptions into an AdSizeSignals. A spec either holds a single size or a list of
 * supported sizes. For a list it derives one format string, a fluid flag and a pipe-joined list of
 * width-by-height entries.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AdSignalsProvider
  implements SignalSource<AdSizeSignals>
{
  public final SignalSource<BaseSignals> signalsSupplier;
  public final AdRequestConfig adConfig;
  public final Context context;
  public final AdSdkEnvironment headerBidding;
  
  public AdSignalsProvider(SignalSourceProvider<BaseSignals> signalsSupplier, AdRequestConfig adConfig, Context context, AdSdkEnvironment headerBidding)
  {
    this.signalsSupplier = signalsSupplier;
    this.adConfig = adConfig;
    this.context = context;
    this.headerBidding = headerBidding;
  }
  
  @Override
  public final AsyncResult<AdSizeSignals> produceSignals()
  {
    // The lambda does not read baseSignals; the supplier's result only sets when this work runs.
    return FutureUtil.transform(this.signalsSupplier.produceSignals(), baseSignals -> {
        AdSizeSpec targetAdSize = adConfig.adSize;
        String adUnitId;
        boolean ignoreAndflag;
        // For a list, the loop stops once it has seen both a non-fluid and a fluid entry.
        // ignoreAndflag ends true if any fluid entry exists, and adUnitId stays null if every
        // entry is fluid. Example: [fluid, 300x250] sets ignoreAndflag on the first pass, then
        // sets adUnitId and breaks on the second.
        if (targetAdSize.supportedSizes != null)
        {
          adUnitId = null;
          boolean flag = false;
          boolean flag1 = false;
          ignoreAndflag = false;
          for (AdSizeSpec targetAdSizeLel : targetAdSize.supportedSizes)
          {
            boolean fluid = targetAdSizeLel.isFluid;
            // first non-fluid size supplies the format string
            if ((!fluid) && (!flag))
            {
              adUnitId = targetAdSizeLel.formatString;
              flag = true;
            }
            
            if (fluid)
            {
              if (!flag1)
              {
                flag1 = true;
                ignoreAndflag = true;
              }
              else {
                flag1 = true;
              }
            }
            
            // Later entries cannot change either result once both are found, so scanning ends
            // here.
            if ((flag) && (flag1)) {
              break;
            }
          }
        }
        else {
          // A single size supplies its own format string and fluid flag directly.
          adUnitId = targetAdSize.formatString;
          ignoreAndflag = targetAdSize.isFluid;
        }
        Resources resources = context.getResources();
        DisplayMetrics dm;
        float density;
        int screenWidth;
        int screenHeight;
        String deviceInfo;

        // Without resources or metrics, density and screen sizes fall back to 0 and deviceInfo to
        // null, and the device store is not consulted.
        if (resources != null && (dm = resources.getDisplayMetrics()) != null) {
          density = dm.density;
          screenWidth = dm.widthPixels;
          screenHeight = dm.heightPixels;
          deviceInfo = headerBidding.getDeviceStore().getDeviceInfo();
        } else {
          deviceInfo = null;
          density = 0.0F;
          screenWidth = 0;
          screenHeight = 0;
        }
        
        StringBuilder targetAdSizesLel = new StringBuilder();
        if (targetAdSize.supportedSizes != null)
        {
          boolean flag3 = false;
          for (AdSizeSpec sizeEntry : targetAdSize.supportedSizes)
          {
            if (!sizeEntry.isFluid)
            {
              if (targetAdSizesLel.length() != 0) {
                targetAdSizesLel.append("|");
              }
              
              int targetWidth = sizeEntry.width;
              // A width of -1 is resolved from pixels over density, truncated: 1080 px at density
              // 3.0 gives 360. With density 0 the -1 is written as is.
              if (targetWidth == -1) {
                if (density != 0.0F) {
                  targetWidth = (int)(sizeEntry.widthPixels / density);
                } else {
                  targetWidth = -1;
                }
              }
              targetAdSizesLel.append(targetWidth);
              targetAdSizesLel.append("x");
              int targetHeight = sizeEntry.height;
              // Heights use -2 as the marker, resolved the same way from heightPixels.
              if (targetHeight == -2) {
                if (density != 0.0F) {
                  targetHeight = (int)(sizeEntry.heightPixels / density);
                } else {
                  targetHeight = -2;
                }
              }
              targetAdSizesLel.append(targetHeight);
            }
            else {
              flag3 = true;
            }
          }
          // Any fluid entry puts "320x50" at the front, so [fluid, 300x250] yields
          // "320x50|300x250" and [fluid] alone yields "320x50".
          if (flag3)
          {
            if (targetAdSizesLel.length() != 0) {
              targetAdSizesLel.insert(0, "|");
            }
            targetAdSizesLel.insert(0, "320x50");
          }
        }
        
        // With a single size, no list is built and the size string is empty.
        return new AdSizeSignals(targetAdSize, adUnitId, ignoreAndflag, targetAdSizesLel.toString(), density, screenWidth, screenHeight, deviceInfo, adConfig.requestOptions);
    }, AdExecutors.backgroundExecutor);
  }
}
