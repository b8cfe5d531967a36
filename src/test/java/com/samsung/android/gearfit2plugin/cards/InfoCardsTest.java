package com.samsung.android.gearfit2plugin.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.PluginTestBed;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMRootActivity;
import com.samsung.android.gearfit2plugin.activity.PluginScreens;
import com.samsung.android.hostmanager.PairedWatch;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.gear_cards_sdk.adapter.CardsAdapter;
import com.samsung.gear_cards_sdk.fragments.RecyclerVerticalCardsListFragment;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The info tab's cards: found as the app's CARD_UPDATE receivers of the tab's category, listed by
 * priority, and each filled by its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoCardsTest {
    private final PluginTestBed bed = new PluginTestBed();

    private HttpServer server;

    @After
    public void close() {
        bed.close();
        if (server != null) {
            server.stop(0);
        }
    }

    /** A local server on 127.0.0.1; the setting key of the web store test settings file points at it (plus path). */
    private String startServer(String key, String path) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "test_web_store/test_config.txt");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), (key + "=" + address + path + "\n").getBytes(StandardCharsets.UTF_8));
        return address;
    }

    private void answer(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static byte[] png(int color) {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Brings the card into view, as the user scrolls the info tab to it. */
    private static void scrollTo(HMRootActivity screen, String id) {
        PluginTestBed.infoList(screen).scrollToPosition(indexOf(PluginTestBed.infoCards(screen), id));
        PluginTestBed.idle();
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
    public void aCardSwipedAwayCanBeAddedAgainFromTheMenu() {
        HMRootActivity screen = bed.openMainScreen().get();
        ((CardsAdapter) PluginTestBed.infoList(screen).getAdapter())
                .onItemDismiss(indexOf(PluginTestBed.infoCards(screen), "Battery Card"));
        PluginTestBed.idle();
        Menu menu = ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_add_card).isVisible());
    }

    /** A cards list of another category, none of whose cards sets a scroll listener. */
    public static class OtherCardsList extends RecyclerVerticalCardsListFragment {
        @Override
        protected String category() {
            return "other";
        }
    }

    @Test
    public void aListWithoutScrollListenerComesToRestAfterAScroll() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OtherCardsList cards = new OtherCardsList();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cards).commitNow();
        RecyclerView list = cards.getView().findViewById(R.id.listView);
        list.smoothScrollBy(0, 100);
        list.stopScroll();
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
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

    // The store's recommended apps, which the host fetches when the watch is ready, fill the card.
    @Test
    public void theRecommendedAppsCardListsTheAppsTheStoreRecommends() throws Exception {
        String store = startServer("StoreUrl", "");
        StringBuilder apps = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"
                + "<hashValue>a1</hashValue><totalCount>2</totalCount>");
        for (String name : new String[] {"Step Coach", "Tide Clock"}) {
            String id = name.replace(" ", "");
            apps.append("<appInfo><productID>").append(id).append("</productID><productName>").append(name)
                    .append("</productName><hostAppId>com.example.").append(id).append("</hostAppId><gearAppId>com.example.")
                    .append(id).append(".watch</gearAppId><productIconImgURL>").append(store).append("/icon/").append(id)
                    .append("</productIconImgURL><averageRating>8</averageRating></appInfo>");
        }
        answer("/product/getRecommendAppList.as", apps.append("</result>").toString().getBytes(StandardCharsets.UTF_8));
        answer("/icon/", png(Color.BLUE));
        bed.close();
        PluginScreens screens = new PluginScreens();
        try {
            // The screen opens again, as the plug-in process opens it: with its host link already bound.
            screens.bed.close();
            HostManagerInterface.getInstance().init(screens.bed.app);
            PluginTestBed.idle();
            HMRootActivity main = screens.bed.openMainScreen().get();
            RecyclerView list = PluginTestBed.infoCard(main, "Featured App Card").cardView.findViewById(R.id.recycler_view);
            assertTrue(PairedWatch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
            scrollTo(main, "Featured App Card");
            Set<String> shown = new HashSet<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.item_featured_app_textview)).getText().toString());
                assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.item_featured_app_imageview)).getDrawable());
            }
            assertEquals(new HashSet<>(Arrays.asList("Step Coach", "Tide Clock")), shown);
        } finally {
            screens.close();
        }
    }

    // An app the store recommends with no rating is listed, with a rating of 0.
    @Test
    public void aRecommendedAppWithoutARatingIsListed() throws Exception {
        String store = startServer("StoreUrl", "");
        answer("/product/getRecommendAppList.as", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><hashValue>a1"
                + "</hashValue><totalCount>1</totalCount><appInfo><productID>StepCoach</productID><productName>Step Coach"
                + "</productName><hostAppId>com.example.StepCoach</hostAppId><gearAppId>com.example.StepCoach.watch</gearAppId>"
                + "<productIconImgURL>" + store + "/icon/StepCoach</productIconImgURL></appInfo></result>")
                .getBytes(StandardCharsets.UTF_8));
        answer("/icon/", png(Color.BLUE));
        bed.close();
        PluginScreens screens = new PluginScreens();
        try {
            screens.bed.close();
            HostManagerInterface.getInstance().init(screens.bed.app);
            PluginTestBed.idle();
            HMRootActivity main = screens.bed.openMainScreen().get();
            RecyclerView list = PluginTestBed.infoCard(main, "Featured App Card").cardView.findViewById(R.id.recycler_view);
            assertTrue(PairedWatch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
            scrollTo(main, "Featured App Card");
            assertEquals("0.0", ((TextView) list.getChildAt(0).findViewById(R.id.item_featured_rate_textview)).getText().toString());
        } finally {
            screens.close();
        }
    }

    // The banner server is asked for the country's server, which gives the curated banners; the card
    // shows their images, and the last banner, a web link, opens its own link when tapped.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBannerCardShowsTheBannersTheServerGivesAndTheLastOpensItsLink() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        String banners = startServer("BannerUrl", "/ods.as");
        answer("/ods.as", ("<SamsungProtocol><response name=\"countrySearchEx\"><list><value name=\"countryURL\">"
                + banners + "/country/ods.as</value></list></response></SamsungProtocol>").getBytes(StandardCharsets.UTF_8));
        StringBuilder curated = new StringBuilder("<SamsungProtocol><response name=\"curatedMainSummary2Notc\">");
        for (int i = 1; i <= 3; i++) {
            curated.append("<list><value name=\"index\">").append(i).append("</value><value name=\"promotionType\">B</value>")
                    .append("<value name=\"bannerType\">").append(i < 3 ? "1" : "2").append("</value>")
                    .append("<value name=\"bannerProductID\">set").append(i).append("</value><value name=\"bannerLinkURL\">")
                    .append(banners).append("/promo/").append(i).append("</value><value name=\"bannerImgUrl\">")
                    .append(banners).append("/banner/").append(i)
                    .append("</value><value name=\"bannerTitle\">Banner ").append(i).append("</value></list>");
        }
        answer("/country/ods.as", curated.append("</response></SamsungProtocol>").toString().getBytes(StandardCharsets.UTF_8));
        answer("/banner/1", png(Color.RED));
        answer("/banner/2", png(Color.GREEN));
        answer("/banner/3", png(Color.BLUE));

        HMRootActivity screen = bed.openMainScreen().get();
        ViewPager pager = PluginTestBed.infoCard(screen, "Banner Card").cardView.findViewById(R.id.bannerViewPager);
        assertTrue(PairedWatch.waitFor(() -> pager.getAdapter() != null));
        scrollTo(screen, "Banner Card");
        Set<Integer> colours = new HashSet<>();
        ImageView last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView banner = pager.getChildAt(i).findViewById(R.id.bannerImageView);
            Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
            int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            int colour = Color.red(pixel) > 200 ? Color.RED : Color.green(pixel) > 200 ? Color.GREEN
                    : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
            colours.add(colour);
            last = colour == Color.BLUE ? banner : last;
        }
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)), colours);

        last.performClick();
        Intent opened = shadowOf(bed.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(banners + "/promo/3", opened.getDataString());
    }
}
