package de.qualatra.android.generic.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.velbefen.android.generic.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Deserializer for the children of a {@link ContentHtml} object. This is
 * totally needed because of the !inconsistency! of the data - some times this
 * is a JSON array with all children, some times this is just some String with
 * plain text. We have to be prepared for all sorts of things.
 *
 */
public class ContentChildrenDeserializer extends JsonDeserializer<List<ContentHtml>> {

	/**
	 * Mapper and list type are built once when the class loads, so AppContext must already provide
	 * its mapper then.
	 */
	private static final ObjectMapper mapper = AppContext.getJacksonObjectMapper();
	private static final JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, ContentHtml.class);

	@Override
	public List<ContentHtml> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		JsonToken currentToken = jp.getCurrentToken();
		if (currentToken != null) {
			// Only an array is read as children; a plain string or any other token is logged and
			// yields null, as does a missing current token.
			switch (currentToken) {
			case START_ARRAY:
				JsonStreamContext arrayContext = jp.getParsingContext();
				try {
					return mapper.readValue(jp, type);
				} catch (Exception e) {
					onError(e);
					if (jp.getCurrentToken() != null) {
						skipToArrayEnd(jp, arrayContext);
					}
				}
				break;
			default:
				onError(currentToken);
				jp.skipChildren();
			}
		}

		return null;
	}

	/**
	 * Reads on until the parser has left the given array, so it sits on the array's closing bracket.
	 */
	private void skipToArrayEnd(JsonParser jp, JsonStreamContext arrayContext) {
		JsonStreamContext parent = arrayContext.getParent();
		try {
			while (jp.getCurrentToken() != null && jp.getParsingContext() != parent) {
				jp.nextToken();
			}
		} catch (IOException e) {
			onError(e);
		}
	}

	private void onError(Exception e) {
		Log.error("ContentChildrenDeserializer - Parsing failed - fix the FEED! ", e);
	}

	private void onError(JsonToken currentToken) {
		Log.error("ContentChildrenDeserializer - Parsing failed - fix the FEED! CurrentToken: "
			+ (currentToken == null ? "null" : currentToken.name()), new IllegalArgumentException());
	}

}
