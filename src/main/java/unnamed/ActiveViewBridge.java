/*
 * Loads an engine lazily and queues handler changes and update subscriptions against it through
 * one stored future. The first ensureEngineLoaded call creates that future and starts the loader.
 * Each attach or detach then replaces engineFuture with a future chained onto the previous one, so
 * these calls run in the order they were made.
 */
package unnamed;

public final class ActiveViewBridge {
   public final EngineLoader provider;

   /**
    * Stays null until ensureEngineLoaded runs, then holds the most recently chained future.
    */
   public ResultFuture<EventSubscriber> engineFuture;

   public ActiveViewBridge(EngineLoader loader) {
      this.provider = loader;
   }

   public final void attachHandler(String name, EventHandler<? super EventSubscriber> handler) {
      this.ensureEngineLoaded();
      this.engineFuture = FutureChains.thenAsync(this.engineFuture, new AttachHandlerFunction(name, handler), Globals.callbackExecutor);
   }

   public final void detachHandler(String name, EventHandler<? super EventSubscriber> handler) {
      // Unlike attachHandler, this does not start loading; it chains onto whatever future is
      // currently stored.
      this.engineFuture = FutureChains.thenApply(this.engineFuture, new DetachHandlerFunction(name, handler), Globals.callbackExecutor);
   }

   public final void ensureEngineLoaded() {
      if(this.engineFuture == null) {
         SettableResultFuture future = new SettableResultFuture<>();
         // The future is stored before load starts, so later calls can chain onto it at once; the
         // loader's success value sets it and a failure is forwarded into it.
         this.engineFuture = future;
         this.provider.load(null).then(future::set, new FailureForwarder(future));
      }

   }

   // The subscription always targets the fixed update function; the name argument is not used.
   public final <I, O> ActiveViewUpdater<I, O> createActiveViewSubscription(String name, InputConverter<I> inputConverter, OutputConverter<O> outputConverter) {
      this.ensureEngineLoaded();
      // Receives the future current at this moment, so attaches or detaches made after this call
      // are not part of what it waits on.
      return new ActiveViewUpdater<>(this.engineFuture, "google.afma.activeView.handleUpdate", inputConverter, outputConverter);
   }
}
