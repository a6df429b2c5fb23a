package de.velbefen.android.generic.tasks;

import de.velbefen.android.generic.cache.Cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How an http task loads: the cache responses are kept in (none when null), how long a response
 * stays valid there, whether the response's Expires header decides that instead, and extra request
 * headers.
 */
public class HttpAsyncTaskConfiguration {

    protected Cache cache;
    /**
     * Milliseconds a response stays valid in the cache. With 0 it is stored already expired and
     * only serves as fallback when the connection fails.
     */
    protected long cachePeriod;
    protected boolean useHeaderExpiresAt = true;
    protected Map<String, String> requestProperties = new LinkedHashMap<String, String>();

    protected HttpAsyncTaskConfiguration() {

    }

    public Cache getCache() {
        return cache;
    }

    public long getCachePeriod() {
        return cachePeriod;
    }

    public boolean isUseHeaderExpiresAt() {
        return useHeaderExpiresAt;
    }

    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    public static class Builder {
        private HttpAsyncTaskConfiguration configuration = new HttpAsyncTaskConfiguration();

        public Builder() {

        }

        public Builder setCache(Cache cache) {
            configuration.cache = cache;
            return this;
        }

        public Builder setCachePeriod(long cachePeriod) {
            configuration.cachePeriod = cachePeriod;
            return this;
        }

        public Builder setUseHeaderExpiresAt(boolean useHeaderExpiresAt) {
            configuration.useHeaderExpiresAt = useHeaderExpiresAt;
            return this;
        }

        public Builder addRequestProperty(String key, String value) {
            configuration.requestProperties.put(key, value);
            return this;
        }

        public HttpAsyncTaskConfiguration build() {
            return configuration;
        }
    }
}
