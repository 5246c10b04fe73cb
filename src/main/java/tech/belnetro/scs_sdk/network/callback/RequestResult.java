/*
 * Wraps one value of any type, so one callback method can carry different results.
 */
package tech.belnetro.scs_sdk.network.callback;

/**
 * The value a successful request hands to its callback: a status code or a UserProfile.
 */
public class RequestResult<T> {

    private T data;

    public RequestResult(T data) {
        this.data = data;
    }

    public T getResult() {
        return data;
    }
}
