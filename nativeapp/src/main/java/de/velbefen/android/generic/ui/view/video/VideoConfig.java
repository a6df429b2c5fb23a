/*
 * Keeps video playback state for the whole process in one enum instance: an auto-play-on-Wi-Fi
 * flag seeded from a boolean resource, a pre-roll-shown flag, a current item and a map of
 * per-video items keyed by video id. Setters that switch a flag on create the item if it is
 * missing and make it current through setCurrent. setCurrent evicts every stored item whose
 * content id or navigation id differs from the new one, so the map holds videos of one article and
 * navigation only. Lookups require both the video id and the navigation id to match, and getters
 * fall back to false or 0. Switching a flag off never creates an item.
 */
package de.velbefen.android.generic.ui.view.video;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.app.GenericAppContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Configuration for video playback that is not specific for any instance of ResizableVideoSurfaceView class.
 *
 */
public enum VideoConfig {
    INSTANCE;    //singleton pattern

    /**
     * Read from resources when INSTANCE is first touched, so the application context must be
     * available before any first access to the enum.
     */
    private boolean autoPlayOnWifi = GenericAppContext.context().getResources().getBoolean(R.bool.video_cfg_auto_play_on_wifi);
    public ResizableVideoSurfaceView videoView;
    /**
     * Placeholder with empty ids and navigation 0, so getCurrentVideoItem and
     * getAnyPlaybackOngoing have an object to read before any item is made current.
     */
    private CurrentlyPlayingVideoItem currentVideoItem = new CurrentlyPlayingVideoItem("", 0, "");
    /**
     * Keyed by video id alone, so putting an item whose video id is already stored under another
     * navigation id replaces that entry.
     */
    private HashMap<String, CurrentlyPlayingVideoItem> currentVideoItems = new HashMap<>();
    private boolean preRollShown;

    public void setAutoPlayOnWifi(boolean autoPlayOnWifi) {
        this.autoPlayOnWifi = autoPlayOnWifi;
    }

    public boolean getAutoPlayOnWifi() {
        return autoPlayOnWifi;
    }

    public boolean isPreRollShown() {
        return preRollShown;
    }

    public void setPreRollShown(boolean preRollShown) {
        this.preRollShown = preRollShown;
    }

    /**
     * Matches on video id only, ignoring navigation id, and never creates an item, so an unknown
     * id is silently dropped.
     */
    public void setVideoLastPos(String videoId, int lastPos) {
        if (currentVideoItems.get(videoId) != null) {
            currentVideoItems.get(videoId).setLastPosition(lastPos);
        }
    }

    /**
     * Same pattern as the other flag setters. true creates a missing item and makes it current,
     * which can evict items of other articles. false only clears an item that already matches both
     * ids.
     */
    public void setPreRollRequested(String videoId, int navigationId, String articleContentId, boolean value) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        if (value) {
            if (item == null) {
                item = new CurrentlyPlayingVideoItem(videoId, navigationId, articleContentId);
            }
            item.setPreRollRequested(true);
            setCurrent(item);
        } else {
            if (item != null) {
                item.setPreRollRequested(false);
            }
        }
    }

    public void setPostRollRequested(String videoId, int navigationId, String articleContentId, boolean value) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        if (value) {
            if (item == null) {
                item = new CurrentlyPlayingVideoItem(videoId, navigationId, articleContentId);
            }
            item.setPostRollRequested(true);
            setCurrent(item);
        } else {
            if (item != null) {
                item.setPostRollRequested(false);
            }
        }
    }

    /**
     * Unlike the flag setters, this stores a new item with a plain put instead of setCurrent. It
     * therefore neither changes the current item nor evicts others, but it does overwrite an entry
     * with the same video id and a different navigation id.
     */
    public void setInterstitialDisabled(String videoId, int navigationId, String articleContentId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        if (item == null) {
            item = new CurrentlyPlayingVideoItem(videoId, navigationId, articleContentId).setInterstitialDisabled();
            currentVideoItems.put(videoId, item);
        } else {
            item.setInterstitialDisabled();
        }
    }

    public void setPlaybackOngoing(String videoId, int navigationId, boolean value, String articleContentId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        if (value) {
            if (item == null) {
                item = new CurrentlyPlayingVideoItem(videoId, navigationId, articleContentId);
            }
            item.setPlaybackOngoing(true);
            setCurrent(item);
        } else {
            if (item != null) {
                item.setPlaybackOngoing(false);
            }
        }
    }

    /**
     * Clears playback on every stored item with this navigation id, whatever its video id.
     * getAnyPlaybackOngoing sees the change only while the current item is still the object stored
     * in the map.
     */
    public void setPlaybackStopped(int navigationId) {
        for (CurrentlyPlayingVideoItem item : currentVideoItems.values()) {
            if (item.navigationId == navigationId) {
                item.setPlaybackOngoing(false);
            }
        }
    }

    public void setPlaybackStoppedForAll() {
        for (CurrentlyPlayingVideoItem item : currentVideoItems.values()) {
            item.setPlaybackOngoing(false);
        }
    }

    public boolean getPlaybackOngoing(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);

        if (item != null) {
            return item.ongoingPlayback;
        } else {
            return false;
        }
    }

    /**
     * Reads only the current item, not the map; before any item is current the placeholder makes
     * this false.
     */
    public boolean getAnyPlaybackOngoing() {
        return currentVideoItem.ongoingPlayback;
    }

    public CurrentlyPlayingVideoItem getCurrentVideoItem() {
        return currentVideoItem;
    }

    /**
     * Returns 0 both for an unknown video and for a known video stored under a different
     * navigation id.
     */
    public int getVideoLastPos(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        return item != null ? item.lastPosition : 0;
    }

    public void setLoopUsed(String videoId, int navigationId, String articleContentId, boolean value) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        if (value) {
            if (item == null) {
                item = new CurrentlyPlayingVideoItem(videoId, navigationId, articleContentId);
            }
            item.setLoopUsed(true);
            setCurrent(item);
        } else {
            if (item != null) {
                item.setLoopUsed(false);
            }
        }
    }

    public boolean getLoopUsed(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        return item != null && item.loopUsed;
    }

    public boolean getVideoPreRollRequested(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        return item != null && item.preRollRequested;
    }

    public boolean getVideoPostRollRequested(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        return item != null && item.postRollRequested;
    }

    public boolean getInterstitialDisabled(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = getOneOfCurrentVideoItems(videoId, navigationId);
        return item != null && item.interstitialDisabled;
    }

    /**
     * The current item is assigned first because eviction uses its ids, and it is put afterwards
     * so that a newly created item gets stored. Example: the map holds a (content X, nav 3) and b
     * (content Y, nav 3); making c (content X, nav 3) current removes b, keeps a and adds c.
     */
    private void setCurrent(CurrentlyPlayingVideoItem currentlyPlayingVideoItem) {
        currentVideoItem = currentlyPlayingVideoItem;

        checkCurrentVideoItemsValidity(currentVideoItem.articleContentId, currentVideoItem.navigationId);
        currentVideoItems.put(currentVideoItem.videoId, currentVideoItem);
    }

    /**
     * Removes through the iterator so the map can shrink while it is being walked. Content ids are
     * compared case-insensitively and navigation ids exactly.
     */
    private void checkCurrentVideoItemsValidity(String articleContentId, int navigationId) {
        Iterator<Map.Entry<String, CurrentlyPlayingVideoItem>> it = currentVideoItems.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, CurrentlyPlayingVideoItem> entry = it.next();
            if (!entry.getValue().matchContentId(articleContentId) || entry.getValue().navigationId != navigationId) {
                it.remove();
            }
        }
    }

    /**
     * A stored item with the same video id but another navigation id counts as absent.
     */
    private CurrentlyPlayingVideoItem getOneOfCurrentVideoItems(String videoId, int navigationId) {
        CurrentlyPlayingVideoItem item = currentVideoItems.get(videoId);
        if (item != null && item.navigationId == navigationId) {
            return item;
        } else {
            return null;
        }
    }

    /**
     * Items are created only through VideoConfig, since the constructor is private. Setters return
     * this, so calls can be chained as in setInterstitialDisabled.
     */
    public class CurrentlyPlayingVideoItem {
        private final int navigationId;
        private final String videoId;
        private final String articleContentId;
        private boolean interstitialDisabled;
        private boolean preRollRequested;
        private boolean postRollRequested;
        private boolean ongoingPlayback;
        private int lastPosition;
        private boolean loopUsed;

        private CurrentlyPlayingVideoItem(String videoId, int navigationId, String articleContentId) {
            // Null ids become empty strings, so matchContentId and matchVideoId always have a
            // receiver to call equalsIgnoreCase on.
            this.videoId = videoId != null ? videoId : "";
            this.articleContentId = articleContentId != null ? articleContentId : "";
            this.navigationId = navigationId;
        }

        /**
         * equalsIgnoreCase returns false for a null argument, so a null id never matches.
         */
        public boolean matchContentId(String id) {
            return this.articleContentId.equalsIgnoreCase(id);
        }

        public boolean matchVideoId(String id) {
            return this.videoId.equalsIgnoreCase(id);
        }

        CurrentlyPlayingVideoItem setPreRollRequested(boolean value) {
            preRollRequested = value;
            return this;
        }

        CurrentlyPlayingVideoItem setInterstitialDisabled() {
            interstitialDisabled = true;
            return this;
        }

        CurrentlyPlayingVideoItem setPostRollRequested(boolean value) {
            postRollRequested = value;
            return this;
        }

        CurrentlyPlayingVideoItem setPlaybackOngoing(boolean value) {
            ongoingPlayback = value;
            return this;
        }

        boolean isPlaybackOngoing() {
            return ongoingPlayback;
        }

        CurrentlyPlayingVideoItem setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
            return this;
        }

        CurrentlyPlayingVideoItem setLoopUsed(boolean loopUsed) {
            this.loopUsed = loopUsed;
            return this;
        }
    }
}
