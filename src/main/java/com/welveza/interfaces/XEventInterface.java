package com.welveza.interfaces;

/**
 * Events of the engine's task (XDMTask), posted with XDMMsg.xdmSendMessage.
 */
public interface XEventInterface {
    enum XEVENT {
        XEVENT_DM_CONNECT,
        XEVENT_DL_CONNECT,
        XEVENT_DL_USER_CANCEL_DOWNLOAD,
        XEVENT_ACCESSORY_COPY,
        XEVENT_ACCESSORY_DIFFERENT_DEVICE
    }
}
