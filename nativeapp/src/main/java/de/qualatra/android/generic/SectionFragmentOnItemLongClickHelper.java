/*
 * Builds the long-press handler for section items, which shows a context-menu dialog with bookmark
 * and share actions. init creates the listener, and setItemsAdapter must be called before the
 * first long press because the listener and menu callbacks read entries through it. The dialog is
 * created on the first press and then reused, with its callbacks wired once. Each later press only
 * refreshes its arguments before showing. The bookmark action toggles an entry between removed and
 * saved, and the share action shares at once or requests article details in the background, with
 * keepers suppressing repeated requests while work is pending.
 */
package de.qualatra.android.generic;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.bookmarks.BookmarkDao;
import de.qualatra.android.generic.bookmarks.BookmarkImporter;
import de.qualatra.android.generic.bookmarks.BookmarksBeingProcessedKeeper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.dialogFragments.SectionContextMenuLikeDialogFragment;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.SharingBeingProcessedKeeper;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ToastQueueHandler;

public class SectionFragmentOnItemLongClickHelper {

	protected final UiComponentContext uiComponentContext;
	private ItemsAdapter itemsAdapter;
	private SectionAdapter.OnItemLongClickListener onItemLongClickListener;
	/**
	 * Created on the first long press and reused for every later one.
	 */
	private SectionContextMenuLikeDialogFragment contextMenu;
	private final Fragment fragment;

	public SectionFragmentOnItemLongClickHelper(UiComponentContext uiComponentContext,
			Fragment fragment) {
		this.uiComponentContext = uiComponentContext;
		this.fragment = fragment;
	}


	/**
	 * Builds a new listener on each call; getOnItemLongClickListener returns null until this has
	 * run.
	 */
	public void init() {

		onItemLongClickListener = new SectionAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(final int rowPosition, final int columnPosition) {
				// A press on a position without an entry is ignored.
				final GujSectionEntry sectionEntry = itemsAdapter.getItem(rowPosition, columnPosition);

				if (sectionEntry != null) {

					// Changes the entry object itself, so EXTERNAL_LINK stays on it after the menu
					// closes; this gives the menu arguments and the @NonNull text hooks a non-null
					// type.
					if (sectionEntry.getArticleType() == null) {
						sectionEntry.setArticleType(GujSectionEntry.ArticleType.EXTERNAL_LINK);
					}


					// The callbacks re-read the entry from the row and column the dialog passes
					// back rather than capturing sectionEntry, so the reused menu acts on the
					// latest pressed item.
					if (contextMenu == null) {
						contextMenu = AppContext.factory().getSectionContextMenuLikeDialogFragment();
						contextMenu.setOnBookmarkClickedListener(new SectionContextMenuLikeDialogFragment.OnBookmarkClickedListener() {
							@Override
							public void onBookmarkClicked(long id, int rowPosition, int columnPosition) {

								// to prevent (speedy) double tap on bookmarks
								final GujSectionEntry originalItem = itemsAdapter.getItem(rowPosition, columnPosition);
								// The position no longer holds an entry, so the menu just closes.
								if (originalItem == null) {
									contextMenu.dismiss();
									return;
								}
								// Guards against fast double taps while a save is running. The
								// check uses the same id that add() below records. The
								// menu stays open in this case.
								if (BookmarksBeingProcessedKeeper.isBeingProcessed(AppContext.link().getSectionEntrySrc(originalItem))) {
									ToastQueueHandler
											.showToast(ToastQueueHandler.ToastType.BOOKMARK_INFO, uiComponentContext,
													R.string.bookmark_save_in_progress, Toast.LENGTH_LONG);
								} else {

									// This source id is both the bookmark lookup key and the key
									// in the in-progress keeper.
									final String bookmarkId = AppContext.link().getSectionEntrySrc(originalItem);
									// A local id above 0 means a stored bookmark exists, so the
									// tap removes it; otherwise it saves a new one.
									final long bookmarkLocalId = BookmarkDao.findBookmarkLocalId(bookmarkId);
									final int toastMessage;

									// if bookmark exists, delete it and toast "removed from bookmarks"
									if (bookmarkLocalId > 0) {
										// Listeners are told of the removal before the row is
										// deleted.
										IntentUtil
												.broadcastBookmarkBeingRemoved(uiComponentContext, bookmarkId);
										BookmarkDao.deleteByLocalId(bookmarkLocalId);
										toastMessage = getContextMenuBookmarkRemovedText(
												originalItem.getArticleType(), bookmarkId);
									} else {
										// or save it to bookmarks
										IntentUtil.broadcastBookmarkBeingAdded(uiComponentContext, bookmarkId);
										// Marked before the save starts, so a second tap during
										// the save hits the in-progress toast branch.
										BookmarksBeingProcessedKeeper.add(bookmarkId);

										// A non-null id that is not an external bookmark is saved
										// through the detail service; a null id or an external
										// bookmark is saved from the entry itself by the
										// background task.
										if (bookmarkId != null && !AppContext.link()
												.isBookmarkExternal(originalItem.getLinkUrl(), originalItem)) {
											//if article type is external then we use AsyncTask to get article detail's model
											//if not, we send it via IntentService
											onBookmarkBeingAdded(originalItem.articleType, bookmarkId);
											// The service also gets the teaser image URL taken
											// from the entry's images.
											IntentUtil
													.runNoUiArticleDetailService(uiComponentContext, "BOOKMARK_ACTION", bookmarkId,
															originalItem.articleType, BookmarkImporter
															.getTeaserImageUrl(originalItem.images), false);
										} else {
											//external bookmarks are saved in a background task
											new AbstractAsyncTask<Long>() {
												@Override
												protected Long extendedDoInBackground() {
													// Runs on the bookmark executor away from the main
													// thread; the returned value is not used here.
													return new BookmarkImporter().save(originalItem);
												}
											}.executeOnExecutor(BookmarkImporter.getBookmarkExecutor());
										}
										// The added toast is shown at once and does not wait for
										// the save to finish.
										toastMessage = getContextMenuBookmarkAddedText(
												originalItem.getArticleType(), bookmarkId);
									}
									ToastQueueHandler.showToast(ToastQueueHandler.ToastType.GENERIC, uiComponentContext,
											toastMessage, Toast.LENGTH_LONG);
									contextMenu.dismiss();
								}
							}
						});

						contextMenu.setOnShareClickedListener(
								new SectionContextMenuLikeDialogFragment.OnShareClickedListener() {
									@Override
									public void onShareClicked(int rowPosition, int columnPosition) {

										GujSectionEntry item = itemsAdapter.getItem(rowPosition, columnPosition);
										if (item == null) {
											contextMenu.dismiss();
											return;
										}
										// A URL built from the teaser is shared right away with
										// kicker and headline; otherwise the detail service
										// fetches the article with SHARE_ACTION.
										String urlFromTeaser = AppContext.link().
												getSharingUrlFromTeaser(uiComponentContext, item);
										if (urlFromTeaser != null) {
											IntentUtil.share(uiComponentContext, urlFromTeaser, item.getKicker(),
													item.getHeadline(), GA.ShareSource.CONTEXT_MENU, null);
										} else {
											final String contentId = AppContext.link().getSectionEntrySrc(item);
											// A repeat tap while a share fetch for the same
											// content id is pending starts nothing and only closes
											// the menu.
											if (!SharingBeingProcessedKeeper.isBeingProcessed(contentId)) {
												SharingBeingProcessedKeeper.add(contentId);
												IntentUtil.runNoUiArticleDetailService(uiComponentContext,
														"SHARE_ACTION",
														contentId, item.articleType, null, false);
											}
										}
										contextMenu.dismiss();
									}
								}
						);

					}
					// Rebuilt on every press; the dialog reads these keys, so the names must match
					// on its side.
					final Bundle args = new Bundle();
					args.putInt("ARGS_LIST_ROW_POSITION", rowPosition);
					args.putInt("ARGS_LIST_COLUMN_POSITION",
							columnPosition);
					args.putString("ARGS_ITEM_REMOTE_ID",
							AppContext.link().getSectionEntrySrc(sectionEntry));
					args.putSerializable("ARGS_ITEM_ARTICLE_TYPE",
							sectionEntry.getArticleType());

					// try-catches to prevent crashes
					try {
						// Fragment.setArguments throws IllegalStateException once the fragment's
						// state is saved; the press then ends so the menu is not shown with stale
						// arguments.
						contextMenu.setArguments(args);
					} catch (IllegalStateException e) {
						Log.error("Cannot update arguments of context menu.", e);
						return;
					}

					try {
						// Any exception from show, such as one raised during a fragment state
						// change, is logged and dropped instead of crashing.
						contextMenu.show(fragment.getFragmentManager(), "SectionContextMenuLikeDialogFragment");
					} catch (Exception e) {
						Log.error("Cannot show context menu.", e);
					}
				}
			}
		};

	}

	public void setItemsAdapter(ItemsAdapter itemsAdapter) {
		this.itemsAdapter = itemsAdapter;
	}

	public SectionAdapter.OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}


	/**
	 * Protected hook so subclasses can pick the toast text by article type or content id; by
	 * default one fixed string is used.
	 */
	protected int getContextMenuBookmarkAddedText(@NonNull GujSectionEntry.ArticleType articleType, String contentId) {
		return R.string.bookmark_added_finished;
	}

	protected int getContextMenuBookmarkRemovedText(@NonNull GujSectionEntry.ArticleType articleType, String contentId) {
		return R.string.bookmark_removed;
	}

	private void onBookmarkBeingAdded(@NonNull GujSectionEntry.ArticleType articleType, @NonNull  String contentId) {

	}

	/**
	 * Row and column lookup for entries; it may return null, and every caller checks for that.
	 */
	public interface ItemsAdapter {
		GujSectionEntry getItem(int rowPosition, int columnPosition);
	}
}
