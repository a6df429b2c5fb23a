/*
 * Applies a font obtained from TypeFaceFactory to text, both when it is measured and when it is
 * drawn, with subpixel positioning turned on.
 */
package de.velbefen.android.generic.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypeFaceSpan extends MetricAffectingSpan {

   private Typeface mTypeface;

   public TypeFaceSpan(Context context, String tfName) {
      mTypeface = TypeFaceFactory.getTypeFace(tfName);
   }

   @Override
   public void updateMeasureState(TextPaint p) {
      p.setTypeface(mTypeface);
      // The flag is OR-ed in so the paint keeps its other flags; both methods make the same
      // changes, so measured widths match drawn text.
      p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
   }

   @Override
   public void updateDrawState(TextPaint tp) {
      tp.setTypeface(mTypeface);
      tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
   }
}
