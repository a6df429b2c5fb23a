/*
 * Rewrites the URLSpans in a Spannable into link spans that set their own colour, pressed colour
 * and underline. A link whose URL equals the sponsored_link string also gets an icon image span
 * over its range. The icons and that string are loaded once, in static initialisation, through the
 * app context. The touch listener calls setPressed, and the colour changes at the next draw. The
 * static factories cast the text to Spannable and change it in place.
 */
package de.velbefen.android.generic.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.app.GenericAppContext;

public class UnderlineSpan extends URLSpan {

   /**
    * URL value that marks a link as sponsored; createLinks compares each link's URL against it.
    */
   public static String sponsoredLink = GenericAppContext.context().getString(R.string.sponsored_link);
   public static Drawable sponsoredLinkIcon = GenericAppContext.context().getResources().getDrawable(R.drawable.ic_sponsored_link);
   public static Drawable sponsoredLinkIconPressed;

   static {
      // SRC_ATOP tints the icon's opaque pixels with the configured colour.
      sponsoredLinkIcon.setColorFilter(GenericAppContext.context().getResources().getColor(R.color.sponsoredLinkIconColor), PorterDuff.Mode.SRC_ATOP);

      sponsoredLinkIconPressed = GenericAppContext.context().getResources().getDrawable(R.drawable.ic_sponsored_link_pressed);
      sponsoredLinkIconPressed.setColorFilter(GenericAppContext.context().getResources().getColor(R.color.sponsoredLinkIconPressedColor), PorterDuff.Mode.SRC_ATOP);

      // The bounds are the drawables' intrinsic sizes; VelbefenImageSpan.draw positions the icon
      // from them.
      sponsoredLinkIcon.setBounds(0, 0, sponsoredLinkIcon.getIntrinsicWidth(), sponsoredLinkIcon.getIntrinsicHeight());
      sponsoredLinkIconPressed.setBounds(0, 0, sponsoredLinkIconPressed.getIntrinsicWidth(), sponsoredLinkIconPressed.getIntrinsicHeight());
   }

   protected final int color;
   protected final boolean underline;
   protected final int colorPressed;
   protected boolean pressed;

   /**
    * This constructor sets colorPressed to 0, so setPressed has no visible effect on spans built
    * through it.
    */
   protected UnderlineSpan(String url, int color, boolean underline) {
      super(url);
      this.color = color;
      this.underline = underline;
      this.colorPressed = 0;
   }

   private UnderlineSpan(String url, int color, int colorPressed, boolean underline) {
      super(url);
      this.color = color;
      this.underline = underline;
      this.colorPressed = colorPressed;
   }

   @Override
   public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      // super applies URLSpan's default link styling first, and onUpdateDrawState then overrides
      // the underline and colour.
      onUpdateDrawState(ds);
   }

   protected void onUpdateDrawState(TextPaint ds) {
      ds.setUnderlineText(underline);
      ds.setColor(pressed ? colorPressed : color);
   }

   public void setPressed(boolean pressed) {
      // A colorPressed of 0 means no pressed colour: setPressed(true) then leaves pressed false
      // and the normal colour stays.
      this.pressed = colorPressed != 0 && pressed;
   }

   private static Spannable createLinks(Spannable text, int color, int colorPressed, boolean underline) {
      // The loop iterates the array fetched before any span is added or removed.
      URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
      for (URLSpan span : spans) {

         int start = text.getSpanStart(span);
         int end = text.getSpanEnd(span);

         // For a sponsored link the URLSpan is left in place and the icon span is added over the
         // same range, so the touch listener finds both the icon and a clickable span there; the
         // dp offset of -3 lifts the icon.
         if (sponsoredLink.equals(span.getURL())) {
            text.setSpan(new VelbefenImageSpan(sponsoredLinkIcon, sponsoredLinkIconPressed, VelbefenImageSpan.ALIGN_BASELINE).setVerticalOffset(GenericAppContext.dp2px(-3.0F)), start, end, Spannable
                  .SPAN_INCLUSIVE_EXCLUSIVE);
         }
         else {
            // The new span takes the same start and end as the removed URLSpan, so the same
            // characters stay clickable.
            text.removeSpan(span);
            text.setSpan(new UnderlineSpan(span.getURL(), color, colorPressed, underline), start, end, 0);
         }
      }
      return text;
   }

   @SuppressWarnings("UnusedDeclaration")
   public static Spannable removeUnderlines(Spanned text, int color, int colorPressed) {
      // Text that is not a Spannable makes this cast throw ClassCastException; the same holds for
      // every overload below.
      return createLinks((Spannable) text, color, colorPressed, false);
   }

   public static Spannable removeUnderlines(CharSequence text, int color, int colorPressed) {
      return createLinks((Spannable) text, color, colorPressed, false);
   }

   public static Spannable createUnderlines(Spanned text, int color, int colorPressed) {
      return createLinks((Spannable) text, color, colorPressed, true);
   }

   public static Spannable createUnderlines(CharSequence text, int color, int colorPressed) {
      return createLinks((Spannable) text, color, colorPressed, true);
   }
}
