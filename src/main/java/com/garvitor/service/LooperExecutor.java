/*
 * Wraps a HandlerThread whose Handler exists only after requestStart, so execute called before
 * that throws on the null handler. Tasks run one at a time in the order they are posted.
 */
package com.garvitor.service;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs the work it is given, in order, on one thread that has its own Looper.
 */
public class LooperExecutor implements Executor {

    private final HandlerThread thread = new HandlerThread("LooperExecutor");
    private Handler handler;

    public void requestStart() {
        thread.start();
        // getLooper blocks until the started thread has made its Looper, so handler is ready when
        // requestStart returns.
        handler = new Handler(thread.getLooper());
    }

    /**
     * Work queued before this call still runs; the thread ends after it.
     */
    public void requestStop() {
        thread.quitSafely();
    }

    @Override
    public void execute(Runnable command) {
        // Once quitSafely has run, post returns false and the command is dropped without running.
        handler.post(command);
    }
}
