package com.welveza.interfaces;

/**
 * The step of the update whose watch check (memory, battery) failed.
 */
public interface XDMAccessoryInterface {
    enum XDMAccessoryCheckState {
        XDM_ACCESSORY_CHECK_DONWLOAD,
        XDM_ACCESSORY_CHECK_COPY,
        XDM_ACCESSORY_CHECK_INSTALL
    }
}
