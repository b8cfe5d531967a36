package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * What every message the watch answers with starts with: its message id and a response code.
 * The fields are the JSON keys of the message (Gson).
 */
public class WearableResponseDataHeader {
    private String responseMessage;
    private long reponseCode;

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setReponseCode(long reponseCode) {
        this.reponseCode = reponseCode;
    }
}
