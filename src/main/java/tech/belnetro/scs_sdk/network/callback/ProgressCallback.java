/*
 * Extends RequestCallback with onProgress, which DownloadTask calls with a percentage or a byte
 * count.
 */
package tech.belnetro.scs_sdk.network.callback;

public interface ProgressCallback extends RequestCallback {

    public void onProgress(long progress);
}
