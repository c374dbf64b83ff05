/*
 * A stand-in, for the tests, of Android's external-storage documents provider, a system app that
 * Robolectric doesn't have. Each volume id maps to a folder it is given, and document ids are
 * "VOLUME:rel/path" as on a device. It serves what DocumentFile's tree calls reach: query a
 * document and its children, open, create, delete (a folder with what it holds) and rename, on the
 * real files.
 */
package com.android.externalstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorageProvider extends DocumentsProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    private final Map<String, File> volumes = new HashMap<String, File>();

    public void addVolume(String volumeId, File folder) {
        volumes.put(volumeId, folder);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(projection != null ? projection : new String[] {Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        addRow(cursor, documentId);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        String[] names = file(parentDocumentId).list();
        if (names == null) {
            throw new FileNotFoundException(parentDocumentId);
        }
        for (String name : names) {
            addRow(cursor, child(parentDocumentId, name));
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        String documentId = child(parentDocumentId, displayName);
        File file = file(documentId);
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile()) {
                return documentId;
            }
        } catch (IOException e) {
        }
        throw new IllegalStateException("Failed to create " + documentId);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(file(documentId))) {
            throw new IllegalStateException("Failed to delete " + documentId);
        }
    }

    /** A folder goes with what it holds, as on a device. */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        return file.delete();
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        int slash = documentId.lastIndexOf('/');
        String parent = slash >= 0 ? documentId.substring(0, slash) : documentId.substring(0, documentId.indexOf(':') + 1);
        String renamed = child(parent, displayName);
        File target = file(renamed);
        if (target.exists() || !file(documentId).renameTo(target)) {
            throw new IllegalStateException("Failed to rename " + documentId);
        }
        return renamed;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    private static String child(String parentDocumentId, String name) {
        return parentDocumentId.endsWith(":") ? parentDocumentId + name : parentDocumentId + "/" + name;
    }

    private File file(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        File volume = colon < 0 ? null : volumes.get(documentId.substring(0, colon));
        if (volume == null) {
            throw new FileNotFoundException(documentId);
        }
        String path = documentId.substring(colon + 1);
        return path.isEmpty() ? volume : new File(volume, path);
    }

    private void addRow(MatrixCursor cursor, String documentId) throws FileNotFoundException {
        File file = file(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }
}
