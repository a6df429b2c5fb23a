/*
 * Reverse-looks up a dimension resource: scans the public fields whose names start with the
 * prefix, resolves each id to pixels and returns the rest of the name on an exact match; fields
 * that fail to resolve are skipped, and null means no match.
 */
package de.velbefen.android.generic.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {

	public static String getResourceNameByValue(Context context, Class<?> clazz, float value, String fieldStartsWith) {

		if (clazz != null) {

			for (Field field : clazz.getFields()) {
	
				if (field == null || !field.getName().startsWith(fieldStartsWith)) {
	
					continue;
				}
	
				try {
	
					int id = field.getInt(null);
	
					float dimension = context.getResources().getDimension(id);
	
					if (dimension == value) {
	
						// For example, field text_14 with prefix text_ yields "14".
						return field.getName().substring(fieldStartsWith.length());
					}
	
				} catch (Exception e) {}
			}
		}
		
		return null;
	}
}
