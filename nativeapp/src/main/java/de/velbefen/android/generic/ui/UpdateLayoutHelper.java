/*
 * Reads optional dimension resource ids for left and right padding and margin from a view's XML
 * attributes, and applies them to the view when update() is called. init must run before update;
 * until it does, every id is 0, update keeps the current padding and leaves the margins alone.
 * update resolves the ids again on each call, so it can be called again to reapply their current
 * values.
 */
package de.velbefen.android.generic.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.util.Log;

public class UpdateLayoutHelper  {

   /**
    * The view whose padding and margins update() changes.
    */
   private final View view;
   private int paddingLeftResId; 
   private int paddingRightResId; 
   private int marginLeftResId; 
   private int marginRightResId;


   @SuppressWarnings("UnusedDeclaration")
   public UpdateLayoutHelper(View view) {
      this.view = view;
   }

   public void init(Context context, AttributeSet attrs) {

      TypedArray a = null;
      
      try {
         // getResourceId returns 0 when an attribute is absent, and 0 means "leave unchanged" in
         // update().
         a = context.obtainStyledAttributes(attrs, R.styleable.UpdateLayouts);
         paddingLeftResId = a.getResourceId(R.styleable.UpdateLayouts_paddingLeftResId, 0);
         paddingRightResId = a.getResourceId(R.styleable.UpdateLayouts_paddingRightResId, 0);  
         marginLeftResId = a.getResourceId(R.styleable.UpdateLayouts_marginLeftResId, 0);
         marginRightResId = a.getResourceId(R.styleable.UpdateLayouts_marginRightResId, 0);
         Log.debug("xxxxxxxxxxxxxxxx class: " + view.getClass().getName() + ", pl:" + paddingLeftResId + ",pr:" + paddingRightResId + ", ml: " + marginLeftResId + ", mr: " + marginRightResId);
      }
      catch (Exception e) {
         Log.error(e);
      }
      finally {
         // The TypedArray is recycled in finally, so this also happens when reading fails.
         if (a  != null)
            a.recycle();
      }
   }


   public void update() {
      
      // Example: with paddingLeftResId 0 the current left padding is kept, while a set id replaces
      // it with that dimension in pixels; top and bottom padding are always kept.
      int left = paddingLeftResId == 0 ? view.getPaddingLeft() : view.getResources().getDimensionPixelOffset(paddingLeftResId);
      int right = paddingRightResId == 0 ? view.getPaddingRight() : view.getResources().getDimensionPixelOffset(paddingRightResId);
      view.setPadding(left, view.getPaddingTop(), right, view.getPaddingBottom());

      // The cast expects margin-capable layout params; getLayoutParams returns null when none have
      // been set, and then the margins are skipped.
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      if (layoutParams != null) {
         // Only the params object is changed here; the new margins apply when the view is next
         // laid out.
         if (marginLeftResId != 0)
            layoutParams.leftMargin = view.getResources().getDimensionPixelOffset(marginLeftResId);
         
         if (marginRightResId != 0)
            layoutParams.rightMargin = view.getResources().getDimensionPixelOffset(marginRightResId);
      }
   }
}
