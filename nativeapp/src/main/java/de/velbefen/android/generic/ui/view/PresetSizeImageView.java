package de.velbefen.android.generic.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import de.velbefen.android.generic.interfaces.UpdateLayouts;
import de.velbefen.android.generic.ui.UpdateLayoutHelper;
import de.velbefen.android.generic.util.Log;

/**
 * Image view that takes its size before the image arrives (presetDimensions), so lists do not jump
 * while images load. Until then it shows a placeholder colour and/or a placeholder drawable. It
 * can draw a colour over the image while pressed, and an icon (with an optional text on it) placed
 * by an IconConfiguration; subclasses supply icon, configuration and text.
 */
public class PresetSizeImageView extends ImageView implements UpdateLayouts {

    /**
     * Where the icon sits: horizontal LEFT, CENTER or RIGHT, vertical TOP, CENTER or BOTTOM, with
     * the margins from the view's edges.
     */
    public interface IconConfiguration {
        enum Predefined {
            LEFT, TOP, RIGHT, BOTTOM, CENTER
        }

        Predefined getVertical();

        Predefined getHorizontal();

        Rect getMargins();
    }

    /**
     * Decoded icon bitmaps by resource id, shared by all instances.
     */
    private static final SparseArray<Bitmap> ICONS = new SparseArray<>();

    private float presetWidth;
    private float presetHeight;
    private int backgroundPlaceholderColor = Color.TRANSPARENT;
    private int pressedOverlayColor = Color.TRANSPARENT;
    /**
     * true while the drawable shown is the placeholder from presetDrawable.
     */
    private boolean showsPresetDrawable;
    private ScaleType imageScaleType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UpdateLayoutHelper updateLayoutHelper;

    public PresetSizeImageView(Context context) {
        super(context);
        init(context, null);
    }

    public PresetSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PresetSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        imageScaleType = getScaleType();
        updateLayoutHelper = new UpdateLayoutHelper(this);
        updateLayoutHelper.init(context, attrs);
        extendableInit();
    }

    /**
     * Hook for subclasses, at the end of construction.
     */
    protected void extendableInit() {
    }

    @Override
    public void update() {
        updateLayoutHelper.update();
    }

    /**
     * The size the view measures to from now on, in pixels; 0 lets the layout decide again.
     */
    public void presetDimensions(float width, float height) {
        presetWidth = width;
        presetHeight = height;
        requestLayout();
    }

    public float getPresetWidth() {
        return presetWidth;
    }

    public float getPresetHeight() {
        return presetHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (presetWidth > 0 && presetHeight > 0) {
            setMeasuredDimension((int) presetWidth, (int) presetHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Placeholder colour as "#rrggbb" or "rrggbb"; null or an unreadable value clears it.
     */
    public void setBackgroundPlaceholderColor(String color) {
        int parsed = Color.TRANSPARENT;
        if (!TextUtils.isEmpty(color)) {
            try {
                parsed = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                Log.error("PresetSizeImageView - unknown colour: " + color);
            }
        }
        backgroundPlaceholderColor = parsed;
        invalidate();
    }

    /**
     * Placeholder colour from a colour resource.
     */
    public void setBackgroundPlaceholderColor(int colorResId) {
        backgroundPlaceholderColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    /**
     * Colour (from a colour resource) drawn over the image while the view is pressed.
     */
    public void setPressedOverlayColor(int colorResId) {
        pressedOverlayColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    /**
     * Shows the drawable as placeholder, with the view's scale type, until an image is set.
     */
    public void presetDrawable(Drawable drawable) {
        presetDrawable(drawable, imageScaleType);
    }

    /**
     * Shows the drawable as placeholder with the given scale type; the image set later gets the
     * view's own scale type back.
     */
    public void presetDrawable(Drawable drawable, ScaleType scaleType) {
        super.setScaleType(scaleType);
        super.setImageDrawable(drawable);
        showsPresetDrawable = true;
    }

    /**
     * Removes image and placeholder drawable.
     */
    public void resetDrawable() {
        setImageDrawable(null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (showsPresetDrawable) {
            showsPresetDrawable = false;
            super.setScaleType(imageScaleType);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        leavePresetDrawable();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        leavePresetDrawable();
        super.setImageURI(uri);
    }

    private void leavePresetDrawable() {
        if (showsPresetDrawable) {
            showsPresetDrawable = false;
            super.setScaleType(imageScaleType);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        imageScaleType = scaleType;
        super.setScaleType(scaleType);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressedOverlayColor != Color.TRANSPARENT) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundPlaceholderColor != Color.TRANSPARENT && (getDrawable() == null || showsPresetDrawable)) {
            canvas.drawColor(backgroundPlaceholderColor);
        }
        super.onDraw(canvas);
        if (isPressed() && pressedOverlayColor != Color.TRANSPARENT) {
            canvas.drawColor(pressedOverlayColor);
        }
        Bitmap icon = getIcon();
        if (icon != null && !icon.isRecycled()) {
            drawIcon(canvas, icon);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon) {
        IconConfiguration configuration = getIconConfiguration();
        IconConfiguration.Predefined horizontal = configuration != null ? configuration.getHorizontal() : IconConfiguration.Predefined.CENTER;
        IconConfiguration.Predefined vertical = configuration != null ? configuration.getVertical() : IconConfiguration.Predefined.CENTER;
        Rect margins = configuration != null && configuration.getMargins() != null ? configuration.getMargins() : new Rect();

        float left;
        switch (horizontal) {
            case LEFT:
                left = margins.left;
                break;
            case RIGHT:
                left = getWidth() - icon.getWidth() - margins.right;
                break;
            default:
                left = (getWidth() - icon.getWidth()) / 2f;
                break;
        }
        float top;
        switch (vertical) {
            case TOP:
                top = margins.top;
                break;
            case BOTTOM:
                top = getHeight() - icon.getHeight() - margins.bottom;
                break;
            default:
                top = (getHeight() - icon.getHeight()) / 2f;
                break;
        }
        canvas.drawBitmap(icon, left, top, null);

        String text = getTextOverIcon();
        if (!TextUtils.isEmpty(text)) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(getTextOverIconTypeface());
            paint.setTextSize(icon.getHeight() / 2.5f);
            float baseline = top + icon.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, left + icon.getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * The icon drawn over the image; none by default.
     */
    protected Bitmap getIcon() {
        return null;
    }

    /**
     * Position of the icon; null centres it.
     */
    protected IconConfiguration getIconConfiguration() {
        return null;
    }

    /**
     * Text drawn on the icon, e.g. a count; none by default.
     */
    protected String getTextOverIcon() {
        return null;
    }

    protected Typeface getTextOverIconTypeface() {
        return null;
    }

    /**
     * The drawable resource as bitmap, decoded once per resource id.
     */
    protected Bitmap bitmapFromResource(int resId) {
        synchronized (ICONS) {
            Bitmap bitmap = ICONS.get(resId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (bitmap == null) {
                    // not a bitmap file, e.g. a shape: draw it at its intrinsic size
                    Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                    if (drawable == null) {
                        return null;
                    }
                    int width = Math.max(1, drawable.getIntrinsicWidth());
                    int height = Math.max(1, drawable.getIntrinsicHeight());
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(new Canvas(bitmap));
                }
                ICONS.put(resId, bitmap);
            }
            return bitmap;
        }
    }
}
