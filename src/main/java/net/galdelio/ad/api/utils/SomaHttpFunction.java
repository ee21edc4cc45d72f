/*
 * Sends ad requests and probes URLs over HttpURLConnection. request starts a new thread for each
 * call, POSTs the prepared parameter string to the ad endpoint and reports the body or an error to
 * the listener from that thread. Callers such as SomaNativeRequest must therefore move to the UI
 * thread themselves. getRespCodeFromUrl instead blocks the calling thread and only returns the
 * status code.
 */
package net.galdelio.ad.api.utils;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.galdelio.ad.api.SomaSdk;
import net.galdelio.ad.api.listener.NetRequestListener;

public class SomaHttpFunction {

    public static void request(final Context context, final String args, final NetRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream outStream = null;
                InputStreamReader in = null;
                try {
                    // The "soma.ad.url" setting points runs and tests at a server on this machine.
                    URL url = new URL(System.getProperty("soma.ad.url", "https://api.ad.galdelio.net/oapi/v6/ad"));

                    connection = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each wait at most 15 seconds; a timeout throws and
                    // ends in onError.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("User-Agent", SomaSdk.getUserAgent());

                    SomaLogger.d("requestAd: params: " + args);

                    outStream = connection.getOutputStream();
                    // getBytes without a charset encodes the body in the platform default
                    // encoding.
                    outStream.write(args.getBytes());

                    int respCode = connection.getResponseCode();
                    SomaLogger.d("responseCode:" + respCode);
                    // Only status 200 counts as success; any other code, including other 2xx
                    // values, goes to onError with the code in the message.
                    if (respCode == HttpURLConnection.HTTP_OK) {
                        in = new InputStreamReader(connection.getInputStream());
                        // Reads the whole body in chunks of up to 8192 chars until read returns
                        // -1, appending only the chars actually read each time.
                        char[] buff = new char[8192];
                        StringBuilder resultBuilder = new StringBuilder();
                        int length;
                        while ((length = in.read(buff)) != -1) {
                            resultBuilder.append(buff, 0, length);
                        }
                        String result = resultBuilder.toString();
                        SomaLogger.d("requestAd result: " + result);
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("error: responese code is " + respCode);
                        }
                    }
                    connection.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                } finally {
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        SomaLogger.d("requestAd finally: " + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Issues a plain request (GET by default) that asks for JSON and returns its status code. It
     * returns -1 when the URL is malformed or the connection fails before a code is read, since
     * those exceptions are caught here.
     */
    public static int getRespCodeFromUrl(String url) {
        SomaLogger.d("getRespCodeFromUrl: url=" + url);
        URL mURL;
        HttpURLConnection connection = null;
        int code = -1;
        try {
            mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoInput(true);
            connection.connect();
            code = connection.getResponseCode();
            SomaLogger.d("getRespCodeFromUrl: code=" + code);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (connection != null && connection.getInputStream() != null) {
                    connection.getInputStream().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }
}
