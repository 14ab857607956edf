/*
 * Stateless helpers that filter and reshape resource categories and articles, pull image data out
 * of article HTML with jsoup, fill the article HTML template, and turn tab types and dates into
 * display strings. The image lookup in getImageFromContext is shared: an article counts as having
 * a picture when it returns a non-empty src. Both setMainArlicleLayoutElements and
 * getArticlesListWithPictures rely on that test. Most methods return new lists and leave their
 * inputs untouched, but setMainArlicleLayoutElements changes the articles it is given and
 * checkIfArraysContainsSameElements sorts its arguments.
 */
package cca.mychaplain.ui.helpers;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class FormattingHelper {

    /**
     * Returns the first category whose slug matches FEATURED_SLUG ignoring case; with no match it
     * returns a fresh empty ResourceCategory rather than null.
     */
    public static ResourceCategory getResourceFeaturesCategory(List<ResourceCategory> list) {
        for (ResourceCategory category : list) {
            if (category.getSlug().equalsIgnoreCase(Constants.FEATURED_SLUG))
                return category;
        }
        return new ResourceCategory();
    }

    public static List<ResourceCategory> getResourceCategoryListWithoutFeatures (List<ResourceCategory> list) {
        // Works on a copy so the caller's list is unchanged. Every matching category is removed,
        // not just the first, and removal goes through the iterator to avoid a
        // ConcurrentModificationException.
        List<ResourceCategory> resourceCategoryList = new ArrayList<>();
        resourceCategoryList.addAll(list);
        Iterator<ResourceCategory> iter = resourceCategoryList.listIterator();
        while (iter.hasNext()) {
            if(iter.next().getSlug().equalsIgnoreCase(Constants.FEATURED_SLUG))
                iter.remove();
        }
        return resourceCategoryList;
    }

    public static int[] getResourceCategoryIds (List<ResourceCategory> list) {
        // Ids come out in list order; an empty list gives an empty array.
        int[] intArray = new int[list.size()];
        int i = 0;

        for (ResourceCategory category : list) {
            intArray[i] = category.getId();
            i++;
        }
        return intArray;
    }

    public static int[] getResourceCategoryIdsWithoutFeatures (List<ResourceCategory> list) {
        return getResourceCategoryIds(getResourceCategoryListWithoutFeatures(list));
    }

    /**
     * Follows the same pattern as getResourceCategoryIds: ids are kept in list order, and an empty
     * list yields an empty array.
     */
    public static int[] getArticlesIdsArray(List <ResourceArticle> list) {
        //Collect the ids of the given articles
        int[] listForSearch = new int[list.size()];
        int i = 0;

        for (ResourceArticle article : list) {
            listForSearch[i] = article.getId();
            i++;
        }
        return listForSearch;
    }

    public static String decodeString(String text) {
        // Drops the tags and decodes entities, so "<b>a &amp; b</b>" becomes "a & b".
        return Jsoup.parse(text).text();
    }
    /**
     * Returns the src of the first img in document order, or an empty string when there is none;
     * an img without src also yields an empty string.
     */
    public static String getImageFromContext(String html) {
        Document doc = Jsoup.parse(html);
        Elements eles =  doc.select("img");
        if (!eles.isEmpty()) {
            return eles.first().attr("src");
        }
        else
            return "";
    }

    /**
     * Height over width of the first img. For example, height 300 and width 600 give 0.5. It
     * returns 0 when there is no img or when either attribute is absent or not a number.
     */
    public static float getImageAspectRationFromContext(String html) {
        Document doc = Jsoup.parse(html);
        Elements eles =  doc.select("img");
        if (!eles.isEmpty() && eles.first().hasAttr("height") && eles.first().hasAttr("width")) {
            try {
                // A width of 0 does not throw: float division gives Infinity, or NaN when height
                // is 0 too.
                return (Float.parseFloat(eles.first().attr("height"))/Float.parseFloat(eles.first().attr("width")));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        else
            return 0;
    }

    /**
     * Reads the whole template asset, then replaces every {{title}} and {{content}} token. Title
     * is substituted first, so a {{content}} token inside the title text is also replaced by the
     * content. Any IOException, such as a missing asset, leaves the result empty.
     */
    public static String GetInternalArticleWebViewContent(Context context, String title, String content) {
        String HtmlContent = "";
        try {
            InputStream is = context.getAssets().open(Constants.INTERNAL_RESOURCE_TEMPLATE);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes the bytes with the platform default charset.
            HtmlContent = new String(buffer);
            HtmlContent = (HtmlContent.replace("{{title}}", title));
            HtmlContent = (HtmlContent.replace("{{content}}", content));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return HtmlContent;
    }

    public static Spanned formatHtmlFromString(String text) {
        return Html.fromHtml(text);
    }

    /**
     * Each main tab except Terms maps to its string resource; Terms falls to the default and gets
     * an empty string.
     */
    public static String MainViewPagerTitle(Context context, Constants.MainViewPagerTabTypesEnum tabType) {
        switch (tabType) {
            case Resources:
                return context.getResources().getString(R.string.main_tab_resources);
            case Message:
                return context.getResources().getString(R.string.main_tab_messages);
            case MyChaplain:
                return context.getResources().getString(R.string.main_tab_my_chaplain);
            case Profile:
                return context.getResources().getString(R.string.main_tab_my_profile);
            case More:
                return context.getResources().getString(R.string.main_tab_more);
            default:
                return "";
        }
    }

    /**
     * The elapsed milliseconds are read back as a GMT date counted from 1970. Years are the year
     * past 1970, months the month index and days the day of month minus one, and the largest
     * non-zero unit wins. For example, 10 days gives January 11, so day is 10 and week is 1,
     * returning "1 w". 35 days gives February 5, so month is 1 and the result is "1 M". A zero
     * difference returns an empty string.
     */
    public static String getFormatedTimeDiffereceFromDate(Date date) {
        Calendar postTime = Calendar.getInstance();
        postTime.setTime(date);
        Calendar currentTime = Calendar.getInstance((TimeZone.getTimeZone("GMT")));

        Calendar diffTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        diffTime.setTimeInMillis(currentTime.getTimeInMillis() - postTime.getTimeInMillis());
        int year = diffTime.get(Calendar.YEAR) - 1970;
        int month = diffTime.get(Calendar.MONTH);
        int week = (diffTime.get(Calendar.DATE)-1)/7;
        int day = (diffTime.get(Calendar.DATE)-1);
        int hour = diffTime.get(Calendar.HOUR_OF_DAY);
        int min = diffTime.get(Calendar.MINUTE);
        int sec = diffTime.get(Calendar.SECOND);

        if (year > 0)
            return String.valueOf(year) + " y";
        if (month > 0)
            return String.valueOf(month) + " M";
        if (week >= 1)
            return String.valueOf(week) + " w";
        if (day > 0)
            return String.valueOf(day) + " d";
        if (hour > 0)
            return String.valueOf(hour) + " h";
        if (min > 0)
            return String.valueOf(min) + " m";
        if (sec > 0)
            return String.valueOf(sec) + " s";

        return "";
    }

    /**
     * Marks the first article that has an image, then each later article with an image lying more
     * than five positions past the last marked one. With images at 0, 3, 6, 7 and 13, it marks 0,
     * 6 and 13. The articles are changed in place and the same list is returned; flags that are
     * already set are not cleared.
     */
    public static List<ResourceArticle> setMainArlicleLayoutElements(List<ResourceArticle> list) {
        boolean firstElementFound = false;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            String imageUrl = FormattingHelper.getImageFromContext(list.get(i).getContent().getRendered().toString());
            if (!firstElementFound) {
                if (!imageUrl.isEmpty()) {
                    firstElementFound = true;
                    index = i;
                    list.get(i).setShowAsMainTitle(true);
                }
            }
            else if ((index + 5) < i && !imageUrl.isEmpty()) {
                index = i;
                list.get(i).setShowAsMainTitle(true);
            }
        }
        return list;
    }

    /**
     * Keeps the original order and returns a new list.
     */
    public static List<ResourceArticle> getArticlesListWithPictures(List<ResourceArticle> list) {
        List<ResourceArticle> listArticles = new ArrayList<>();
        for (ResourceArticle article : list) {
            if (!FormattingHelper.getImageFromContext(article.getContent().getRendered().toString()).isEmpty())
                listArticles.add(article);
        }
        return listArticles;
    }

    /**
     * Sorting both arrays in place lets Arrays.equals compare them as multisets: {1,2,2} and
     * {2,1,2} match, while {1,2} and {1,2,2} do not. The callers' arrays are left sorted.
     */
    public static boolean checkIfArraysContainsSameElements (int[] arr1, int[] arr2) {
        Arrays.sort(arr1);
        Arrays.sort(arr2);
        return Arrays.equals(arr1, arr2);
    }

    public static String getAbbreviation(String fullName){
        String result = "";

        if(fullName != null && !fullName.isEmpty()) {
            String[] name = fullName.trim().split(" ");
            if(name.length > 0 && name[0] != null && !name[0].isEmpty()){
                result += name[0].toUpperCase();
            }
        }
        // Keeps at most the first letter of the first word, so " john smith" becomes "J"; null,
        // empty or blank input gives an empty string.
        return result.substring(0, (result.length() > 1 ? 1 : result.length()));
    }
}
