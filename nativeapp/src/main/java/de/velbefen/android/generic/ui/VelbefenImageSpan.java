/*
 * Draws an ImageSpan's drawable with its own vertical alignment plus an extra pixel offset, and
 * can switch to a second drawable while pressed. Both drawables are held through weak references;
 * when the one needed is missing or cleared, ImageSpan's getDrawable supplies a drawable again.
 */
package de.velbefen.android.generic.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class VelbefenImageSpan extends ImageSpan {

   /**
    * Compared against mVerticalAlignment in draw to select top alignment.
    */
   private static final int ALIGN_TOP = 2;

   private WeakReference<Drawable> mDrawableRef;
   private WeakReference<Drawable> mDrawablePressedRef;
   private int verticalOffset;
   private boolean pressed;

   public VelbefenImageSpan(Drawable b, int verticalAlignment) {
      super(b, verticalAlignment);
      mDrawableRef = new WeakReference<Drawable>(b);
   }

   public VelbefenImageSpan(Drawable b, Drawable drawablePressed, int verticalAlignment) {
      this(b, verticalAlignment);
      mDrawablePressedRef = new WeakReference<Drawable>(drawablePressed);
   }

   @Override
   public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
      Drawable b = getCachedDrawable();
      // save and restore keep the translation from affecting anything drawn after the icon.
      canvas.save();

      // Example: bottom 100 and bounds bottom 40 give 60; with baseline alignment and descent 8
      // this becomes 52; the vertical offset is then added, so a negative offset moves the icon
      // up.
      int transY = bottom - b.getBounds().bottom;
      if (mVerticalAlignment == ALIGN_BASELINE)
         transY -= paint.getFontMetricsInt().descent;
      else if (mVerticalAlignment == ALIGN_TOP)
         transY += paint.getFontMetricsInt().ascent;

      canvas.translate(x, transY + verticalOffset);
      b.draw(canvas);
      canvas.restore();
   }

   public void setPressed(boolean pressed) {
      this.pressed = pressed;
   }

   /**
    * Returns this so the offset can be set in the same expression as the constructor, as
    * createLinks does.
    */
   public VelbefenImageSpan setVerticalOffset(int verticalOffset) {
      this.verticalOffset = verticalOffset;
      return this;
   }

   private Drawable getCachedDrawable() {
      // If the pressed reference is null (one-drawable constructor) or cleared, getDrawable() is
      // used, and the result is stored as the normal reference.
      WeakReference<Drawable> wr = pressed ? mDrawablePressedRef : mDrawableRef;
      Drawable d = null;

      if (wr != null)
         d = wr.get();

      if (d == null) {
         d = getDrawable();
         mDrawableRef = new WeakReference<Drawable>(d);
      }

      return d;
   }
}
