/*
 * Declares the server endpoints as a Retrofit interface, whose relative paths resolve against the
 * base URL of the Retrofit instance that creates it. Methods marked @Multipart send each @Part as
 * a named form field, while @Body methods send one prepared body. @Path values marked encoded are
 * inserted without URL-encoding, so a "/" in an id would add a path segment. Channel listing and
 * channel login return Channel; the other methods return MessageServer, whose isSuccess()
 * APIService checks.
 */
package co.jp.welromex.vizopic.net.api;

import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.net.entry.MessageServer;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RESTClient {

    // for channel
    @POST("api/login")
    Call<Channel> loginChannel(@Body RequestBody loginBody);

    /**
     * The int query values are always appended to the URL; Retrofit leaves filter_country out when
     * it is null.
     */
    @GET("api/v2/get_channel")
    Call<Channel> getListContent(@Query("last_id") int lastID,
                                 @Query("filter_country") String filterCountry,
                                 @Query("sort") int sort,
                                 @Query("last_sort_value") int lastSortValue);

    /**
     * The file part takes its field name from the MultipartBody.Part itself; the other parts are
     * named here.
     */
    @Multipart
    @POST("api/create_content_thumb")
    Call<MessageServer> createThumbnail(@Part MultipartBody.Part file,
                                        @Part("thumbnail-type") RequestBody thumbnailType,
                                        @Part("content-id") RequestBody contentId,
                                        @Part("sns-type") RequestBody sns_type,
                                        @Part("position") RequestBody position);


    /**
     * The same endpoint and parts as createThumbnail, plus "description".
     */
    @Multipart
    @POST("api/create_content_thumb")
    Call<MessageServer> createContentForChannel(@Part MultipartBody.Part file,
                                                @Part("thumbnail-type") RequestBody thumbnailType,
                                                @Part("content-id") RequestBody contentId,
                                                @Part("sns-type") RequestBody sns_type,
                                                @Part("position") RequestBody position,
                                                @Part("description") RequestBody description);

    /**
     * The same path as the multipart uploads, but without a file: the whole request is one body.
     */
    @POST("api/create_content_thumb")
    Call<MessageServer> createThumbnailChannel(@Body RequestBody body);

    /**
     * This endpoint names its type part "thumb-template", not "thumbnail-type".
     */
    @Multipart
    @POST("api/add_thumb_for_template/{contentId}")
    Call<MessageServer> addThumbnail(@Part MultipartBody.Part file,
                                     @Part("thumb-template") RequestBody thumb_template,
                                     @Path(value = "contentId", encoded = true) String content_id);

    /**
     * Sends only the file part.
     */
    @Multipart
    @POST("api/create_content")
    Call<MessageServer> createContent(@Part MultipartBody.Part file);

    /**
     * The id goes in the path, while the file and share type go as form parts.
     */
    @Multipart
    @POST("api/update_content/{contentId}")
    Call<MessageServer> updateContent(@Part MultipartBody.Part file,
                                      @Path(value = "contentId", encoded = true) String contentId,
                                      @Part("sns-type") RequestBody sns_type);

    /**
     * Uses POST with only the path id and no body.
     */
    @POST("api/delete_content/{contentId}")
    Call<MessageServer> deleteContent(@Path(value = "contentId", encoded = true) String contentId);

    @GET("api/get_version")
    Call<MessageServer> getVersionApp();

    /**
     * Gets the same MessageServer reply as other calls, so APIService can judge it in its single
     * onResponse.
     */
    @POST("api/login")
    Call<MessageServer> login(@Body RequestBody body);

    /**
     * The body carries the content id whose view count is raised.
     */
    @POST("api/access_channel")
    Call<MessageServer> putViewsNumber(@Body RequestBody body);

    @GET("api/get_view_count")
    Call<MessageServer> getContentsCount();

    @GET("api/get_country")
    Call<MessageServer> getListCountries();

    /**
     * A null description is left out of the form.
     */
    @Multipart
    @POST("api/create_content")
    Call<MessageServer> createContent(@Part MultipartBody.Part file,
                                      @Part("thumbnail-type") RequestBody thumbnailType,
                                      @Part("sns-type") RequestBody sns_type,
                                      @Part("position") RequestBody position,
                                      @Part("description") RequestBody description);

    /**
     * The body carries the content id, thumbnail type and share type.
     */
    @POST("api/get_short_link")
    Call<MessageServer> getShortLink(@Body RequestBody params);
}
