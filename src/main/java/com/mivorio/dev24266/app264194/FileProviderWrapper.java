package com.mivorio.dev24266.app264194;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands on to the support library's FileProvider.
 */
public final class FileProviderWrapper {
	private FileProviderWrapper() { }

	public static Uri getUriForFile(Context context, String authority, File file) {
		return FileProvider.getUriForFile(context, authority, file);
	}
}
