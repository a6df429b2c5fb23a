/*
 * Holds cache settings behind a builder; cacheValidity defaults to 24 * 60 * 60 * 1000 =
 * 86,400,000 ms, one day.
 */
package de.velbefen.android.generic.cache;

public class CacheConfiguration {

    protected long cacheValidity = 24 * 60 * 60 * 1000;

    protected CacheConfiguration() {

    }

    public static class Builder {
        /**
         * The builder edits this single instance, so build returns the same object each time, and
         * later setters change objects already built.
         */
        private CacheConfiguration cacheConfiguration =
                new CacheConfiguration();

        public Builder() {

        }

        public Builder setCacheValidity(long cacheValidity) {
            cacheConfiguration.cacheValidity = cacheValidity;

            return this;

        }

        public CacheConfiguration build() {
            return cacheConfiguration;
        }

    }
}
