/*
 * Opens connections by URL through java.net. open checks the mode, parses the URL and lets
 * URL.openConnection pick the protocol handler. It turns caching off, sets the input and output
 * flags from the mode where that applies, and wraps the result in HttpConnection. A URL that fails
 * to parse surfaces as ConnectionNotFoundException, while an unsupported mode or a null URL throws
 * IllegalArgumentException, for example mode 0.
 */
package com.jalrorel.game.musaicbox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handle network connections.
 */
public final class Connector {

    public static final int READ = 1;
    public static final int WRITE = 2;
    /**
     * Equals READ | WRITE (1 | 2 = 3), so a mode can be checked for either direction.
     */
    public static final int READ_WRITE = 3;

    /**
     * SMS scheme prefix. */
    private static String smsScheme = "sms://";

    /**
     * Open and return a Connection to the target object named by url.<br>
     */
    public static Connection open(String url) throws IOException {
        // A URL opened without a mode gets both input and output.
        return open(url, READ_WRITE);
    }

    /**
     * 
     * Open and return a Connection to the target object named by url in the given access mode.<br>
     * 
     * @param url the URL of the resource.
     * @param mode the mode in which the resource is to be opened.
     */
    public static Connection open(String url, int mode) throws IOException {
        URLConnection urlConnection = null;
        // A mode other than READ, WRITE or READ_WRITE, or a null url, throws
        // IllegalArgumentException.
        if (url == null || mode != READ && mode != READ_WRITE && mode != WRITE) {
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
            // openConnection does not connect yet, so the cache and direction settings below still
            // take effect.
            urlConnection = parsedUrl.openConnection();
            // Each connection skips any protocol cache and asks the source again.
            urlConnection.setUseCaches(false);
            if (urlConnection instanceof HttpURLConnection) {
                // From API level 14 on, HTTP connections keep the platform's default input and
                // output flags.
                if (AppCtrl.apiLevel < 14) {
                    setDirection(urlConnection, mode);
                }
                // HttpConnection wraps the URLConnection whether or not its direction flags were
                // changed.
                connection = new HttpConnection(urlConnection);
            } else if (urlConnection instanceof URLConnection) {
                // Every connection that is not HTTP always gets its direction flags from the mode,
                // for example WRITE gives doInput false and doOutput true.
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
        urlConnection.setDoInput(mode == READ || mode == READ_WRITE);
        // Set output mode
        urlConnection.setDoOutput(mode == WRITE || mode == READ_WRITE);
    }
}
