package de.zenvotor.mobileSDK;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

class AssetReaderHelper {

    /**
     * Reads the whole asset into a string with the platform default charset. Any failure to open
     * or read throws IllegalStateException, so the result is never null.
     */
    @NonNull
    static String readFile(@NonNull Context context, @NonNull String filePath) {
        try {
            final InputStream inputStream = context.getAssets().open(filePath);
            if (inputStream != null) {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                return new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("can not read " + filePath);
    }
}
