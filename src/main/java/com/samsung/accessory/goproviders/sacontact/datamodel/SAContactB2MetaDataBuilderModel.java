package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "meta_data" block of a file for the watch: how many contacts the round holds, in how many
 * files, and which file this is.
 */
public class SAContactB2MetaDataBuilderModel {
    private static final String TOTAL_NUMBER_OF_FILES = "total_number_of_files";
    private final int mTotalNumberOfContacts;
    private final int mTotalNumberOfFiles;
    private final int mFileIndex;

    public SAContactB2MetaDataBuilderModel(int totalNumberOfContacts, int totalNumberOfFiles, int fileIndex) {
        mTotalNumberOfContacts = totalNumberOfContacts;
        mTotalNumberOfFiles = totalNumberOfFiles;
        mFileIndex = fileIndex;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2Constants.TOTAL_NUMBER_OF_INSERT_CONTACTS, mTotalNumberOfContacts);
        obj.put(TOTAL_NUMBER_OF_FILES, mTotalNumberOfFiles);
        obj.put(SAContactB2Constants.FILE_INDEX, mFileIndex);
        return obj;
    }
}
