package ib.soda;

/** Forgets the library's initialisation, which outlives Robolectric's application between tests. */
public final class SodaReset {
    public static void reset() {
        Soda.mIsInitialized = false;
        Soda.mSodaDaoInstance = null;
    }
}
