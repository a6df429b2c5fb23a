/*
 * Builds a full-screen debug dialog that shows device and display facts and stores layout-debug
 * switches in one private SharedPreferences file. Checkbox rows save a boolean under their key
 * when clicked, then run a per-row hook. Seek-bar rows save an integer on every change. The static
 * getters let views such as GridView read these values without a dialog instance. A restart button
 * relaunches the owning activity.
 */
package de.velbefen.android.generic.debug;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class LayoutOptionsDialog extends Dialog {

	public static final String	PREFS_SHOW_FONT_SIZE = "pref_show_font_size";
	public static final String	PREFS_SHOW_FONT_TYPE_FACE = "pref_show_font_type_face";
	public static final String	PREFS_SHOW_SPACE_INFO = "pref_show_space_info";
	public static final String	PREFS_SHOW_GRID = "pref_show_grid";
	public static final String	PREFS_GRID_DP = "pref_grid_dp_between_lines";
	public static final String	PREFS_GRID_LINES = "pref_grid_thin_lines_between_thick_lines";
	
	private static final String SHARED_PREFS = "VELBEFEN_PREFS";
	/**
	 * Loaded once when the class is first used, so GenericAppContext.context() must already be
	 * available by then. Static getters and dialog instances share this single preferences object.
	 */
	private static final SharedPreferences prefs = GenericAppContext.context().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
	
	public LayoutOptionsDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_layout_options);

		final Context finalContext = context;

		// Density is a scale factor, so dpi is 160 × density and the smallest width in dp is
		// min(x, y) / density. For example, 1080 × 1920 at density 3 gives 480 dpi and 360 dp.
		DisplayMetrics metrics = finalContext.getResources().getDisplayMetrics();

		((TextView) findViewById(R.id.common_info)).setText(String.format(
				"Manufacturer: %s, Model: %s, CodeName: %s\n"
				+ "App version: %s\n"
				+ "Platform: %s\n"
				+ "Resolution: %s, Density: %s dpi\n"
				+ "SW DP: %s dp, 1dp is %s pixels",
				Build.MANUFACTURER,
				Build.MODEL,
				Build.DEVICE,
				GenericAppContext.getAppVersion(),
				GenericAppContext.isAmazon() ? "AMAZON" : "ANDROID",
				GenericAppContext.getDisplayRealSize().x + " x " + GenericAppContext.getDisplayRealSize().y, (int) (160 * metrics.density),
				Math.min(GenericAppContext.getDisplayRealSize().x / metrics.density, GenericAppContext.getDisplayRealSize().y / metrics.density), metrics.density));

		ViewGroup options = (ViewGroup) findViewById(R.id.options);

		inflateCheckBoxRow(options, "Show font size (in dp)", PREFS_SHOW_FONT_SIZE, new CheckBoxOnClickListener() {

			@Override
			public void onClickExtended() {
				CustomTypeFaceTextView.DEBUG_SHOW_FONT_INFO = getPrefs(PREFS_SHOW_FONT_SIZE);

			}
		});

		inflateCheckBoxRow(options, "Show type face", PREFS_SHOW_FONT_TYPE_FACE, new CheckBoxOnClickListener() {

			@Override
			public void onClickExtended() {
				CustomTypeFaceTextView.DEBUG_SHOW_FONT_INFO_TYPE_FACE = getPrefs(PREFS_SHOW_FONT_TYPE_FACE);
			}
		});

		inflateCheckBoxRow(options, "Show space info (in dp)", PREFS_SHOW_SPACE_INFO, new CheckBoxOnClickListener() {

			@Override
			public void onClickExtended() {
				CustomTypeFaceTextView.DEBUG_SHOW_SPACE_INFO = getPrefs(PREFS_SHOW_SPACE_INFO);
			}
		});

		// This row takes the default listener, which only saves the preference. Its row layout's
		// own options container is made visible to hold the two seek-bar rows.
		ViewGroup grid = inflateCheckBoxRow(options, "Show grid", PREFS_SHOW_GRID);

		((ViewGroup) grid.findViewById(R.id.options)).setVisibility(View.VISIBLE);

		// The seek bar holds value − min and is given max as its maximum, so values run from min
		// to min + max. Here that is 1 to 20 dp, and the default 10 sits at progress 9. The
		// thin-lines row spans 0 to 14, and its default 4 is progress 4.
		inflateSubSettings((ViewGroup) grid.findViewById(R.id.options), "Dp between lines", 1, 19,
				PREFS_GRID_DP, getGridDpBetweenLines());

		inflateSubSettings((ViewGroup) grid.findViewById(R.id.options), "Thin lines between thick lines",
				0, 14, PREFS_GRID_LINES, getGridThinLinesBetweenThickLines());

		// An Intent for the owner activity's class is built before that activity is finished, then
		// started again to relaunch it.
		findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(finalContext, getOwnerActivity().getClass());
				getOwnerActivity().finish();
				getOwnerActivity().startActivity(i);
			}
		});
	}

	protected ViewGroup inflateCheckBoxRow(ViewGroup container, String text, String prefKey) {
		return inflateCheckBoxRow(container, text, prefKey, new CheckBoxOnClickListener());
	}

	protected ViewGroup inflateCheckBoxRow(ViewGroup container, String text, String prefKey,
			CheckBoxOnClickListener onClickListener) {

		// With attachToRoot set, inflate returns the container and not the row, so the new row is
		// taken as the container's last child.
		getLayoutInflater().inflate(R.layout.dialog_layout_options_row_checkbox, container, true);

		ViewGroup row = (ViewGroup) container.getChildAt(container.getChildCount() - 1);

		((TextView) row.findViewById(R.id.text)).setText(text);

		CheckBox c = (CheckBox) row.findViewById(R.id.check);

		c.setChecked(prefs.getBoolean(prefKey, false));
		// The key is set here, so listeners are created without one and each instance belongs to
		// exactly one row.
		c.setOnClickListener(onClickListener.setPrefsKey(prefKey));

		return row;
	}

	private class CheckBoxOnClickListener implements View.OnClickListener {

		private String prefsKey;

		public CheckBoxOnClickListener setPrefsKey(String prefsKey) {
			this.prefsKey = prefsKey;
			return this;
		}

		/**
		 * Final, so every row saves the new checked state through an asynchronous apply before its
		 * hook runs. A hook that reads the preference therefore already sees the new value.
		 */
		@Override
		public final void onClick(View v) {
			prefs.edit().putBoolean(prefsKey, ((CheckBox) v).isChecked()).apply();

			onClickExtended();
		}

		public void onClickExtended() { /* override this */
		}
	}

	private void inflateSubSettings(ViewGroup container, String text, final int min, final int max,
			final String prefsKey, final int defaultValue) {

		getLayoutInflater().inflate(R.layout.dialog_layout_options_row_subsettings, container, true);

		ViewGroup row = (ViewGroup) container.getChildAt(container.getChildCount() - 1);

		((TextView) row.findViewById(R.id.text)).setText(text);

		SeekBar seekBar = ((SeekBar) row.findViewById(R.id.progress));
		seekBar.setMax(max);
		// This runs before the listener is attached, so setting the starting position writes
		// nothing to preferences.
		seekBar.setProgress(defaultValue - min);

		final TextView current = (TextView) row.findViewById(R.id.current);
		current.setText(defaultValue + "");

		// Fires for user drags and programmatic changes alike. Each step updates the label and
		// writes min + progress synchronously with commit.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				current.setText((min + progress) + "");
				prefs.edit().putInt(prefsKey, (min + progress)).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { /* ignore */}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { /* ignore */ }
		});
	} 
	
	/**
	 * Static access to SharedPrefs
	 */
	public static boolean getPrefs(String prefKey) {
		return prefs.getBoolean(prefKey, false);
	}
	
	/**
	 * Returns 10 dp between grid lines until a seek bar has stored a value.
	 */
	public static int getGridDpBetweenLines() {
		return prefs.getInt(PREFS_GRID_DP, 10);
	}
	
	/**
	 * Returns 4 thin lines between thick ones until a seek bar has stored a value.
	 */
	public static int getGridThinLinesBetweenThickLines() {
		return prefs.getInt(PREFS_GRID_LINES, 4);
	} 
}
