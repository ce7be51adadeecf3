package net.sylelin.lab.soda.kitkat.model;

import android.content.Context;

import com.google.android.mms.pdu.CharacterSets;

import java.io.UnsupportedEncodingException;

/**
 * A text item, decoded from its part's bytes with the part's charset (UTF-8 when unknown).
 */
public class TextModel extends MediaModel {

	private final String mText;

	public TextModel(Context context, String contentType, String src, RegionModel region) {
		this(context, contentType, src, CharacterSets.UTF_8, new byte[0], region);
	}

	public TextModel(Context context, String contentType, String src, int charset, byte[] data, RegionModel region) {
		super(context, contentType, src, null, region);
		String text;
		try {
			text = new String(data, CharacterSets.getMimeName(charset));
		} catch (UnsupportedEncodingException e) {
			text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
		}
		mText = text;
	}

	public String getText() {
		return mText;
	}
}
