/*
 * Fetches an article detail for an item's source id or url, or takes JSON supplied through
 * setJsonFromDb, and parses it into the detail class configured for its article type. Construction
 * resolves the absolute url through init. Before the download, extendedPreDoInBackground picks the
 * cache configuration from the argument bundle. extendedDoInBackground skips the network when
 * database JSON is present, and extendedPostDoInBackground parses it. onSuccess then aligns the
 * article type between the item and the result before calling onSuccessOverride. setArguments and
 * setJsonFromDb take effect only if called before those background steps read their fields.
 */
package de.qualatra.android.generic.tasks;

import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.model.itemDetail.GetArticleType;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;
import de.velbefen.android.generic.util.Log;

/**
 * Download an item detail from a given url and parse it appropriately. This includes the detection of the type of the
 * detail.
 *
 * @param <RESULT> The result class of this task.
 */
public class ItemDetailAsyncTask<RESULT extends DetailInterface> extends AbstractGujHttpAsyncTask<RESULT> {

    /**
     * Supplies the source and, if known, the article type; a null type is filled in from the
     * parsed result.
     */
    private DownloadableItemDetail item;
    private Bundle                 arguments;
    /**
     * When non-null, these bytes are parsed in place of a download.
     */
    private byte[]                 jsonFromDb;
    /**
     * Optional; when null, every JSON payload is accepted without validation.
     */
    private ItemDetailAsyncTaskHelper itemDetailAsyncTaskHelper;

    /**
     * Constructs a new instance of {@link ItemDetailAsyncTask}.
     *
     * @param item
     *            The article or url of the item to fetch.
     */
    public ItemDetailAsyncTask(final DownloadableItemDetail item) {
        super((String) null);
        this.item = item;
        init(item);
    }

    public ItemDetailAsyncTask(final String contentId, final GujSectionEntry.ArticleType articleType) {
        // This anonymous item has a fixed article type whose setter does nothing, so onSuccess
        // cannot store a type learned from the result, and it has no article id.
        item = new DownloadableItemDetail() {

            @Override
            public String getItemDetailSrc() {
                return contentId;
            }

            @Override
            public GujSectionEntry.ArticleType getArticleType() {
                return articleType;
            }

            @Override
            public String getArticleId() {
                return null;
            }

            @Override
            public void setArticleType(GujSectionEntry.ArticleType articleType) {

            }
        };
        init(item);
    }

    public ItemDetailAsyncTask(final DownloadableItemDetail item, final ItemDetailAsyncTaskHelper itemDetailAsyncTaskHelper) {
        super((String) null);
        this.item = item;
        this.itemDetailAsyncTaskHelper = itemDetailAsyncTaskHelper;
        init(item);
    }

    /**
     * A null source marks the task done, records an IllegalArgumentException as its failure and
     * cancels it; the url is then resolved through the link helper and set in either case.
     */
    private void init(final DownloadableItemDetail item) {
        if (item.getItemDetailSrc() == null) {
            this.taskDone = true;
            Log.error("Detail source (id/url) cannot be null.");
            failed = new AbstractAsyncTask.FailHolder(new IllegalArgumentException("Detail source (id/url) cannot be null."));
            cancel(true);
        }
        // prepare the url to display
        final String mUrl = AppContext.link().getArticleDetailAbsoluteUrl(item.getItemDetailSrc());
        setUrl(mUrl);
        Log.debug("open detail: " + url);
    }

    @Override
    protected void extendedPreDoInBackground(final String url) {
        // The cached branch starts from the application's default builder, the other from a bare
        // Builder; both use the detail cache expiration period.
        if (canUseCache()) {
            // Configure the AsyncTask to cache the result
            httpAsyncTaskConfiguration = AppContext.createDefaultHttpAsyncTaskConfigurationBuilder()
                    .setCachePeriod(AppContext.modConfig().getDetailCacheExpirationPeriod()).build();
        } else {
            httpAsyncTaskConfiguration = new HttpAsyncTaskConfiguration  //
                    .Builder()                                           //
                    .setCachePeriod(AppContext.modConfig().getDetailCacheExpirationPeriod()) //
                    .build();
        }
        // Runs after the configuration field has been replaced.
        super.extendedPreDoInBackground(url);
    }

    @Override
    public final void onSuccess(final RESULT result) {
        // Example: an item without a type adopts the result's type, while an item with a type
        // overwrites whatever the JSON declared.
        if (item.getArticleType() == null) {
            item.setArticleType(result.getArticleType());
        } else {
            result.setArticleType(item.getArticleType());
        }

        onSuccessOverride(result);
    }

    @Override
    protected RESULT extendedDoInBackground() {
        // Parsing the stored bytes here means no request is made.
        if (jsonFromDb != null) {
            return this.extendedPostDoInBackground(jsonFromDb);
        }
        return super.extendedDoInBackground();
    }

    @Override
    protected RESULT extendedPostDoInBackground(final byte[] jsonBytes) {
        RESULT itemDetail = null;
        try {
            ObjectMapper ogm = AppContext.getJacksonObjectMapper();

            // A rejection returns null without recording a failure, unlike a parse error.
            if(itemDetailAsyncTaskHelper != null && !itemDetailAsyncTaskHelper.isItemValid(jsonBytes, ogm)) {
                return null;
            }

            GujSectionEntry.ArticleType at = item.getArticleType();
            // Without a known type, the JSON is first read with the factory's parser class to find
            // out which detail class to use.
            if (at == null) {
                // determine the article type from the json itself
                GetArticleType getArticleType = ogm.readValue(jsonBytes, AppContext.factory().getArticleTypeParserClass());
                at = getArticleType.articleType;
            }

            // fetch the detail class configured for this article type
            Class<? extends DetailInterface> itemDetailClass = AppContext.modConfig().getItemDetailClass(at);

            // parse the json based on the class
            itemDetail = (RESULT) ogm.readValue(jsonBytes, itemDetailClass);

            // perform postParsing to update fields in the parsed object
            itemDetail.postParsing();

            // Set after postParsing, so the resolved type wins over anything postParsing assigned.
            itemDetail.setArticleType(at);

            // Store the raw data
            itemDetail.setRawData(jsonBytes);
        } catch (Exception e) {
            // Any exception, including a failed parse or an unknown type, is recorded in failed
            // and yields a null result.
            Log.error("Exception while parsing json for item detail, url: " + url, e);
            failed = new AbstractAsyncTask.FailHolder(e);
            return null;
        }
        return itemDetail;
    }

    public ItemDetailAsyncTask<RESULT> setArguments(final Bundle arguments) {
        this.arguments = arguments;

        if (arguments != null) {
            // The flag defaults to true when absent; a null bundle leaves the current setting
            // unchanged.
            canShowConnectionLostView = arguments.getBoolean("ARGS_DO_NOT_HANDLE_CONNECTION_LOST", true);
        }
        return this;
    }

    private boolean canUseCache() {
        // Caching is used unless a bundle explicitly sets the flag to false.
        return arguments == null || arguments.getBoolean("ARGS_CAN_USE_CACHED_FEED", true);
    }

    public ItemDetailAsyncTask<RESULT> setJsonFromDb(byte[] json) {
        jsonFromDb = json;
        return this;
    }

    /**
     * this will be called from onSuccess after the article type of the item and the result have been aligned
     *
     * @param result
     */
    public void onSuccessOverride(final RESULT result) {

    }

    /**
     * Describes what the task needs about an item: its source id or url, a readable and writable
     * article type, and an article id.
     */
    public interface DownloadableItemDetail {

        String getItemDetailSrc();

        GujSectionEntry.ArticleType getArticleType();

        void setArticleType(GujSectionEntry.ArticleType articleType);

        String getArticleId();
    }
}
