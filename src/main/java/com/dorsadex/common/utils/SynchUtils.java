package com.dorsadex.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SynchUtils {
    /**
     * One lock for every step that needs the window focus, so two sessions never fight over it.
     */
    private static final Lock FOCUS_LOCK = new ReentrantLock();

    private SynchUtils() {
    }

    public static <T> T withFocusLock(Callable<T> callable) throws Exception {
        FOCUS_LOCK.lock();
        try {
            return callable.call();
        } finally {
            FOCUS_LOCK.unlock();
        }
    }
}
