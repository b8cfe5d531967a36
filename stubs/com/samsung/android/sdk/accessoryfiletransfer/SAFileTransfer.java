// Stand-in for the accessory SDK's SAFileTransfer (see README, "Stand-ins"): file transfers between an agent
// and a present watch (com.samsung.android.sdk.accessory.Watch), copied in this process. A transfer runs on
// the main looper after send or receive returns its id, then reports its progress and completion.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.Watch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SAFileTransfer {
    public static final int ERROR_NONE = 0;
    static final int ERROR_FILE_IO = 2;
    static final int ERROR_COMMAND_DROPPED = 3;
    static final int ERROR_CONNECTION_LOST = 5;
    static final int ERROR_TRANSACTION_NOT_FOUND = 13;

    private static final Map<SAAgentV2, SAFileTransfer> sLatest = new HashMap<>();
    private static final Map<Integer, Transfer> sOffers = new HashMap<>();
    private static int sLastId;

    private final EventListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Transfer> mQueued = new HashMap<>();

    public interface EventListener {
        void onProgressChanged(int id, int progress);

        void onTransferCompleted(int id, String fileName, int errorCode);

        void onTransferRequested(int id, String fileName);

        void onCancelAllCompleted(int errorCode);
    }

    /** The newest SAFileTransfer of an agent is the one told of the files its watches offer. */
    public SAFileTransfer(SAAgentV2 agent, EventListener listener) {
        mListener = listener;
        synchronized (SAFileTransfer.class) {
            sLatest.put(agent, this);
        }
    }

    /** Copies the file into the watch's folder (Watch.file), under the same name. */
    public int send(SAPeerAgent peerAgent, String path) {
        Watch watch = (Watch) peerAgent.getAccessory();
        File from = new File(path);
        return queue(new Transfer(newId(), path, from, watch.file(from.getName()), watch));
    }

    /** Takes a file a watch offered (onTransferRequested) and copies it to path. */
    public void receive(int id, String path) {
        Transfer offer = takeOffer(id);
        queue(new Transfer(id, path, offer.mFrom, new File(path), offer.mWatch));
    }

    public void reject(int id) {
        takeOffer(id);
    }

    /** A transfer that has not run yet completes with ERROR_COMMAND_DROPPED. */
    public void cancel(int id) {
        Transfer transfer;
        synchronized (this) {
            transfer = mQueued.remove(id);
        }
        if (transfer == null) {
            throw new IllegalArgumentException("no transfer " + id + " to cancel");
        }
        mHandler.removeCallbacks(transfer);
        mHandler.post(() -> mListener.onTransferCompleted(id, transfer.mPath, ERROR_COMMAND_DROPPED));
    }

    public void cancelAll() {
        int errorCode;
        synchronized (this) {
            errorCode = mQueued.isEmpty() ? ERROR_TRANSACTION_NOT_FOUND : ERROR_NONE;
            for (Transfer transfer : mQueued.values()) {
                mHandler.removeCallbacks(transfer);
            }
            mQueued.clear();
        }
        mHandler.post(() -> mListener.onCancelAllCompleted(errorCode));
    }

    /**
     * The watch side (Watch.Link.sendFile): offers a file to the agent's newest SAFileTransfer. Returns the
     * transfer id, or -1 when the agent has none.
     */
    public static int offer(SAAgentV2 agent, Watch watch, File file) {
        SAFileTransfer fileTransfer;
        int id;
        synchronized (SAFileTransfer.class) {
            fileTransfer = sLatest.get(agent);
            if (fileTransfer == null) {
                return -1;
            }
            id = newId();
            sOffers.put(id, new Transfer(id, file.getPath(), file, null, watch));
        }
        fileTransfer.mHandler.post(() -> fileTransfer.mListener.onTransferRequested(id, file.getPath()));
        return id;
    }

    private static synchronized int newId() {
        return ++sLastId;
    }

    private static synchronized Transfer takeOffer(int id) {
        Transfer offer = sOffers.remove(id);
        if (offer == null) {
            throw new IllegalArgumentException("no file offered as " + id);
        }
        return offer;
    }

    private int queue(Transfer transfer) {
        transfer.mOwner = this;
        synchronized (this) {
            mQueued.put(transfer.mId, transfer);
        }
        mHandler.post(transfer);
        return transfer.mId;
    }

    private static final class Transfer implements Runnable {
        final int mId;
        final String mPath;
        final File mFrom;
        final File mTo;
        final Watch mWatch;
        SAFileTransfer mOwner;

        Transfer(int id, String path, File from, File to, Watch watch) {
            mId = id;
            mPath = path;
            mFrom = from;
            mTo = to;
            mWatch = watch;
        }

        @Override
        public void run() {
            synchronized (mOwner) {
                mOwner.mQueued.remove(mId);
            }
            int errorCode = mWatch.isPresent() ? copy() : ERROR_CONNECTION_LOST;
            if (errorCode == ERROR_NONE) {
                mOwner.mListener.onProgressChanged(mId, 100);
            }
            mOwner.mListener.onTransferCompleted(mId, mPath, errorCode);
        }

        private int copy() {
            try {
                mTo.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(mFrom.toPath(), mTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return ERROR_NONE;
            } catch (IOException e) {
                return ERROR_FILE_IO;
            }
        }
    }
}
