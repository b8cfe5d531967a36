/*
 * Turns a collection of GearCard objects into a JSON array with Gson and stores it through
 * FileWriter, then reads it back as a list. save returns FileWriter's success flag. load returns
 * null when FileWriter yields an empty string, which happens for a missing file, an empty file or
 * a read error.
 */
package com.samsung.gear_cards_sdk.serialize;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.gear_cards_sdk.model.GearCard;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Serializator implements ISerializator {

    private static final String TAG = "GearCards_SDK:" + "Serializator";

    /**
     * Names passed to save and load get this writer's ".json" extension.
     */
    private FileWriter mFileWriter;

    public Serializator(final FileWriter fileWriter) {
        mFileWriter = fileWriter;
    }

    @Override
    public boolean save(final Collection<GearCard> gearCards, final String filename) {
        Log.d(TAG, "save [" + gearCards + "] to [" + filename + "]");
        final String gcJson = toJson(gearCards);
        return mFileWriter.writeToFile(filename, gcJson);
    }

    @Override
    public Collection<GearCard> load(final String filename) {
        Collection<GearCard> list = null;
        final String json = mFileWriter.readFromFile(filename);
        // readFromFile reports a missing or unreadable file as "", so in that case load returns
        // null rather than an empty list.
        if (!TextUtils.isEmpty(json)) {
            list = fromJson(GearCard[].class, json);
        }
        return list;
    }

    private String toJson(final Collection<GearCard> gearCards) {
        final Gson gson = new Gson();
        final String json = gson.toJson(gearCards);
        Log.d(TAG, "toJson [" + json + "]");
        return json;
    }

    /**
     * The caller passes an array class such as GearCard[].class, because a generic list type
     * cannot be given as a Class. Arrays.asList wraps the parsed array in a fixed-size list, so
     * callers cannot add or remove elements.
     */
    private <T> List<T> fromJson(final Class<T[]> clazz, final String json) {
        final Gson gson = new Gson();
        final T[] gcList = gson.fromJson(json, clazz);
        return Arrays.asList(gcList);
    }
}
