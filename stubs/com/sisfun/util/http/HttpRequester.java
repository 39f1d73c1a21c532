// Replacement for the sisfun utility library's HTTP client: a plain GET over HttpURLConnection.
package com.sisfun.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {
    public RequestResult get(String url) throws HttpRequestException {
        try {
            return new RequestResult(new String(download(url), "UTF-8"));
        } catch (IOException e) {
            throw new HttpRequestException("GET " + url + " failed", e);
        }
    }

    // the body of a 2xx answer; any other status is an IOException
    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
