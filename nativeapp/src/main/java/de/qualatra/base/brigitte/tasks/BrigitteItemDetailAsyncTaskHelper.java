/*
 * Lets the item-detail loader reject a response that carries an error object. When a listener is
 * registered, isItemValid parses the raw bytes into JsonError. For error code 501 it notifies the
 * listener and returns false. Without a listener, or when parsing fails, the response counts as
 * valid.
 */
package de.qualatra.base.brigitte.tasks;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.tasks.ItemDetailAsyncTaskHelper;
import de.velbefen.android.generic.util.Log;

import java.util.Map;

public class BrigitteItemDetailAsyncTaskHelper extends ItemDetailAsyncTaskHelper {
    private OnItemNotValidInterface onItemNotValidInterface;

    public void setOnItemNotValidInterface(OnItemNotValidInterface onItemNotValidInterface) {
        this.onItemNotValidInterface = onItemNotValidInterface;
    }

    @Override
    public boolean isItemValid(byte[] response, ObjectMapper objectMapper) {
        if (onItemNotValidInterface != null) {
            try {
                JsonError jsonError = objectMapper.readValue(response, JsonError.class);
                if (jsonError.errorCode == 501) {
                    onItemNotValidInterface.onItemNotValid(jsonError);
                    return false;
                }
            } catch (Exception e) {
                Log.error("BrigitteItemDetailAsyncTaskHelper - isItemValid()", e);
            }
        }
        return true;
    }

    public static interface OnItemNotValidInterface {
        void onItemNotValid(JsonError jsonError);
    }

    public static class JsonError {
        public int errorCode;
        public String url;

        @JsonCreator
        public JsonError(Map<String, Object> options) {
            try {
                url = (String) options.get("url");
                Map<String, Object> error = (Map<String, Object>) options.get("error");
                errorCode = (int)error.get("errorCode");
            } catch (Exception e){

            }
        }

        @JsonAnySetter
        public void handleUnknown(String key, Object value){
            ModelUtils.logUnknown(key, value, this.getClass().getName());
        }

    }

}
