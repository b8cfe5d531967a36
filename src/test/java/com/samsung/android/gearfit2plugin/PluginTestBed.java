package com.samsung.android.gearfit2plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.android.gearfit2plugin.activity.HMInfoTab;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.hostmanager.service.HostManager;
import com.samsung.gear_cards_sdk.adapter.CardsAdapter;
import com.samsung.gear_cards_sdk.model.GearCard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plug-in screens' tests share: the host manager service the screens bind (Robolectric
 * creates none, so it is built here as Android would and its binders handed to whoever binds
 * them), and the main screen opened for a watch as the companion app opens it.
 */
public class PluginTestBed {
    public static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    public final Application app = RuntimeEnvironment.getApplication();
    public final HostManager host = Robolectric.buildService(HostManager.class).create().get();

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * A new plug-in process as far as the host link goes: the host interface of an earlier test
     * (a static singleton) lets its old binding go; the app holds its own signature permission.
     */
    public PluginTestBed() {
        shadowOf(app).grantPermissions("com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        HostManagerInterface.getInstance().disconnect(app);
        idle(); // Robolectric hands the unbind's onServiceDisconnected over on the main looper
        for (String action : new String[] {"com.samsung.android.hostmanager.service.IUHostManager",
                "com.samsung.android.hostmanager.service.NSHostManager"}) {
            Intent bind = new Intent(action).setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, HostManager.class), host.onBind(bind));
        }
    }

    public ActivityController<HMRootActivity> openMainScreen() {
        ActivityController<HMRootActivity> screen = Robolectric.buildActivity(HMRootActivity.class,
                new Intent().putExtra("deviceid", ADDRESS)).setup();
        opened.add(screen);
        idle();
        return screen;
    }

    public <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** Android's part once the screen opened last has finished (Back): it goes, and the one under it comes back. */
    public void returnToPrevious() {
        opened.remove(opened.size() - 1).pause().stop().destroy();
        opened.get(opened.size() - 1).pause().stop().restart().resume();
        idle();
    }

    /** Closes the screens a test opened, last first, so their presenters stop listening. */
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        opened.clear();
        idle();
    }

    /**
     * Android's part on a Samsung phone: the account app's token service, bound as Android would;
     * it answers the auth code and the token of the account the phone is signed in with.
     */
    public void bindAccountApp() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE").setPackage("com.osp.app.signin"),
                new ComponentName("com.osp.app.signin", "AccountService"), new ISAService.Stub() {
                    private ISACallback callback;

                    @Override
                    public String registerCallback(String clientId, String clientSecret, String packageName, ISACallback cb) {
                        callback = cb;
                        return "registration-1";
                    }

                    @Override
                    public void unregisterCallback(String registrationCode) {
                    }

                    @Override
                    public void requestAccessToken(int requestId, String registrationCode, Bundle data) throws RemoteException {
                        Bundle token = new Bundle();
                        token.putString("access_token", "samsung-token");
                        token.putString("user_id", "user-1");
                        callback.onReceiveAccessToken(0, true, token);
                    }

                    @Override
                    public void requestAuthCode(int requestId, String registrationCode, Bundle data) throws RemoteException {
                        Bundle code = new Bundle();
                        code.putString("auth_code", "samsung-code");
                        code.putString("auth_server_url", "127.0.0.1");
                        callback.onReceiveAuthCode(0, true, code);
                    }
                });
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The cards the info tab lists, top first. */
    public static List<GearCard> infoCards(HMRootActivity screen) {
        return ((CardsAdapter) infoList(screen).getAdapter()).getData();
    }

    public static RecyclerView infoList(HMRootActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HMInfoTab) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("the main screen has no info tab");
    }

    public static GearCard infoCard(HMRootActivity screen, String id) {
        for (GearCard card : infoCards(screen)) {
            if (id.equals(card.getId())) {
                return card;
            }
        }
        return null;
    }
}
