/*
 * An HttpNetwork that sends a request through a ConnectionClient and returns the reply as a
 * NetworkResult. performRequest flattens the request into an AssetRequestParcel and connects a
 * client whose callbacks complete a future. RequestCallback is chained after that future with a
 * flag-driven timeout, and the reply is read as an AssetResponseParcel from the returned file
 * descriptor. The connection sits in a volatile field that the static getConnection and
 * disconnectConnection helpers read.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class RemoteAssetFetcher implements HttpNetwork {
    /**
     * Volatile, so a connection set in performRequest is seen by the static helpers on any thread.
     * Each performRequest call replaces it.
     */
    public volatile ConnectionClient connection;
    public final Context context;

    public RemoteAssetFetcher(Context context2) {
        this.context = context2;
    }

    public static void disconnectConnection(RemoteAssetFetcher remoteAssetFetcher) {
        if (remoteAssetFetcher.connection == null) {
            return;
        }
        remoteAssetFetcher.connection.disconnect();
        // After disconnecting, Binder commands pending on this thread are flushed.
        Binder.flushPendingCommands();
    }

    @Override
    public final NetworkResult performRequest(NetworkRequest<?> request) throws NetworkRequestException {
        Parcelable.Creator<AssetRequestParcel> creator = AssetRequestParcel.CREATOR;
        Map<String, String> headers = request.getHeaders();
        int size = headers.size();
        // The headers become two parallel arrays, where the key at index n pairs with the value at
        // index n.
        String[] keys = new String[size];
        String[] values = new String[size];
        int i = 0;
        int index = 0;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            keys[index] = entry.getKey();
            values[index] = entry.getValue();
            index++;
        }
        AssetRequestParcel requestParcel = new AssetRequestParcel(request.getUrl(), keys, values);
        long startTime = zzs.zzj().b();
        NetworkResult response = null;
        ParcelFileDescriptor descriptor;
        try {
            ResultFuture settableFuture = new ResultFuture<>();
            ConnectCallback connectCallback = new ConnectCallback(this, settableFuture);
            DisconnectCallback disconnectCallback = new DisconnectCallback(this, settableFuture);
            this.connection = new ConnectionClient(this.context, zzs.zzq().zza(), connectCallback, disconnectCallback);
            this.connection.checkAvailabilityAndConnect();
            RequestCallback requestCallback = new RequestCallback(this, requestParcel);
            TaskExecutor executor = Globals.applicationConfig;
            ChainedFuture transform = ImmediateFutures.transform(settableFuture, requestCallback, executor);
            ConfigFlag<Integer> timeoutFlag = FlagRegistry.remoteCacheTimeout;
            // The wait is capped by the remoteCacheTimeout flag, read in milliseconds at call
            // time.
            ChainedFuture withTimeout = ImmediateFutures.withTimeout(transform, AdConfig.getFlagStore().get(timeoutFlag).intValue(), TimeUnit.MILLISECONDS, Globals.scheduler);
            withTimeout.addListener(new ResultCallback(this), executor);
            descriptor = (ParcelFileDescriptor) withTimeout.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        } finally {
            long endTime = zzs.zzj().b();
            zze.zza(new StringBuilder(52).append("Http assets remote cache took ").append(endTime - startTime).append("ms")
                    .toString());
        }
        AssetResponseParcel responseParcel = new ParcelFileReader(descriptor).readParcelable(AssetResponseParcel.CREATOR);
        // A descriptor with no parcel gives null, and an error parcel throws with its message.
        if (responseParcel == null) {
            return null;
        }
        if (responseParcel.isError) {
            throw new NetworkRequestException(responseParcel.errorMessage);
        }
        // Headers are rebuilt only when both arrays have the same length; otherwise response,
        // still null, is returned. The index i is still 0 from its declaration at the top.
        if (responseParcel.headerKeys.length == responseParcel.headerValues.length) {
            HashMap<String, String> responseHeaders = new HashMap<>();
            while (true) {
                String[] headerKeys = responseParcel.headerKeys;
                if (i >= headerKeys.length) {
                    return new NetworkResult(responseParcel.statusCode, responseParcel.data, responseHeaders,
                            responseParcel.notModified, responseParcel.networkTimeMs);
                }
                responseHeaders.put(headerKeys[i], responseParcel.headerValues[i]);
                i++;
            }
        }
        return response;
    }

    public static ConnectionClient getConnection(RemoteAssetFetcher remoteAssetFetcher) {
        return remoteAssetFetcher.connection;
    }
}
