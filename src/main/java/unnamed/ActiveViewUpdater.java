/*
 * Sends each input to a message engine as an update call and returns a future for the reply. apply
 * hands off to sendUpdate, which waits for engineFuture and then registers a ResponseAdapter under
 * a fresh random id. It then posts a JSON object holding that id and the argument, and returns the
 * PairDeferred that was given to the adapter.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzs;

import java.util.UUID;

import org.json.JSONObject;

public final class ActiveViewUpdater<I, O> implements AsyncFunction<I, O> {
    public final ListenableFuture<EventSubscriber> engineFuture;
    public final String methodName;
    public final InputConverter<I> inputConverter;
    public final OutputConverter<O> outputConverter;

    public ActiveViewUpdater(ListenableFuture<EventSubscriber> engineFuture, String methodName, InputConverter<I> inputConverter, OutputConverter<O> outputConverter) {
        this.engineFuture = engineFuture;
        this.methodName = "google.afma.activeView.handleUpdate";
        this.inputConverter = inputConverter;
        this.outputConverter = outputConverter;
    }

    @Override
    public final ListenableFuture<O> apply(final I arg) throws Exception {
        return sendUpdate(arg);
    }

    public final ListenableFuture<O> sendUpdate(I arg) {
        return FutureTransforms.transform(engineFuture, engine -> {
            final PairDeferred settableFuture = new PairDeferred<>();
            zzs.zzc();
            String instanceId = UUID.randomUUID().toString();
            // Registering before sendMessage means that a reply carrying this id already has an
            // adapter ready to complete settableFuture.
            ResponseRegistry.instance.register(instanceId, new ResponseAdapter(this, settableFuture));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("", instanceId);
            // Because of this cast, arg must be a JSONObject; any other input throws
            // ClassCastException inside the transform.
            jsonObject.put("args", (JSONObject) arg);
            engine.sendMessage(methodName, jsonObject);
            return settableFuture;
        }, Globals.executor);
    }

}
