/*
 * Maps touches on a TextView to the spans under them: on a press it highlights the UnderlineSpan
 * link under the finger, and on release it notifies any sponsor icon and sends the click to the
 * link. The touch point becomes a text offset through the TextView's Layout, after allowing for
 * padding and scroll. The span highlighted on a press is kept between events so that a later event
 * can clear its pressed look. Subclasses can override onLinkClicked to handle a URL themselves; if
 * it returns false, the span's own onClick runs.
 */
package de.velbefen.android.generic.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** Listener for touch events in a {@link TextView} which is supporting click able spans and image spans */
public abstract class OnTextViewWithLinksTouchListener implements View.OnTouchListener {

   /**
    * UnderlineSpan highlighted on the last ACTION_DOWN; kept across events so the next one can
    * reset it, and dropped once it is unpressed.
    */
   private UnderlineSpan lastSpan;

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      TextView textView = (TextView) v;
      boolean consumed = false;
      boolean pressedEffect = false;
      Spannable buffer = Spannable.Factory.getInstance().newSpannable(textView.getText());

      switch (event.getAction()) {
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_DOWN:
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by removing the padding and adding
            // the scroll position.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            if (layout == null)
               return false;

            int line = layout.getLineForVertical(y);
            int off;

            off = layout.getOffsetForHorizontal(line, x);

            int width = layout.getLineEnd(line);

            // touches near the line end are mapped onto the trailing sponsor icon
            int sponsorOff = width - off <= 4 ? Math.max(0, width - 4) : off;
            // Example: line end offset 120 and touch offset 117 gives 3 ≤ 4, so the lookup is at
            // 116; a touch offset of 100 stays at 100. If a sponsor icon is found, off moves there
            // so that its link span is found as well.
            VelbefenImageSpan[] sponsorSpans = buffer.getSpans(sponsorOff, sponsorOff, VelbefenImageSpan.class);
            if (sponsorSpans.length > 0) {
               if (event.getAction() == MotionEvent.ACTION_UP) { // onTouchEvent up
                  for (VelbefenImageSpan sponsoredLink : sponsorSpans)
                     onSponsorSpanPressed(textView, sponsoredLink);
               }
               off = sponsorOff;
            }
            // If no clickable span is at the offset, the switch exits with consumed false, so the
            // event is not claimed.
            ClickableSpan[] clickSpans = buffer.getSpans(off, off, ClickableSpan.class);
            if (clickSpans.length == 0)
               break;
            consumed = true;

            // On release, onLinkClicked gets the first chance; the span's own onClick runs only if
            // it returns false.
            if (event.getAction() == MotionEvent.ACTION_UP) { // onTouchEvent up
               if (!onLinkClicked(((URLSpan) clickSpans[0]).getURL(), event, textView)) {
                  clickSpans[0].onClick(textView);
               }
            }
            else if (clickSpans[0] instanceof UnderlineSpan) {
               lastSpan = (UnderlineSpan) clickSpans[0];
               pressedEffect = true;
            }
         default:
            break;
      }

      // Every action reaches this point, including moves and cancels, which skip the case body;
      // pressedEffect is true only for a press on an UnderlineSpan, so any other event unpresses
      // the stored span and forgets it.
      if (lastSpan != null) {
         lastSpan.setPressed(pressedEffect);
         v.invalidate();
         if (!pressedEffect)
            lastSpan = null;
      }
      return consumed;
   }

   /**
    * Marks the icon span pressed and redraws, so VelbefenImageSpan draws its pressed drawable.
    */
   protected void onSponsorSpanPressed(TextView textView, VelbefenImageSpan clickSpan) {
      clickSpan.setPressed(true);
      textView.invalidate();
   }

   @SuppressWarnings("UnusedParameters")
   public boolean onLinkClicked(String url, MotionEvent event, TextView textView) {
      return false;
   }
}
