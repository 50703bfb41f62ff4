/*
 * Describes one HTTP call (URL, method code, form values and an optional token) and builds the
 * Apache HttpClient objects for it. NetworkWorker first asks it for a client through
 * prepareHttpClient, then for a GET, POST or body-carrying DELETE according to getMethod. A GET
 * puts the values in the query string, while POST and the body-carrying DELETE send them as a
 * UTF-8 form entity. Every request gets the same timeouts and the same headers. The put methods
 * must fill the single Hashtable before any request is built.
 */
package com.teldetro.downloader.io;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ShitRequest {

    public static final String TAG = ShitRequest.class.getSimpleName();
    /**
     * Method codes that NetworkWorker's switch compares against getMethod. Any other value makes
     * that switch build no request.
     */
    public static final int GET = 1;
    public static final int POST = 0;
    public static final int DELETE = 4;
    /**
     * Timeouts in milliseconds. prepareParameters applies the first as the connection timeout and
     * the second as the socket read timeout.
     */
    public static final int CONNECTION_DEFAULT_TIMEOUT = 5000;
    public static final int SOCKET_DEFAULT_TIMEOUT = 10000;
    private String mUrl;
    private int mMethod;
    /**
     * Maps parameter names to values. As a Hashtable it keeps one value per key and throws
     * NullPointerException on a null key or value.
     */
    private Hashtable<String, String> valuesList;
    private String authentication;

    public ShitRequest(String url, int method) {
        setUrl(url);
        setMethod(method);
        valuesList = new Hashtable<String, String>();
    }

    public String getFullRequestURL() {
        String fullUrl = getUrl();
        if (valuesList.size() > 0) {
            fullUrl += "?";

            for (String key : valuesList.keySet()) {
                try {
                    fullUrl += URLEncoder.encode(key, "UTF-8") + "="
                            + URLEncoder.encode(valuesList.get(key), "UTF-8")
                            + "&";
                } catch (UnsupportedEncodingException e) {}

            }

            fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
        }
        return fullUrl;
    }

    public HttpGet prepareGetRequest() {

        String url = getFullRequestURL();

        HttpGet httpGet = new HttpGet(url);

        httpGet.setParams(prepareParameters());
        prepareHeader(httpGet);
        return httpGet;
    }

    public HttpPost preparePostRequest() {

        HttpPost httpPost = new HttpPost(getUrl());

        httpPost.setParams(prepareParameters());

        try {
            // If the UTF-8 encoding fails, the exception is only printed and the POST is sent
            // without a body.
            encloseParam(httpPost);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        prepareHeader(httpPost);

        return httpPost;
    }

    public HttpDelete prepareDeleteRequest() {

        HttpDelete httpDelete = new HttpDelete(getUrl());
        httpDelete.setParams(prepareParameters());

        prepareHeader(httpDelete);

        return httpDelete;
    }

    public HttpDeleteWithBody prepareDeleteRequestBody() {

        HttpDeleteWithBody httpDeleteBody = new HttpDeleteWithBody(getUrl());
        httpDeleteBody.setParams(prepareParameters());

        try {
            encloseParam(httpDeleteBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        prepareHeader(httpDeleteBody);
        return httpDeleteBody;
    }

    public HttpClient prepareHttpClient() {
        // The client gets the same timeout params as the requests, plus a SpaceRedirectHandler for
        // redirects.
        DefaultHttpClient mClient = new DefaultHttpClient(prepareParameters());
        mClient.setRedirectHandler(new SpaceRedirectHandler());
        return mClient;
    }

    private URI sanitizeUrl(String sanitizeURL) throws ProtocolException {
        URI uri = null;

        try {
            URL url = new URL(URLDecoder.decode(sanitizeURL, "UTF_8"));
            uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return uri;
    }

    private HttpParams prepareParameters() {
        HttpParams httpParam = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParam,
                CONNECTION_DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParam, SOCKET_DEFAULT_TIMEOUT);
        return httpParam;
    }

    private void prepareHeader(HttpRequestBase request) {

        // Every request asks for JSON. The Auth-Token header is added only after a token has been
        // set.
        request.addHeader("Accept", "application/json");

        if (getAuthentication() != null) {
            request.addHeader("Auth-Token", getAuthentication());
        }

    }

    /**
     * Apache's HttpDelete cannot carry an entity, so this subclass of
     * HttpEntityEnclosingRequestBase reports DELETE as its method while still allowing setEntity.
     */
    public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        public static final String METHOD_NAME = "DELETE";

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }

        public HttpDeleteWithBody(final String uri) {
            super();
            // URI.create throws IllegalArgumentException for a string that is not a valid URI, for
            // example one containing a raw space.
            setURI(URI.create(uri));
        }

        public HttpDeleteWithBody(final URI uri) {
            super();
            setURI(uri);
        }

        public HttpDeleteWithBody() {
            super();
        }

    }

    protected void encloseParam(HttpEntityEnclosingRequestBase request)
            throws UnsupportedEncodingException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // These are the same pairs a GET would put in its query string, sent here instead as an
        // application/x-www-form-urlencoded body in UTF-8.
        for (String key : getValuesList().keySet()) {
            nameValuePairs.add(new BasicNameValuePair(key, getValuesList().get(
                    key)));
        }

        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    }

    public void putIntList(String fieldName, List<Integer> arr) {
        // Expands a list into indexed keys. For example, "ids" with [5, 7] stores ids[0]=5 and
        // ids[1]=7, overwriting any existing key with the same name.
        for (int i = 0; i < arr.size(); i++)
            valuesList.put(fieldName + "[" + i + "]", String.valueOf(arr.get(i)));
    }

    public void putStringList(String fieldName, List<String> arr) {
        for (int i = 0; i < arr.size(); i++)
            valuesList.put(fieldName + "[" + i + "]", arr.get(i));
    }

    public void putStringList1(String fieldName, List<String> arr) {
        for (int i = 0; i < arr.size(); i++)
            valuesList.put(fieldName + "[" + i + "]", arr.get(i));
    }

    public void putParam(String key, String value) {
        valuesList.put(key, value);
    }

    /**
     * Getter and Setter
     */

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int mMethod) {
        this.mMethod = mMethod;
    }

    public Hashtable<String, String> getValuesList() {
        return valuesList;
    }

    /**
     * The new map replaces every value put earlier. It must not be null, because URL and body
     * building read from it.
     */
    public void setValuesList(Hashtable<String, String> values) {
        this.valuesList = values;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

}
