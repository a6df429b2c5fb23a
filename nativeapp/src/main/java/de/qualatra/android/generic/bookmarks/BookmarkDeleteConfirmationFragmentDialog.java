/*
 * Shows a yes/no dialog asking whether to delete a bookmark, and on yes tells the registered
 * listener which list position and local id were confirmed. Both values come from the fragment
 * arguments under ARGS_BOOKMARK_LIST_POSITION and ARGS_BOOKMARK_LOCAL_ID, which the caller sets
 * before showing the dialog. The listener and the title are set through setters and kept in plain
 * fields.
 */
package de.qualatra.android.generic.bookmarks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.qualatra.android.generic.R;

public class BookmarkDeleteConfirmationFragmentDialog extends DialogFragment {

    public static final String ARGS_BOOKMARK_LOCAL_ID = "ARGS_BOOKMARK_LOCAL_ID";
    public static final String ARGS_BOOKMARK_LIST_POSITION = "ARGS_BOOKMARK_LIST_POSITION";

    public static final String TAG = "BookmarkDeleteConfirmationFragmentDialog";
    /**
     * The listener is held only in this field, not in the arguments; when it is null, pressing yes
     * just dismisses.
     */
    private OnDeletionConfirmedListener deletionObserver;
    /**
     * Read when the dialog is built; setDialogTitle overwrites it while no dialog exists yet.
     */
    private int initialTitleResId = R.string.bookmark_delete_confirm;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(initialTitleResId)
                .setPositiveButton(R.string.bookmark_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (deletionObserver != null) {
                            // A missing argument key reads as 0 from the Bundle, so the listener
                            // would get position 0 and id 0.
                            deletionObserver.onDeletionConfirmed(
                                    getArguments().getInt(ARGS_BOOKMARK_LIST_POSITION),
                                    getArguments().getLong(ARGS_BOOKMARK_LOCAL_ID)
                            );
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.bookmark_delete_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dismiss();
                    }
                }).create();
    }

    /**
     * @param deletionObserver
     *            set fragment which will be informed about the users decision
     */
    public void setDeletionObserver(final OnDeletionConfirmedListener deletionObserver) {
        this.deletionObserver = deletionObserver;
    }

    /**
     *
     * @param titleResId
     *            Resids for dialog title
     */
    public void setDialogTitle(final int titleResId) {
        // Before onCreateDialog has run there is no dialog, so the id is stored for the builder.
        // Afterwards the live dialog's title is changed directly.
        if (getDialog() == null) {
            initialTitleResId = titleResId;
        } else {
            getDialog().setTitle(titleResId);
        }
    }

    /**
     * Implement this in your fragment to get informed if the user has decided
     * to delete the bookmark.
     */
    public static interface OnDeletionConfirmedListener {

        /**
         * @param listPosition
         *            logical position in list
         * @param bookmarkId
         *            database id in bookmarks table
         */
        void onDeletionConfirmed(int listPosition, long bookmarkId);
    }

}
