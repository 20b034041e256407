package com.jalrorel.game.musaicbox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handle network connections.
 */
public final class ConnectionFactory {

    /**
     * SMS scheme prefix. */
    private static String smsScheme = "sms://";

    /**
     * Open and return a Connection to the target object named by url.<br>
     */
    public static Connection openConnection(String url) throws IOException {
        // Mode 3 opens the connection for both input and output.
        return openConnection(url, 3);
    }

    /**
     * 
     * Open and return a Connection to the target object named by url in the given access mode.<br>
     * 
     * @param url the URL of the resource.
     * @param mode the mode in which the resource is to be opened.
     */
    public static Connection openConnection(String url, int mode) throws IOException {
        URLConnection urlConnection = null;
        // Modes: 1 reads, 2 writes, 3 does both. Any other mode, or a null url, throws
        // IllegalArgumentException.
        if (url == null || mode != 1 && mode != 3 && mode != 2) {
            throw new IllegalArgumentException();
        }
        Connection connection = null;
        if (url.startsWith(smsScheme)) {
            return null;
        } else {
            URL parsedUrl;
            try {
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                // Malformed URLs are reported as ConnectionNotFoundException rather than
                // MalformedURLException.
                throw new ConnectionNotFoundException();
            }
            urlConnection = parsedUrl.openConnection();
            urlConnection.setUseCaches(false);
            if (urlConnection instanceof HttpURLConnection) {
                // From API level 14 on, HTTP connections keep the platform's default input and
                // output flags.
                if (AppCtrl.apiLevel < 14) {
                    setDirection(urlConnection, mode);
                }
                connection = new HttpConnection(urlConnection);
            } else if (urlConnection instanceof URLConnection) {
                setDirection(urlConnection, mode);
                connection = new HttpConnection(urlConnection);
            }
        }

        return connection;
    }

    /**
     * Set directions for URL connection.
     *
     * @param urlConnection the URL connection itself.
     * @param mode the mode in which the resource is to be opened.
     */
    private static void setDirection(URLConnection urlConnection, int mode) {
        // Set input mode
        urlConnection.setDoInput(mode == 1 || mode == 3);
        // Set output mode
        urlConnection.setDoOutput(mode == 2 || mode == 3);
    }
}
