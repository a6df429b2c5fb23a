/*
 * Shows dialog fragments from a FragmentActivity. An IllegalStateException from the fragment
 * manager is caught, logged and passed to the exception reporter instead of propagating.
 * showDialogFragment first removes any fragment already holding the tag and runs both transactions
 * at once. showAlertDialogFragment shows the dialog directly, without removal or a back stack
 * entry.
 */
package de.qualatra.android.generic.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.velbefen.android.generic.util.Log;

public class FragmentUtil {

    public static void showDialogFragment(final FragmentActivity fragmentActivity,
            final DialogFragment dialogFragment, final String tag) {
        try {
            removeFragment(fragmentActivity, tag);
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The back stack entry lets a back-stack pop undo showing the dialog; executing
            // pending transactions adds the dialog before the method returns.
            fragmentTransaction.addToBackStack(null);
            dialogFragment.show(fragmentTransaction, tag);
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException ise) {
            Log.error(ise);
            AppCenterTrackingHelper.sendExceptionToHockey(ise);
        }
    }

    public static void showAlertDialogFragment(final FragmentActivity fragmentActivity,
            final DialogFragment dialogFragment, final String tag) {
        try {
            dialogFragment.show(fragmentActivity.getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            Log.error(e);
            AppCenterTrackingHelper.sendExceptionToHockey(e);
        }
    }

    /**
     * Helper method to remove fragments before showing new ones
     */
    private static void removeFragment(final FragmentActivity fragmentActivity, final String tag) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // Committed even when no fragment matched, with state loss allowed, and executed at once
        // so that the old fragment is gone before the new one is added under the same tag.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

}
