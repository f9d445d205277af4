/*
 * Turns a JavaScript function into an asynchronous Java call. invoke creates a SettableFuture,
 * gets a FutureHolder from handler.submit(null), attaches a DelegatedResultHandler for success and
 * a FailureTask for failure, and returns the future at once. invokeJavascript registers a
 * ResponseCallback2 under a fresh UUID in JsCallbacks.registry. It then emits methodName with a
 * JSON object holding that id and the input as converted by inputConverter.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzs;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

@ParametersAreNonnullByDefault
public final class JsBridgeFunction<I, O> implements Invocable<I, O> {
    public final Executor2 handler;
    public final String methodName;
    public final InputConverter<I> inputConverter;
    public final OutputConverter<O> outputConverter;

    public JsBridgeFunction(Executor2 handler, String methodName, InputConverter<I> inputConverter, OutputConverter<O> outputConverter) {
        this.handler = handler;
        this.methodName = methodName;
        this.inputConverter = inputConverter;
        this.outputConverter = outputConverter;
    }

    public static void invokeJavascript(JsBridgeFunction param, FutureHolder holder, EventSubscriber subscriber, Object o, SettableFuture future) {
        try {
            zzs.zzc();
            String id = UUID.randomUUID().toString();
            // The callback is registered before the event is emitted, so a reply that carries this
            // id can find it.
            JsCallbacks.registry.register(id, new ResponseCallback2(param, holder, future));
            JSONObject databaseTokenEntriesResponseProto = new JSONObject();
            databaseTokenEntriesResponseProto.put("id", id);
            databaseTokenEntriesResponseProto.put("args", param.inputConverter.convert(o));
            subscriber.emit(param.methodName, databaseTokenEntriesResponseProto);
        } catch (Exception e) {
            try {
                future.setException(e);
                AdsLog.error("Unable to invokeJavascript", e);
            } finally {
                holder.release();
            }
        }
    }

    @Override
    public final ListenableFuture<O> invoke(I i) {
        SettableFuture<O> future = new SettableFuture<>();
        FutureHolder takeUntilReleased = this.handler.submit(null);
        takeUntilReleased.addCallbacks(new DelegatedResultHandler(this, takeUntilReleased, i, future), new FailureTask(this, future, takeUntilReleased));
        return future;
    }

    @Override
    public final ListenableFuture<O> apply(I i) throws Exception {
        return invoke(i);
    }

    /**
     * Static accessor for outputConverter, the converter for results of type O.
     */
    public static OutputConverter getOutputConverter(JsBridgeFunction function) {
        return function.outputConverter;
    }
}
