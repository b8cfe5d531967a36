/*
 * Plain mutable holders for calendar events. The event list and each reminder list are created on
 * the first add, so they stay null until something is added.
 */
package com.samsung.accessory.saproviders.sacalendar;

import java.util.ArrayList;
import java.util.List;

public class SACalendarStructure {

    public static class EventStruct {
        public String uid;
        public String title;
        public String description;
        public String event_location;
        public String color;
        public String dtstart;
        public String dtend;
        public String duration;
        public String timezone;
        public String last_date;
        public String allDay;
        public String has_alarm;
        public String status;
        public String longitude;
        public String latitude;
        public String EASAccount;
        public List<String> reminderList;

        /**
         * reminderList stays null for an event with no reminders, so readers must check for null
         * before iterating.
         */
        public void addReminderList(String r) {
            if (reminderList == null) {
                reminderList = new ArrayList<String>();
            }
            reminderList.add(r);
        }
    }

    public List<EventStruct> eventList;

    public String timezone;

    /**
     * The list is created on the first call. A structure with no events added has a null
     * eventList, not an empty one.
     */
    public void addEventList(EventStruct e) {
        if (eventList == null) {
            eventList = new ArrayList<EventStruct>();
        }
        eventList.add(e);
    }
}
