/*
 * Builds a GET URL from a map of string parameters, sends it over an HTTPS connection with any
 * headers set through addHeader, and returns the status code and body as an HttpResponse. The URL
 * must be https; any other connection type fails the HttpsURLConnection cast. Values are
 * URL-encoded as UTF-8, but keys are appended as given.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import logging.AppLogger;

public class HttpGetRequest {

    private final String url;
    /**
     * Raw map: each key and each non-null value is cast to String, so any other type throws
     * ClassCastException.
     */
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        headers = new HashMap();
    }

    /**
     * The first entry is written without a leading "&". A null value becomes "key=", and {q: "a
     * b"} becomes "q=a+b". Order follows the map's iterator.
     */
    private String buildQuery(Map params) throws UnsupportedEncodingException {
        // No parameters give an empty query
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        Iterator i = params.entrySet().iterator();
        Map.Entry param = (Map.Entry) i.next();
        query.append((String) param.getKey()).append("=");
        query.append(param.getValue() == null ? "" : URLEncoder.encode((String) param.getValue(), "UTF-8"));
        while (i.hasNext()) {
            param = (Map.Entry) i.next();
            query.append("&");
            query.append((String) param.getKey()).append("=");
            query.append(param.getValue() == null ? "" : URLEncoder.encode((String) param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String query = this.buildQuery(params);
        if(query.isEmpty()) {
            return url;
        } else if(url.contains("?")) {
            if(!url.endsWith("&")) {
                url = url + "&" + query;
            } else {
                url = url + query;
            }
        } else {
            url = url + "?" + query;
        }
        return url;
    }

    /**
     * Decodes the stream as UTF-8 in 8192-char chunks until read returns -1. The stream is left
     * open; execute closes it.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        char chunk[] = new char[8192];

        StringBuilder responseStrBuilder = new StringBuilder();

        int count;
        while ((count = streamReader.read(chunk)) != -1) {
            responseStrBuilder.append(chunk, 0, count);
        }

        return responseStrBuilder.toString();
    }

    public HttpResponse execute() throws IOException {

        HttpsURLConnection connection = null;
        String result = null;

        int code;
        InputStream is = null;

        try {
            String trustManager = appendQuery(url, params);
            AppLogger.getInstance().log("GET Request URL: " + trustManager);
            URL url = new URL(trustManager);
            connection = (HttpsURLConnection)url.openConnection();
            // Both timeouts are 10 seconds; running past either throws an IOException out of
            // execute.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            //noinspection unchecked
            for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
                connection.addRequestProperty((String)header.getKey(), (String)header.getValue());
            }


            connection.connect();

            code = connection.getResponseCode();

            is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();


            if (is != null)
                result = readStream(is);

        } finally {
            if (is != null)
                is.close();
            if (connection != null)
                connection.disconnect();
        }

        return new HttpResponse(code, result);
    }

    /**
     * Returns this so calls can be chained. A repeated key replaces the earlier value, and headers
     * only apply if added before execute.
     */
    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
