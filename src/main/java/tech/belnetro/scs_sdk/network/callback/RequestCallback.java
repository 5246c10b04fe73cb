/*
 * Receives a request's outcome: a wrapped result on success or an error code.
 */
package tech.belnetro.scs_sdk.network.callback;

public interface RequestCallback {
    public void onSuccess(RequestResult<?> result);

    /**
     * May also be called synchronously from ApiClient, before its method returns.
     */
    public void onError(int code);
}
