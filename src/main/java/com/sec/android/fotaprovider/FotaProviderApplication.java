/*
 * Sets up process-wide state for the provider and hands out database handles and the backend
 * agent. init stores the application context, which every later database call and the log-tag
 * choice depend on, so it must run first. It then sets up analytics and registers a user-unlock
 * receiver, and runs appInitialize right away only if the user is already unlocked. appInitialize
 * initializes the database once, asks for the backend agent asynchronously, starts the XDM service
 * when stored state calls for it, and finally unregisters the receiver. The agent arrives later
 * through mCallback, and terminate releases it.
 */
package com.sec.android.fotaprovider;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.XDMDmUtils;
import com.welveza.XDMServiceManager;
import com.welveza.agent.XDMTask;
import com.welveza.db.file.XDB;
import com.welveza.db.sql.XDMDbHelper;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.sec.accessory.fotaprovider.backend.FotaSAAgent;
import com.sec.android.fotaprovider.actionlogging.SALogUtil;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.receiver.BroadcastRegister;
import com.sec.android.fotaprovider.util.FileEncryptionUtilsWrapper;

public class FotaProviderApplication {
    /**
     * Starts as "FOTA_PROVIDER" and is replaced by setLogTagNameByPackageName when the package
     * name matches a known plugin.
     */
    public static String TAG_NAME = "FOTA_PROVIDER";

    /**
     * Becomes true after a successful database init, so later appInitialize calls skip it; it
     * stays false after a failure, so a later call tries again.
     */
    private static boolean mDBInit = false;
    private static Context mContext = null;
    /**
     * Stays null until onAgentAvailable runs, and is set back to null on error or release.
     */
    private static FotaSAAgent mBackendAgent = null;

    public static void init(Application application) {
        mContext = application;
        // Must come after mContext is assigned, because it reads the package name from it.
        setLogTagNameByPackageName();

        // Initialize SALog info.
        SALogUtil.initSALogging(application);

        // Set broadcast receiver to initiate application when system user unlocked is done on File Encryption case.
        BroadcastRegister.getInstance().registerSystemEventReceiverForUserUnlockedFilter(mContext);

        // While the user is locked, initialization is left to a later appInitialize call, and the
        // receiver registered above stays in place.
        if (FileEncryptionUtilsWrapper.isUserUnlocked(mContext)) {
            appInitialize();
        }
    }

    /**
     * requestAgent answers asynchronously, so getBackendAgent can return null until one of these
     * callbacks has run.
     */
    private static SAAgentV2.RequestAgentCallback mCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agentV2) {
            Log.I("FotaSAAgent is initialized");
            mBackendAgent = (FotaSAAgent) agentV2;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.E("FotaSAAgent initialization error: " + errorCode + ", " + errorMessage);
            mBackendAgent = null;
        }
    };

    public static void terminate(Application application) {
        releaseFotaSAAgent();
    }

    /**
     * If database init fails, the method returns before the agent request, the service start and
     * the receiver unregistration, so the receiver stays registered.
     */
    public static void appInitialize() {
        // Initialize Database
        if (!initializeDatabase()) {
            return;
        }

        // Initialize FotaSAAgent
        initializeFotaSAAgent();

        // Try to start XDM Service
        startXdmServiceIfNeeded();

        // Unregister system event receiver
        BroadcastRegister.getInstance().unregisterSystemEventReceiverWithAllFilters(mContext);
    }

    private static void setLogTagNameByPackageName() {
        // The checks run in order and the first substring match wins; for example, a package name
        // containing "geargplugin" gives "FOTA_PROVIDER_GEARG", and a name matching none keeps the
        // current tag.
        if (mContext.getPackageName().contains("gearoplugin")) {
            TAG_NAME = "FOTA_PROVIDER_GEARO";

        } else if (mContext.getPackageName().contains("geargplugin")) {
            TAG_NAME = "FOTA_PROVIDER_GEARG";

        } else if (mContext.getPackageName().contains("gearpplugin")) {
            TAG_NAME = "FOTA_PROVIDER_GEARP";

        } else if (mContext.getPackageName().contains("gearfit2plugin")) {
            TAG_NAME = "FOTA_PROVIDER_GEARFIT2";
        }
    }

    private static void startXdmServiceIfNeeded() {
        // The service starts if any of the three stored values is nonzero, and the log shows which
        // one triggered it; if all are 0, nothing starts.
        if (XDMDbSqlQuery.xdmDbsqlGetFUMOStatus() != 0) {
            Log.I("Service Start ! - Fumo State");
            XDMServiceManager.getInstance().xdmDoStartInitService();
        } else if (XDMDbSqlQuery.xdmdbsqlGetFumoInitType() != 0) {
            Log.I("Service Start ! - InitType");
            XDMServiceManager.getInstance().xdmDoStartInitService();
        } else if (XDMDbSqlQuery.xdmdbsqlGetNotiSaveState() != 0) {
            Log.I("Service Start ! - Noti");
            XDMServiceManager.getInstance().xdmDoStartInitService();
        }
    }

    private static boolean initializeDatabase() {
        new XDMDbHelper(mContext);

        // Runs on every call, even when the database was already initialized.
        XDMDmUtils.getInstance().xdmTaskInit();

        if(!mDBInit) {
            XDB.xdbInit();
            mDBInit = XDMTask.xdmAgentTaskDBInit();

            if(!mDBInit) {
                Log.W("DB Init false");
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a new helper on each call and returns null if opening throws, so callers must check
     * for null and close the handle with xdmDbCloseSQLiteDatabase.
     */
    public static SQLiteDatabase xdmDbGetReadableDatabase() {
        SQLiteDatabase gDB = null;

        try{
            gDB = (new XDMDbHelper(mContext)).getReadableDatabase();

        } catch(Exception e) {
            Log.E(e.toString());
        }

        return gDB;
    }

    public static SQLiteDatabase xdmDbGetWritableDatabase() {
        SQLiteDatabase gDB = null;

        try {
            gDB = (new XDMDbHelper(mContext)).getWritableDatabase();

        } catch(Exception e) {
            Log.E(e.toString());
        }

        return gDB;
    }

    /**
     * A null handle is ignored, and close failures are logged instead of thrown.
     */
    public static void xdmDbCloseSQLiteDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();

            } catch (Exception e) {
                Log.E(e.toString());
            }
        }
    }

    public static Context getContext() { return mContext; }

    /**
     * Can return null before the agent callback arrives, after an error, or after release.
     */
    public static FotaSAAgent getBackendAgent() {
        Log.D("mBackendAgent = " + mBackendAgent);
        return mBackendAgent;
    }

    private static void initializeFotaSAAgent() {
        Log.D("");
        SAAgentV2.requestAgent(FotaProviderApplication.getContext(), FotaSAAgent.class.getName(), mCallback);
    }

    /**
     * Clears the field even when no agent was held, so a repeated call only logs.
     */
    private static void releaseFotaSAAgent() {
        Log.D("");
        if (mBackendAgent != null) {
            mBackendAgent.releaseAgent();
        }
        mBackendAgent = null;
    }
}
