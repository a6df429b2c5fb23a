/*
 * A LinearLayout whose content is produced on demand by an ArticleDetailContentLoader, tracked
 * through the states NOT_LOADED, LOADING and LOADED. load asks the loader for content, and a
 * Runnable posted two seconds later promotes LOADING to LOADED unless the state changed in
 * between. unload and colour reloads clear the children and return to NOT_LOADED. While unloaded,
 * the view keeps the largest real height it has measured, or else two fifths of the display
 * height. load calls the loader unguarded, so setLoader must come first.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import de.qualatra.android.generic.context.AppContext;

public class OnDemandLoadingView extends LinearLayout {

	/**
	 * Delay in milliseconds between entering LOADING and counting as LOADED.
	 */
	private static final long CONSIDERED_LOADED = 2000;

	private enum LoadState {NOT_LOADED, LOADING, LOADED}

	private ArticleDetailContentLoader loader;
	private LoadState loadState = LoadState.NOT_LOADED;
	private boolean reloadOnColourChange;
	private Runnable onPostLoaded;
	private boolean unloadable = false;
	/**
	 * The largest height measured when leaving LOADED; it stays -1 until one is recorded.
	 */
	private int realHeight = -1;

	public OnDemandLoadingView(Context context) {
		super(context);
	}

	public OnDemandLoadingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public OnDemandLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public OnDemandLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * With on-demand loading off, it loads at once; otherwise it writes a placeholder height into
	 * getLayoutParams, which must already be set.
	 */
	public void setLoader(ArticleDetailContentLoader loader) {
		this.loader = loader;
		//if not enabled, load all views immediately
		if (!AppContext.loadDetailViewsOnDemand()) {
			load();
		} else {
			presetDefaultHeight();
		}
	}
	
	public boolean isLoaded() {
		return loadState == LoadState.LOADED;
	}
	
	public boolean isLoadedOrLoading() {
		return loadState == LoadState.LOADED || loadState == LoadState.LOADING;
	}

	/**
	 * Repeated calls while loading or loaded do nothing.
	 */
	public synchronized void load() {
		if (!isLoadedOrLoading()) {
			changeState(LoadState.LOADING);
			presetRealMinimumHeightAndWrapContent();
			loader.loadContent();
		}
	}

	/**
	 * @return whether the view is unloadable and currently loaded or loading
	 */
	public boolean canUnload() {
		return unloadable && isLoadedOrLoading();
	}

	public void setIsUnloadable() {
		unloadable = true;
	}
	
	/**
	 * Only the child views are dropped; the loader is kept, so a later load rebuilds them.
	 */
	public void unload() {
		if (canUnload()) {
			changeState(LoadState.NOT_LOADED);
			removeAllViews();
		}
	}

	public void setReloadOnColourChange(boolean reloadOnColourChange) {
		this.reloadOnColourChange = reloadOnColourChange;
	}
	
	public synchronized void onColourChange() {
		if (reloadOnColourChange && isLoadedOrLoading()) {
			// Setting NOT_LOADED first lets the guard in load pass, so the content is rebuilt
			// immediately.
			changeState(LoadState.NOT_LOADED);
			removeAllViews();
			load();
		}
	}
	
	/**
	 * Each LOADING transition installs a new Runnable, so any older one sees onPostLoaded != this
	 * and does nothing. For example, with a load at 0 s, an unload at 1 s and a load at 1.5 s, the
	 * 2 s runnable is ignored and the 3.5 s one sets LOADED. LOADED applies only from LOADING, and
	 * the height is saved only when leaving LOADED.
	 */
	private void changeState(LoadState newState) {
		switch(newState) {
			case LOADING:
				this.loadState = newState;
				onPostLoaded = new Runnable() {
					@Override
					public void run() {
						//unless view has been unloaded or reloaded
						if (onPostLoaded == this) {
							changeState(LoadState.LOADED);
							onPostLoaded = null;
						}
					}
				};
				postDelayed(onPostLoaded, CONSIDERED_LOADED);
				break;
			case LOADED:
				if (this.loadState == LoadState.LOADING) {
					this.loadState = newState;
				}
				break;
			case NOT_LOADED:
				if (this.loadState == LoadState.LOADED) {
					onReleaseFromLoadedState();
				}
				this.loadState = newState;
				break;
		}
	}

	private void onReleaseFromLoadedState() {
		saveRealHeight();
		presetRealMinimumOrDefaultHeight();
	}

	private void saveRealHeight() {
		int realMeasuredHeight = countRealHeight();
		// Only ever grows, so realHeight is the maximum measured so far.
		if (realMeasuredHeight > 0 && realMeasuredHeight > realHeight) {
			realHeight = realMeasuredHeight;
		}
	}

	private int countRealHeight() {
		int visualHeight = getHeight();
		int bottom = getBottom();
		int top = getTop();
		int layoutHeight = bottom - top;
		return layoutHeight > visualHeight ? layoutHeight : visualHeight;
	}

	private void presetRealMinimumHeightAndWrapContent() {
		if (realHeight > 0) {
			setMinimumHeight(realHeight);
		}
		// Replaces any fixed placeholder height so content sizes the view, while the minimum
		// height keeps it from shrinking below the last real height.
		getLayoutParams().height = LayoutParams.WRAP_CONTENT;
	}

	private void presetRealMinimumOrDefaultHeight() {
		if (realHeight > 0) {
			setMinimumHeight(realHeight);
		} else {
			presetDefaultHeight();
		}
	}

	private void presetDefaultHeight() {
		// For example, a display height of 2000 px gives 800 px.
		getLayoutParams().height = AppContext.getDisplayHeight() * 2/5;
	}

	public interface ArticleDetailContentLoader {
		void loadContent();
	}
}
