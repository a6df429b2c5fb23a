/*
 * Holds one teaser for a widget: Jackson builds it through the article-type constructor and the
 * images setter, and Android passes it between components as a Parcelable of six strings.
 * setImages does not keep the image list. It picks one image sized for a single content column and
 * stores only that image's src. writeToParcel and the Parcel constructor must keep the same field
 * order, since the values travel by position.
 */
package de.qualatra.android.generic.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetItemModel implements Parcelable {

    /**
     * Caps the width handed to the layout calculation, so displays wider than 1024 px are treated
     * as 1024.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    public String headline;

    public String kicker;

    public String imageUrl;

    public String linkUrl;

    public String contentId;

    public GujSectionEntry.ArticleType articleType;

    @JsonCreator
    public WidgetItemModel(final String articleType) {
        this.articleType = GujSectionEntry.getArticleType(articleType);
    }

    @JsonProperty("images")
    public void setImages(List<GujImage> images) {
        this.imageUrl = getImageUrl(images);
    }

    public static final Parcelable.Creator<WidgetItemModel> CREATOR
            = new Parcelable.Creator<WidgetItemModel>() {
        public WidgetItemModel createFromParcel(Parcel in) {
            return new WidgetItemModel(in);
        }

        public WidgetItemModel[] newArray(int size) {
            return new WidgetItemModel[size];
        }
    };

    /**
     * Reads exactly six strings in the order writeToParcel wrote them: headline, kicker,
     * contentId, linkUrl, imageUrl, type name. A null type name stays null; any other value must
     * be a constant name written by name(), or valueOf fails.
     */
    public WidgetItemModel(Parcel in) {
        String[] data = new String[6];

        in.readStringArray(data);
        headline = data[0];
        kicker = data[1];
        contentId = data[2];
        linkUrl = data[3];
        imageUrl = data[4];
        articleType = data[5] == null ? null : GujSectionEntry.ArticleType.valueOf(data[5]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        ArrayList<String> objectDataList = new ArrayList<>();
        objectDataList.add(headline);
        objectDataList.add(kicker);
        objectDataList.add(contentId);
        objectDataList.add(linkUrl);
        objectDataList.add(imageUrl);
        objectDataList.add(articleType == null ? null : articleType.name());

        String[] finalizedData = objectDataList.toArray(new String[1]);
        out.writeStringArray(finalizedData);
    }

    public static WidgetItemModel getNewInstance() {
        return new WidgetItemModel();
    }

    /**
     * Leaves every field null; getNewInstance is the only route to it from outside this class.
     */
    private WidgetItemModel() {}

    private String getImageUrl(List<GujImage> images) {
        if(images==null || images.size()==0) {
            return null;
        } else {
            // For example, if the one-column width comes out as 900 px, the image search gets 900
            // as the width and 300, a third of it, as the second size.
            int max_width = LayoutUtil.getContentAreaWidthInPx(LayoutUtil.GridType.COLUMN1, Math.min(MAX_IMAGE_SIZE, AppContext.getDisplayWidth()), AppContext.context().getResources());
            GujImage item = null;
            item = (GujImage) ImageUtil.getMostFittingImage(images, max_width, max_width / 3, true);

            if(item != null) {
                return item.src;
            }
        }
        return null;
    }

}
