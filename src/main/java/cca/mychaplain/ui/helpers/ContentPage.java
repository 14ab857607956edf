/*
 * Lists the content pages with integer codes starting at 0. Each page gets a localized title taken
 * from string resources through the application context.
 */
package cca.mychaplain.ui.helpers;

import cca.mychaplain.App;
import cca.mychaplain.R;

// Definition of content page types
public enum ContentPage {
    TermsAndConditions(0),
    Privacy(1),
    Beliefs(2),
    Mission(3);

    private final int value;

    private ContentPage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overridden so the constant prints as its localized title; the trailing empty string is
     * reached only by a constant without a case.
     */
    @Override
    public String toString() {
        switch (this) {
            case TermsAndConditions:
                return App.Companion.getContext().getString(R.string.action_terms);
            case Privacy:
                return App.Companion.getContext().getString(R.string.action_privacy);
            case Beliefs:
                return App.Companion.getContext().getString(R.string.action_beliefs);
            case Mission:
                return App.Companion.getContext().getString(R.string.action_mission);
        }

        return "";
    }
}
