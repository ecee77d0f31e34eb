package com.brivania.antiaddiction.listener;

/**
 * Holds the listener that doInit stored last, so every manager answers the same one.
 */
public class FYAntiAddictionListenerHolder {

    /**
     * Created lazily on first use, with no locking; the tests reset this field by reflection.
     */
    private static FYAntiAddictionListenerHolder instance;
    private FYAntiAddictionListener listener;

    public static FYAntiAddictionListenerHolder getInstance() {
        if (instance == null) {
            instance = new FYAntiAddictionListenerHolder();
        }
        return instance;
    }

    public FYAntiAddictionListener getListener() {
        return listener;
    }

    /**
     * A later doInit replaces the listener; whatever is passed, null included, is stored as given.
     */
    public void setListener(FYAntiAddictionListener listener) {
        this.listener = listener;
    }
}
