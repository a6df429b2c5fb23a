/*
 * Loads fonts by file name from the assets "fonts/" folder and keeps each loaded Typeface in a
 * process-wide cache keyed by that name.
 */
package de.velbefen.android.generic.ui;

import android.graphics.Typeface;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.util.Log;

public class TypeFaceFactory {

   private static Cache<String, Typeface> memCache = CacheBuilder.newBuilder().build();
   
   public static Typeface getTypeFace(String name) {
      Typeface tf = memCache.getIfPresent(name);
      
      if (tf == null) {
         // If loading throws, the error is logged, nothing is cached and null is returned, so the
         // next call for that name tries again.
         try {
            tf = Typeface.createFromAsset(GenericAppContext.context().getResources().getAssets(), "fonts/" + name);
            memCache.put(name, tf);
         }
         catch (RuntimeException e) {
            Log.error("No typeface found: '" + name + "'", e);
         }
      }

      return tf;
   }
}
