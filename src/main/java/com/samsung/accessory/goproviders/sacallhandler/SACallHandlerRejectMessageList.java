package com.samsung.accessory.goproviders.sacallhandler;

import java.util.ArrayList;

/**
 * \if KOR
 * \brief 거절 메시지에 대한 정보를 저장하는 Model<br>
 * 거절메시지 리스트 <br>
 * \else ENG
 * \brief Model to Store information about rejected messages<br>
 * Rejected Message List<br>
 * \endif
 *
 */
public class SACallHandlerRejectMessageList {
    /**
     * Public and replaceable through setList, possibly with null. Every method therefore guards:
     * count 0, message null, add dropped.
     */
    public ArrayList<String> mMessageList = new ArrayList<String>();

    public int getCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    public String getMessage(int index) {
        if (mMessageList == null)
            return null;

        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= getCount())
            return null;

        return mMessageList.get(index);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getList() {
        return mMessageList;
    }

    public void setList(ArrayList<String> list) {
        mMessageList = list;
    }

    public void add(String message) {
        if (mMessageList != null) {
            mMessageList.add(message);
        }
    }
}
