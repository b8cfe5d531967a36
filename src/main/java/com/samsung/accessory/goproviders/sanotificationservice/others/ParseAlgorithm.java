/*
 * Extracts readable text from a notification's RemoteViews. It reads the private list of view
 * actions through reflection and decodes each setText action from its parcelled form. parse fills
 * two buffers owned by the caller: line1 gets the title, and line2 gets the other standard text
 * fields, one per line, in the order of viewNameToBeParsed. parseForCustom instead collects every
 * non-empty setText string, from any view, into a JSON array stored in a NotificationUnit's extra
 * data. Both methods use the expanded layout when there is one and the normal layout otherwise,
 * and both catch and log their failures.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.saweather.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseAlgorithm {
    private static final String TAG = "ParseAlgorithm";
    private final Notification notification;
    /**
     * Names of platform-internal view ids, looked up by name at runtime. Their order sets the
     * order of lines in line2, and a name missing on a device is logged and skipped.
     */
    private final String[] viewNameToBeParsed = { "title", "text2", "inbox_text0",
                                                 "inbox_text1", "inbox_text2", "inbox_text3", "inbox_text4", "inbox_text5", "inbox_text6", "inbox_more",
                                                 "big_text", "text"
                                               };

    public ParseAlgorithm(Notification notification) {
        this.notification = notification;
    }

    public void parse(StringBuffer line1, StringBuffer line2) {
        if (line1 != null && line2 != null) {

            // The buffers are cleared first, so on any failure the caller gets empty or partial
            // text rather than stale content.
            line1.setLength(0);
            line2.setLength(0);

            try {
                // If both layouts are null, the resulting NullPointerException is caught below and
                // the buffers stay empty.
                RemoteViews remoteViews = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
                Field fld = null;

                // Before Lollipop the field is declared on the object's own class; from Lollipop
                // on it is read from the direct superclass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    fld = remoteViews.getClass().getDeclaredField("mActions");
                } else {
                    Class superClass = remoteViews.getClass().getSuperclass();
                    fld = superClass.getDeclaredField("mActions");
                }

                fld.setAccessible(true);
                ArrayList<Parcelable> actions = (ArrayList<Parcelable>)fld.get(remoteViews);

                for (int i = 0; i < viewNameToBeParsed.length; ++i) {
                    try {
                        Class<?> localClass = Class.forName("com.android.internal.R$id");
                        Field localField = localClass.getField(viewNameToBeParsed[i]);
                        // The field is static, hence the null target; its value is the numeric id
                        // the actions are compared against.
                        int expectedLine1ViewId = localField.getInt(null);

                        // Every action is scanned again for each view name, so the work grows with
                        // the number of names times the number of actions.
                        for (Parcelable actionObj : actions) {
                            Parcel tmpParcel = Parcel.obtain();

                            // Recycled Bitmap isn't allowed to writeToParcel()
                            if (actionObj instanceof Bitmap && ((Bitmap) actionObj).isRecycled()) {
                                NSLog.w(TAG, " isRecycled:" + ((Bitmap) actionObj).isRecycled());
                                continue;
                            }

                            // Serializing the action and rewinding lets its fields be read back in
                            // the order written: a leading int, then, for the kind kept here, a
                            // view id, a method name, a value type and the value.
                            actionObj.writeToParcel(tmpParcel, 0);
                            tmpParcel.setDataPosition(0);
                            int tag = tmpParcel.readInt(); // read tag

                            // Only actions whose leading int is 2 have their contents read below;
                            // all others are recycled and skipped.
                            if (tag != 2) {
                                tmpParcel.recycle();
                                continue;
                            }

                            int prmLineViewId = tmpParcel.readInt();
                            String prmMethodName = tmpParcel.readString();
                            // Only setText calls carry text. The value-type int is skipped because
                            // the CharSequence follows it directly.
                            if (prmMethodName != null && prmMethodName.equals("setText")) {
                                tmpParcel.readInt(); // skip the value type
                                CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(tmpParcel);
                                if (value != null) {
                                    String lineText = value.toString();
                                    if (expectedLine1ViewId == prmLineViewId) {
                                        NSLog.w(TAG, " View matched  " + viewNameToBeParsed[i]);
                                        // The first matching title goes to line1 and ends the scan
                                        // for that name, so a second title action is not appended.
                                        if (viewNameToBeParsed[i].equalsIgnoreCase("title")) {
                                            line1.append(lineText);
                                            tmpParcel.recycle();
                                            break;
                                        } else {
                                            // Non-empty text is appended with a trailing newline
                                            // unless that exact line is already present. For
                                            // example, text2 "Hi" followed by big_text "Hi" leaves
                                            // "Hi\n" in line2 only once.
                                            if (!lineText.equals("") && !line2.toString().contains(lineText + "\n")) {
                                                line2.append(lineText + "\n");
                                                tmpParcel.recycle();
                                                break;
                                            } else if (line1.length() == 0 && line2.length() == 0 && expectedLine1ViewId == R.color.col_80_86898b) {
                                                line2.append(lineText);
                                                tmpParcel.recycle();
                                                break;
                                            }
                                        }
                                    }
                                }
                                tmpParcel.recycle();
                            } else {
                                tmpParcel.recycle();
                            }
                        }

                    } catch (RuntimeException e) {
                        // Errors for one view name are confined to that name, so the remaining
                        // names are still tried.
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        NSLog.e(TAG, "do not have field " + viewNameToBeParsed[i]);
                    } catch (Exception e) {
                        NSLog.e(TAG, "Big Error accessing object!", e);
                    }

                }

            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                NSLog.e(TAG, "Big Could not access mActions!", e);
            }

        } else {
            NSLog.e(TAG, "Either line1 or line2 is null, returning");
        }
    }

    /**
     * Adds every non-empty setText string to the unit's extra JSON under "custom_texts", in action
     * order and without removing duplicates. If that JSON does not parse as an object, or any
     * action fails to decode, the unit is left unchanged.
     */
    public void parseForCustom(NotificationUnit unit) {
        try {
            RemoteViews remoteViews = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            Field fld = null;
            try {
                // Looks on the object's own class first and falls back to the direct superclass,
                // rather than choosing by SDK version as parse does.
                fld = remoteViews.getClass().getDeclaredField("mActions");
                NSLog.i(TAG, "mAction found in normal class?");
            } catch (NoSuchFieldException e) {
                fld = null;
            }
            if (fld == null) {
                fld = remoteViews.getClass().getSuperclass().getDeclaredField("mActions");
                NSLog.i(TAG, "mAction found in super class?");
            }
            if (fld == null) {
                NSLog.i(TAG, "mAction not found ");
                return;
            }

            fld.setAccessible(true);
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>)fld.get(remoteViews);

            try {
                // Existing extra fields are kept; only custom_texts is set, replacing any earlier
                // array stored under that key.
                JSONObject object = new JSONObject(unit.getExtraExtender());
                JSONArray texts = new JSONArray();

                for (Parcelable actionObj : actions) {
                    Parcel tmpParcel = Parcel.obtain();
                    actionObj.writeToParcel(tmpParcel, 0);
                    tmpParcel.setDataPosition(0);
                    int tag = tmpParcel.readInt(); // read tag

                    if (tag != 2) {
                        tmpParcel.recycle();
                        continue;
                    }

                    tmpParcel.readInt(); // view id
                    String methodName = tmpParcel.readString();
                    if (methodName != null && methodName.equals("setText")) {
                        tmpParcel.readInt(); // skip the value type
                        CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(tmpParcel);
                        if (value != null) {
                            String lineText = value.toString();
                            if (!lineText.equals("")) {
                                NSLog.w(TAG, "custom textView parsed");
                                texts.put(lineText);
                            }
                        }
                        tmpParcel.recycle();
                    } else {
                        tmpParcel.recycle();
                    }
                }
                object.put("custom_texts", texts);
                // The unit is updated only after the whole action list has been read.
                unit.setExtraExtender(object.toString());
            } catch (Exception e) {
                NSLog.e(TAG, "Big Error accessing object!", e);
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Big Could not access mActions!", e);
        }
    }
}
