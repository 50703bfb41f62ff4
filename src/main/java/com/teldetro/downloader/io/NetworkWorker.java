/*
 * Runs one ShitRequest off the main thread and reports the outcome through a NetworkCallback.
 * work() starts the AsyncTask and then calls onStart. doInBackground opens the request through
 * openRequest and reads the whole body into a string. Back on the main thread, onPostExecute sends
 * a non-empty body to onSuccess and an empty one to onFailed, together with the exception saved in
 * the background step. An AsyncTask can be executed only once, so each instance serves a single
 * request.
 */
package com.teldetro.downloader.io;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.teldetro.downloader.utils.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public class NetworkWorker extends AsyncTask<ShitRequest, Void, String> {

    public static final String TAG = NetworkWorker.class.getSimpleName();
    /**
     * Holds the last failure from doInBackground and is passed to onFailed. It stays null when
     * nothing was thrown.
     */
    Exception e;
    private Context mContext;
    private NetworkCallback<String> callback;
    private ShitRequest request;
    

    public NetworkWorker(Context context, ShitRequest request, NetworkCallback<String> callback) {
        this.setRequest(request);
        this.setCallback(callback);
        this.mContext = context;
    }

    @Override
    protected String doInBackground(ShitRequest... requests) {
        String result;
        InputStream in = null;
        // Every exception becomes an empty result with its cause saved in e, so no exception
        // escapes this method. The stream is closed in finally whether or not reading succeeded.
        try {
            in = openRequest(requests[0]);
            result = Utility.inputStreamToString(in);
        } catch (ClientProtocolException e) {
            result = "";
            this.e = e;
        } catch (IOException e) {
            result = "";
            this.e = e;
        } catch (Exception e) {
            result = "";
            this.e = e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
        return result;
    }

    public void work() {
        // The stored request is what doInBackground later receives as requests[0].
        this.execute(getRequest());

        if (getCallback() != null)
        {
            getCallback().onStart(request);
        }
    }

    public void work(NetworkCallback<String> callback) {
        this.setCallback(callback);
        this.work();
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty string is the failure marker. A response whose body really is empty therefore
        // also goes to onFailed, with e still null.
        if (!result.equals("")) {

            if (getCallback() != null)
                getCallback().onSuccess(request, result);

        } else {

            if (getCallback() != null)
                getCallback().onFailed(request, e);
        }
    }

    protected InputStream openRequest(ShitRequest request) 
            throws NetworkErrorException {

        HttpClient mHttpClient = request.prepareHttpClient();

        InputStream inputStream = null;
        HttpRequestBase requestBase = null;

        // Connectivity is checked before the method switch and before anything is sent, so an
        // offline device fails at once with a NetworkErrorException.
        if (!Utility.isNetWorkAvailabel(mContext))
            throw (new NetworkErrorException("Network not available."));

        switch (request.getMethod()) {
        
        case ShitRequest.POST:
            requestBase = request.preparePostRequest();
            break;
            
        case ShitRequest.GET:
            requestBase = request.prepareGetRequest();
            break;
            
        case ShitRequest.DELETE:
            // DELETE uses the variant that carries a body, so the form values are sent as an
            // entity rather than in the URL.
            requestBase = request.prepareDeleteRequestBody();
            break;
            
        default:
            // An unknown method code leaves requestBase null, so nothing is executed and a null
            // stream is returned.
            requestBase = null;
            break;
        }

        if (requestBase != null) {
        
            // Transport errors reach the caller as a NetworkErrorException with their cause.
            try {
                HttpResponse response = mHttpClient.execute(requestBase);
                inputStream = response.getEntity().getContent();
            } catch (ClientProtocolException e) {
                throw new NetworkErrorException(e);
            } catch (IOException e) {
                throw new NetworkErrorException(e);
            }
        }

        return inputStream;
    }


    public NetworkCallback<String> getCallback() {
        return callback;
    }


    public void setCallback(NetworkCallback<String> callback) {
        this.callback = callback;
    }


    public ShitRequest getRequest() {
        return request;
    }


    public void setRequest(ShitRequest request) {
        this.request = request;
    }


    public interface NetworkCallback<T> {
        public void onStart(ShitRequest request);
        public void onSuccess(ShitRequest request, T result);
        public void onFailed(ShitRequest request, Exception exception);
    }

}
