package de.qualatra.android.generic.model.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.itemDetail.Author;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializer for credits attribute values which are part of an detail result.
 *
 *
 */
public class CreditsDeserializer extends JsonDeserializer<List<Author>> {

	/**
	 * Credits arrive either as plain text or as an array of author objects; anything else,
	 * including a missing token, yields null.
	 */
	@Override
	public List<Author> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

		JsonToken currentToken = jp.getCurrentToken();
		if (currentToken != null) {
			switch (currentToken) {
			case VALUE_STRING:
				// sometimes only a normal text is specified for credits. this
				// must be set as new credits element with type originalSource
				List<Author> authors = new ArrayList<Author>(1);
				Author creditAuthor = new Author();
				creditAuthor.type = Author.AuthorType.ORIGINAL_SOURCE;
				creditAuthor.name = jp.getValueAsString();
				authors.add(creditAuthor);
				return authors;

			case START_ARRAY:
				// Array elements go through Author's JsonCreator, so each entry's type comes from
				// its own "type" field.
				ObjectMapper mapper = AppContext.getJacksonObjectMapper();
				TypeFactory typeFactory = mapper.getTypeFactory();
				JavaType fv = typeFactory.constructCollectionType(List.class, Author.class);
				return mapper.readValue(jp, fv);

			default:
				break;
			}
		}

		return null;
	}
}
