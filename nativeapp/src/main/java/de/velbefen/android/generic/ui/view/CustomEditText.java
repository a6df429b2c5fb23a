/*
 * Edit text that, when inflated from XML, uses the typeface named by its customFont2 attribute,
 * looked up through TypeFaceFactory.
 */
package de.velbefen.android.generic.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.ui.TypeFaceFactory;
import de.velbefen.android.generic.util.Log;

public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		// Reads no attributes, so the default typeface stays.
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		processCustomAttributes(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		processCustomAttributes(context, attrs);
	}

	/**
	 * The four-argument superclass constructor exists only from Lollipop on, which is why this
	 * constructor carries the target API annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		processCustomAttributes(context, attrs);
	}

	private void processCustomAttributes(Context context, AttributeSet attrs) {
		TypedArray attributeArray = null;
		try {
			attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);

			String customTypeFace = attributeArray.getString(R.styleable.CustomEditText_customFont2);
			// An absent or empty attribute keeps the default typeface.
			if (!TextUtils.isEmpty(customTypeFace)) {
				setTypeface(TypeFaceFactory.getTypeFace(customTypeFace));
			}

			// re-apply the current text
			setText(getText());

		} catch (Exception e) {
			// Any failure, including in the typeface lookup, is only logged, and the view keeps
			// its default typeface.
			Log.error(e);
		} finally {
			if (attributeArray != null) {
				// Recycled in finally so the typed array is released even when reading it fails.
				attributeArray.recycle();
			}
		}
	}
}
