package de.velbefen.android.generic.tasks;

import de.velbefen.android.generic.cache.Cache;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Loads the url with an http GET and turns the body into the result in
 * extendedPostDoInBackground. With a cache in the configuration, a valid cached response is used
 * instead of the network, and every fresh response is stored; when the connection fails, an expired
 * cached response is used (onConnectionProblemWithCacheFallback), and without one the task fails as
 * a failed connection (onConnectionProblemWithoutViableContent, then onFailed).
 */
public abstract class AbstractHttpAsyncTask<RESULT> extends AbstractAsyncTask<RESULT> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    protected String url;
    protected HttpAsyncTaskConfiguration httpAsyncTaskConfiguration;

    private boolean usedCacheFallback;
    private boolean connectionProblemWithoutContent;

    public AbstractHttpAsyncTask() {
        this(null);
    }

    /**
     * Without a configuration nothing is cached.
     */
    public AbstractHttpAsyncTask(String url) {
        this(url, new HttpAsyncTaskConfiguration.Builder().build());
    }

    public AbstractHttpAsyncTask(String url, HttpAsyncTaskConfiguration httpAsyncTaskConfiguration) {
        this.url = url;
        this.httpAsyncTaskConfiguration = httpAsyncTaskConfiguration;
    }

    public AbstractHttpAsyncTask<RESULT> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * First step of the background work; subclasses may still change the configuration here.
     */
    protected void extendedPreDoInBackground(String url) {
        Log.debug("AbstractHttpAsyncTask - load: " + url + ", cache: "
                + (httpAsyncTaskConfiguration != null && httpAsyncTaskConfiguration.getCache() != null));
    }

    @Override
    protected RESULT extendedDoInBackground() {
        usedCacheFallback = false;
        connectionProblemWithoutContent = false;
        failed = null;
        extendedPreDoInBackground(url);
        byte[] bytes = load();
        if (bytes == null) {
            return null;
        }
        return extendedPostDoInBackground(bytes);
    }

    /**
     * Turns the response body into the result, on the background thread.
     */
    protected abstract RESULT extendedPostDoInBackground(byte[] bytes);

    private byte[] load() {
        if (url == null) {
            failed = new FailHolder(new IllegalArgumentException("No url to load."));
            return null;
        }
        HttpAsyncTaskConfiguration config = httpAsyncTaskConfiguration != null
                ? httpAsyncTaskConfiguration : new HttpAsyncTaskConfiguration.Builder().build();
        Cache cache = config.getCache();
        if (cache != null) {
            byte[] cached = cache.load(url, false);
            if (cached != null) {
                return cached;
            }
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            for (Map.Entry<String, String> property : config.getRequestProperties().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                Log.error("AbstractHttpAsyncTask - response code " + responseCode + " for " + url);
                failed = new FailHolder(new IOException("HTTP " + responseCode + " for " + url), responseCode, false);
                return null;
            }
            byte[] bytes = Util.stream2Bytes(connection.getInputStream());
            if (cache != null) {
                long expires = config.isUseHeaderExpiresAt() && connection.getExpiration() > 0
                        ? connection.getExpiration() : System.currentTimeMillis() + config.getCachePeriod();
                cache.save(url, bytes, expires);
            }
            return bytes;
        } catch (IOException e) {
            Log.error("AbstractHttpAsyncTask - connection failed for " + url, e);
            if (cache != null) {
                byte[] expired = cache.load(url, true);
                if (expired != null) {
                    usedCacheFallback = true;
                    return expired;
                }
            }
            connectionProblemWithoutContent = true;
            failed = new FailHolder(e, 0, true);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void deliverResult(RESULT result) {
        if (usedCacheFallback) {
            onConnectionProblemWithCacheFallback();
        }
        if (connectionProblemWithoutContent) {
            onConnectionProblemWithoutViableContent(failed);
        }
        super.deliverResult(result);
    }

    /**
     * The connection failed and an expired cached response is used instead.
     */
    protected void onConnectionProblemWithCacheFallback() {
    }

    /**
     * The connection failed and nothing was cached; onFailed follows.
     */
    protected void onConnectionProblemWithoutViableContent(FailHolder failHolder) {
    }
}
