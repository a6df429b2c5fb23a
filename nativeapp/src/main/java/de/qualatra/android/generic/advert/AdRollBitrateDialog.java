/*
 * Lets the user choose the ad-roll video bitrate from a radio-button dialog and pushes each choice
 * straight to the SDK configurator. The choice lives in one static field, so it survives between
 * dialogs, and the class initializer applies DEFAULT to the SDK as soon as the class loads.
 */
package de.qualatra.android.generic.advert;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.qualatra.android.generic.R;
import de.zenvotor.mobileSDK.ScConfigurator;

/**
 * Use this dialog to change the bitrate on the fly.
 */
public class AdRollBitrateDialog {

    /**
     * Shared across all dialog instances; a reopened dialog checks whichever option was last
     * picked.
     */
    private static Bitrate bitrate = Bitrate.DEFAULT;

    static {
        setBitrate(bitrate);
    }

    private static void setBitrate(Bitrate bitrate) {
        AdRollBitrateDialog.bitrate = bitrate;
        ScConfigurator.setCustomDesiredBitrate(bitrate.bitrate);
    }

    public static void showDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_adroll_bitrate, null, false);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.adroll_bitrate_radio_group);

        inflateRadioButton(inflater, radioGroup, Bitrate.DEFAULT);
        inflateRadioButton(inflater, radioGroup, Bitrate._1000);
        inflateRadioButton(inflater, radioGroup, Bitrate._1500);

        builder.setView(view);
        builder.show();
    }

    private static void inflateRadioButton(LayoutInflater inflater, RadioGroup radioGroup, Bitrate bitrate) {
        RadioButton button = (RadioButton) inflater.inflate(R.layout.dialog_adroll_bitrate_item, radioGroup, false);
        radioGroup.addView(button);
        // Checked before the listener is attached, so setting the initial state does not call
        // setBitrate again.
        button.setChecked(bitrate == AdRollBitrateDialog.bitrate);
        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The RadioGroup also unchecks the previous button, firing this with false; only the
            // newly checked button applies its bitrate.
            if (isChecked) {
                AdRollBitrateDialog.setBitrate(bitrate);
            }
        });
        button.setText(bitrate.getDialogLabel());
    }


    private enum Bitrate {

        /**
         * DEFAULT passes -1 to the SDK and is labelled "default"; the others show e.g. "1000
         * kbps".
         */
        DEFAULT(-1),
        _1000(1000),
        _1500(1500);

        private final int bitrate;

        Bitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        private String getDialogLabel() {
            return this == DEFAULT ? "default" : bitrate + " kbps";
        }
    }

}
