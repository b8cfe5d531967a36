package com.samsung.accessory.saproviders.sacalendar;

import java.util.List;

/**
 * Writes the events of an SACalendarStructure as one vCalendar text, the "vcs" the watch reads. Unset fields
 * are left out; text values are escaped so that a description cannot break the lines.
 */
public class SACalendarVCalComposer {
    private static final String NEW_LINE = "\r\n";

    /**
     * vcalVersion 2 writes VERSION:2.0. The events are written from eventIndex on. withOption adds what only
     * the watch's list-with-option request asks for: the event's colour, place and exchange account.
     */
    public Object createVCal(SACalendarStructure struct, int vcalVersion, int eventIndex, boolean withOption) {
        StringBuilder vcal = new StringBuilder();
        vcal.append("BEGIN:VCALENDAR").append(NEW_LINE);
        vcal.append("VERSION:").append(vcalVersion).append(".0").append(NEW_LINE);
        append(vcal, "X-TIMEZONE", struct.timezone);
        List<SACalendarStructure.EventStruct> events = struct.eventList;
        for (int i = eventIndex; events != null && i < events.size(); i++) {
            SACalendarStructure.EventStruct event = events.get(i);
            vcal.append("BEGIN:VEVENT").append(NEW_LINE);
            append(vcal, "UID", event.uid);
            append(vcal, "SUMMARY", escape(event.title));
            append(vcal, "DESCRIPTION", escape(event.description));
            append(vcal, "LOCATION", escape(event.event_location));
            append(vcal, "DTSTART", event.dtstart);
            append(vcal, "DTEND", event.dtend);
            append(vcal, "DURATION", event.duration);
            append(vcal, "X-LASTDATE", event.last_date);
            append(vcal, "X-ALLDAY", event.allDay);
            append(vcal, "STATUS", event.status);
            append(vcal, "X-HASALARM", event.has_alarm);
            if (event.reminderList != null) {
                for (String minutes : event.reminderList) {
                    vcal.append("BEGIN:VALARM").append(NEW_LINE);
                    vcal.append("TRIGGER:-PT").append(minutes).append('M').append(NEW_LINE);
                    vcal.append("END:VALARM").append(NEW_LINE);
                }
            }
            if (withOption) {
                append(vcal, "X-COLOR", event.color);
                if (event.latitude != null && event.longitude != null) {
                    append(vcal, "GEO", event.latitude + ";" + event.longitude);
                }
                append(vcal, "X-ACCOUNT", escape(event.EASAccount));
            }
            vcal.append("END:VEVENT").append(NEW_LINE);
        }
        vcal.append("END:VCALENDAR").append(NEW_LINE);
        return vcal.toString();
    }

    private static void append(StringBuilder vcal, String name, String value) {
        if (value != null) {
            vcal.append(name).append(':').append(value).append(NEW_LINE);
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
