package ib.soda;

import ib.soda.base.SodaMessageObserverService;

import java.lang.reflect.Field;

import net.sylelin.lab.soda.apn.MmsReceiveThread;

/**
 * Forgets the library's initialisation, observers and MMS retry, which outlive Robolectric's
 * application between tests.
 */
public final class SodaReset {
    /**
     * Clears the static state in the order the library builds it, so the next test's
     * Soda.initialize starts from nothing.
     */
    public static void reset() {
        Soda.mIsInitialized = false;
        Soda.mSodaDaoInstance = null;
        Observers.forget();
        try {
            Field retry = MmsReceiveThread.class.getDeclaredField("mRetryCount");
            retry.setAccessible(true);
            // The field is static, so no instance is passed; it is put back to -1 before every
            // test.
            retry.setInt(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A subclass only so that the service's static observer fields can be cleared from this
     * package.
     */
    private static final class Observers extends SodaMessageObserverService {
        static void forget() {
            mMmsInboxObserver = null;
            mMmsSentObserver = null;
            mSmsSentObserver = null;
        }
    }
}
