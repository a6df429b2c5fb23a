package de.qualatra.android.generic.advert;

/**
 * This class should save some useful classes / mappings that can be accessed by the EMSAdView.
 */
public class AdvertPageHelper {

    public String parentClassName; // defines the PAGE TYPES as Strings
    public int index;

    /**
     * Tile numbers start at 1.
     */
    private int autoNativeTileIndex = 1;

    public AdvertPageHelper(String parentClassName, int index) {
        this.parentClassName = parentClassName;
        this.index = index;
    }

    @Override
    public String toString() {
        return String.format("Page type: %s | index: %d", parentClassName, index);
    }

    /**
     * @return we do not use any index management, just an autoincrement
     */
    public int getNextAutoNativeTile() {
        // Post-increment hands out 1, 2, 3 and so on; numbers are never reset or reused for this
        // page.
        return autoNativeTileIndex++;
    }
}
