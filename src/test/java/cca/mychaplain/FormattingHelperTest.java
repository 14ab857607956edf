/*
 * Plain JVM unit tests for FormattingHelper's string and date helpers, with Gson building the
 * category models from JSON.
 */
package cca.mychaplain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.ui.helpers.FormattingHelper;

public class FormattingHelperTest {
    /**
     * One hour in milliseconds, 3600 * 1000 = 3,600,000; as a long it keeps products such as 3 *
     * 24 * HOUR in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void featuredCategoryIsSplitBySlug() {
        List<ResourceCategory> categories = Arrays.asList(new Gson().fromJson(
                "[{\"id\":1,\"slug\":\"prayer\"},{\"id\":2,\"slug\":\"Featured\"},{\"id\":3,\"slug\":\"family\"}]",
                ResourceCategory[].class));
        // The category whose slug is Featured (id 2) is picked out, and the remaining ids keep
        // their order, giving [1, 3].
        assertEquals(2, FormattingHelper.getResourceFeaturesCategory(categories).getId());
        assertArrayEquals(new int[]{1, 3}, FormattingHelper.getResourceCategoryIdsWithoutFeatures(categories));
        // Without a featured category the helper still returns an object, with id 0, rather than
        // null, since getId is called on the result.
        assertEquals(0, FormattingHelper.getResourceFeaturesCategory(categories.subList(0, 1)).getId());
    }

    @Test
    public void firstImageOfAnArticle() {
        String html = "<p>Hi</p><img src=\"a.png\" width=\"600\" height=\"300\"><img src=\"b.png\">";
        assertEquals("a.png", FormattingHelper.getImageFromContext(html));
        // The ratio is height over width of the first image only: 300 / 600 = 0.5.
        assertEquals(0.5f, FormattingHelper.getImageAspectRationFromContext(html), 0.0001f);
        // A percentage width gives no usable ratio, so the result is 0.
        assertEquals(0f, FormattingHelper.getImageAspectRationFromContext("<img src=\"a.png\" width=\"100%\" height=\"300\">"), 0f);
        // HTML without an img tag yields an empty string, not null.
        assertEquals("", FormattingHelper.getImageFromContext("<p>none</p>"));
    }

    @Test
    public void timeAgoLabelTakesTheLargestUnit() {
        long now = System.currentTimeMillis();
        // The extra minute keeps the gap past 13 hours despite time passing before the call; under
        // a day the label is in hours.
        assertEquals("13 h", FormattingHelper.getFormatedTimeDiffereceFromDate(new Date(now - 13 * HOUR - 60000)));
        assertEquals("3 d", FormattingHelper.getFormatedTimeDiffereceFromDate(new Date(now - 3 * 24 * HOUR - 60000)));
        // Ten days is one whole week plus three days; the largest unit wins and the remainder is
        // dropped, giving "1 w".
        assertEquals("1 w", FormattingHelper.getFormatedTimeDiffereceFromDate(new Date(now - 10 * 24 * HOUR)));
    }
}
