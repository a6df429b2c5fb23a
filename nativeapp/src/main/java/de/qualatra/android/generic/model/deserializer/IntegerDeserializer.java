package de.qualatra.android.generic.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads an int from a json value that may come as a number or as a string; 0 stands for a missing
 * or non-numeric value.
 */
public class IntegerDeserializer extends JsonDeserializer<Integer> {

	@Override
	public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		return getInt(jp.readValueAs(Object.class));
	}

	/**
	 * @param data a raw json value as Jackson binds it to Object (Number, String, Map, List, ...)
	 * @return its int value; 0 for null and for values that are no number, e.g. " 3 " gives 3
	 */
	public static int getInt(Object data) {
		if (data instanceof Number) {
			return ((Number) data).intValue();
		}
		if (data instanceof String) {
			try {
				return Integer.parseInt(((String) data).trim());
			} catch (NumberFormatException e) {
				// string does not represent a valid int
			}
		}
		return 0;
	}
}
