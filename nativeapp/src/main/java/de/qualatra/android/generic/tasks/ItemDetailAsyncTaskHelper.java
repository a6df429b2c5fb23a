/*
 * Validation hook for ItemDetailAsyncTask that accepts every JSON payload.
 */
package de.qualatra.android.generic.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ItemDetailAsyncTaskHelper {

    public boolean isItemValid(byte[] jsonBytes, ObjectMapper ogm) {
        return true;
    }

}
