/*
 * Enumerates the kinds of request a user can make, each with a fixed integer code from 1 to 5.
 * fromInt maps a code back to its constant, and toString gives a localized label from string
 * resources.
 */
package cca.mychaplain.ui.helpers;

import cca.mychaplain.App;
import cca.mychaplain.R;

import java.io.Serializable;

public enum RequestType implements Serializable
{
    Talk(1),
    ScheduleAppointment(2),
    RequestResource(3),
    PrayerRequest(4),
    Other(5);
    private final int value;
    private RequestType(int value) {
        this.value = value;
    }
    public int getValue() { return value; }

    private static RequestType[] cachedValues = null;
    /**
     * Scans a lazily cached values() array so each lookup does not copy it; a code outside 1 to 5
     * returns null.
     */
    public static RequestType fromInt(int i) {
        if (cachedValues == null) {
            cachedValues = RequestType.values();
        }

        for (int j = 0; j < cachedValues.length; j++) {
            if (cachedValues[j].value == i) {
                return cachedValues[j];
            }
        }

        return null;
    }

    @Override
    public String toString() {
        switch (this) {
            case Talk:
                return App.Companion.getContext().getString(R.string.prompt_request_talk);
            case ScheduleAppointment:
                return App.Companion.getContext().getString(R.string.prompt_request_appointment);
            case RequestResource:
                return App.Companion.getContext().getString(R.string.prompt_request_resources);
            case PrayerRequest:
                return App.Companion.getContext().getString(R.string.prompt_request_prayer);
            case Other:
                return App.Companion.getContext().getString(R.string.prompt_request_other);
        }

        // Reached only by a constant without a case above.
        return "";
    }
}
