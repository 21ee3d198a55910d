/*
 * Resolves a picked image URI to a file path by its kind, checked in order. External-storage
 * document ids are joined onto the external storage directory. Media image documents and other
 * content URIs are looked up in the provider's data column through getDataColumn. File URIs give
 * their own path, and any other URI, or one that fails to resolve, gives null.
 */
package com.wellatix.common.PhotoAlbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the URI that the image picker returns into a file path, or null when it has none.
 */
public class RealPathFromUriUtils {
    static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
    static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document URIs are told apart by their authority; the id reads "type:rest".
        if (EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority())) {
            // The limit 2 keeps later colons in the rest: "primary:DCIM/b.jpg" splits into
            // "primary" and "DCIM/b.jpg", giving the storage directory plus "/DCIM/b.jpg". An id
            // without a colon has one element and returns null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if (MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only images are looked up, by _ID: "image:42" queries the images table with _id =
            // 42.
            if ("image".equals(split[0]) && split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        // Comes after the document checks, whose URIs also use the content scheme.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing column throws here and, like any query failure, ends in null once the
                // finally block has closed the cursor.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
