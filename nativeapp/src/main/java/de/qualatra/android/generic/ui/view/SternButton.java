/*
 * Builds a button from the R.layout.button layout. The inflate override attaches that layout to
 * this view, keeps its outer and inner groups and the text view, then applies XML attributes.
 * setInnerType can later swap the inner group's background.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

public class SternButton extends AbstractButton {

    /**
     * Container inside outer that holds the text view and gets the backgrounds chosen in
     * setInnerType.
     */
    protected ViewGroup inner;

    public SternButton(final Context context) {
        super(context);
    }

    public SternButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SternButton(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ViewGroup inflate(final Context context,
                                final AttributeSet attrs) {
        // Attaching with true makes the layout's views children of this button, so findViewById on
        // this view finds both groups.
        LayoutInflater.from(context).inflate(R.layout.button, this, true);
        outer = (ViewGroup) findViewById(R.id.button_outer);
        inner = (ViewGroup) findViewById(R.id.button_inner);

        // The text view is looked up inside inner, so the layout must place R.id.text within
        // button_inner.
        text = (CustomTypeFaceTextView) inner.findViewById(R.id.text);

        // Without an AttributeSet the text and the caps setting keep their defaults.
        if (attrs != null) {
            processAttributes(attrs);
        }

        return outer;
    }

    private void processAttributes(final AttributeSet attrs) {
        // Reads android:text only as a resource reference. A literal string there yields no
        // resource id, so the result is -1 and no text is set.
        int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        if (resourceId > 0) {
            setText(resourceId);
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SternButton);
        // textAllCapsLegacy defaults to false when absent. The TypedArray is recycled right after,
        // so it must not be read later.
        text.setTextAllCapsLegacy(a.getBoolean(R.styleable.SternButton_textAllCapsLegacy, false));
        a.recycle();
    }

    @Override
    public void setInnerType(InnerType type) {
        // DARKER, DARK and WHITE each pick a rounded inner drawable. Any other value leaves the
        // current background unchanged.
        switch (type) {
            case DARKER:
                inner.setBackgroundResource(R.drawable.button_rounded_inner_dark_grey);
                break;
            case DARK:
                inner.setBackgroundResource(R.drawable.button_rounded_inner_grey);
                break;
            case WHITE:
                inner.setBackgroundResource(R.drawable.button_rounded_inner_white);
            default:
                break;
        }
    }
}
