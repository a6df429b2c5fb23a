package de.peltezo.lib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.peltezo.lib.model.SampleConfiguration;

/**
 * The survey invitation as a dialog fragment, built by DialogBuilder.buildView.
 */
public class DialogFragment extends android.app.DialogFragment {
    private SampleConfiguration config;
    private View.OnClickListener onClickListener;

    public static DialogFragment newInstance(SampleConfiguration config, View.OnClickListener onClickListener) {
        DialogFragment fragment = new DialogFragment();
        fragment.config = config;
        fragment.onClickListener = onClickListener;
        // Only the buttons close the invitation, as in the plain dialog.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system, the fragment has lost its config and listener, so it closes.
        if (config == null) {
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return DialogBuilder.buildView(config, getActivity(), onClickListener);
    }
}
