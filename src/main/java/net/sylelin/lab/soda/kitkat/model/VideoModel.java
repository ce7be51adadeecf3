package net.sylelin.lab.soda.kitkat.model;

import android.content.Context;
import android.net.Uri;

public class VideoModel extends MediaModel {

	public VideoModel(Context context, String contentType, String src, Uri uri, RegionModel region) {
		super(context, contentType, src, uri, region);
	}
}
