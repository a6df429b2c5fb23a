package de.qualatra.newsapp.features

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class PageTitleMapping(private val mapping: Map<String, String>): Map<String, String> by mapping {
    companion object {
        /**
         * Throws if the input is not a JSON object or any value is an array or object. Numbers and
         * booleans keep their literal text, so 1 becomes "1".
         */
        fun parse(jsonString: String): PageTitleMapping {
            // Parse the JSON string into a JsonElement
            val json = Json.parseToJsonElement(jsonString)

            // Convert to a Map<String, JsonElement>
            val jsonMap = json.jsonObject.toMap()

            // Map to <String, String> by extracting the content of each JsonPrimitive (assumes all keys/values are strings)
            val mapping = jsonMap.mapValues { it.value.jsonPrimitive.content }

            return PageTitleMapping(mapping)
        }
    }
}
