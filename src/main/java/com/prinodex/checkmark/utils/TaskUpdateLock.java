/*
 * Provides one process-wide binary lock built on a single-permit semaphore. getLock blocks until
 * the lock is free, and each getLock must be paired with exactly one releaseLock.
 */
package com.prinodex.checkmark.utils;

import java.util.concurrent.Semaphore;

public class TaskUpdateLock {

    public static TaskUpdateLock getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final Semaphore lock = new Semaphore(1);

    public void getLock() throws InterruptedException {
        lock.acquire();
    }

    public void releaseLock() {
        lock.release();
    }

    /**
     * This class loads only on the first getInstance call, so class initialisation creates the
     * instance lazily and once.
     */
    private static class SingletonHolder {
        public static final TaskUpdateLock INSTANCE = new TaskUpdateLock();
    }
}
