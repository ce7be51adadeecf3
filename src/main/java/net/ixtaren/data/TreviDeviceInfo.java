package net.ixtaren.data;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.requests.SetDeviceInfoReq;
import net.ixtaren.responses.SetDeviceRes;

/**
 * Trevi Device 관련 클래스
 * 단말 정보를 설정한다.
 */
public class TreviDeviceInfo {

    /**
     * 단말 정보를 설정한다.
     *
     * @param devID             디바이스 아이디
     * @param osVersion         운영체제 버전
     * @param appVersion        앱버전
     * @param model             단말 모델
     * @param pushToken         푸시토큰
     * @param phoneNumber       전화번호
     * @param callback          콜백
     */
    public static void setDeviceInfo(String devID, String osVersion, String appVersion, String model, String pushToken, String phoneNumber, final TransactionCallback<SetDeviceRes> callback) {

        // Each field is set only when the argument is non-null and not blank. Skipped fields keep
        // whatever default SetDeviceInfoReq gives them.
        SetDeviceInfoReq req = new SetDeviceInfoReq();

        // Blankness is tested on the trimmed value, but the untrimmed value is what gets stored.
        if (devID != null && devID.trim().length() > 0) {

            req.mDevID = devID;
        }

        if (osVersion != null && osVersion.trim().length() > 0) {

            req.mOsVersion = osVersion;
        }

        if (appVersion != null && appVersion.trim().length() > 0) {

            req.mAppVersion = appVersion;
        }

        if (model != null && model.trim().length() > 0) {

            req.mModel = model;
        }

        if (pushToken != null && pushToken.trim().length() > 0) {

            req.mPushToken = pushToken;
        }

        if (phoneNumber != null && phoneNumber.trim().length() > 0) {

            req.mPhoneNumber = phoneNumber;
        }
    }
}
