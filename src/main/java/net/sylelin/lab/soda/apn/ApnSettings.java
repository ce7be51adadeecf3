/*
 * Resolves the MMS connection settings (MMSC URL, proxy host and proxy port) for the device and
 * carries them between components as a Parcelable. The public constructor runs loadApn. It scans
 * the current rows of the telephony carriers table for an MMS-capable APN with a non-null MMSC.
 * Any gap left by that scan, including a failed query, is then filled by fillDefaultsByOperator
 * from the SIM operator code. The Parcel constructor must read the three fields in the same order
 * that writeToParcel writes them.
 */
package net.sylelin.lab.soda.apn;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.mms.util.MmsHelper;
import app.mms.util.SodaLogger;
import ib.soda.Soda;
import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.util.SodaUtils;

public final class ApnSettings implements Parcelable, UriConstants {

	/**
	 * The column order here fixes the indexes 0 to 3 that loadApn passes to cursor.getString.
	 */
	private static String[] PROJECTION = { "type", "mmsc", "mmsproxy", "mmsport" };

	@SerializedName("MmscUrl")
	private String mmscUrl;

	@SerializedName("ProxyAddress")
	private String proxyAddress;

	@SerializedName("ProxyPort")
	private int proxyPort = -1;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public ApnSettings(Context context) {
		loadApn(context, true);
	}

	@SuppressLint("NewApi")
	private void loadApn(Context context, boolean older) {
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();

			// Below API 19 the carriers table is not queried; only the operator defaults apply.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				return;
			}

			cursor = resolver.query(Telephony.Carriers.CONTENT_URI, PROJECTION, "current IS NOT NULL", null, null);

			// A null or empty result throws on purpose, so the catch below ends the scan and the
			// finally block still closes the cursor and applies operator defaults.
			if (cursor == null || !cursor.moveToFirst()) {
				SodaLogger.error("APN_PROJECTION cursor is null");
				if (cursor != null) {
					cursor.close();
				}

				throw new RuntimeException("APN_PROJECTION cursor is null");
			}

			// The scan stops only when an MMSC URL has been stored or when reading past the last
			// row throws, which the catch block absorbs.
			while (TextUtils.isEmpty(mmscUrl)) {
				String type = cursor.getString(0);
				if (matchesApnType(type, "mms")) {

					String mmsc = cursor.getString(1);
					// A matching row with no MMSC is skipped, and the scan moves on to the next
					// row.
					if (mmsc == null) {
						cursor.moveToNext();
						continue;
					}

					mmscUrl = MmsHelper.normalizeAddress(mmsc.trim());

					proxyAddress = MmsHelper.normalizeAddress(cursor.getString(2));

					// The port is read only when a non-blank proxy was found, and a non-numeric
					// port leaves proxyPort at -1.
					if (isProxySet()) {
						String port = cursor.getString(3);
						try {
							proxyPort = Integer.parseInt(port);
						} catch (NumberFormatException ignored) {
							if (Soda.LOG_MODE) {
								ignored.printStackTrace();
							}
						}
					}
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			if (Soda.LOG_MODE) {
				e.printStackTrace();
			}
		} finally {
			if (Soda.LOG_MODE) {
				SodaLogger.info("MMSC Url: " + mmscUrl);
			}
			if (cursor != null) {
				cursor.close();
			}
			// URL이나 프록시가 셋팅되어 있지 않은 경우에는 통신사에 맞게 기본 정보를 입력해 준다.
			if (TextUtils.isEmpty(mmscUrl) || TextUtils.isEmpty(proxyAddress)) {
				fillDefaultsByOperator(context);
			}

			if (Soda.LOG_MODE) {
				SodaLogger.debug(dump());
			}
		}
	}

	private String dump() {
		StringBuilder builder = new StringBuilder();
		builder.append("MMSC url: " + mmscUrl + "\n");
		builder.append("Proxy: ").append(isProxySet() ? "설정 됨" : "설정 안됨").append("\n");
		builder.append("Proxy address: " + proxyAddress + "\n");
		builder.append("Proxy port: " + proxyPort + "\n");
		return builder.toString();
	}

	/**
	 * The type is a comma-separated list compared with exact equality, so a null or empty type
	 * matches any request. For example, "default,mms" and "*" match "mms", "default,supl" does
	 * not, and "default, mms" with a space does not either.
	 */
	private static boolean matchesApnType(String type, String requestedType) {
		if (TextUtils.isEmpty(type)) {
			return true;
		}
		String[] types = type.split(",");
		for (String t : types) {
			if (t.equals(requestedType) || t.equals("*")) {
				return true;
			}
		}

		return false;
	}

	public String getMmscUrl() {
		return mmscUrl;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * A proxy made only of whitespace counts as not set.
	 */
	public boolean isProxySet() {
		return proxyAddress != null && proxyAddress.trim().length() > 0;
	}

	/**
	 * For 45005, the proxy is always overwritten, and the host is chosen by the mobile network's
	 * APN name. For 45008 and 45006, only a missing URL is filled, so the proxy stays null and the
	 * port stays -1 if the carriers table gave none. Any other code only logs.
	 */
	private void fillDefaultsByOperator(Context context) {
		String operator = SodaUtils.getSimOperator(context);

		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String apnName = null;
		if (mobile != null) {
			apnName = mobile.getExtraInfo();
		}

		if (operator.equalsIgnoreCase("45005")) {
			if ("lte.sktelecom.com".equalsIgnoreCase(apnName)) {
				if (TextUtils.isEmpty(mmscUrl)) {
					mmscUrl = "http://omms.nate.com:9082/oma_mms";
				}
				proxyAddress = "lteoma.nate.com";
				proxyPort = 9093;
			} else {
				if (TextUtils.isEmpty(mmscUrl)) {
					mmscUrl = "http://omms.nate.com:9082/oma_mms";
				}
				proxyAddress = "smart.nate.com";
				proxyPort = 9093;
			}
		} else if (operator.equalsIgnoreCase("45008")) {
			if (TextUtils.isEmpty(mmscUrl)) {
				mmscUrl = "http://mmsc.ktfwing.com:9082";
			}
		} else if (operator.equalsIgnoreCase("45006")) {
			if (TextUtils.isEmpty(mmscUrl)) {
				mmscUrl = "http://omammsc.uplus.co.kr:9084";
			}
		} else {
			if (Soda.LOG_MODE) {
				SodaLogger.error("MMSC URL is null !!!");
			}
		}
	}

	/**
	 * Reads the fields in the exact order that writeToParcel writes them: URL, proxy address, then
	 * port.
	 */
	private ApnSettings(Parcel in) {
		mmscUrl = in.readString();
		proxyAddress = in.readString();
		proxyPort = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mmscUrl);
		dest.writeString(proxyAddress);
		dest.writeInt(proxyPort);
	}

	public static final Parcelable.Creator<ApnSettings> CREATOR = new Parcelable.Creator<ApnSettings>() {

		@Override
		public ApnSettings createFromParcel(Parcel source) {
			return new ApnSettings(source);
		}

		@Override
		public ApnSettings[] newArray(int size) {
			return new ApnSettings[size];
		}

	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("  - MMSC url: ").append(mmscUrl).append("\n");
		builder.append("  - Proxy : ").append(isProxySet() ? "설정 됨" : "설정 안됨").append("\n");
		builder.append("  - Proxy address: ").append(proxyAddress).append("\n");
		builder.append("  - Proxy port: ").append(proxyPort).append("\n");

		return builder.toString();
	}
}
