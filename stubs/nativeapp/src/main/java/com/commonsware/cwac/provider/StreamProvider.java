// Stand-in for the CWAC StreamProvider (com.commonsware.cwac:provider); the library is not served
// on Maven Central. A small ContentProvider that serves, read-only, the files below the folders
// named in the XML resource of its manifest meta-data
// "com.commonsware.cwac.provider.STREAM_PROVIDER_PATHS":
//   <paths>
//     <files-path name="..." path="..."/>            (Context.getFilesDir())
//     <cache-path name="..." path="..."/>            (Context.getCacheDir())
//     <external-files-path name="..." path="..."/>   (Context.getExternalFilesDir(null))
//     <external-cache-path name="..." path="..."/>   (Context.getExternalCacheDir())
//   </paths>
// Content URIs have the form content://<authority>/<name>/<path below that folder>.
package com.commonsware.cwac.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StreamProvider extends ContentProvider {

    private static final String META_DATA_PATHS = "com.commonsware.cwac.provider.STREAM_PROVIDER_PATHS";
    private static final Map<String, StreamProvider> PROVIDERS = new HashMap<>();

    /** Root folder per name from the paths XML. */
    private final Map<String, File> roots = new LinkedHashMap<>();
    private String authority;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        authority = info.authority.split(";")[0];
        readRoots(context, info);
        synchronized (PROVIDERS) {
            for (String a : info.authority.split(";")) {
                PROVIDERS.put(a, this);
            }
        }
    }

    private void readRoots(Context context, ProviderInfo info) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo withMetaData = info.metaData != null ? info
                : pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (withMetaData == null) {
            throw new IllegalArgumentException("No meta-data " + META_DATA_PATHS + " for " + authority);
        }
        try (XmlResourceParser parser = withMetaData.loadXmlMetaData(pm, META_DATA_PATHS)) {
            if (parser == null) {
                throw new IllegalArgumentException("No meta-data " + META_DATA_PATHS + " for " + authority);
            }
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseFolder(context, parser.getName());
                String name = parser.getAttributeValue(null, "name");
                if (base != null && name != null) {
                    String path = parser.getAttributeValue(null, "path");
                    roots.put(name, canonical(path == null ? base : new File(base, path)));
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read the paths of " + authority, e);
        }
    }

    private static File baseFolder(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            // Any other tag of the paths XML, such as asset-path or raw-resource, gets no folder
            // here, so its entry is skipped, while the CWAC library serves those too.
            default:
                return null;
        }
    }

    /** The content URI of a file below one of the folders the provider of {@code authority} serves. */
    public static Uri getUriForFile(String authority, File file) {
        StreamProvider provider;
        synchronized (PROVIDERS) {
            provider = PROVIDERS.get(authority);
        }
        if (provider == null) {
            throw new IllegalArgumentException("No StreamProvider for authority " + authority);
        }
        return provider.uriFor(file);
    }

    private Uri uriFor(File file) {
        File target = canonical(file);
        String targetPath = target.getPath();
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if (targetPath.startsWith(rootPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root.getKey())
                        .appendEncodedPath(Uri.encode(targetPath.substring(rootPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("File is not below a served folder: " + file);
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        if (uri.getPathSegments().size() < 2) {
            throw new FileNotFoundException(uri.toString());
        }
        File root = roots.get(uri.getPathSegments().get(0));
        if (root == null) {
            throw new FileNotFoundException(uri.toString());
        }
        String encodedPath = uri.getEncodedPath();
        String relative = Uri.decode(encodedPath.substring(encodedPath.indexOf('/', 1) + 1));
        File file = canonical(new File(root, relative));
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("Outside the served folder: " + uri);
        }
        return file;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new SecurityException("Read-only provider, mode " + mode);
        }
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] columns = projection != null ? projection
                : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }
}
