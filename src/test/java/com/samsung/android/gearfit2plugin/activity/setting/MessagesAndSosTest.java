package com.samsung.android.gearfit2plugin.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SACallRejectTemplateDeleteActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SACallRejectTemplateEditActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SACallRejectTemplateListActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SATextTemplateDeleteActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SATextTemplateEditActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SATextTemplateListActivity;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil.HMMessage;
import com.samsung.android.hostmanager.textinput.SACallRejectInputProviderDbHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Quick replies, call-reject messages and SOS, opened from the settings tab: what the user adds
 * or turns on reaches the host and the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndSosTest {
    private final SettingsTestBed bed = new SettingsTestBed();

    @After
    public void close() {
        bed.close();
        // The host keeps its call-reject database open in a static: the next test opens its own.
        ReflectionHelpers.setStaticField(SACallRejectInputProviderDbHelper.class, "sInstance", null);
    }

    /** The messages the settings tab's quick messages menu leads to: its first or second row. */
    private <T extends androidx.fragment.app.Fragment> T messages(int row, Class<T> list) {
        bed.openMain().findViewById(R.id.menu_quickmessages).performClick();
        bed.follow(HMSettingTextTemplates.class).getActivity().findViewById(row).performClick();
        return bed.follow(list);
    }

    /** The editor a list's add button starts, with that text typed. */
    private <A extends AppCompatActivity> A edit(Class<A> editor, String text, int editText) {
        Intent intent = shadowOf(bed.bed.app).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        A screen = bed.bed.open(editor, intent).get();
        ((EditText) screen.findViewById(editText)).setText(text);
        // Typing takes a while: the new message is the newest one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    /** The text the list's first row shows. */
    private static String firstRow(androidx.fragment.app.Fragment list) {
        ListView templates = list.getView().findViewById(R.id.templates_tx);
        View row = templates.getAdapter().getView(0, null, templates);
        return ((TextView) row.findViewById(R.id.List_Item_tx)).getText().toString();
    }

    private static void waitForTheList() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void anAddedQuickReplyIsStoredAndListed() {
        SATextTemplateListActivity list = messages(R.id.WatchSettingTextmanageLayout, SATextTemplateListActivity.class);
        list.getView().findViewById(R.id.imageButton).performClick();
        SATextTemplateEditActivity editor = edit(SATextTemplateEditActivity.class, "Running late, start without me", R.id.text_template_editor_tx);
        editor.getSupportActionBar().getCustomView().findViewById(R.id.menu_done_tx).performClick();
        waitForTheList();
        assertTrue(HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 1).contains("Running late, start without me"));
        assertEquals("Running late, start without me", firstRow(list));
    }

    @Test
    public void aBlankOrRepeatedQuickReplyIsNotStored() {
        SATextTemplateListActivity list = messages(R.id.WatchSettingTextmanageLayout, SATextTemplateListActivity.class);
        String first = firstRow(list);
        int before = HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 1).size();
        list.getView().findViewById(R.id.imageButton).performClick();
        SATextTemplateEditActivity editor = edit(SATextTemplateEditActivity.class, "   ", R.id.text_template_editor_tx);
        View save = editor.getSupportActionBar().getCustomView().findViewById(R.id.menu_done_tx);
        save.performClick();
        assertEquals(editor.getString(R.string.Unable_to_save_template_without_content), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.text_template_editor_tx)).setText(first);
        save.performClick();
        waitForTheList();
        List<String> stored = HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 1);
        assertEquals(before, stored.size());
        assertEquals(1, Collections.frequency(stored, first));
    }

    @Test
    public void noQuickReplyCanBeAddedPastThirty() {
        SATextTemplateListActivity list = messages(R.id.WatchSettingTextmanageLayout, SATextTemplateListActivity.class);
        for (int i = HostManagerInterface.getInstance().getTextupdateCount(SettingsTestBed.ADDRESS, 1); i < 30; i++) {
            HostManagerInterface.getInstance().getTextinputString(SettingsTestBed.ADDRESS, "Reply " + i, 1);
        }
        list.getView().findViewById(R.id.imageButton).performClick();
        assertEquals(list.getString(R.string.reached_quick_response_message_new, 30), ShadowToast.getTextOfLatestToast());
    }

    /** A quick drag on a delete screen: a row's handle moved past that many rows in one move, then dropped. */
    private static void drag(androidx.fragment.app.Fragment delete, int row, int rows) {
        ListView templates = delete.getView().findViewById(R.id.templates);
        View handle = templates.getChildAt(row).findViewById(R.id.drag_handle);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        float to = y + rows * (templates.getChildAt(1).getTop() - templates.getChildAt(0).getTop());
        long down = SystemClock.uptimeMillis();
        delete.getActivity().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        delete.getActivity().dispatchTouchEvent(MotionEvent.obtain(down, down + 16, MotionEvent.ACTION_MOVE, x, to, 0));
        delete.getActivity().dispatchTouchEvent(MotionEvent.obtain(down, down + 32, MotionEvent.ACTION_UP, x, to, 0));
        for (int frame = 0; frame < 30; frame++) { // the drop animation posts itself until its time is up
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void draggingAQuickReplyDownChangesTheStoredOrder() {
        SATextTemplateListActivity list = messages(R.id.WatchSettingTextmanageLayout, SATextTemplateListActivity.class);
        List<String> order = new ArrayList<>(HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 1));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.edit_call_reject));
        SATextTemplateDeleteActivity delete = bed.follow(SATextTemplateDeleteActivity.class);
        drag(delete, 0, 2); // the first row's handle passes two rows
        delete.getActivity().onBackPressed();

        order.add(2, order.remove(0));
        assertEquals(order, HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 1));
    }

    /** Waits for the call-reject messages the phone sends the watch to be those, in that order. */
    private void awaitCallRejectMessagesOnTheWatch(List<String> expected) throws Exception {
        List<String> bodies = null;
        while (!expected.equals(bodies)) {
            JSONArray records = bed.await(HMMessage.MGR_DB_SYNC_TABLE_REQ).getJSONArray("records_callreject");
            bodies = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                bodies.add(records.getJSONObject(i).getString("body"));
            }
        }
    }

    @Test
    public void reorderedAndDeletedCallRejectMessagesReachTheWatchOnBack() throws Exception {
        SACallRejectTemplateListActivity list = messages(R.id.WatchSettingTextmanageLayout2, SACallRejectTemplateListActivity.class);
        List<String> order = new ArrayList<>(HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 2));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.edit_call_reject));
        SACallRejectTemplateDeleteActivity delete = bed.follow(SACallRejectTemplateDeleteActivity.class);
        drag(delete, 2, -2); // the third message to the top
        delete.getActivity().onBackPressed();
        bed.bed.returnToPrevious();
        order.add(0, order.remove(2));
        awaitCallRejectMessagesOnTheWatch(order);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.edit_call_reject));
        delete = bed.follow(SACallRejectTemplateDeleteActivity.class);
        ListView rows = delete.getView().findViewById(R.id.templates);
        rows.getChildAt(0).findViewById(R.id.listitem_layout).performClick();
        rows.getChildAt(1).findViewById(R.id.listitem_layout).performClick();
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.delete_callreject_mesg));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the screen goes back by itself
        bed.bed.returnToPrevious();
        awaitCallRejectMessagesOnTheWatch(order.subList(2, order.size()));
    }

    @Test
    public void aCallRejectMessageIsCutAtThirtyCharactersBeforeItIsStored() {
        SACallRejectTemplateListActivity list = messages(R.id.WatchSettingTextmanageLayout2, SACallRejectTemplateListActivity.class);
        list.getView().findViewById(R.id.imageButton).performClick();
        String tooLong = "I am in a meeting, call you la";
        SACallRejectTemplateEditActivity editor = edit(SACallRejectTemplateEditActivity.class, tooLong + "t", R.id.text_template_editor);
        assertEquals(tooLong, ((EditText) editor.findViewById(R.id.text_template_editor)).getText().toString());
        assertEquals(editor.getString(R.string.max_char_reached_quick_responses_new, 30), ShadowToast.getTextOfLatestToast());

        editor.getSupportActionBar().getCustomView().findViewById(R.id.menu_done).performClick();
        waitForTheList();
        assertTrue(HostManagerInterface.getInstance().getTextinputNames(SettingsTestBed.ADDRESS, 2).contains(tooLong));
        assertEquals(tooLong, firstRow(list));
    }

    @Test
    public void aCallRejectMessageCutAtThirtyLeavesOutAnEmojiThatWouldBeSplit() {
        messages(R.id.WatchSettingTextmanageLayout2, SACallRejectTemplateListActivity.class).getView()
                .findViewById(R.id.imageButton).performClick();
        String text = "In a meeting, I'll call later";
        SACallRejectTemplateEditActivity editor = edit(SACallRejectTemplateEditActivity.class, text + "\uD83D\uDE00", R.id.text_template_editor);
        assertEquals(text, ((EditText) editor.findViewById(R.id.text_template_editor)).getText().toString());
    }

    /** The phone's contacts: one phone number row. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            if (args != null && "7".equals(args[0])) {
                cursor.addRow(new Object[]{7, "Mum", "0123456789"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void turningSosOnWithAnEmergencyContactTellsTheWatch() throws Exception {
        ShadowContentResolver.registerProviderInternal("com.android.contacts",
                Robolectric.buildContentProvider(Contacts.class).create().get());
        bed.bed.app.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE).edit().putString("7", "7").commit();
        HostManagerUtils.putDBInt(bed.bed.app, "PrefSafetyAgreementsDoNotAgain", 1);

        bed.openMain().findViewById(R.id.menu_safety).performClick();
        HMSettingSendHelpMessage_Solis sos = bed.follow(HMSettingSendHelpMessage_Solis.class);
        sos.getActivity().findViewById(R.id.switch_container).performClick();
        bed.await(HMMessage.MGR_SETTINGS_SAFETY_ONOFF_REQ, "safety", "true");
    }

    @Test
    public void theSosAgreementIsRecordedOnlyOnceBothBoxesAreTicked() {
        bed.openMain().findViewById(R.id.menu_safety).performClick();
        bed.follow(HMSettingSendHelpMessage_Solis.class).getActivity().findViewById(R.id.switch_container).performClick();
        View agreement = bed.follow(HMSettingSafetyArgeement.class).getView();
        agreement.findViewById(R.id.buttonRightRelative).performClick();
        assertEquals(0, HostManagerUtils.getDBInt(bed.bed.app, "PrefSafetyAgreementsDoNotAgain", 0));
        agreement.findViewById(R.id.checkBoxView1).performClick();
        agreement.findViewById(R.id.checkBoxView2).performClick();
        agreement.findViewById(R.id.buttonRightRelative).performClick();
        assertEquals(1, HostManagerUtils.getDBInt(bed.bed.app, "PrefSafetyAgreementsDoNotAgain", 0));
    }

    @Test
    public void turningSosOnWithoutAnEmergencyContactAsksForOneFirst() {
        HostManagerUtils.putDBInt(bed.bed.app, "PrefSafetyAgreementsDoNotAgain", 1);
        bed.openMain().findViewById(R.id.menu_safety).performClick();
        HMSettingSendHelpMessage_Solis sos = bed.follow(HMSettingSendHelpMessage_Solis.class);
        sos.getActivity().findViewById(R.id.switch_container).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(sos.getString(R.string.settings_emergency_contact_empty),
                ((TextView) ask.findViewById(R.id.popup_message_textview)).getText().toString());
        ask.findViewById(R.id.ok_btn).performClick();
        bed.follow(HMSettingSafetyNSContact.class);
    }
}
