// Stand-in for the marketing SDK's push cards (a vendor marketing service, which is not rebuilt): no
// card type is supported, so every card fails as unsupported and is recorded so in the SDK's database.
package com.samsung.android.sdk.ppmt.content;

import android.content.Context;

import com.samsung.android.sdk.ppmt.exception.InternalCardException;
import com.samsung.android.sdk.ppmt.feedback.FeedbackEvent;
import com.samsung.android.sdk.ppmt.feedback.FeedbackManager;
import com.samsung.android.sdk.ppmt.storage.DBHandler;

public abstract class Card {

    public static Card getCard(Context context, String mid) throws InternalCardException.DBException,
            InternalCardException.InvalidArgumentException, InternalCardException.NotSupportedTypeException,
            InternalCardException.WrongCardDataException {
        throw new InternalCardException.NotSupportedTypeException();
    }

    public static void setCardToFail(Context context, String mid, String targetId, FeedbackEvent event, String detail) {
        DBHandler db = DBHandler.open(context);
        if (db != null) {
            db.setCardState(mid, targetId, CardState.FAIL);
            db.close();
        }
        FeedbackManager.addFeedback(context, mid, targetId, event, detail);
    }

    public abstract void requestCancelApi(Context context);

    public abstract void requestDownloadResource(Context context);

    public abstract void displayCard(Context context, boolean isFirstDisplay);

    public abstract void dismissDisplayedCard(Context context);
}
