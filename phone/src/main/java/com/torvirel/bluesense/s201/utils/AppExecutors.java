/*
 * Hands out one lazily created single-thread executor, so submitted tasks run one at a time in
 * submission order. getInstance is synchronized, so two first callers share one instance.
 */
package com.torvirel.bluesense.s201.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background executor shared by the app for network and database work off the main thread.
 */
public class AppExecutors {

    private static AppExecutors instance;

    public final Executor executor;

    private AppExecutors(Executor executor) {
        this.executor = executor;
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors(Executors.newSingleThreadExecutor());
        }
        return instance;
    }
}
