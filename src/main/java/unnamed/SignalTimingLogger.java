/*
 * When run, builds a line of the form "Signal runtime : class = difference" and passes it to
 * zze.zza. The class is the target's canonical class name, and the difference is a value from
 * zzs.zzj().b() minus the stored start value.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzs;

public final class SignalTimingLogger implements Runnable {
  public final ProviderInterface target;
  public final long startTime;

  public SignalTimingLogger(ProviderInterface target, long startTime) {
    this.target = target;
    this.startTime = startTime;
  }
  @Override
  public final void run() {
    ProviderInterface target = this.target;
    long startTime = this.startTime;
    String canonicalName = target.getClass().getCanonicalName();
    long now = zzs.zzj().b();
    // Sized for the name plus the fixed text and the number; String.valueOf turns a null canonical
    // name, which anonymous or local classes have, into the text "null".
    StringBuilder stringBuilder = new StringBuilder(String.valueOf(canonicalName).length() + 40);
    stringBuilder.append("Signal runtime : ");
    stringBuilder.append(canonicalName);
    stringBuilder.append(" = ");
    stringBuilder.append(now - startTime);
    zze.zza(stringBuilder.toString());
  }
}
