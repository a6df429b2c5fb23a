/*
 * Reads a whole asset file into a String. It sizes the buffer from available() and loops on read
 * until that many bytes are in or the stream ends. An IOException or a null stream ends in
 * IllegalStateException, so callers never get null back.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

class AssetReaderHelper {

    @NonNull
    static String readFile(@NonNull Context context, @NonNull String filePath) {
        try {
            final InputStream inputStream = context.getAssets().open(filePath);
            if (inputStream != null) {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                int offset = 0;
                int count;
                // read may return fewer bytes than asked for, so offset advances by each count,
                // and the String is built only from the offset bytes actually read.
                while (offset < size && (count = inputStream.read(buffer, offset, size - offset)) > 0) {
                    offset += count;
                }
                inputStream.close();
                return new String(buffer, 0, offset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("can not read " + filePath);
    }
}
