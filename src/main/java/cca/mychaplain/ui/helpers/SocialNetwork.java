/*
 * Lists social channels with integer codes starting at 1. Each channel has a web address, an
 * address meant to open the channel's own app, and a string resource id for its label.
 */
package cca.mychaplain.ui.helpers;

import cca.mychaplain.R;

public enum SocialNetwork {
    Chaplain(1),
    Twitter(2),
    Facebook(3),
    YouTube(4),
    LinkedIn(5);

    private final int value;

    private SocialNetwork(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getLink() {
        switch (this) {
            case Chaplain:
                return "http://ministry.example";
            case Twitter:
                return "https://twitter.com/ExampleOrg";
            case Facebook:
                return "https://www.facebook.com/ExampleOrg";
            case YouTube:
                return "https://www.youtube.com/user/ExampleOrg";
            case LinkedIn:
                return "https://www.linkedin.com/company/example-org";
        }

        return "";
    }

    /**
     * Chaplain uses the same address as its web link, and Facebook's app address wraps the web
     * link from getLink as a parameter.
     */
    public String getAppLink() {
        switch (this) {
            case Chaplain:
                return "http://ministry.example";
            case Twitter:
                return "twitter://user?screen_name=ExampleOrg";
            case Facebook:
                return "fb://facewebmodal/f?href="+getLink();
            case YouTube:
                return "vnd.youtube:///user/ExampleOrg";
            case LinkedIn:
                return "linkedin://company/example-org";
        }

        return "";
    }

    /**
     * Returns 0, which is not a valid resource id, only for a constant without a case; getLink and
     * getAppLink likewise fall back to an empty string.
     */
    public int resourceId() {
        switch (this) {
            case Chaplain: {
                return R.string.prompt_cca;
            }
            case Twitter: {
                return R.string.prompt_twitter;
            }
            case Facebook: {
                return R.string.prompt_facebook;
            }
            case YouTube: {
                return R.string.prompt_youtube;
            }
            case LinkedIn: {
                return R.string.prompt_linkedin;
            }
        }

        return 0;
    }
}
