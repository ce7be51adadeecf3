/*
 * Chooses one DAO and caches it statically for the whole process. The first getDaoInstance call
 * probes SodaDaoSecSms and keeps it if its provider answers; otherwise it falls back to
 * SodaDaoStandard. setDaoInstance lets a caller install a DAO directly, and it rejects null.
 */
package ib.soda.dao;

import android.content.Context;

import app.mms.util.SodaLogger;
import ib.soda.Soda;

public class SodaDaoFactory {

    /**
     * Once set, later getDaoInstance calls return this instance and ignore their context argument.
     */
    protected static SodaDaoBase mDaoInstance = null;

    public static void setDaoInstance(SodaDaoBase dao) {
        if (dao == null) {
            // Throws for null so that the cached instance is never cleared through this path.
            throw new RuntimeException("Parameter could not be null! called by " + SodaLogger.getCallerLocation()); //$NON-NLS-1$
        }
        if (Soda.LOG_MODE) {
            SodaLogger.debug("DAO (" + dao.getClass().getSimpleName() + ") - SMS inbox Uri:" + dao.getSmsInboxUri()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        mDaoInstance = dao;
    }

    public static SodaDaoBase getDaoInstance(Context context) {
        if (mDaoInstance != null) {
            return mDaoInstance;
        }
        // check there is a secured message ContentProvider
        SodaDaoSecSms daoSecSms = new SodaDaoSecSms(context);
        // isAvailable queries the provider; a null cursor or an UnsupportedOperationException
        // means it is absent.
        if (daoSecSms.isAvailable()) {
            setDaoInstance(daoSecSms);
            if (Soda.LOG_MODE) {
                SodaLogger.debug("DAO (" + daoSecSms.getClass().getSimpleName() + ") - SMS inbox Uri:" + daoSecSms.getSmsInboxUri()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            return mDaoInstance;
        }
        // The fallback is assigned directly rather than through setDaoInstance.
        mDaoInstance = new SodaDaoStandard(context);
        if (Soda.LOG_MODE) {
            SodaLogger.debug("DAO (" + mDaoInstance.getClass().getSimpleName() + ") - SMS inbox Uri:" + mDaoInstance.getSmsInboxUri()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return mDaoInstance;
    }

}
