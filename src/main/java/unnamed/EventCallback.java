/*
 * Declares a callback with two no-argument hooks, onStart and onStop, for implementers to fill in.
 */
package unnamed;

public interface EventCallback {
   void onStart();

   void onStop();
}
