/*
 * Runnable that finds the manager for the callback's loader and calls notifyDone on that manager's
 * callback.
 */
package unnamed;

/**
 * 通知加载回调的任务
 */
public final class ServiceCallbackTask implements Runnable
{
  
   public final NativeAdLoadCallback service;

   public ServiceCallbackTask(NativeAdLoadCallback service) 
   {
       this.service = service;
   }

   @Override
   public final void run() 
   {
       NativeAdManager.from(service.loader).getCallback().notifyDone();
   }
}
