/*
 * Issues a WebDAV PROPFIND for the encoded path through ApiTask's client setup and request flow.
 * onPreExecute builds the PropFindMethod after super.onPreExecute() has created the client; the
 * base performRequest sends it and collects the body, and handleResponse forwards success or the
 * failure code to the callback.
 */
package tech.belnetro.scs_sdk.network.task;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;

import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.RequestCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

/**
 * Requests the given path and reports only request.getStatusCode() on success, never the body.
 */
public class ListFilesTask extends ApiTask {

    private RequestCallback callback;

    public ListFilesTask(ApiConfig config, String path, RequestCallback callback) throws UnsupportedEncodingException {
        super(config, path);
        this.callback = callback;


    }

    @Override
    protected void onPostExecute(TaskResponse result) {
        handleResponse(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // If building the method fails, the exception is only printed and request stays unset.
            request = new PropFindMethod(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(url);
    }

    protected void handleResponse(TaskResponse result) {

        super.onPostExecute(result);

        if (result.isSuccess()) {
            callback.onSuccess(new RequestResult<Integer>(request.getStatusCode()));
        } else {
            callback.onError(result.getCode());
        }

    }

}
