/*
 * Holds app-wide string and count constants plus two tab enums. FormattingHelper reads the
 * template asset name and the featured slug, and maps the main tab enum to titles.
 */
package cca.mychaplain.ui.helpers;

// Stores application-wide constants
public final class Constants {
    /**
     * Asset file read by FormattingHelper.GetInternalArticleWebViewContent, which fills its
     * {{title}} and {{content}} tokens.
     */
    public static final String INTERNAL_RESOURCE_TEMPLATE = "HtmlPageTemplate.html";
    public static final String RIGHT_NOW_MEDIA_APP = "com.rightnowmedia.atworkandroid";
    public static final String SEND_BIRD_APP_ID = "YOUR_SENDBIRD_APP_ID";
    public static final String PRAYER_URL = "http://unitedstatesofprayer.org";
    public static final String BIBLE_URL = "https://www.bible.com/bible/59/jhn.1.kjv";
    public static final String DONATE_URL = "https://secure2.convio.net/example/site/Donation2;jsessionid=SESSION_ID_PLACEHOLDER?idb=2110395124&amp;1400.donation=form1&amp;df_id=1400&amp;mfc_pref=T&amp;idb=0";
    public static final String OUR_WHY_URL = "https://ministry.example/mission/";
    public static final String FORGIVE_ME_NOW_URL = "http://ministry.example/forgivemenow/";
    /**
     * The {0} slot must be filled in before the link is used.
     */
    public static final String ARTICLE_DEEP_LINK = "http://ministry.example/?p={0}";
    /**
     * Compared ignoring case against category slugs to pick out or drop the featured category.
     */
    public static final String FEATURED_SLUG = "featured";

    public static final int ARTICLES_PER_REQUEST = 10;

    public enum MainViewPagerTabTypesEnum {
        Resources,
        Message,
        MyChaplain,
        Profile,
        More,
        /**
         * Terms has no title case in FormattingHelper.MainViewPagerTitle, so it maps to an empty
         * string there.
         */
        Terms
    }

    public enum ResourcesTabTypesEnum {
        Categories,
        Featured,
        Recent,
        MostLiked,
        Bookmark,
        CategoryItem,
        Search
    }
}
