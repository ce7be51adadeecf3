package net.sylelin.lab.soda.kitkat.model;

import android.content.Context;
import android.net.Uri;

public class ImageModel extends MediaModel {

	public ImageModel(Context context, String contentType, String src, Uri uri, RegionModel region) {
		super(context, contentType, src, uri, region);
	}
}
