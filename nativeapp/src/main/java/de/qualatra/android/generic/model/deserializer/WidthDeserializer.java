/*
 * Reads a width that the feed sends either as an integer or as a string, turning anything unusable
 * into 0.
 */
package de.qualatra.android.generic.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class WidthDeserializer extends JsonDeserializer<Integer> {

	@Override
	public Integer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonToken currentToken = jp.getCurrentToken();
		int result = 0;
		if (currentToken != null) {
			switch (currentToken) {
			case VALUE_STRING:
				String value = jp.getValueAsString();
				if (value != null) {
					value = value.trim();
					// Percent widths have no pixel value, so "80%" stays 0, while " 320 " is
					// trimmed and parses to 320; text such as "auto" also falls back to 0.
					if (!value.endsWith("%")) {
						try {
							result = Integer.parseInt(value);
						} catch (NumberFormatException e) {
							// string does not represent a valid int
						}
					}
				}
				break;

			case VALUE_NUMBER_INT:
				result = jp.getIntValue();
				break;

			default:
				break;
			}
		}
		return result;
	}

	@Override
	public Integer getNullValue(DeserializationContext ctxt) {
		// Makes a JSON null give 0 as well.
		return 0;
	}

}
