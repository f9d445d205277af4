/*
 * Relays the outcome of a native ad load. On success, while holding the loader's lock, it stamps
 * the payload with the loader's request key, informs the listener and queues a NativeAdLoadedTask
 * on the worker executor. On failure it builds and reports an error parcel, queues a
 * NativeAdFailedTask, logs the error and informs the listener, without taking that lock.
 */
package unnamed;

public final class NativeAdLoadCallback implements LoadCallback {
   public final NativeAdManager loader;
   public final AdListener listener;
   public final AdEventLogger logger;

   @Override
   public final void onSuccess(Object result) {
      ResultData data = (ResultData)result;

      synchronized (this.loader) {
         data.getPayload().setRequestKey(NativeAdManager.getRequestConfig(this.loader).getKey());
         this.listener.onAdLoaded(data);
         NativeAdManager.getExecutors(this.loader).getWorkerExecutor().execute(new NativeAdLoadedTask(this));
      }
   }

   @Override
   public final void onFailure(Throwable error) {
	   AdErrorParcel errorParcel = this.logger.getBuilder().buildError(error);
	   this.logger.getReporter().report(errorParcel);
	   
	   NativeAdManager.getExecutors(this.loader).getWorkerExecutor().execute(new NativeAdFailedTask(this, errorParcel));
	   
	   ErrorLogger.log(errorParcel.errorTag, error, "NativeAdLoader.onFailure");
	   
	   this.listener.onAdFailed();
   }

   public NativeAdLoadCallback(NativeAdManager loader, AdListener listener, AdEventLogger logger) {
      super();
      this.loader = loader;
      this.listener = listener;
      this.logger = logger;
   }
}
