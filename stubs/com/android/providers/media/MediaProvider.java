// Stand-in for Android's media provider (MediaStore.Images only): one row per image file in the device's picture folders.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers queries on MediaStore.Images (authority "media") from the files under the DCIM and
 * Pictures folders of external storage. A selection on mime_type keeps the rows whose type is
 * among the selection arguments; a sort order on datetaken sorts by the files' modification time.
 */
public class MediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().contains("images")) {
            // This stub answers only image queries and gives null for any other collection, while
            // the platform provider also serves audio, video and file queries.
            return null;
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        // Apart from a mime_type filter, the selection is ignored here, while the platform
        // provider applies the whole SQL selection.
        List<String> mimeTypes = selection != null && selection.contains(MediaStore.Images.Media.MIME_TYPE)
                && selectionArgs != null ? Arrays.asList(selectionArgs) : null;
        if (sortOrder != null && sortOrder.contains(MediaStore.Images.Media.DATE_TAKEN)) {
            final boolean descending = sortOrder.toUpperCase(Locale.US).endsWith("DESC");
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int result = Long.compare(a.lastModified(), b.lastModified());
                    return descending ? -result : result;
                }
            });
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // _ID is the file's position in the scan, counted before filtering, so it changes when
        // files change; on the platform it is a stored row id.
        long id = 0;
        for (File file : files) {
            id++;
            String mimeType = mimeType(file);
            if (mimeTypes != null && !mimeTypes.contains(mimeType)) {
                continue;
            }
            Object[] values = {id, file.getAbsolutePath(), file.getName(), mimeType, file.lastModified(),
                    file.getParentFile().getName()};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int index = Arrays.asList(COLUMNS).indexOf(columns[i]);
                row[i] = index < 0 ? null : values[index];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (mimeType(child) != null) {
                out.add(child);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets this one directory type in this stub, while the platform provider answers
        // per uri, giving an item uri its own type.
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here and null is returned, while the platform provider inserts a row
        // and returns its uri; delete and update below likewise change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
