package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each request passes through one cache dispatcher and four network dispatchers. Nothing runs
 * until start() is called.
 */
public final class RequestQueue
{
    public final AtomicInteger sequenceCounter;
    public final Set<Request<?>> currentRequests;
    public final PriorityBlockingQueue<Request<?>> cacheQueue;
    public final PriorityBlockingQueue<Request<?>> networkQueue;
    public final List<RequestFinishedListener> finishedListeners;
    public final List<RequestEventListener> requestEventListeners;
    public final ResponseCache responseCache;

    /**
     * Starts the dispatchers in this queue.
     */
    public final void start()
    {
        // Make sure any currently running dispatchers are stopped.
        if (this.cacheDispatcher != null)
        {
            this.cacheDispatcher.quit();
        }

        // The array always has 4 slots. They are null before the first start(), so null slots are
        // skipped.
        for (int i = 0; i < networkDispatchers.length; i++)
        {
            if (networkDispatchers[i] != null)
            {
                networkDispatchers[i].quit();
            }
        }

        // Create the cache dispatcher and start it.
        cacheDispatcher =
            new CacheDispatcher(cacheQueue, networkQueue, responseCache, responseDelivery, null);
        cacheDispatcher.start();

        // Create the four network dispatchers (and corresponding threads).
        for (int i = 0; i < 4; i++)
        {
            // The count of 4 must match the array length set in the constructor.
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue,
                network, responseCache, responseDelivery, null);
            networkDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * The cache dispatcher.
     */
    public CacheDispatcher cacheDispatcher;

    /**
     * The set of dispatchers responsible for processing network requests.
     */
    public final NetworkDispatcher[] networkDispatchers;

    /**
     * The network interface for processing requests.
     */
    public final HttpNetwork network;

    /**
     * Response delivery mechanism.
     */
    public final ResponseDelivery responseDelivery;

    /**
     * The counter starts at 0, so the first request gets sequence 1. The request is tracked before
     * it is queued, so finish() can always find it.
     */
    public <T> Request<T> add(Request<T> request)
    {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setRequestQueue(this);
        synchronized (currentRequests)
        {
            currentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(sequenceCounter.incrementAndGet());
        request.addMarker("add-to-queue");

        sendRequestFinished(request, 0);
        // Every request enters the cache queue first. The cache dispatcher was given networkQueue
        // to pass requests on.
        cacheQueue.add(request);
        return request;
    }

    /**
     * Notifies the request queue that this request has finished (successfully or with error).
     * <p/>
     * <p>Also removes the request from the tracking set of requests passed to {@link
     * #add(Request)}.</p>
     */
    public <T> void finish(Request<T> request)
    {
        // Remove from the set of requests currently being processed.
        synchronized (currentRequests)
        {
            currentRequests.remove(request);
        }
        // Listeners are called while the list is locked, so the list cannot change during the
        // loop.
        synchronized (finishedListeners)
        {
            for (RequestFinishedListener listener : finishedListeners)
            {
                listener.onRequestFinished();
            }
        }

        sendRequestFinished(request, 5);
    }

    public void sendRequestFinished(Request<?> request, int event)
    {
        synchronized (requestEventListeners)
        {
            for (RequestEventListener listener : requestEventListeners)
            {
                listener.onRequestEvent();
            }
        }
    }

    public RequestQueue(ResponseCache cache, HttpNetwork network, int threadPoolSize)
    {
        // Delivery is built around a Handler on the main looper.
        ResponseDelivery delivery = new ResponseDelivery(new Handler(Looper.getMainLooper()));
        sequenceCounter = new AtomicInteger();
        currentRequests = new HashSet<Request<?>>();

        cacheQueue = new PriorityBlockingQueue<Request<?>>();

        networkQueue = new PriorityBlockingQueue<Request<?>>();
        finishedListeners = new ArrayList<RequestFinishedListener>();
        requestEventListeners = new ArrayList<RequestEventListener>();

        this.responseCache = cache;
        this.network = network;
        this.networkDispatchers = new NetworkDispatcher[4];
        this.responseDelivery = delivery;
    }
}
