/*
 * Handles the developer options menu: in dev builds it keeps the pagination-delay checkbox in step
 * with the stored preference and maps each debug menu id to an action. The actions open the map,
 * the code-verify dialog or the shopping-card screen, consume, clear or locally grant the
 * shopping-card purchase, delete the downloaded e-magazine PDF, or open fixed test sections and
 * articles. Many handlers cast the Context passed to onOptionsItemSelected to an activity
 * interface, so that context has to be the hosting activity and implement those interfaces.
 */
package de.qualatra.base.brigitte;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import de.qualatra.android.generic.AbstractMenuHelper;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.util.FragmentUtil;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.interfaces.BrigitteMainActivityInterface;
import de.qualatra.base.brigitte.shoppingCard.EMagDownloader;
import de.qualatra.base.brigitte.shoppingCard.ShoppingCardCodeVerifyDialogFragment;
import de.qualatra.base.brigitte.shoppingCard.ShoppingUtil;

public class BrigitteMenuHelper extends AbstractMenuHelper {

    /**
     * Builds a bare section entry that holds only the link and the article type, wraps it in an
     * ArticleOpener with both flags false and no extra argument, and hands it to the activity to
     * display.
     */
    private void showArt(MainActivityInterface activity, String url, GujSectionEntry.ArticleType type) {
        GujSectionEntry entry = new GujSectionEntry();
        entry.articleType = type;
        entry.linkUrl = url;

        ArticleOpener opener = new ArticleOpener.Builder().build(entry, false, false, null);
        activity.showArticle(opener);
    }

    /**
     * Opens a section by its relative path, with no title, extra data or flags.
     */
    private void showSect(MainActivityInterface activity, String url) {
        activity.showSection(url, null, false, null, null);
    }

    /**
     * Shows the shopping-card screen as a navigation fragment whose title is the shopping-card
     * section name from resources.
     */
    private static void showBsc(MainActivityInterface activity) {
        activity.showFragment(false,
                false,
                null,
                AppContext.context().getString(R.string.shopping_card_section_name),
                TabsFragmentPagerAdapter.NavigationFragment.SHOPPING_CARD,
                true,
                null);
    }

    /**
     * Asks the activity to consume the shopping-card purchase; unlockBsc passes the same product
     * id string, so both act on the same product.
     */
    private static void consumeBscPurchase(BrigitteMainActivityInterface activity) {
        activity.consume("de.brigitte.shoppingcard.20170917");
    }

    /**
     * Only the stored magazine code is removed; the toast confirms it to the developer.
     */
    private static void clearMagazineCode() {
        AppContext.prefs().clearMagazineCode();
        Toast.makeText(AppContext.context(), "BSC code cleared!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the purchase-success path directly, without any store transaction, and then confirms
     * with a long toast.
     */
    private void unlockBsc() {
        ShoppingUtil.onPurchaseSuccessful(AppContext.context(), "de.brigitte.shoppingcard.20170917");
        Toast.makeText(AppContext.context(), "BSC purchased manually!", Toast.LENGTH_LONG).show();
    }

    private void map(BrigitteMainActivityInterface activity) {
        activity.showMapFragment();
    }

    private void map12(BrigitteMainActivityInterface activity) {
        activity.showMapFragment(12, "Gina Laura");
    }

    // DEBUG TOOLS MENU

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The delay item belongs to the debug menu, which is only inflated in dev builds; findItem
        // can still return null when the current menu lacks it, hence the check.
        if (AppContext.isDev()) {
            MenuItem item = menu.findItem(R.id.action_pagination_delay);
            if (item != null) {
                item.setChecked(AppContext.prefs().getPaginationDelaySecondRequest());
            }
        }

        // Base preparation runs after the debug checkbox state has been set.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, Context context) {
        // Outside dev builds every id falls through to false, so the debug ids do nothing.
        if(AppContext.isDev()) {
            int id = item.getItemId();
            if (id == R.id.action_pagination_delay) {
                // click on enable 5 sec delay on pagination request
                item.setChecked(!item.isChecked());
                // The checkbox is flipped first, so the value read back here is the new state, and
                // that is what gets stored.
                AppContext.prefs().setPaginationDelaySecondRequest(item.isChecked());
                return true;
            } else if (id == R.id.map) {
                // The cast throws ClassCastException if the context is not an activity
                // implementing the interface.
                map((BrigitteMainActivityInterface) context);
                return true;
            } else if (id == R.id.map_12) {
                map12((BrigitteMainActivityInterface) context);
                return true;
            } else if (id == R.id.code_verify) {
                FragmentUtil.showAlertDialogFragment(
                        (FragmentActivity) context,
                        new ShoppingCardCodeVerifyDialogFragment(),
                        "ShoppingCardCodeVerifyDialogFragment"
                );
                return true;
            } else if (id == R.id.bsc) {
                // Allows the next screen view to be tracked before the shopping-card screen opens.
                AppContext.ga().setCanTrackNextView();
                showBsc((MainActivityInterface) context);
                return true;
            } else if (id == R.id.bsc_consume) {
                consumeBscPurchase((BrigitteMainActivityInterface) context);
                return true;
            } else if (id == R.id.bsc_clear_code) {
                clearMagazineCode();
                return true;
            } else if (id == R.id.bsc_unlock) {
                unlockBsc();
                return true;
            } else if (id == R.id.bsc_delete_pdf) {
                EMagDownloader.INSTANCE.deleteEMagPdf(true);
                return true;
            } else if (id == R.id.i1) {
                // The i1 to i6 entries open fixed paths: i1 opens a section and the others open
                // standard articles.
                showSect((MainActivityInterface) context, "/test/173650/");
                return true;
            } else if (id == R.id.i2) {
                showArt((MainActivityInterface) context, "/figur/yoga-balance/yoga-nach-dem-aufwachen-1225193/", GujSectionEntry.ArticleType.STANDARD);
                return true;
            } else if (id == R.id.i3) {
                showArt((MainActivityInterface) context, "/reise/reiseberichte-und-infos/urlaub-zu-hause-1063673/", GujSectionEntry.ArticleType.STANDARD);
                return true;
            } else if (id == R.id.i4) {
                showArt((MainActivityInterface) context, "/gesund/stress-bewaeltigen/test-wie-viel-kaffee-1251676/", GujSectionEntry.ArticleType.STANDARD);
                return true;
            } else if (id == R.id.i5) {
                showArt((MainActivityInterface) context, "/rezepte/koch-trends/eis-am-stiel-selber-machen-1200120/", GujSectionEntry.ArticleType.STANDARD);
                return true;
            } else if (id == R.id.i6) {
                showArt((MainActivityInterface) context, "/mode/trends/pants-dance-s-oliver-1255590/", GujSectionEntry.ArticleType.STANDARD);
                return true;
            }
        }
        // Unmatched ids and non-dev builds report the item as unhandled; there is no delegation to
        // a super implementation here.
        return false;
    }
}
