package net.sylelin.lab.soda.kitkat.model;

import android.content.Context;
import android.net.Uri;

/**
 * Audio plays without a region.
 */
public class AudioModel extends MediaModel {

	public AudioModel(Context context, String contentType, String src, Uri uri) {
		super(context, contentType, src, uri, null);
	}
}
