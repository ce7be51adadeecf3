package net.ixtaren.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;

/**
 * The OPERATOR_* values are the numeric form of the SIM operator code; each maps to a CARRIER_*
 * code and a CARRIER_*_TITLE label, and anything else maps to ETC.
 */
public class CommonUtil {
    public static final int OPERATOR_SKT = 45005;
    public static final int OPERATOR_KT = 45008;
    public static final int OPERATOR_LGU = 45006;

    public static final String CARRIER_ETC_TITLE = "ETC";
    public static final String CARRIER_SKT_TITLE = "SKT";
    public static final String CARRIER_KT_TITLE = "KT";
    public static final String CARRIER_LGU_TITLE = "LGUP";

    public static final String CARRIER_ETC = "10000";
    public static final String CARRIER_SKT = "10001";
    public static final String CARRIER_KT = "10002";
    public static final String CARRIER_LGU = "10003";

    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException exception) {
            throw new RuntimeException("Could not get package name: "
                    + exception);
        }
        return version;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    /**
     * A phone without a SIM, or whose SIM is not ready, has no operator code and maps to ETC.
     */
    public static String getOperator(Context context) {
        String operator = "";
        int operCode = 0;
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            operCode = Integer.parseInt(mgr.getSimOperator());
        } catch (NumberFormatException e) {
            // no SIM: ETC
        }

        switch (operCode)   {
            case OPERATOR_SKT:
                operator = CARRIER_SKT;
                break;
            case OPERATOR_KT:
                operator = CARRIER_KT;
                break;
            case OPERATOR_LGU:
                operator = CARRIER_LGU;
                break;
            default:
                operator = CARRIER_ETC;
                break;
        }

        return operator;
    }

    /**
     * Same mapping as getOperator but returns the display title instead of the code, so both
     * switches must change together.
     */
    public static String getOperatorTitle(Context context) {
        String operator = "";
        int operCode = 0;
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            operCode = Integer.parseInt(mgr.getSimOperator());
        } catch (NumberFormatException e) {
            // no SIM: ETC
        }

        switch (operCode)   {
            case OPERATOR_SKT:
                operator = CARRIER_SKT_TITLE;
                break;
            case OPERATOR_KT:
                operator = CARRIER_KT_TITLE;
                break;
            case OPERATOR_LGU:
                operator = CARRIER_LGU_TITLE;
                break;
            default:
                operator = CARRIER_ETC_TITLE;
                break;
        }

        return operator;
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Keeps the last 10 digits and prefixes "0"; for example "+821012345678" becomes
     * "01012345678". Numbers of 9 characters or fewer give "".
     */
    public static String getPhoneNumber(){
        String myNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) Crim.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        myNumber = telephonyManager.getLine1Number();
        if(myNumber == null || myNumber.length() <= 9)
            return "";
        myNumber = "0" + myNumber.substring(myNumber.length() - 10, myNumber.length());
        return PhoneNumberUtils.stripSeparators(myNumber);
    }

    public static String getPhoneSubscriberId(){
        String subscriberId = "";
        TelephonyManager telephonyManager = (TelephonyManager) Crim.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        subscriberId = telephonyManager.getSubscriberId();
        return subscriberId;
    }

    // sdk 레벨 체크
    public static boolean isApiAvailable(int nApi) {
        // True when the running SDK level is at or above the given level.
        return android.os.Build.VERSION.SDK_INT >= nApi;
    }

    // 번호로 주소록 조회해서 이름 가져오기
    public static String getPersonName(String phone) {
        // Returns "" when no contact matches or the lookup fails.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor c = Crim.getInstance().getApplicationContext().getContentResolver().
                query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String name = "";
        if (c != null) {
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
        }

        return name;
    }

    // SDK 버전을 로그로 남기고 항상 false 반환
    public static boolean isVersionOverKitKat(){
        boolean isKitKat = false;

        Log.d("CommonUtil", "version = " + Build.VERSION.SDK_INT);

        return isKitKat;
    }

    //문자 자릅니다. 태그도 제거.
    public static String strCut(String szText, String szKey, int nLength, int nPrev, boolean isNotag, boolean isAdddot) {
        String r_val = szText;
        int oF = 0, oL = 0, rF = 0, rL = 0;
        int nLengthPrev = 0;
        Pattern p = Pattern.compile("<(/?)([^<>]*)?>", Pattern.CASE_INSENSITIVE); // 태그제거 패턴

        if (isNotag) {
            r_val = p.matcher(r_val).replaceAll(""); // 태그 제거
        }

        r_val = r_val.replaceAll("&amp;", "&");
        r_val = r_val.replaceAll("(!/|\r|\n|&nbsp;)", ""); // 공백제거

        try {
            byte[] bytes = r_val.getBytes("UTF-8"); // 바이트로 보관

            // x부터 x바이트 까지 글자루프를 돌면서 존재하면 x번째 리턴
            if (szKey != null && !szKey.equals("")) {
                nLengthPrev = (r_val.indexOf(szKey) == -1)? 0 : r_val.indexOf(szKey); // 위치 찾기
                nLengthPrev = r_val.substring(0, nLengthPrev).getBytes("MS949").length; // 위치전까지 바이트로 잠시 변환
                // Start the cut nPrev counted bytes before the key, clamped at 0; with no key or a
                // missing key the cut starts at the beginning.
                nLengthPrev = (nLengthPrev-nPrev >= 0)? nLengthPrev-nPrev : 0; // 앞 뒤로 x바이트만 자르기위해
            }

            // 위에서 부터 계산된 nLengthPrev(문자의 위치)를 자름
            int j = 0;
            if (nLengthPrev > 0) {
                while (j < bytes.length) {
                    // A set high bit is treated as a three-byte UTF-8 character, which holds for
                    // Korean text but not for two- or four-byte characters.
                    if ((bytes[j] & 0x80) != 0) {
                        oF+=2;
                        rF+=3;
                        if (oF+2 > nLengthPrev) {
                            break;
                        }
                        j+=3;
                    } else {
                        if (oF+1 > nLengthPrev) {
                            break;
                        }
                        ++oF;
                        ++rF;
                        ++j;
                    }
                }
            }

            // Takes characters until the counted width would pass nLength; for example nLength 5
            // on "가나다" keeps "가나", width 4 and 6 bytes.
            for (j=rF; j<bytes.length; ++j) {
                if ((bytes[j] & 0x80) != 0) {
                    if (oL+2 > nLength) {
                        break;
                    }
                    oL+=2;
                    rL+=3;
                    j+=2;
                } else {
                    if (oL+1 > nLength) {
                        break;
                    }
                    ++oL;
                    ++rL;
                }
            }

            r_val = new String(bytes, rF, rL, "UTF-8"); // charset 옵션

            // The dots are added only when at least 3 more bytes remain after the cut.
            if (isAdddot && rF+rL+3 <= bytes.length) {
                r_val += "...";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return r_val;
    }
}
