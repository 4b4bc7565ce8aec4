// Stand-in for the 56.com video SDK's Video (com.wole56.sdk): only getFilePath, which resolves a picked
// or recorded video's Uri to its file path through the ContentResolver (MediaStore DATA column).
package com.wole56.sdk;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Video {

	public static String getFilePath(Activity activity, Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA },
				null, null, null);
		// A file:// Uri has no provider to ask; its path is the file.
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
