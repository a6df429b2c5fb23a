/*
 * Caches banners per adapter row position and, when a limit is set, evicts the least recently
 * touched entry before creating a new one. createBannerOrUpdateTime either refreshes an existing
 * entry's timestamp and returns null, or creates a banner through AdvertUtil and records the row
 * helper with the current time. Eviction unregisters the evicted row's banner through AdvertUtil
 * using the shared page helper.
 */
package de.qualatra.android.generic.advert;

import android.view.LayoutInflater;

import de.velbefen.android.generic.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdvertCacheUtil {

    /**
     * When the number in 'CACHED_BANNERS_LIMIT' is 0, the banners are not limited
     * -> unlimited adverts will be cached and never removed/unregistered
     */
    private final boolean LIMIT_BANNERS;
    private final int CACHED_BANNERS_LIMIT;

    private static final String TAG = AdvertCacheUtil.class.getSimpleName();

    private HashMap<Integer, AdvertCacheHolder> adverts = new HashMap<>();
    private AdvertPageHelper advertPageHelper;

    public AdvertCacheUtil(AdvertPageHelper advertPageHelper, int CACHED_BANNERS_LIMIT) {
        this.CACHED_BANNERS_LIMIT = CACHED_BANNERS_LIMIT;
        // A limit of 0 or below turns eviction off, so the map only grows.
        this.LIMIT_BANNERS = CACHED_BANNERS_LIMIT > 0;
        this.advertPageHelper = advertPageHelper;
    }

    public SternAdvert createBannerOrUpdateTime(LayoutInflater inflater, RowHelperAdvertInterface helper, int position,
            SternAdvert.AdPageType pageType, boolean useAnyLayout) {
        // A null result means the row already has a banner and only its last-use time changed.
        if (adverts.containsKey(position)) {
            updateTime(position);
            return null;
        } else {
            // E.g. limit 3 with times {0:100, 5:50, 9:200}: adding row 12 evicts row 5, the map
            // drops to two entries, and the new entry makes three again.
            if (LIMIT_BANNERS && adverts.size() >= CACHED_BANNERS_LIMIT) {
                removeOldest();
            }
            SternAdvert result = AdvertUtil.createBanner(inflater, helper, pageType, useAnyLayout, advertPageHelper);
            adverts.put(position, new AdvertCacheHolder(helper, System.currentTimeMillis()));
            return result;
        }
    }

    public boolean contains(int position) {
        return adverts.containsKey(position);
    }

    public int getCount() {
        return adverts.size();
    }

    private void updateTime(int position) {
        adverts.get(position).updateTime(System.currentTimeMillis());
    }

    private void removeOldest() {
        // Each pass scans all entries for the smallest time; on ties, the entry met first in
        // HashMap order, which is unspecified, is removed.
        while (adverts.size() >= CACHED_BANNERS_LIMIT) {
            Iterator<Map.Entry<Integer, AdvertCacheHolder>> iterator = adverts.entrySet().iterator();
            Map.Entry<Integer, AdvertCacheHolder> next = iterator.next();
            long time = next.getValue().getTime();
            int key = next.getKey();

            while (iterator.hasNext()) {
                Map.Entry<Integer, AdvertCacheHolder> temp = iterator.next();
                if (temp.getValue().getTime() < time) {
                    time = temp.getValue().getTime();
                    key = temp.getKey();
                }
            }
            // now key holds the row position of the adapter of the oldest row being moved out
            Log.debug(String.format(TAG + ": removing oldest banner on position: %d", key));

            // Unregisters before removing, since the row helper is read from the entry about to be
            // removed.
            AdvertUtil.unregisterBannerByRowHelper(advertPageHelper, adverts.get(key).getRowHelper());
            adverts.remove(key);
        }
    }

    private static class AdvertCacheHolder {
        private RowHelperAdvertInterface rowHelper;
        private long time;

        public AdvertCacheHolder(RowHelperAdvertInterface rowHelper, long time) {
            this.rowHelper = rowHelper;
            this.time = time;
        }

        public RowHelperAdvertInterface getRowHelper() {
            return rowHelper;
        }

        public long getTime() {
            return time;
        }

        public void updateTime(long time) {
            this.time = time;
        }
    }
}
