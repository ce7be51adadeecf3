package net.sylelin.lab.soda.kitkat.model;

import android.content.Context;
import android.net.Uri;

/**
 * One media item of a slide: its type, source and timing (ms).
 */
public class MediaModel {

	protected final Context mContext;
	protected final String mContentType;
	protected final String mSrc;
	protected final Uri mUri;
	protected final RegionModel mRegion;
	private int mBegin;
	private int mDuration;
	private short mFill;

	public MediaModel(Context context, String contentType, String src, Uri uri, RegionModel region) {
		mContext = context;
		mContentType = contentType;
		mSrc = src;
		mUri = uri;
		mRegion = region;
	}

	public void setBegin(int begin) {
		mBegin = begin;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setFill(short fill) {
		mFill = fill;
	}
}
