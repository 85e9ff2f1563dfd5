/*
 * Stand-in for the phone's media provider (MediaStore, authority "media"), which Robolectric does
 * not host. Like the media scanner it finds the .jpg/.jpeg/.png files on external storage and
 * answers image queries with their path (_data), mime_type and date_modified; a selection on
 * mime_type is honoured through its arguments. Tests and the start register it under the system
 * authority: Robolectric.setupContentProvider(MediaImagesProvider.class, MediaStore.AUTHORITY).
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaImagesProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "mime_type", "date_modified" });
		List<String> mimes = selection != null && selection.contains("mime_type") && args != null ? Arrays.asList(args) : null;
		scan(Environment.getExternalStorageDirectory(), c, mimes);
		return c;
	}

	private void scan(File dir, MatrixCursor c, List<String> mimes) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			String n = f.getName().toLowerCase();
			String mime = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : null;
			if (f.isDirectory()) {
				scan(f, c, mimes);
			} else if (mime != null && (mimes == null || mimes.contains(mime))) {
				c.addRow(new Object[] { c.getCount() + 1, f.getAbsolutePath(), mime, f.lastModified() / 1000 });
			}
		}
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
