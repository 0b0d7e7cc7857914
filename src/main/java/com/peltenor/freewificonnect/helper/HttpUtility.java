/*
 * Opens HttpURLConnections for GET or JSON POST requests and reads the response body as text. A
 * caller gets a connection from one of the send methods and passes it to readMultipleLinesRespone,
 * which reads the reply and disconnects. A POST connects while its body is being written, whereas
 * a GET connects only when the response is read.
 */
package com.peltenor.freewificonnect.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection GET and JSON POST requests, and reading their response body.
 */
public class HttpUtility {

    public static HttpURLConnection sendGetRequest(String requestURL) throws IOException {
        HttpURLConnection httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        // Turns off caching so each call reaches the server.
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        return httpConn;
    }

    /**
     * Posts the JSON text as the request body.
     */
    public static HttpURLConnection sendPostRequest(String requestURL, String jsonBody) throws IOException {
        HttpURLConnection httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setDoOutput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // getOutputStream connects and sends the headers, so every request property must be set
        // before this line.
        OutputStream outputStream = httpConn.getOutputStream();
        try {
            outputStream.write(jsonBody.getBytes("UTF-8"));
        } finally {
            // Closing the stream finishes the body; the response is read later from the returned
            // connection.
            outputStream.close();
        }
        return httpConn;
    }

    /**
     * Reads the whole response body, lines joined by '\n', then disconnects. An error status
     * throws an IOException.
     */
    public static String readMultipleLinesRespone(HttpURLConnection httpConn) throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes only between lines, so lines "a" and "b" give "a\nb" with no
                // trailing newline.
                if (response.length() > 0) {
                    response.append('\n');
                }
                response.append(line);
            }
        } finally {
            reader.close();
            // Runs in finally so the connection is released even when reading fails.
            httpConn.disconnect();
        }
        return response.toString();
    }
}
