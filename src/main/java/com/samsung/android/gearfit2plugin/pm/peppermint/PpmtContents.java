package com.samsung.android.gearfit2plugin.pm.peppermint;

/**
 * A marketing content item as PpmtImageOnlyTypeFragment shows it.
 */
public class PpmtContents implements IPpmtContents {
    private final String mId;
    private final String mImage;
    private final String mContentTitle;
    private final String mContentText;
    private final String[] mUrl;
    private final String[] mUrlType;

    public PpmtContents(String id, String image, String contentTitle, String contentText, String[] url, String[] urlType) {
        mId = id;
        mImage = image;
        mContentTitle = contentTitle;
        mContentText = contentText;
        mUrl = url;
        mUrlType = urlType;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    public String getContentTitle() {
        return mContentTitle;
    }

    @Override
    public String getContentText() {
        return mContentText;
    }

    @Override
    public String[] getUrl() {
        return mUrl;
    }

    @Override
    public String[] getUrlType() {
        return mUrlType;
    }
}
