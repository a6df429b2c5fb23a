/*
 * Turns a ShoppingBrand into an article detail for the generic detail screen. The head gets the
 * HTML-decoded brand name as headline, the cover URL as one 960x960 image, and a teaser joining
 * the brand headline and long discount with a <br>. Up to two paragraph blocks come from the
 * brand's description lists. Tracking is passed on to the brand, so the detail and the teaser
 * report the same events.
 */
package de.qualatra.base.brigitte.shoppingCard.model;

import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.base.brigitte.BrigitteDetailFragmentViewHelper;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;

import java.util.ArrayList;
import java.util.Collections;

public class ShoppingBrandDetail extends BrigitteArticleDetail {
    public ShoppingBrand brand;

    public ShoppingBrandDetail(ShoppingBrand brand) {
        super("standard");
        this.brand = brand;

        head = new BrigitteArticleDetail.BrigitteHead();
        head.headline = AppContext.link().fromHtml(brand.name).toString();

        GujImage gujImage = new GujImage();
        gujImage.src = brand.coverUrl;
        gujImage.width = 960;
        gujImage.height = 960;
        head.images = Collections.singletonList(gujImage);
        head.teaser = brand.headline + "<br>" + brand.discountLong;

        content = new ArrayList<>();

        if (brand.description != null) {
            BrigitteContent montageContent = new BrigitteContent();
            montageContent.type = ArticleDetailContent.Type.P;
            montageContent.children = brand.description;
            content.add(montageContent);
        }

        // This block is added after the main description so it renders below it. Its contentType
        // is the first value of BRAND_DESC_ADD, so the view helper can tell it apart. A null list
        // simply drops its block, and with both lists null the content stays empty.
        if(brand.descriptionAdd!=null){
            BrigitteArticleDetail.BrigitteContent montageContent = new BrigitteArticleDetail.BrigitteContent();
            montageContent.type = ArticleDetailContent.Type.P;
            montageContent.children = brand.descriptionAdd;
            montageContent.contentType = BrigitteDetailFragmentViewHelper.BrigitteContentTypes.BRAND_DESC_ADD.getValues()[0];
            content.add(montageContent);
        }
    }

    @Override
    public void trackGa() {
        brand.trackGa();
    }

    @Override
    public void trackIol() {
        brand.trackIol();
    }
}
