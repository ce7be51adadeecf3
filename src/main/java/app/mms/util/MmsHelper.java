/*
 * Static helpers for MMS work, plus one per-instance rate-limit confirmation flow. The helpers
 * cover IP and phone-number normalization, contact lookup with the "82" country prefix handled on
 * both sides, hex encoding, SQL wrappers that turn "unable to open database file" into a null or
 * -1 result, and a DNS check of the MMS route. createMediaModel finds the PDU part a SMIL element
 * points to and picks a region, then createMediaModelFor builds the typed model and copies begin,
 * duration and fill. The instance fields busy, result and receiver are shared by
 * requestRateLimitConfirm, awaitConfirmation and the receiver, all under this object's monitor.
 * isRateLimited and recordSentTime read and write one hour's send history in the Telephony MMS
 * rate table.
 */
package app.mms.util;

import app.smil.model.IntervalList;
import app.smil.model.Interval;
import app.smil.model.MediaElement;
import app.smil.model.MediaItem;
import app.smil.model.SourcedElement;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import ib.soda.Soda;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.sylelin.lab.soda.apn.ApnSettings;
import net.sylelin.lab.soda.error.SmsError;
import net.sylelin.lab.soda.kitkat.MmsConfig;
import net.sylelin.lab.soda.kitkat.model.AudioModel;
import net.sylelin.lab.soda.kitkat.model.ContentDriver;
import net.sylelin.lab.soda.kitkat.model.DefaultContentDriver;
import net.sylelin.lab.soda.kitkat.model.ImageModel;
import net.sylelin.lab.soda.kitkat.model.LayoutModel;
import net.sylelin.lab.soda.kitkat.model.MediaModel;
import net.sylelin.lab.soda.kitkat.model.RegionModel;
import net.sylelin.lab.soda.kitkat.model.TextModel;
import net.sylelin.lab.soda.kitkat.model.VideoModel;
import net.sylelin.lab.soda.util.SodaUtils;

/**
 * This class provide utility methods for MMS or media elements.
 */
@SuppressWarnings("unused")
public class MmsHelper
{
    /**
     * True while one confirmation is open; other callers of requestRateLimitConfirm wait on the
     * monitor until it is cleared.
     */
    private boolean busy;

    private Context context;

    /**
     * 0 means no answer yet, 1 yes and 2 no; the receiver writes it and awaitConfirmation reads
     * it, both under the monitor.
     */
    private int result;
    private BroadcastReceiver receiver;

    public MmsHelper(Context context) {
        this.context = context;
        // The confirmation screen answers with RATE_LIMIT_CONFIRMED: 1 for yes, 2 for no.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (MmsHelper.this) {
                    // A missing "answer" extra counts as false, so it is recorded as a no (2).
                    result = intent.getBooleanExtra("answer", false) ? 1 : 2;
                    // Wakes awaitConfirmation out of its timed wait without waiting out the rest
                    // of the second.
                    MmsHelper.this.notifyAll();
                }
            }
        };
    }
  
	/**
	 * Normalizes an IP address if necessary, even when '127.000.01.255' notation is used.
	 * 
	 * @param ip the IP address to be normalized
	 * @return the normalized IP
	 */
	public static String normalizeAddress(String ip) {
		String ret = null;
		if (ip == null) {
			ret = null;
		} else {
			// IP인지 확인
			String[] ips = ip.split("\\."); //$NON-NLS-1$
			// Only dotted four-part strings are rewritten; anything else, such as a host name with
			// more or fewer dots, is returned as given.
			if (ips.length == 4) {
				StringBuilder sb = new StringBuilder(16);
				for (int i=0;i<4;i++) {
					try {
						if (ips[i].length() > 3) {
							return ip;
						} else {
							sb.append(Integer.parseInt(ips[i]));
						}
					} catch (NumberFormatException e) {
						return ip;
					}
					if (i<3) sb.append('.');
				}
				ret = sb.toString();
			} else {
				ret = ip;
			}
		}
		return ret;
	}
	
	/**
	 * Looks up the display name of the contact whose phone number matches.
	 */
    public static String findContactName(final Context context, String number) {
    	String name = null;
    	if (context != null && !TextUtils.isEmpty(number)) {
    		final ContentResolver cr = context.getContentResolver();
    		
    		// Removes '-' and '+' so that "+82-10-1234-5678" becomes "821012345678"; spaces are
    		// kept.
    		number = MmsHelper.stripSeparators(number);
    		
    		// 국가코드 제거.
    		String stripNumber = MmsHelper.stripCountryCode(number, "82");
    		// True only when the number began with "82" and had more digits after it.
    		boolean countryRemoved = !stripNumber.equalsIgnoreCase(number);
    		
    		// parseLong drops leading zeros, so "1012345678" is searched as a suffix. A contact
    		// stored as "010-1234-5678" has its dashes removed by the SQL REPLACE and ends with
    		// it, so it comes back as a candidate.
    		String toFind = MmsHelper.normalizeNumber(stripNumber);
    		
    		Uri uri = Phone.CONTENT_URI;
    		String projection[] = null;
    		String selection = "REPLACE(" + Phone.NUMBER +",'-','') LIKE ?";
    		String selectionArgs[] = new String[]{"%" + toFind};
    		
    		Cursor curRef = cr.query(uri, projection, selection, selectionArgs, null);
    		if (curRef != null && curRef.moveToFirst()) {
    			try {
    				if (curRef.getCount() > 0) {
    					boolean found = false;
    					do {
    						// DB에 있는 값과 비교 시작.
    						String numFromContacts = MmsHelper.stripSeparators(curRef.getString(curRef.getColumnIndexOrThrow(Phone.NUMBER)));
    						String stripNumberFromContacts = MmsHelper.stripCountryCode(numFromContacts, "82");
    						boolean countryRemovedFromContacts = !stripNumberFromContacts.equalsIgnoreCase(numFromContacts);
    						
    						// The LIKE query only finds suffix candidates, so each row is checked
    						// again. The country-stripped form is used for each side that had the
    						// prefix. Example: the search number had it and the contact
    						// "01012345678" did not, so "1012345678" and "01012345678" are
    						// compared as numbers and both become 1012345678.
    						if (countryRemoved && countryRemovedFromContacts) {
    							// 둘 다 국가코드가 있었을 때.
    							if (MmsHelper.equalsAsNumbers(stripNumber, stripNumberFromContacts)) {
    								found = true;
    								break;
    							}
    						} else if (countryRemovedFromContacts) {
    							// 주소록 번호만 국가코드가 있었을 때.
    							if (MmsHelper.equalsAsNumbers(number, stripNumberFromContacts)) {
    								found = true;
    								break;
    							}
    						} else if (countryRemoved) {
    							// 찾는 번호만 국가코드가 있었을 때.
    							if (MmsHelper.equalsAsNumbers(stripNumber, numFromContacts)) {
    								found = true;
    								break;
    							}
    						} else {
    							// 둘 다 국가코드가 없을 때.
    							if (MmsHelper.equalsAsNumbers(number, numFromContacts)) {
    								found = true;
    								break;
    							}
    						}
        				} while(curRef.moveToNext());
    					// break leaves the cursor on the matching row, so the name is read from
    					// that row; if the loop ran out, found is false and name stays null.
    					if (found) {
    						name = curRef.getString(curRef.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
    					}
    				}
    			} finally {
    				// 사용한 커서는 닫자.
    				curRef.close();
    			}
    		} else {
    			// 없으면 그래도 닫자.
    			if (curRef != null) {
    				curRef.close();
    			}
    		}
    	}
    	
    	return name;
    }
    
    /**
     * byte -> Hex
     */
	public static String toHex(byte[] buf) {
		String to = null;
		if (buf == null) {
			to = null;
		} else {
			final String hex = "0123456789abcdef";
            final StringBuilder sb = new StringBuilder(2*buf.length);
            for (int i=0;i<buf.length;i++) {
            	// Each byte gives two lowercase hex digits, high nibble first; the & 0x0F masks
            	// off sign extension, so (byte) 0xAB gives "ab", not a negative index.
            	sb.append(hex.charAt((buf[i]>>4)&0x0F)).append(hex.charAt(buf[i]&0x0F));
            }
           	to = sb.toString();
		}

		return to;
	}
	
	private static boolean equalsAsNumbers(String value1, String value2) {
		// Both sides go through normalizeNumber, so "010 1234" and "101234" are equal; a side that
		// does not parse is compared as the raw string.
		String normal1 = normalizeNumber(value1);
		String normal2 = normalizeNumber(value2);
		return normal1.equals(normal2);
	}
	
	/**
	 * numbers 정규화 처리.
	 */
	private static String normalizeNumber(String number) {
		String ret = null;
		try {
			// Spaces are removed before parsing, and the long round trip strips leading zeros.
			// Text that is not a number, or is too large for a long, falls back to the input with
			// its spaces intact.
			ret = String.valueOf(Long.parseLong(number.replace(" ", "")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ret = number;
		}
		return ret;		
	}
	
	// Waits up to 20 seconds, in steps of one second, for the answer.
	private synchronized int awaitConfirmation() {
		int elapsed = 0;
		final int DURATION = 20000;
		// wait releases the monitor so the receiver can set result. Each pass adds 1000 even when
		// woken early, so there are at most 20 passes, and the result is 0 if no answer came.
		while(result == 0 && elapsed < DURATION) {
			try {
				wait(1000);
			} catch (InterruptedException e) {
				//Ignore.
			}
			elapsed += 1000;
		}
		return result;
	}
	
	/**
	 * Builds the concrete model for tag and part, then copies begin, duration and fill from the
	 * SMIL element. Throws IllegalArgumentException for a part without a Content-Type or for an
	 * unknown tag.
	 */
	private static MediaModel createMediaModelFor(

			Context context, String tag, String src,

	 final SourcedElement model, final PduPart part,
			RegionModel region

	) throws IOException, SmsError {

		MediaModel mm = null;

		byte[] contentType = part.getContentType();
		if (contentType == null) {
			throw new IllegalArgumentException("Content-Type of the part may not be null.");
		}

		String type = new String(contentType);

		if (tag.equals("text")) {
			mm = new TextModel(context, type, src, part.getCharset(), part.getData(), region);
		} else if (tag.equals("img")) {
			mm = new ImageModel(context, type, src, part.getDataUri(), region);
		} else if (tag.equals("video")) {
			mm = new VideoModel(context, type, src, part.getDataUri(), region);
		} else if (tag.equals("audio")) {
			mm = new AudioModel(context, type, src, part.getDataUri());
		} else if (tag.equals("ref")) {
			// For "ref" the model type comes from the part's content type rather than the tag. An
			// unrecognized type becomes a plain-text TextModel built without the part's data.
			if (ContentType.isTextType(type)) {
				mm = new TextModel(context, type, src, part.getCharset(), part.getData(), region);
			} else if (ContentType.isImageType(type)) {
				mm = new ImageModel(context, type, src, part.getDataUri(), region);
			} else if (ContentType.isVideoType(type)) {
				mm = new VideoModel(context, type, src, part.getDataUri(), region);
			} else if (ContentType.isAudioType(type)) {
				mm = new AudioModel(context, type, src, part.getDataUri());
			} else {
				SodaLogger.debug("[MediaModelFactory] getGenericMediaModel Unsupported Content-Type: " + type);

				mm = new TextModel(context, "text/plain", null, region);
			}
		} else {
			throw new IllegalArgumentException("Unsupported TAG: " + tag);
		}

		final IntervalList begins = model.getBeginList();
		// Times are seconds in the SMIL model and milliseconds here: a first begin interval of 1.5
		// gives 1500, and no begin list gives 0.
		int beginTime = 0;
		if (begins != null && begins.getCount() > 0) {
			Interval interval = begins.getInterval(0);
			beginTime = (int) (interval.getTime() * 1000);			
		}
		mm.setBegin(beginTime);

		// A positive explicit duration is used as is. Otherwise a first end interval with a
		// non-zero mode gives end minus begin, so an end of 5 s with a begin of 1.5 s gives 3500.
		int duration = (int) (model.getDuration() * 1000);
		if (duration <= 0) {
			final IntervalList ends = model.getEndList();
			if (ends != null && ends.getCount() > 0) {
				Interval interval = ends.getInterval(0);
				if (interval.getMode() != 0) {
					duration = (int) (interval.getTime() * 1000);
					duration -= beginTime;
					// A zero-length audio or video clip gets the configured default duration
					// instead.
					if (duration == 0 && (mm instanceof AudioModel || mm instanceof VideoModel)) {
						duration = MmsConfig.getDefaultMediaDuration();
						if (Soda.LOG_MODE) {
							SodaLogger.debugTagged("Mms:media", "[MediaModelFactory] compute new duration for " + tag + ", duration=" + duration);
						}
					}
				}
			}
		}
		mm.setDuration(duration);

		// Fill code 1 is forced when SMIL fill is disabled; otherwise the element's own fill code
		// is kept.
		if (!MmsConfig.isSmilFillEnabled()) {
		    mm.setFill((short) 1);			
		} else {
			mm.setFill(model.getFill());
		}
		
		return mm;
	}

	/**
	 * Checks whether 100 or more MMS were sent within the last hour.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean isRateLimited() {
		boolean limit = false;
		
		final ContentResolver cr = context.getContentResolver();
		// One hour in milliseconds before now; rows written by recordSentTime after this instant
		// are counted.
		final long TIME_REFERENCE = System.currentTimeMillis() - (1000 * 60 * 60);
		final Uri	uri = Telephony.Mms.Rate.CONTENT_URI;
		
		final String[] projection = new String[]{"COUNT(*) AS rate"};
		final String selection = "sent_time>" + TIME_REFERENCE;
		final String[] selectionArgs = null;
		final String sortOrder = null;
		final Cursor curRef = querySafely(context, cr, uri, projection, selection, selectionArgs, sortOrder);
		if (curRef != null) {
			try {
				if (curRef.moveToFirst()) {
					final int rate = curRef.getInt(0);
					// Limited at 100 or more sends in the hour. A failed query (null cursor) or an
					// empty result counts as not limited.
					limit = rate >= 100;
				}
			} finally {
				curRef.close();
			}
		}
		
		return limit;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void recordSentTime() {
		// 전송되는 순간에 시간을 기록하자.
		final ContentValues values = new ContentValues(1);
		// Each successful send should add one row so that isRateLimited sees it. The insertSafely
		// result is ignored, so a failed insert is simply not counted.
		values.put(Telephony.Mms.Rate.SENT_TIME, System.currentTimeMillis());
		insertSafely(context, context.getContentResolver(), Telephony.Mms.Rate.CONTENT_URI, values);
	}
	
	public synchronized boolean requestRateLimitConfirm() {
		// Only one confirmation runs at a time; wait releases the monitor so the running request
		// and the receiver can proceed.
		while(busy) {
			try {
				wait();
			} catch (InterruptedException e) {}
		}
		busy = true;
		
    	final IntentFilter filter = new IntentFilter("com.android.mms.RATE_LIMIT_CONFIRMED"); 
    	// The receiver is registered before the confirmation screen is started, so an answer
    	// cannot arrive before anything is listening.
    	context.registerReceiver(receiver, filter);
    	
     	// Cleared so that the answer to an earlier request is not read as the answer to this one.
     	result = 0;
    	try {
			final Intent confirm = new Intent("com.android.mms.RATE_LIMIT_SURPASSED");
			confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(confirm);
			// awaitConfirmation takes the same monitor, which this thread already holds, so the
			// call re-enters it. A timeout gives 0, and only an explicit yes (1) lets the method
			// return true.
			final int result = awaitConfirmation();
			if (result != 1) {
				return false;
			}
    	} finally {
        	// Runs on both return paths: unregisters the receiver, reopens the slot and wakes any
        	// caller blocked in the busy loop.
        	context.unregisterReceiver(receiver);
        	busy = false;
        	notifyAll();
        }
    	
    	return true;
	}

	public static String stripSeparators(String number) {
		// Null and empty both give "", so callers can chain String calls without a null check.
		return TextUtils.isEmpty(number) ? "" : number.replace("-", "").replace("+", "");
	}
	
	private static String stripCountryCode(String number, String countryCode) {
		String strip = number;

		if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(number)) {
			int ccLen = countryCode.length();
			// The number must be strictly longer than the code, so "82" alone is kept; the prefix
			// compare ignores case.
			if (number.length() > ccLen) {
				String prefix = number.substring(0, ccLen);
				if (countryCode.equalsIgnoreCase(prefix)) {
					strip = number.substring(ccLen);
				}
			}
		}
		return strip;
	}
	
	private static ContentDriver instance;

	/**
	 * Returns the shared content driver, creating it on first use.
	 */
	public static ContentDriver getInstance() {
		if (instance == null) {
			instance = new DefaultContentDriver();
		}
		return instance;
	}	
	
	/**
	 * Check group mms enabled or not
	 */
	public static boolean isGroupMmsEnabled(Context context)
	{
		/*
		 * Check user preference at first.
		 */
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = "pref_key_mms_group_mms";
		// An unset preference counts as enabled. The result is true only when the config supports
		// group MMS, the preference allows it and a phone number is known.
		boolean preference = preferences.getBoolean(key, true);

		boolean support = MmsConfig.isGroupMmsSupported();

		return support && preference && !TextUtils.isEmpty(SodaUtils.getPhoneNumber(context));
	}
	
	/**
	 * No instance is ever initialized, so this always throws.
	 */
	public static MmsHelper requireInstance() {
		throw new IllegalStateException("Uninitialized.");
	}
	
	/**
	 * Get MMS address.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getMmsAddress(Context context, Uri uri) {
		String ret = null;
		// The last segment of the given uri is used as the message id, and a new uri
		// "<Mms.CONTENT_URI>/<id>/addr" is built from it; the original uri is then replaced.
		String uriStr = uri.getLastPathSegment();
		
		final ContentResolver cr = context.getContentResolver();
		
		// message-id를 사용해서 sender address를 획득하도록. ( 여러개의 주소가 있을 수 있으므로 )
		final Uri.Builder b = Telephony.Mms.CONTENT_URI.buildUpon();
		b.appendPath(uriStr).appendPath("addr");
		uri = b.build();

		final String[] projection = new String[]{"address", "charset"};
		// Only sender (FROM) rows are selected, and only the first one is read.
		final String selection = "type=" + PduHeaders.FROM;
		final String[] selectionArgs = null;
		final String sortOrder = null;
		final Cursor curRef = querySafely(context, cr, uri, projection, selection, selectionArgs, sortOrder);
		if (curRef != null) {
			try {
				if (curRef.moveToFirst()) {
					final String addr = curRef.getString(0);
					if (!TextUtils.isEmpty(addr)) {
						byte[] enc = PduPersister.getBytes(addr);
						int charset = curRef.getInt(1);
						// The stored address is turned into bytes and decoded with its stored
						// charset. The method returns null when there is no row, the address is
						// empty or the query fails.
						ret = new EncodedStringValue(charset, enc).getString();
					}
				}
			} finally {
				curRef.close();
			}
		}
		
		return ret;
	}

	public static MediaModel createMediaModel(Context context, final SourcedElement element,
			LayoutModel layout, PduBody pdu) 

					throws IOException, IllegalArgumentException, SmsError {

		final String tag = element.getTagName();

		// original is kept for the model's src, while the entity-decoded copy is used only to find
		// the part.
		String original = element.getSrc();
		String src = original; 	

		PduPart part = null;

		if (src != null) {
			// Decode entity references (&lt; &gt; &quot; &apos; &amp;)
			src = src.replaceAll("&lt;", "<");
			src = src.replaceAll("&gt;", ">");
			src = src.replaceAll("&quot;", "\"");
			src = src.replaceAll("&apos;", "'");
			// &amp; is decoded last so "&amp;lt;" becomes the literal "&lt;" rather than "<";
			// moving it earlier would decode twice.
			src = src.replaceAll("&amp;", "&");

			// "cid:abc" is looked up as Content-ID "<abc>"; other sources try content location,
			// then name, then file name, stopping at the first hit.
			if (src.startsWith("cid:")) {
				part = pdu.getPartByContentId("<" + src.substring(4) + ">");
			} else {
				part = pdu.getPartByContentLocation(src);
				if (part == null) {
					part = pdu.getPartByName(src);
					if (part == null) {
						part = pdu.getPartByFileName(src);
					}
				}
			}
		}

		if (part == null) {
			throw new IllegalArgumentException("No part found for the model. - " + src);
		}

		if (element instanceof MediaItem) {
			MediaItem object = (MediaItem) element;

			// Find a presentational region for the media content.
			final MediaElement media = object.getMediaElement();

			if (media != null) {
				// We got enough information from the SMIL document.
				final RegionModel region = layout.findRegionById(media.getRegionName());
				// A media item needs a region: the one named by its media element, or without one
				// "Text" for text tags and "Image" for every other tag. If none is found, the code
				// falls through to the throw below.
				if (region != null) {
					return createMediaModelFor(context, tag, original, object, part, region);
				}
			} else {
				// Without a media element, use the "Text" or "Image" region by tag.
				final RegionModel region = layout.findRegionById("text".equals(tag) ? "Text" : "Image");
				if (region != null) {
					return createMediaModelFor(context, tag, original, object, part, region);
				}
			}
			throw new IllegalArgumentException("Region not found or bad region ID.");
		}

		// Elements that are not media items get a model with no region.
		return createMediaModelFor(context, tag, original, element, part, null);
	}

	public static void checkRoute(Context context, String url, ApnSettings apn) throws IOException {
		context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only checks that the proxy host, or the URL's host when no proxy is set, resolves
		// through DNS; a failed lookup becomes an IOException naming the url.
		if (apn.isProxySet()) {
			String host = apn.getProxyAddress();
			try {
				InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				throw new IOException("Cannot establish route for " + url + ": Unknown proxy " + host);
			}
		} else {
			Uri uri = Uri.parse(url);
			try {
				InetAddress.getByName(uri.getHost());
			} catch (UnknownHostException e) {
				throw new IOException("Cannot establish route for " + url + ": Unknown host");
			}
		}
	}

	public static void handleSqliteError(SQLiteException e) {
	    // Only the "unable to open database file" case is swallowed (with a stack trace in log
	    // mode); any other SQLiteException is rethrown to the caller.
	    if (e.getMessage().equals("unable to open database file")) {
	    	if (Soda.LOG_MODE) {
	    		e.printStackTrace();
	    	}
	    } else {
	        throw e;
	    }
	}

	public static Cursor querySafely(Context context, ContentResolver resolver, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		try {
			// On a swallowed error the result is null, so callers must check for null before using
			// the cursor; update and delete below return -1 and insert returns null in the same
			// case.
			cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (SQLiteException e) {
			Log.e("SqliteWrapper", "Catch a SQLiteException when query: ", e);
			handleSqliteError(e);
			cursor = null;
		}
		return cursor;
	}

	public static int updateSafely(Context context, ContentResolver resolver, Uri uri, ContentValues values,
			String where, String[] selectionArgs) {
		int count;
		try {
			count = resolver.update(uri, values, where, selectionArgs);
		} catch (SQLiteException e) {
			Log.e("SqliteWrapper", "Catch a SQLiteException when update: ", e);
			handleSqliteError(e);
			count = -1;
		}
		return count;
	}

	public static int deleteSafely(Context context, ContentResolver resolver, Uri uri, String where,
			String[] selectionArgs) {
		int count;
		try {
			count = resolver.delete(uri, where, selectionArgs);
		} catch (SQLiteException e) {
			Log.e("SqliteWrapper", "Catch a SQLiteException when delete: ", e);
			handleSqliteError(e);
			count = -1;
		}
		return count;
	}

	public static Uri insertSafely(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
		Uri inserted;
		try {
			inserted = resolver.insert(uri, values);
		} catch (SQLiteException e) {
			Log.e("SqliteWrapper", "Catch a SQLiteException when insert: ", e);
			handleSqliteError(e);
			inserted = null;
		}
		return inserted;
	}

}
