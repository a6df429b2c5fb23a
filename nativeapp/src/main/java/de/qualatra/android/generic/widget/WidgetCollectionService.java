/*
 * Supplies the views of the widget's stacked collection. The provider's adapter intent binds this
 * service, and each factory serves the widget id carried in that intent. In onDataSetChanged the
 * factory fetches the section feed on the current thread, flattens it with DefaultWidgetWrapper,
 * drops items without an image, stores the list in data and broadcasts REFRESH_DONE so the
 * provider redraws. On a connection failure with nothing cached, it asks the provider for the
 * offline layout and registers a runnable that broadcasts a refresh once the network is back.
 * getCount and getViewAt then read data, with positions wrapping around the list.
 */
package de.qualatra.android.generic.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.Staging;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.parsers.AbstractWrapper;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.receivers.NetworkStateReceiver;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.tasks.AbstractHttpAsyncTask;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Provides the data to the {@link GuJAppWidgetProvider} and its collection.
 * The data loading is done here.
 */
@SuppressLint("NewApi")
public class WidgetCollectionService extends RemoteViewsService {

    public static final int MAX_IMAGE_SIZE = 1024;

    public WidgetCollectionService() {
        super();
        Log.debug("Widget - Service - construct.");
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.debug("Widget - Service - factory().");
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    private class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        private Context context;
        private GlideRequests glideRequests;
        /**
         * Comes from the adapter intent built by the provider, or INVALID_APPWIDGET_ID if absent;
         * every broadcast sent by this factory addresses this id.
         */
        private int appWidgetId;
        private RemoteViews loadingView;
        /**
         * Null until the first load finishes. After that it is never null, because
         * updateWidgetService turns a null result into an empty list.
         */
        private List<WidgetItemModel> data;
        /**
         * At most one reconnect callback is kept, so repeated failures replace the listener rather
         * than stacking several.
         */
        private Runnable reconnectRunnable;

        StackRemoteViewsFactory(Context context, Intent intent) {
            Log.debug("Widget - Service - construct()");
            this.context = context;
            glideRequests = GlideApp.with(this.context);
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.debug("Widget - service - getViewAt(" + position + "), widget instance: " + System.identityHashCode(this));
            // With no data yet, the shared loading view stands in for the item.
            if (data == null || data.size() == 0) {
                return getLoadingView();
            }

            // the position wraps around the available items
            int index = position;
            if (position >= data.size()) {
                // With 5 items, position 7 maps to index 2.
                index = position % data.size();
            }

            final WidgetItemModel item = data.get(index);

            // The per-widget cell count picks the layout: one cell or less uses the single layout,
            // more uses the regular one.
            int cellCount = AppContext.prefs().getWidgetCellCount(appWidgetId);
            boolean isSingleCell = cellCount <= 1;

            int layoutId = isSingleCell ? R.layout.widget_item_single : R.layout.widget_item;
            final RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);

            if (item.headline != null) {
                rv.setTextViewText(R.id.title, item.headline);
            }
            if (item.kicker != null) {
                // The kicker is upper-cased with German locale rules, whatever the device locale.
                rv.setTextViewText(R.id.kicker, item.kicker.toUpperCase(Locale.GERMAN));
            }

            // Only photo shows, videos and quizzes get a type icon; every other type hides it.
            if (GujSectionEntry.ArticleType.PHOTO_SHOW.equals(item.articleType)) {
                rv.setViewVisibility(R.id.icon, View.VISIBLE);
                rv.setImageViewResource(R.id.icon, R.drawable.ic_gallery_small);
            } else if (GujSectionEntry.ArticleType.VIDEO.equals(item.articleType)) {
                rv.setViewVisibility(R.id.icon, View.VISIBLE);
                rv.setImageViewResource(R.id.icon, R.drawable.ic_play_small);
            } else if (GujSectionEntry.ArticleType.QUIZ.equals(item.articleType)) {
                rv.setViewVisibility(R.id.icon, View.VISIBLE);
                rv.setImageViewResource(R.id.icon, R.drawable.ic_quiz_small);
            } else {
                rv.setViewVisibility(R.id.icon, View.GONE);
            }

            Log.debug("Widget item, imageUrl: " + item.imageUrl);
            // The image is loaded on the calling thread and set into rv before the method returns.
            // A load failure is only logged, and the item is still shown without the image.
            if (item.imageUrl != null) {
                try {
                    AppContext.imageCache().displayImageNowOnSameThread(item.imageUrl, new ImageCache.OnImageLoadedInterface() {
                        @Override
                        public void onImageLoaded(String imageUrl, Bitmap bitmap) {
                            if (bitmap == null) {
                                Log.debug("Widget item, imageUrl: " + item.imageUrl + ", bitmap is null.");
                                return;
                            }
                            Log.debug("Widget item, imageUrl: " + item.imageUrl + ", loading done.");
                            rv.setImageViewBitmap(R.id.image, bitmap);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.error("Widget cannot load image", e);
                }
            }

            // fill-in intent for the pending intent template set on the collection view in GuJAppWidgetProvider
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra(GuJAppWidgetProvider.ARTICLE_ID, item.contentId);
            fillInIntent.putExtra(GuJAppWidgetProvider.ARTICLE_LINK_URL, item.linkUrl);
            String articleType = null;
            try {
                // The first of the type's values is sent as the article type extra; with no type
                // it stays null.
                if (item.articleType != null) {
                    articleType = item.articleType.getValues()[0];
                }
            } catch (NullPointerException ex) {
            }
            fillInIntent.putExtra(GuJAppWidgetProvider.ARTICLE_TYPE, articleType);
            // The clickable area depends on the layout: the text block in the single layout and
            // the image in the regular one.
            rv.setOnClickFillInIntent(isSingleCell ? R.id.item_texts_root : R.id.image, fillInIntent);

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Built once and reused for every later call.
            if (loadingView == null) {
                loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
            return loadingView;
        }

        /**
         * The HTTP task runs on the current thread, so data is set and REFRESH_DONE is sent before
         * this method returns.
         */
        @Override
        public void onDataSetChanged() {
            Log.debug("Widget - Service - onDataSetChanged()");

            // Staging builds load the staging feed, and all others load the url_section string.
            String url = AppContext.isStaging() ? Staging.getUrl(Staging.UrlType.FEED) : getString(R.string.url_section);

            new AbstractHttpAsyncTask<List<WidgetItemModel>>(url,
                    new HttpAsyncTaskConfiguration.Builder().setCache(AppContext.cache()).build()) {

                @Override
                protected List<WidgetItemModel> extendedPostDoInBackground(byte[] o) {
                    try {
                        GujSection gujSection = AppContext.getJacksonObjectMapper().readValue(o, GujSection.class);
                        if (gujSection == null || gujSection.entries == null || gujSection.entries.size() == 0) {
                            Log.debug("Widget - AsyncTask - section is null or entries are empty");
                            return null;
                        }
                        Log.debug("Widget - AsyncTask - section entries count: " + gujSection.entries.size());
                        AbstractWrapper<List<WidgetItemModel>> wrapper = new DefaultWidgetWrapper();
                        ((DefaultWidgetWrapper) wrapper).setItems(gujSection.entries);
                        Log.debug("Widget - AsyncTask - wrapper items count: " + wrapper.getResult().size());
                        Log.debug("Widget - AsyncTask - Data wrapper ready");
                        // Filtering happens after the wrapper applied its cap: five teasers of
                        // which two lack an image yield three items, not five.
                        cleanInvalidBitmapItems(wrapper.getResult());
                        return wrapper.getResult();

                    } catch (Exception e) {
                        Log.error("Widget - AsyncTask - Exception while parsing json for widget.", e);
                        return null;
                    }
                }

                @SuppressLint("NewApi")
                @Override
                public void onSuccess(List<WidgetItemModel> resultModel) {
                    Log.debug("Widget - AsyncTask - onSuccess()");
                    updateWidgetService(resultModel);
                }

                @Override
                protected void onConnectionProblemWithoutViableContent(AbstractAsyncTask<List<WidgetItemModel>>.FailHolder fail) {
                    Log.debug("Widget - AsyncTask - connection problem without cache");

                    context.sendBroadcast(IntentUtil.getWidgetIntent(
                            context, GuJAppWidgetProvider.REQUEST_NO_CONNECTION_LAYOUT, appWidgetId,
                            GuJAppWidgetProvider.CustomIntentType.UPDATE_FROM_SERVICE));

                    // refresh once the connection is back
                    if (reconnectRunnable != null) {
                        NetworkStateReceiver.removeOnReceiveRunnable(reconnectRunnable);
                    }
                    // Broadcasts that arrive while still offline are ignored. On the first
                    // connected one, the runnable unregisters itself and sends a refresh for this
                    // widget.
                    reconnectRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.debug("Widget - connectivity received");
                            if (NetworkStateReceiver.isConnected()) {
                                Log.debug("Widget - connectivity received - isConnected.");
                                NetworkStateReceiver.removeOnReceiveRunnable(this);
                                // A later failure may already have installed a newer runnable,
                                // which must stay referenced for onDestroy to remove.
                                if (reconnectRunnable == this) {
                                    reconnectRunnable = null;
                                }
                                context.sendBroadcast(IntentUtil.getWidgetIntent(
                                        context, GuJAppWidgetProvider.REFRESH_ACTION, appWidgetId,
                                        GuJAppWidgetProvider.CustomIntentType.UPDATE_FROM_SERVICE));
                            }
                        }
                    };
                    NetworkStateReceiver.addOnReceiveRunnable(reconnectRunnable);
                }

                @SuppressLint("NewApi")
                private void updateWidgetService(List<WidgetItemModel> resultModel) {
                    List<WidgetItemModel> finalModels = resultModel;
                    if (finalModels == null) {
                        finalModels = new ArrayList<>();
                    }
                    Log.debug("Widget - AsyncTask - updateWidgetService(), data length: " + finalModels.size());
                    data = finalModels;
                    context.sendBroadcast(IntentUtil.getWidgetIntent(
                            context, GuJAppWidgetProvider.REFRESH_DONE, appWidgetId,
                            GuJAppWidgetProvider.CustomIntentType.UPDATE_FROM_SERVICE));
                }
            }
                    .setIsNullResponseSuccess()
                    .executeOnCurrentThread();
        }

        /**
         * Removes items in place through the iterator, so the list must be modifiable; the wrapper
         * supplies an ArrayList.
         */
        void cleanInvalidBitmapItems(List<WidgetItemModel> items) {
            Iterator<WidgetItemModel> iter = items.iterator();
            while (iter.hasNext()) {
                WidgetItemModel widgetDataModel = iter.next();
                if (widgetDataModel.imageUrl == null) {
                    iter.remove();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Unregisters a pending reconnect callback so the network receiver stops holding the
         * destroyed factory and cannot trigger a refresh for it.
         */
        @Override
        public void onDestroy() {
            if (reconnectRunnable != null) {
                NetworkStateReceiver.removeOnReceiveRunnable(reconnectRunnable);
                reconnectRunnable = null;
            }
        }

    }
}
