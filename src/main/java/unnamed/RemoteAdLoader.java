/*
 * Loads an ad for a fixed ad unit through an AdRequestRunner and keeps the loaded ad so its
 * adapter class name can be reported. loadAd clears the previous ad and passes the runner a
 * LoadListener bound to this loader; setRemoteAd stores the arriving result.
 */
package unnamed;

import android.os.RemoteException;

import javax.annotation.concurrent.GuardedBy;

public final class RemoteAdLoader {
  @GuardedBy("this")
  public LoadedAd remoteAd;
  public final AdRequestRunner<AdLoadResult> loader;
  public final String adUnitId;

  public RemoteAdLoader(AdRequestRunner<AdLoadResult> loader, String adUnitId) {
    this.loader = loader;
    this.adUnitId = adUnitId;
  }
  
  public final synchronized boolean isLoading() throws RemoteException {
    return this.loader.isLoading();
  }
  
  public final synchronized void loadAd(RequestParams request, int paramInt) throws RemoteException {
    // Clearing first makes both class-name queries return null until a new ad is stored.
    this.remoteAd = null;
    LoadOptions loadOptions = new LoadOptions(paramInt);
    this.loader.load(request, this.adUnitId, loadOptions, new LoadListener(this));
  }
  
  public final synchronized String getMediationAdapterClassName() {
    try
    {
      if (this.remoteAd != null)
      {
        String str = this.remoteAd.getClassName();
        return str;
      }
      return null;
    }
    catch (RemoteException localRemoteException)
    {
      // A failed remote call is logged and reported as null, just like having no ad.
      AdLogger.warn("#007 Could not call remote method.", localRemoteException);
      return null;
    }
  }
  
  public final synchronized String getResponseAdapterClassName()
  {
    try
    {
      if (this.remoteAd != null)
      {
        String str = this.remoteAd.getClassName();
        return str;
      }
      return null;
    }
    catch (RemoteException localRemoteException)
    {
      AdLogger.warn("#007 Could not call remote method.", localRemoteException);
    }
    return null;
  }

  // Stores the loaded ad on the given loader and returns it.
  public static LoadedAd setRemoteAd(RemoteAdLoader adLoader, LoadedAd ad) {
    adLoader.remoteAd = ad;
    return ad;
  }
}
