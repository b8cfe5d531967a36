/*
 * Runs queued Runnables one at a time, in insertion order, on a single worker thread owned by the
 * singleton. addTask appends under the singleton's monitor and wakes the worker while the state is
 * RUN, and the worker waits on that same monitor when the queue is empty. Within this class only
 * RUN is ever assigned to the state, so the loop's PAUSE and STOP branches depend on code outside
 * it.
 */
package com.samsung.accessory.saproviders.samessage;

import java.util.LinkedList;

public class SATaskStack {

    private static SATaskStack sInstance = null;
    private Thread mWorkerThread = null;

    public static final int RUN = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;

    /**
     * Starts at STOP so the first start() call gets past its RUN guard.
     */
    protected int mRunningState = STOP;

    private LinkedList<Runnable> mTaskTodo = new LinkedList<Runnable>();

    private SATaskStack() {
    }

    public static SATaskStack getInstance() {
        if (sInstance == null) {
            // sInstance must be assigned before start(), because resume() and the worker lock on
            // sInstance.
            sInstance = new SATaskStack();
            sInstance.start();
        }
        return sInstance;
    }

    private Thread createThread() {
        return new Thread("image resizing loader") {
            public void run() {

                // After a wait the queue is checked again, since a wakeup from resume's notifyAll
                // or an interrupt may arrive with no task. The task runs outside the lock so
                // addTask is not blocked while it executes.
                while (true) {
                    Runnable task = null;
                    synchronized (sInstance) {
                        if (mTaskTodo.isEmpty()) {
                            try {
                                sInstance.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mTaskTodo.isEmpty()) {
                            task = null;
                        } else {
                            task = mTaskTodo.removeFirst();
                        }
                    }
                    if (task != null) {
                        task.run();
                    }

                    // Checked after every pass: PAUSE waits for the next notify, STOP ends the
                    // thread, RUN loops straight back.
                    switch (mRunningState) {
                    case RUN:
                        break;
                    case PAUSE:
                        synchronized (sInstance) {
                            try {
                                sInstance.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        break;
                    case STOP:
                        return;
                    }
                }
            }
        };
    }

    public void addTask(Runnable task) {
        synchronized (sInstance) {
            mTaskTodo.add(task);
            // Outside RUN the task stays queued without waking the worker.
            if (mRunningState == RUN) {
                sInstance.notifyAll();
            }
        }
    }

    /**
     * Marks the state RUN and creates the worker thread at most once, however often start is
     * called.
     */
    public void start() {
        if (mRunningState == RUN) {
            return;
        }

        resume();

        if (mWorkerThread == null) {
            mWorkerThread = createThread();
            mWorkerThread.start();
        }
    }

    public void resume() {
        if (mRunningState == RUN) {
            return;
        }
        mRunningState = RUN;
        synchronized (sInstance) {
            sInstance.notifyAll();
        }
    }
}
