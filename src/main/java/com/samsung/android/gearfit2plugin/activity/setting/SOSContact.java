/*
 * Holds one contact's name, number, contact ID and raw contact ID, with a comparator that orders
 * contacts by name ignoring case.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import java.util.Comparator;

public class SOSContact implements Comparable<SOSContact> {
    /**
     * Used as a sort order for contact lists: it compares names with String.CASE_INSENSITIVE_ORDER
     * first.
     */
    public static Comparator<SOSContact> ALPHABETICAL_ORDER = new Comparator<SOSContact>() {
        public int compare(SOSContact s1, SOSContact s2) {
            int comparison = String.CASE_INSENSITIVE_ORDER.compare(s1.getContactName(), s2.getContactName());
            // Names equal ignoring case, such as "anna" and "Anna", fall back to compareTo, which
            // returns 0 for every pair. They therefore count as equal, and a stable sort keeps
            // their input order.
            return comparison == 0 ? s1.compareTo(s2) : comparison;
        }
    };
    private String contactID;
    private String contactName;
    private String contactNumber;
    /**
     * Set only by the constructor and read through getRAWcontactID, with no setter.
     */
    private String rawcontactID;

    public SOSContact(String contactName, String contactNumber, String contactID, String rawcontactID) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactID = contactID;
        this.rawcontactID = rawcontactID;
    }

    public String getContactName() {
        return this.contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int compareTo(SOSContact contact) {
        return 0;
    }

    public String getContactID() {
        return this.contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getContactNumber() {
        return this.contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getRAWcontactID() {
        return this.rawcontactID;
    }
}
