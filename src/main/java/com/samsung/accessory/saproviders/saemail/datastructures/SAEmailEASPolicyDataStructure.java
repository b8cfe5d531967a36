package com.samsung.accessory.saproviders.saemail.datastructures;

/**
 * Email Account IT policy data.
 *
 */
public class SAEmailEASPolicyDataStructure {

    // Password mode
    public int mPasswordMode;

    // Device password enabled
    public boolean mDevicePasswordEnabled;

    // Allow simple password
    public boolean mAllowSimpleDevicePassword;

    // Minimum complex characters for password
    public int mMinPasswordComplexCharacters;

    // Minimum password length
    public int mMinDevicePasswordLength;

    // Maximum failed password attempts
    public int mMaxDevicePasswordFailedAttempts;

    // Maximum inactivity time
    public int mMaxInactivityTime;

    // Password recovery enabled
    public boolean mPasswordRecoveryEnabled;

    // Device password expiration
    public int mDevicePasswordExpiration;

    // Device password history
    public int mDevicePasswordHistory;

    // Require device encryption
    public boolean mRequireDeviceEncryption;

    // Allow Bluetooth mode
    public boolean mAllowBluetoothMode;

    // Allow Browser
    public boolean mAllowBrowser;

    // Allow Camera
    public boolean mAllowCamera;

    // Allow POP and IMAP
    public boolean mAllowPOPIMAPEmail;

    // Allow desktop sync
    public boolean mAllowDesktopSync;

    // Allow internet sharing
    public boolean mAllowInternetSharing;

    // Allow storage card
    public boolean mAllowStorageCard;

    // Allow text messaging
    public boolean mAllowTextMessaging;

    // Allow Wi-Fi
    public boolean mAllowWifi;

    /**
     * Set password mode
     *
     * @param mode Password mode
     */
    public void setPasswordMode(int mode) {
        // Stored exactly as given, with no range check. A fresh object holds 0 here until this
        // runs. No setter synchronizes, so a reader on another thread may see some fields updated
        // and others not yet.
        mPasswordMode = mode;
    }

    /**
     * Get password mode
     *
     * @return Password mode
     */
    public int getPasswordMode() {
        // The fields are public, so a direct write can bypass every setter. This getter returns
        // whatever was last stored by either route.
        return mPasswordMode;
    }

    /**
     * Set if password is required
     *
     * @param enabled True if password is required
     */
    public void setDevicePasswordEnabled(boolean enabled) {
        // Boolean policy fields start false. An object whose setters were never called reports
        // every flag as disabled or disallowed.
        mDevicePasswordEnabled = enabled;
    }

    /**
     * Get if password is required
     *
     * @return True if password is required
     */
    public boolean getDevicePasswordEnabled() {
        return mDevicePasswordEnabled;
    }

    /**
     * Set if simple password is allowed
     *
     * @param allow True if simple password is allowed
     */
    public void setAllowSimpleDevicePassword(boolean allow) {
        mAllowSimpleDevicePassword = allow;
    }

    /**
     * Get if simple password is allowed
     *
     * @return True if simple password is allowed
     */
    public boolean getAllowSimpleDevicePassword() {
        return mAllowSimpleDevicePassword;
    }

    /**
     * Set minimum complex characters
     *
     * @param minComplexCharacters Minimum complex characters
     */
    public void setMinPasswordComplexCharacters(int minComplexCharacters) {
        // Any int is accepted here, including negative values. A caller that needs a range must
        // check it before storing.
        mMinPasswordComplexCharacters = minComplexCharacters;
    }

    /**
     * Get minimum complex characters
     *
     * @return Minimum complex characters
     */
    public int getMinPasswordComplexCharacters() {
        return mMinPasswordComplexCharacters;
    }

    /**
     * Set minimum password length
     *
     * @param length Password length
     */
    public void setMinDevicePasswordLength(int length) {
        // No lower bound is enforced on the length either, and 0 is the value before any call.
        mMinDevicePasswordLength = length;
    }

    /**
     * Get minimum password length
     *
     * @return Password length
     */
    public int getMinDevicePasswordLength() {
        return mMinDevicePasswordLength;
    }

    /**
     * Set maximum failed password attempts
     *
     * @param maxAttempts Maximum failed password attempts
     */
    public void setMaxDevicePasswordFailedAttempts(int maxAttempts) {
        // Stored as given. Zero and negative counts are not rejected.
        mMaxDevicePasswordFailedAttempts = maxAttempts;
    }

    /**
     * Get maximum failed password attempts
     *
     * @return Maximum failed password attempts
     */
    public int getMaxDevicePasswordFailedAttempts() {
        return mMaxDevicePasswordFailedAttempts;
    }

    /**
     * Set maximum inactivity time
     *
     * @param time Maximum inactivity time
     */
    public void setMaxInactivityTime(int time) {
        // Kept as a plain int with no unit conversion, so the getter returns the same number that
        // was set.
        mMaxInactivityTime = time;
    }

    /**
     * Get maximum inactivity time
     *
     * @return Maximum inactivity time
     */
    public int getMaxInactivityTime() {
        return mMaxInactivityTime;
    }

    /**
     * Set password recovery enabled
     *
     * @param enabled True if password recovery is enabled
     */
    public void setPasswordRecoveryEnabled(boolean enabled) {
        mPasswordRecoveryEnabled = enabled;
    }

    /**
     * Get password recovery enabled
     *
     * @return True if password recovery is enabled
     */
    public boolean getPasswordRecoveryEnabled() {
        return mPasswordRecoveryEnabled;
    }

    /**
     * Set device password expiration
     *
     * @param expiration Device password expiration
     */
    public void setDevicePasswordExpiration(int expiration) {
        // Same as the inactivity time: no conversion or bounds are applied.
        mDevicePasswordExpiration = expiration;
    }

    /**
     * Get device password expiration
     *
     * @return Device password expiration
     */
    public int getDevicePasswordExpiration() {
        return mDevicePasswordExpiration;
    }

    /**
     * Set device password history
     *
     * @param passwordHistory Device password history
     */
    public void setDevicePasswordHistory(int passwordHistory) {
        // Stored unchanged. Nothing here limits the history to a non-negative count.
        mDevicePasswordHistory = passwordHistory;
    }

    /**
     * Get device password history
     *
     * @return Device password history
     */
    public int getDevicePasswordHistory() {
        return mDevicePasswordHistory;
    }

    /**
     * Set if encryption required
     *
     * @param required True is encryption is required
     */
    public void setRequireDeviceEncryption(boolean required) {
        mRequireDeviceEncryption = required;
    }

    /**
     * Get if encryption required
     *
     * @return True is encryption is required
     */
    public boolean getRequireDeviceEncryption() {
        return mRequireDeviceEncryption;
    }

    /**
     * Set Bluetooth allowed
     *
     * @param allow True if Bluetooth mode is allowed
     */
    public void setAllowBluetoothMode(boolean allow) {
        mAllowBluetoothMode = allow;
    }

    /**
     * Get if Bluetooth is allowed
     *
     * @return True if Bluetooth mode is allowed
     */
    public boolean getAllowBluetoothMode() {
        return mAllowBluetoothMode;
    }

    /**
     * Set allow Browser
     *
     * @param allow True if Browser is allowed
     */
    public void setAllowBrowser(boolean allow) {
        mAllowBrowser = allow;
    }

    /**
     * Get allow Browser
     *
     * @return True if Browser is allowed
     */
    public boolean getAllowBrowser() {
        return mAllowBrowser;
    }

    /**
     * Set allow Camera
     *
     * @param allow True if Camera is allowed
     */
    public void setAllowCamera(boolean allow) {
        mAllowCamera = allow;
    }

    /**
     * Get allow Camera
     *
     * @return True if Camera is allowed
     */
    public boolean getAllowCamera() {
        return mAllowCamera;
    }

    /**
     * Set allow POP and IMAP email
     *
     * @param allow True if POP and IMAP email is allowed
     */
    public void setAllowPopImapEmail(boolean allow) {
        // This accessor pair uses PopImap casing while the field is mAllowPOPIMAPEmail. Search for
        // both spellings when renaming.
        mAllowPOPIMAPEmail = allow;
    }

    /**
     * Get allow POP and IMAP email
     *
     * @return True if POP and IMAP email is allowed
     */
    public boolean getAllowPopImapEmail() {
        return mAllowPOPIMAPEmail;
    }

    /**
     * Set allow desktop sync
     *
     * @param allow True if desktop sync is allowed
     */
    public void setAllowDesktopSync(boolean allow) {
        mAllowDesktopSync = allow;
    }

    /**
     * Get allow desktop sync
     *
     * @return True if desktop sync is allowed
     */
    public boolean getAllowDesktopSync() {
        return mAllowDesktopSync;
    }

    /**
     * Set allow internet sharing
     *
     * @param allow True if internet sharing is allowed
     */
    public void setAllowInternetSharing(boolean allow) {
        mAllowInternetSharing = allow;
    }

    /**
     * Get allow internet sharing
     *
     * @return True if internet sharing is allowed
     */
    public boolean getAllowInternetSharing() {
        return mAllowInternetSharing;
    }

    /**
     * Set allow storage card
     *
     * @param allow True if storage card is allowed
     */
    public void setAllowStorageCard(boolean allow) {
        mAllowStorageCard = allow;
    }

    /**
     * Get allow storage card
     *
     * @return True if storage card is allowed
     */
    public boolean getAllowStorageCard() {
        return mAllowStorageCard;
    }

    /**
     * Set allow text messaging
     *
     * @param allow True if text messaging is allowed
     */
    public void setAllowTextMessaging(boolean allow) {
        mAllowTextMessaging = allow;
    }

    /**
     * Get allow text messaging
     *
     * @return True if text messaging is allowed
     */
    public boolean getAllowTextMessaging() {
        return mAllowTextMessaging;
    }

    /**
     * Set allow Wi-Fi
     *
     * @param allow True if Wi-Fi is allowed
     */
    public void setAllowWifi(boolean allow) {
        mAllowWifi = allow;
    }

    /**
     * Get allow Wi-Fi
     *
     * @return True if Wi-Fi is allowed
     */
    public boolean getAllowWifi() {
        return mAllowWifi;
    }
}
