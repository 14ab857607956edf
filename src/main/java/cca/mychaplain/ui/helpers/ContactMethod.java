/*
 * Enumerates ways a user can be contacted, each with a fixed integer code starting at 1. fromInt
 * turns a code back into a constant, dataAsMap wraps the code in a one-entry map keyed
 * contactMethodId, and toString gives a localized label.
 */
package cca.mychaplain.ui.helpers;

import cca.mychaplain.App;
import cca.mychaplain.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum ContactMethod implements Serializable
{
    Call(1),
    Text(2),
    Email(3),
    InPerson(4);
    private final int value;
    private ContactMethod(int value) {
        this.value = value;
    }
    public int getValue() { return value; }

    private static ContactMethod[] cachedValues = null;
    /**
     * Does a linear scan over a lazily cached values() array, which avoids copying the array on
     * each call. An unknown code such as 0 or 5 returns null, not an exception.
     */
    public static ContactMethod fromInt(int i) {
        if (cachedValues == null) {
            cachedValues = ContactMethod.values();
        }

        for (int j = 0; j < cachedValues.length; j++) {
            if (cachedValues[j].value == i) {
                return cachedValues[j];
            }
        }

        return null;
    }

    public Map<String, Object> dataAsMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("contactMethodId", getValue());
        return data;
    }

    @Override
    public String toString() {
        switch (this) {
            case Call:
                return App.Companion.getContext().getString(R.string.prompt_contact_call);
            case Text:
                return App.Companion.getContext().getString(R.string.prompt_contact_text);
            case Email:
                return App.Companion.getContext().getString(R.string.prompt_contact_email);
            case InPerson:
                return App.Companion.getContext().getString(R.string.prompt_contact_in_person);
        }

        // Reached only if a constant is added without a case above.
        return "";
    }
}
