/*
 * Content provider for the tests: register stores the folder and installs the provider in
 * Robolectric under AUTHORITY. uri builds document Uris for it. query and openFile turn a document
 * id into a file under that folder, and the write methods do nothing. root is static, so register
 * must come before a Uri is resolved, and a later call replaces the root for all lookups.
 */
package com.velmeria.videosnap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A document provider for the tests, as the system picker's would answer: the document
 * "primary:Movies/a.mp4" is the file Movies/a.mp4 under the folder given to register.
 */
public class DocumentsProvider extends ContentProvider {

    static final String AUTHORITY = "com.velmeria.videosnap.test.documents";
    /**
     * Static so that the provider instance Robolectric creates sees the folder set by register.
     */
    private static File root;

    static void register(File folder) {
        root = folder;
        Robolectric.setupContentProvider(DocumentsProvider.class, AUTHORITY);
    }

    static Uri uri(String documentId) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
    }

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        // Drops everything up to the first ':', so "primary:Beach.mp4" becomes root/Beach.mp4. An
        // id with no ':' gives indexOf -1 and keeps the whole id.
        return new File(root, id.substring(id.indexOf(':') + 1));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Both columns come back whatever projection is asked for. Selection and order are
        // ignored, and there is always exactly one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is opened read-only whatever mode is asked for.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
