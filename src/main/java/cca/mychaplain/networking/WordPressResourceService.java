/*
 * Describes the resources site's category and post endpoints for Retrofit. The post queries share
 * one path and differ only in filters: one category, a set of categories, a keyword, or an include
 * list of post ids. mostLiked adds orderby=likes in its fixed URL. Fixed query text in an
 * annotation is sent together with the parameters built from arguments.
 */
package cca.mychaplain.networking;

import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceArticleLike;
import cca.mychaplain.models.ResourceCategory;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The resources site, WordPress style, relative to resources_base_url. Pages count from 0;
 * an id array repeats its key (categories=1&categories=2).
 */
public interface WordPressResourceService {

    @GET("wp-json/wp/v2/categories?per_page=100")
    Call<List<ResourceCategory>> categories();

    @GET("wp-json/wp/v2/posts")
    Call<List<ResourceArticle>> getCategory(@Query("page") int page, @Query("per_page") int perPage, @Query("categories") int categoryId);

    @GET("wp-json/wp/v2/posts")
    Call<List<ResourceArticle>> recent(@Query("page") int page, @Query("per_page") int perPage, @Query("categories") int[] categoryIds);

    @GET("wp-json/wp/v2/posts?orderby=likes")
    Call<List<ResourceArticle>> mostLiked(@Query("page") int page, @Query("per_page") int perPage, @Query("categories") int[] categoryIds);

    @GET("wp-json/wp/v2/posts")
    Call<List<ResourceArticle>> search(@Query("page") int page, @Query("per_page") int perPage, @Query("categories") int[] categoryIds, @Query("search") String keyword);

    /**
     * include limits the results to those post ids. An empty array adds no include parameter at
     * all, so the request then returns posts unfiltered.
     */
    @GET("wp-json/wp/v2/posts")
    Call<List<ResourceArticle>> bookmarks(@Query("page") int page, @Query("per_page") int perPage, @Query("include") int[] articleIds);

    /**
     * Only reads the like state for this user and post; like is the call that changes it.
     */
    @GET("wp-json/wp/v2/posts/{id}/like")
    Call<ResourceArticleLike> hasLike(@Path("id") int articleId, @Query("user_id") int userId);

    /** Toggles the user's like; answers the post. (Retrofit takes no @Path after a @Query.) */
    @POST("wp-json/wp/v2/posts/like")
    Call<ResourceArticle> like(@Query("user_id") int userId, @Query("post") int articleId);
}
