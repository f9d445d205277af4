/*
 * Consumer that holds an error parcel and passes it to onAdError on the AdErrorCallback it is
 * given.
 */
package unnamed;

/**
 * 把错误信息转发给回调对象
 */
public final class ResponseForwarder implements Consumer2
{
   
   public final AdErrorParcel response;
   
   public ResponseForwarder(AdErrorParcel response)
   {
       super();
       this.response = response;
   }
   
   @Override
   public final void accept(Object obj) 
   {
   	((AdErrorCallback)obj).onAdError(response);
   }
}
