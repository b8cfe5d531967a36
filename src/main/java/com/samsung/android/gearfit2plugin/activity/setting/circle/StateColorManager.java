/*
 * Resolves a display color from a pair of view kind and score state. A static table, filled once
 * at class load, maps each pair to a color resource and an alpha. getColor looks the pair up and
 * passes it to setAlphaComponent, which reads the resource through the Context and replaces its
 * alpha byte. The shared static map is written only during class initialization, and a pair that
 * is not in it gives -1.
 */
package com.samsung.android.gearfit2plugin.activity.setting.circle;

import android.content.Context;
import android.util.Log;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.R;

import java.util.HashMap;

public class StateColorManager {

    /**
     * State codes form the int half of a lookup key; only these four values have table entries,
     * and STATE_DISABLED has one only for SHORTCUT_BTN.
     */
    public static final int STATE_DISABLED = 0;
    public static final int STATE_GOOD = 1;
    public static final int STATE_WARNING = 2;
    public static final int STATE_BAD = 3;

    private static HashMap<Key, StateColorInfo> sStateColorHashMap = new HashMap<>();

    /**
     * equals and hashCode both cover viewType and state, so a fresh Key built in getColor matches
     * the one stored by addColorInfo.
     */
    private static class Key {
        final VIEWTYPE viewType;
        final int state;

        public Key(VIEWTYPE viewType, int state) {
            this.viewType = viewType;
            this.state = state;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Key)) return false;
            Key key = (Key) o;
            return this.viewType == key.viewType && this.state == key.state;
        }

        @Override
        public int hashCode() {
            return this.viewType.hashCode() * 31 + this.state;
        }
    }

    private static class StateColorInfo {
        VIEWTYPE viewType;
        int state;
        int colorId;
        float alpha;

        StateColorInfo(VIEWTYPE viewType, int state, int colorId, float alpha) {
            this.viewType = viewType;
            this.state = state;
            this.colorId = colorId;
            this.alpha = alpha;
        }
    }

    public enum VIEWTYPE {
        CIRCLE_PROGRESS,
        SCORE_TEXT,
        FIXNOW_BTN,
        SHORTCUT_BTN,
        SHORTCUT_2ND_TEXT,
        RIPPLE1,
        RIPPLE2,
        RIPPLE3
    }

    static {
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, STATE_GOOD, R.color.score_state_warning_color_gm);
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, STATE_WARNING, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.CIRCLE_PROGRESS, STATE_BAD, R.color.score_state_bad_color);

        addColorInfo(VIEWTYPE.SCORE_TEXT, STATE_GOOD, R.color.score_state_warning_color_gm);
        addColorInfo(VIEWTYPE.SCORE_TEXT, STATE_WARNING, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.SCORE_TEXT, STATE_BAD, R.color.score_state_bad_color);

        addColorInfo(VIEWTYPE.FIXNOW_BTN, STATE_GOOD, R.color.optimized_btn_color);
        addColorInfo(VIEWTYPE.FIXNOW_BTN, STATE_WARNING, R.color.fix_now_warning_bg_color);
        addColorInfo(VIEWTYPE.FIXNOW_BTN, STATE_BAD, R.color.fix_now_bad_bg_color);

        // SHORTCUT_BTN is the only type with a STATE_DISABLED entry, so asking any other type for
        // STATE_DISABLED gets -1.
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, STATE_DISABLED, R.color.shortcut_icon_disable_tint_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, STATE_GOOD, R.color.shortcut_icon_good_tint_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, STATE_WARNING, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.SHORTCUT_BTN, STATE_BAD, R.color.score_state_bad_color);

        addColorInfo(VIEWTYPE.SHORTCUT_2ND_TEXT, STATE_GOOD, R.color.score_state_good_color);
        addColorInfo(VIEWTYPE.SHORTCUT_2ND_TEXT, STATE_WARNING, R.color.score_state_warning_color);
        addColorInfo(VIEWTYPE.SHORTCUT_2ND_TEXT, STATE_BAD, R.color.score_state_bad_color);

        // Only the ripple entries are translucent; every other entry uses the three-argument form
        // at alpha 1.0.
        addColorInfo(VIEWTYPE.RIPPLE1, STATE_GOOD, R.color.score_state_good_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE1, STATE_WARNING, R.color.score_state_warning_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE1, STATE_BAD, R.color.score_state_bad_color, 0.5f);

        addColorInfo(VIEWTYPE.RIPPLE2, STATE_GOOD, R.color.score_state_good_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE2, STATE_WARNING, R.color.score_state_warning_color, 0.5f);
        addColorInfo(VIEWTYPE.RIPPLE2, STATE_BAD, R.color.score_state_bad_color, 0.5f);

        addColorInfo(VIEWTYPE.RIPPLE3, STATE_GOOD, R.color.score_state_good_color, 0.8f);
        addColorInfo(VIEWTYPE.RIPPLE3, STATE_WARNING, R.color.score_state_warning_color, 0.9f);
        addColorInfo(VIEWTYPE.RIPPLE3, STATE_BAD, R.color.score_state_bad_color, 0.9f);
    }

    private static void addColorInfo(VIEWTYPE viewType, int state, int colorId) {
        addColorInfo(viewType, state, colorId, 1.0f);
    }

    /**
     * Registering the same viewType and state twice replaces the earlier entry, because
     * HashMap.put overwrites on an equal key.
     */
    private static void addColorInfo(VIEWTYPE viewType, int state, int colorId, float alpha) {
        StateColorInfo colorInfo = new StateColorInfo(viewType, state, colorId, alpha);
        sStateColorHashMap.put(new Key(viewType, state), colorInfo);
    }

    /**
     * Example: (RIPPLE1, STATE_BAD) resolves score_state_bad_color with its alpha byte set to 127.
     */
    public static int getColor(Context context, VIEWTYPE viewType, int state) {
        StateColorInfo colorInfo = sStateColorHashMap.get(new Key(viewType, state));
        if (colorInfo != null) {
            int color = setAlphaComponent(context, colorInfo.colorId, colorInfo.alpha);
            return color;
        }
        return -1; // wrong input
    }

    /**
     * Keeps the resource's RGB bits and overwrites its alpha byte, discarding any alpha the
     * resource had. The byte is alpha * 255 truncated, not rounded: 0.9f gives 229 and 0.5f gives
     * 127. Example: 0xFF123456 masked with 0x00FFFFFF is 0x00123456, and OR-ing 127 << 24 yields
     * 0x7F123456. An alpha outside 0 to 1 throws before the resource is read.
     */
    public static int setAlphaComponent(Context context, @ColorRes int colorId, float alpha) {
        if (alpha < 0.0f || alpha > 1.0f) {
            throw new IllegalArgumentException("alpha must be between 0f and 1f.");
        }

        int alphaVal = (int)(alpha * 255.0f);
        int color = ContextCompat.getColor(context, colorId);

        color = color & 0x00FFFFFF;
        // Alpha bytes of 128 and up set the sign bit, so the result is negative; that is normal
        // ARGB packing in an int.
        color = color | (alphaVal << 24);

        Log.d("StateColorManager"," getcolor " + color);
        return color;
    }

}
