package com.samsung.android.gearfit2plugin.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.gear_cards_sdk.adapter.CardsAdapter;
import com.samsung.gear_cards_sdk.model.GearCard;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The info tab's cards: found as the app's CARD_UPDATE receivers of the tab's category, listed by
 * priority, and each filled by its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoCardsTest {
    private final PluginTestBed bed = new PluginTestBed();

    @After
    public void close() {
        bed.close();
    }

    /** Cards fill themselves from worker threads too; this waits for them, up to five seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            PluginTestBed.idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) bed.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static int indexOf(List<GearCard> cards, String id) {
        for (int i = 0; i < cards.size(); i++) {
            if (id.equals(cards.get(i).getId())) {
                return i;
            }
        }
        throw new AssertionError(id + " is not listed in " + cards);
    }

    @Test
    public void theCardsAreListedByPriorityAndAMovedCardKeepsItsPlace() {
        HMRootActivity screen = bed.openMainScreen().get();
        List<GearCard> cards = PluginTestBed.infoCards(screen);
        for (int i = 1; i < cards.size(); i++) {
            assertTrue(cards.get(i - 1).getPriority() <= cards.get(i).getPriority());
        }
        ((CardsAdapter) PluginTestBed.infoList(screen).getAdapter())
                .onItemMove(indexOf(cards, "Battery Card"), indexOf(cards, "Shealth Card"));
        bed.close();

        List<GearCard> again = PluginTestBed.infoCards(bed.openMainScreen().get());
        assertTrue(indexOf(again, "Shealth Card") < indexOf(again, "Battery Card"));
    }

    @Test
    public void withoutNetworkTheBannerCardLeavesTheList() throws InterruptedException {
        offline();
        HMRootActivity screen = bed.openMainScreen().get();
        waitFor(() -> PluginTestBed.infoCard(screen, "Banner Card") == null);
    }

    @Test
    public void withoutNetworkTheRecommendedAppsCardOffersToRefresh() throws InterruptedException {
        offline();
        HMRootActivity screen = bed.openMainScreen().get();
        View apps = PluginTestBed.infoCard(screen, "Featured App Card").cardView;
        View refresh = apps.findViewById(R.id.featured_card_element_layout);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        // A refresh without network asks the store for nothing and says why.
        refresh.performClick();
        assertEquals(screen.getString(R.string.banner_card_error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, apps.findViewById(R.id.featured_card_progress_layout).getVisibility());
    }

    @Test
    public void theHealthCardOpensTheHealthAppWhenItIsInstalled() {
        PackageInfo health = new PackageInfo();
        health.packageName = Constants.SHEALTH_PACKAGE_NAME;
        health.applicationInfo = new ApplicationInfo();
        health.applicationInfo.packageName = Constants.SHEALTH_PACKAGE_NAME;
        health.applicationInfo.enabled = true;
        shadowOf(bed.app.getPackageManager()).installPackage(health);

        HMRootActivity screen = bed.openMainScreen().get();
        View card = PluginTestBed.infoCard(screen, "Shealth Card").cardView;
        assertEquals(screen.getString(R.string.shealth_card_open_shealth, screen.getString(R.string.menu_samsung_health)),
                ((TextView) card.findViewById(R.id.shealth_action)).getText().toString());
    }

    @Test
    public void theTipsCardShowsNothingWhenNoTipApplies() {
        HMRootActivity screen = bed.openMainScreen().get();
        View tip = PluginTestBed.infoCard(screen, "Tips Card").cardView.findViewById(R.id.tipView);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void theTipsCardShowsATipWhenAWatchAppIsUpdated() {
        // Tips are for a watch connected over Bluetooth; the card looks for one again when the
        // host tells the main page that the watch installed an update the phone knew of.
        bed.close();
        PluginScreens screens = new PluginScreens();
        try {
            bed.app.getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE).edit()
                    .putString("com.example.clock", "2.0.0").commit();
            screens.watch.send(JSONUtil.toJSON(HMMessage.MGR_WAPPS_INSTALL_RES, PairedWatch.ADDRESS, 1,
                    "requestId_0000000", "com.example.clock", false, "", "WATCH_APP", "Clock", "Clock", "", "", 1, true,
                    "null", "", "", "", "2.0.0", new JSONArray(), new JSONArray(), 0, "false", "false").toString());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            GearCard tips = PluginTestBed.infoCard(screens.main, "Tips Card");
            assertNotNull(tips);
            TextView title = tips.cardView.findViewById(R.id.tipView).findViewById(R.id.title);
            assertFalse(title.getText().toString().isEmpty());
        } finally {
            screens.close();
        }
    }
}
