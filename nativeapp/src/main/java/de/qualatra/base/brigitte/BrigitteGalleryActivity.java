/*
 * Gallery screen that returns its current page index to the caller as an activity result, either
 * as a recipe request carrying a content id or as a back action. The exit animation is chosen in
 * onPause from two flags set on the way out. onRecipeLinkClick sets both flags. The back paths set
 * only newIntentCalled, through onLeave. Any other pause leaves both false and gets a fade.
 */
package de.qualatra.base.brigitte;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.tracking.GA;

public class BrigitteGalleryActivity extends GalleryActivity {

	public static final String CONTENT_ID_EXTRA = "BrigitteGalleryActivity:contentId";

	public static final String ACTION_SHOW_RECIPE = "BrigitteGalleryActivity:actionShowRecipe";

	private static final String TAG = BrigitteGalleryActivity.class.getSimpleName();
	private boolean newIntentCalled;
	private boolean isRecipeClicked = false;

	@Override
	public boolean onRecipeLinkClick(String contentId) {
		Intent result = new Intent();
		result.setAction(ACTION_SHOW_RECIPE);
		result.putExtra(CONTENT_ID_EXTRA, contentId);
		// The caller gets the page index back so it can restore the gallery position when it shows
		// the gallery again.
		result.putExtra("GalleryActivity:currentItem", viewPager.getCurrentItem());
		setResult(RESULT_OK, result);
		// Both flags must be set before finish so the onPause that follows picks the recipe slide
		// animation.
		isRecipeClicked = true;
        newIntentCalled = true;
        finish();
        return true;
	}

	@Override
	public void goBack(View view) {
		Intent result = new Intent();
		result.setAction("GalleryActivity:actionBack");
		result.putExtra("GalleryActivity:currentItem", viewPager.getCurrentItem());
		setResult(RESULT_OK, result);
		onLeave(false);
        finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.setAction("GalleryActivity:actionBack");
		result.putExtra("GalleryActivity:currentItem", viewPager.getCurrentItem());
		setResult(RESULT_OK, result);
		// True marks the hardware back key, so tracking reports BUTTON_HARDKEY_BACK instead of
		// BUTTON_GALLERY_BACK.
		onLeave(true);
		super.onBackPressed();
	}

	@Override
	protected void onLeave(boolean fromHardKey) {
		AppContext.ga().clearGalleryTrackingInfo();
		AppContext.ga().navigation(fromHardKey ? GA.NavigationEvent.BUTTON_HARDKEY_BACK
				: GA.NavigationEvent.BUTTON_GALLERY_BACK, GA.Type.GALLERY.getValue());
        // Setting this flag makes the next onPause use the back slide rather than the fade.
        newIntentCalled = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Three cases: no exit path ran (fade), a back path ran (slide to the right), or a recipe
		// was clicked (the app's own slide to the left).
		if (!newIntentCalled) {
			Log.d(TAG, "new intent is not called");
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (!isRecipeClicked) {
			Log.d(TAG, "recipe is not clicked");
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			Log.d(TAG, "recipe is clicked");
			overridePendingTransition(R.anim.slide_in_to_right, R.anim.slide_out_to_left);
		}
		// The flags are reset after each pause, so a later pause without a new exit action falls
		// back to the fade.
		newIntentCalled = false;
		isRecipeClicked = false;
	}

}
