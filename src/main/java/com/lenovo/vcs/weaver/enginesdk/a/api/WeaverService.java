/*
 * Keeps one service instance that maps URI hosts to logic modules and runs requests on a cached
 * pool of daemon threads. init stores the context and constructs the built-in modules, whose
 * constructors call registerLogicHandler and so fill mLogicHandlers. dispatchRequest queues
 * handleRequest, which looks up the module by host, runs it, logs any RuntimeException and then
 * always calls the request's listener. init must run before requests are dispatched; a request
 * that arrives earlier finds no module, but its listener still runs with the response code unset.
 */
package com.lenovo.vcs.weaver.enginesdk.a.api;

import android.content.Context;

import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.WeaverAbstractLogic;
import com.lenovo.vcs.weaver.enginesdk.b.logic.apkinstaller.ApkInstallerLogic;
import com.lenovo.vcs.weaver.enginesdk.b.logic.randomcall.RandomCallLogic;
import com.lenovo.vcs.weaver.enginesdk.b.logic.user.UserLogic;
import com.lenovo.vcs.weaver.enginesdk.common.Log;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes weaver://host/path requests to the logic module registered for the host. Requests are
 * handled on worker threads (handlers do blocking HTTP); the listener of every request is called
 * afterwards on that worker thread, also when no module or no path matched or the handler failed.
 */
public class WeaverService {
    private static final String TAG = "WeaverService";

    /**
     * Created lazily; the synchronized getInstance guards this field.
     */
    private static WeaverService sInstance = null;

    /**
     * A concurrent map, because modules register on the caller's thread while worker threads read
     * it.
     */
    private final Map<String, WeaverAbstractLogic> mLogicHandlers = new ConcurrentHashMap<String, WeaverAbstractLogic>();
    /**
     * Guarded by the instance lock of registerLogicModule.
     */
    private final Set<Class<?>> mLogicModules = new HashSet<Class<?>>();
    /**
     * A cached pool starts a new thread whenever all threads are busy, so a blocking HTTP request
     * never waits behind another; daemon threads do not keep the JVM alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // Thread names count up from WeaverService-1.
            Thread t = new Thread(r, "WeaverService-" + mCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private Context mContext = null;

    private WeaverService() {
    }

    public static synchronized WeaverService getInstance() {
        if (sInstance == null) {
            sInstance = new WeaverService();
        }
        return sInstance;
    }

    /**
     * Keeps the context and builds the SDK's own modules, which register themselves. Runs once;
     * touches no database.
     */
    public synchronized void init(Context context) {
        // A second init is ignored even with another context; the first context is kept.
        if (mContext != null) {
            return;
        }
        mContext = context;
        Log.e(TAG, "init");
        new RandomCallLogic(context);
        new ApkInstallerLogic(context);
        new UserLogic(context);
    }

    /**
     * Builds one instance of a module class through its (Context) constructor; the module
     * registers itself there. A class already built is not built again.
     */
    public synchronized void registerLogicModule(Class<?> logicClass) {
        // The class is recorded before it is constructed, so a repeated registration of the same
        // class from inside its own constructor returns here.
        if (!mLogicModules.add(logicClass)) {
            return;
        }
        try {
            // getConstructor finds only a public (Context) constructor; without one the class ends
            // up in the catch below.
            Constructor<?> ctor = logicClass.getConstructor(Context.class);
            // Passes the context stored by init.
            ctor.newInstance(mContext);
        } catch (Exception e) {
            // The class is forgotten on failure so that a later call can try again.
            mLogicModules.remove(logicClass);
            Log.e(TAG, "registerLogicModule failed for " + logicClass.getName() + ": " + e);
        }
    }

    /**
     * Registers a module for the host of hostUri; a later registration for the same host replaces
     * the earlier one.
     */
    public void registerLogicHandler(URI hostUri, WeaverAbstractLogic logic) {
        // Only the host is used as the key; a URI without a host gives a null key, which
        // ConcurrentHashMap rejects with a NullPointerException.
        String host = hostUri.getHost();
        Log.e(TAG, "registerLogicHandler host:" + host + " logic:" + logic.getClass().getSimpleName());
        mLogicHandlers.put(host, logic);
    }

    public void dispatchRequest(final WeaverRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleRequest(request);
            }
        });
    }

    private void handleRequest(WeaverRequest request) {
        String host = request.getURI().getHost();
        // The null check is needed because ConcurrentHashMap.get(null) throws instead of returning
        // null.
        WeaverAbstractLogic logic = (host == null) ? null : mLogicHandlers.get(host);
        if (logic == null) {
            Log.e(TAG, "no logic module for request:" + request.toString());
        } else {
            try {
                logic.doHandleRequest(request);
            } catch (RuntimeException e) {
                Log.e(TAG, "request failed:" + request.toString() + " " + e);
            }
        }
        // The listener sees whatever response the module set, or code -1 if none was set.
        WeaverRequestListener listener = request.getListener();
        if (listener != null) {
            listener.onRequestFinished(request);
        }
    }
}
