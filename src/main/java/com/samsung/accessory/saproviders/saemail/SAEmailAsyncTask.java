package com.samsung.accessory.saproviders.saemail;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * A background task of the email settings: doInBackground runs on a pool thread, onSuccess on the
 * main thread unless the task was cancelled. A Tracker cancels all its running tasks at once.
 */
public abstract class SAEmailAsyncTask<Params, Progress, Result> {

    public static class Tracker {
        private final ArrayList<SAEmailAsyncTask<?, ?, ?>> mTasks = new ArrayList<SAEmailAsyncTask<?, ?, ?>>();

        /**
         * Cancels every task of the tracker, interrupting the ones that are running.
         */
        public void cancellAllInterrupt() {
            synchronized (mTasks) {
                for (SAEmailAsyncTask<?, ?, ?> task : mTasks) {
                    task.mInnerTask.cancel(true);
                }
                mTasks.clear();
            }
        }

        private void remove(SAEmailAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.remove(task);
            }
        }
    }

    private final Tracker mTracker;
    private final InnerTask mInnerTask = new InnerTask();

    public SAEmailAsyncTask(Tracker tracker) {
        mTracker = tracker;
        if (tracker != null) {
            synchronized (tracker.mTasks) {
                tracker.mTasks.add(this);
            }
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }

    @SafeVarargs
    public final SAEmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        mInnerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    private class InnerTask extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            return SAEmailAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            if (mTracker != null) {
                mTracker.remove(SAEmailAsyncTask.this);
            }
            onSuccess(result);
        }

        @Override
        protected void onCancelled(Result result) {
            if (mTracker != null) {
                mTracker.remove(SAEmailAsyncTask.this);
            }
        }
    }
}
