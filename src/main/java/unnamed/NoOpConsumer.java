/*
 * Shared consumer of EventPayload values that discards every payload it receives.
 */
package unnamed;

public final class NoOpConsumer implements Consumer<EventPayload> {
   public static final Consumer<EventPayload> INSTANCE = new NoOpConsumer();

   @Override
   public final void accept(EventPayload eventPayload) {
      // NoOp
   }
}
