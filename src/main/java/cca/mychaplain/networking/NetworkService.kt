/*
 * Declares the app's API for Retrofit; ServiceGenerator builds it and adds the Authorization
 * header whenever a token is stored. Many bodies are loose maps built elsewhere, so the keys in
 * the trailing notes are what the server reads, while the other calls take typed request classes.
 * Call<Void> endpoints report only success or failure. @JvmSuppressWildcards stops Kotlin from
 * emitting wildcard types such as Map<String, ? extends Object> in the Java signatures, which
 * Retrofit refuses as parameter types.
 */
package cca.mychaplain.networking

import cca.mychaplain.models.BulkMessageRequest
import cca.mychaplain.models.Chaplain
import cca.mychaplain.models.ChaplainProfile
import cca.mychaplain.models.ChaplainUsers
import cca.mychaplain.models.Company
import cca.mychaplain.models.Content
import cca.mychaplain.models.DeleteUserFromChat
import cca.mychaplain.models.GetContactRequest
import cca.mychaplain.models.GetSendBirdNotificationCount
import cca.mychaplain.models.GetSendBirdNotificationResponse
import cca.mychaplain.models.GetUsersRequest
import cca.mychaplain.models.HistoryOfCallResponse
import cca.mychaplain.models.HistoryRecords
import cca.mychaplain.models.Location
import cca.mychaplain.models.MyContactResponse
import cca.mychaplain.models.MyLocationResponse
import cca.mychaplain.models.ReplacingChaplains
import cca.mychaplain.models.Success
import cca.mychaplain.models.Token
import cca.mychaplain.models.User
import cca.mychaplain.models.UserAssignmentData
import cca.mychaplain.models.UserInfo
import cca.mychaplain.models.VacationList
import cca.mychaplain.models.VacationSend
import cca.mychaplain.ui.activities.tokbox.models.CallAcceptResponse
import cca.mychaplain.ui.activities.tokbox.models.DeleteHistoryRequest
import cca.mychaplain.ui.activities.tokbox.models.HistoryOfCalRequest
import cca.mychaplain.ui.activities.tokbox.models.StartCallRequest
import cca.mychaplain.ui.activities.tokbox.models.UpdateTokenRequest
import cca.mychaplain.ui.activities.tokbox.models.VideoCallRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's own API. Paths are relative to the api_base_url setting; every body is JSON.
 */
@JvmSuppressWildcards
interface NetworkService {

    // Account: the first five need no token.
    @POST("auth/token") fun token(@Body body: Map<String, Any>): Call<Token> // {"email","password"}
    /**
     * The reply has no body; LoginService treats success as the signal to request a token with the
     * same credentials.
     */
    @POST("auth/register") fun register(@Body body: Map<String, Any>): Call<Void> // UserRegistrationViewModel.dataAsMap
    @POST("auth/forgot-password") fun forgotPassword(@Body fields: Map<String, Any>): Call<Void> // {"email"}
    /**
     * The code is placed into the path as given, and Retrofit percent-encodes it.
     */
    @GET("chaplains/code/{code}") fun findChaplain(@Path("code") code: String): Call<Chaplain>
    @GET("companies/code/{code}") fun findCompany(@Path("code") code: String): Call<Company>
    @GET("locations") fun findLocations(@Query("chaplainId") chaplainId: Int, @Query("companyId") companyId: Int): Call<List<Location>>
    /**
     * Sent right after auth/token by LoginService, so it depends on the token being stored by
     * then.
     */
    @GET("users/me") fun profile(): Call<User>
    @PUT("users/me") fun update(@Body data: Map<String, Any>): Call<Void> // ProfileEditViewModel.dataAsMap
    @PUT("users/me/firebase-token") fun updateFirebaseToken(@Body body: UpdateTokenRequest): Call<Void>
    @GET("users/{id}") fun getUserInfo(@Path("id") userId: Int): Call<UserInfo>

    // Content pages: no token needed.
    @GET("content/terms") fun terms(): Call<Content>
    @GET("content/privacy") fun privacy(): Call<Content>
    @GET("content/beliefs") fun beliefs(): Call<Content>
    @GET("content/mission") fun mission(): Call<Content>

    // Chaplain, requests, assignment, locations.
    @GET("users/me/chaplain") fun chaplain(): Call<ChaplainProfile>
    @POST("requests/initiate") fun initiateRequest(@Body body: Map<String, Any>): Call<Void> // {"contactMethodId"}
    @POST("requests") fun contactRequest(@Body body: Map<String, Any>): Call<Void> // RequestViewModel.dataAsMap
    /**
     * With maxCount 20 and canCount 40, the server is asked for the third block of 20 records;
     * descending sets the sort direction.
     */
    @GET("requests") fun getRequestHistory(@Query("maxCount") maxCount: Int, @Query("canCount") canCount: Int, @Query("descending") descending: Boolean, @Query("contactMethod") contactMethod: Int): Call<HistoryRecords> // canCount = offset, contactMethod -1 = all
    /**
     * The only PUT here that answers a body; the other three return Void.
     */
    @PUT("users/me/assignment") fun updateChaplainAndCompany(@Body body: Map<String, Any>): Call<UserAssignmentData> // {"chaplainCode","companyCode"}
    @DELETE("users/{userId}/lists") fun delAllList(@Path("userId") userId: Int): Call<Void>
    /**
     * A null search is left out of the URL entirely, since Retrofit skips null query values.
     */
    @GET("users/me/locations") fun getMyLocations(@Query("search") search: String?): Call<MyLocationResponse>

    // Articles (the posts themselves are on the resources site).
    @POST("articles/history") fun saveArticleHistory(@Body body: Map<String, Any>): Call<Void> // {"articleId"}
    @POST("bookmarks") fun setBookmark(@Body body: Map<String, Any>): Call<Void> // {"articleId"}
    @DELETE("bookmarks/{articleId}") fun deleteBookmark(@Path("articleId") articleId: Int): Call<Void>

    // Chat.
    @POST("chat/register") fun userRegisterInChat(): Call<Success>
    @POST("chat/users") fun getChaplainUsers(@Body body: GetUsersRequest): Call<List<ChaplainUsers>>
    @POST("chat/remove-users") fun removeFromChat(@Body body: DeleteUserFromChat): Call<Void>
    @POST("chat/bulk-message") fun bulkMessage(@Body body: BulkMessageRequest): Call<Void>
    @POST("chat/unread-count") fun getUnreadMessageCount(@Body body: GetSendBirdNotificationCount): Call<GetSendBirdNotificationResponse>
    @POST("contacts") fun getContacts(@Body body: GetContactRequest): Call<MyContactResponse>

    // Video calls and their history.
    @POST("calls") fun startCall(@Body body: VideoCallRequest): Call<StartCallRequest> // answers {"callId"}
    @POST("calls/accept") fun acceptCall(@Body body: StartCallRequest): Call<CallAcceptResponse>
    @POST("calls/decline") fun declineCall(@Body body: VideoCallRequest): Call<Void>
    @POST("calls/missed") fun missCall(@Body body: VideoCallRequest): Call<Void>
    @POST("calls/history") fun getHistoryOfCall(@Body body: HistoryOfCalRequest): Call<HistoryOfCallResponse>
    @POST("calls/history/delete") fun deleteHistoryItem(@Body body: DeleteHistoryRequest): Call<Void>
    /**
     * Unlike deleteHistoryItem, this sends no body and targets the whole history path.
     */
    @DELETE("calls/history") fun clearCallHistory(): Call<Void>

    // Out of office.
    @GET("vacation") fun getVacation(@Query("userId") userId: Int): Call<List<VacationList>>
    @POST("vacation") fun createVacation(@Body body: VacationSend): Call<Void>
    @PUT("vacation") fun editVacation(@Body body: VacationSend): Call<Void>
    @DELETE("vacation/{id}") fun deleteVacation(@Path("id") id: Int): Call<Void>
    @GET fun getReplacingChaplainList(@Url url: String): Call<ReplacingChaplains> // vacation/replacingChaplainList?SearchTerm=&Page=&PageSize=...
}
