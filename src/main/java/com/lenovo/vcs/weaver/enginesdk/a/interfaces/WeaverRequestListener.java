/*
 * Callback for the end of a request dispatched through WeaverService.
 */
package com.lenovo.vcs.weaver.enginesdk.a.interfaces;

import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

/**
 * Called by WeaverService once a dispatched request has been handled, on a worker thread of the
 * service, whatever the outcome: the response code tells success (200) from failure.
 */
public interface WeaverRequestListener {
    /**
     * Called once per dispatch; work that must touch the UI has to be posted from here, since this
     * runs on a worker thread.
     */
    void onRequestFinished(WeaverRequest request);
}
