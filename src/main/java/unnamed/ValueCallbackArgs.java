/*
 * Holds a request key and two strings, and on accept passes them in constructor order to a
 * ResponseCallback's onResponse; any other callback type fails the cast.
 */
package unnamed;

public final class ValueCallbackArgs implements Consumer2 {
   public final AdRequestKey target1;

   public final String firstArg;
   public final String secondArg;

   @Override
   public final void accept(Object callback) {
      AdRequestKey k1 = this.target1;
      String s1 = this.firstArg;
      String s2 = this.secondArg;
      
      ((ResponseCallback)callback).onResponse(k1, s1, s2);
   }

   public ValueCallbackArgs(AdRequestKey key, String first, String second) {
      super();
      
      this.target1 = key;
      this.firstArg = first;
      this.secondArg = second;
   }
}
