/*
 * Subscriber contract that reports readiness and errors and receives start, message, name,
 * selection and delayed-action events.
 */
package unnamed;

public interface StatusListener extends EventSubscriber {
  boolean isReady();

  void onMessage(String message);

  ErrorStatus getError();

  void onStart();

  void onEvent(DelayedAction event);

  void onName(String name);

  void onSelect(String message);
}
