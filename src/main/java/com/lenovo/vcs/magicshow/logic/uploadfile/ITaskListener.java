/*
 * Callback receiving an upload's final status code, response bytes and progress.
 */
package com.lenovo.vcs.magicshow.logic.uploadfile;

public interface ITaskListener {

    void OnTaskFinished(int statusCode, byte[] data);
    
    void onProgressChanged(long totalLength, long progress);

}
