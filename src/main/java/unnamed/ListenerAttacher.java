/*
 * For each target, calls onAdError with the stored error info; the target must be an
 * AdErrorReceiver.
 */
package unnamed;

public final class ListenerAttacher implements Consumer {
   public final AdErrorInfo listener;

   public ListenerAttacher(AdErrorInfo listener) {
      this.listener = listener;
   }

   @Override
   public final void accept(Object target) {
      ((AdErrorReceiver)target).onAdError(this.listener);
   }
}
