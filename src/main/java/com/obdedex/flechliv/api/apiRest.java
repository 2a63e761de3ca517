/*
 * Declares the Retrofit service contract for the app's backend: each method maps to one relative
 * HTTP endpoint and returns a Call that does no network work until execute() or enqueue() is
 * invoked on the implementation built by Retrofit.create. Reads use GET and put their arguments
 * into path segments. Counters, list changes, ratings, comments, account actions and subscriptions
 * send form-encoded or multipart POST bodies. Response bodies become the entity types through the
 * Retrofit instance's converter. Every path ends with the same two constant segments, so new
 * endpoints must keep them.
 */
package com.obdedex.flechliv.api;

import com.obdedex.flechliv.entity.Actor;
import com.obdedex.flechliv.entity.ApiResponse;
import com.obdedex.flechliv.entity.Category;
import com.obdedex.flechliv.entity.Channel;
import com.obdedex.flechliv.entity.Comment;
import com.obdedex.flechliv.entity.Country;
import com.obdedex.flechliv.entity.Data;
import com.obdedex.flechliv.entity.Genre;
import com.obdedex.flechliv.entity.Language;
import com.obdedex.flechliv.entity.Network;
import com.obdedex.flechliv.entity.Plan;
import com.obdedex.flechliv.entity.Poster;
import com.obdedex.flechliv.entity.Season;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL. Each returned Call
 * runs once: to retry, clone() it rather than execute it again.
 */
public interface apiRest {

    /**
     * Both Integer arguments fill path segments. Retrofit rejects a null path value when the
     * request is built, so callers must pass non-null code and user.
     */
    @GET("version/check/{code}/{user}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> check(@Path("code") Integer code, @Path("user") Integer user);

    /**
     * The home screen's payload arrives as a single Data object, not a list.
     */
    @GET("first/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Data> homeData();

    /**
     * Arguments fill the segments in declaration order. For example, getPostersByFiltres(3,
     * "created", 2) requests poster/by/filtres/3/created/2/ followed by the constant suffix. The
     * order string goes into the URL as given, so its accepted values are set by the server.
     */
    @GET("poster/by/filtres/{genre}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getPostersByFiltres(@Path("genre") Integer genre, @Path("order") String order, @Path("page") Integer page);

    @GET("movie/by/filtres/{genre}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByFiltres(@Path("genre") Integer genre, @Path("order") String order, @Path("page") Integer page);

    @GET("serie/by/filtres/{genre}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByFiltres(@Path("genre") Integer genre, @Path("order") String order, @Path("page") Integer page);

    /**
     * Unlike the filter queries, this takes no page argument, so the whole result comes back in
     * one list.
     */
    @GET("movie/by/actor/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getPosterByActor(@Path("id") Integer id);

    /**
     * The network variants keep the genre version's layout but add a literal network segment
     * before the id.
     */
    @GET("movie/by/filtres/network/{network}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByFiltresnetwork(@Path("network") Integer network, @Path("order") String order, @Path("page") Integer page);

    @GET("serie/by/filtres/network/{network}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByFiltresnetwork(@Path("network") Integer network, @Path("order") String order, @Path("page") Integer page);

    /**
     * This path starts with its own root segment instead of the movie/by/filtres prefix. Its
     * series counterpart below uses serieYear, so the two year endpoints are not symmetric.
     */
    @GET("getMoviesByFiltresYear/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByFiltresYear(@Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    @GET("serieYear/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByFiltresYear(@Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    /**
     * The combined filter sends five segments in the fixed order genre, network, year, order,
     * page. Swapping arguments of the same Integer type compiles but queries the wrong filter.
     */
    @GET("getMoviesByAllFilters/{genre}/{network}/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByAllFilters(@Path("genre") Integer genre, @Path("network") Integer network, @Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    @GET("getSeriesByAllFilters/{genre}/{network}/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByAllFilters(@Path("genre") Integer genre, @Path("network") Integer network, @Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    /**
     * The pairwise combinations below mirror one another for movies and series: two filter ids,
     * then order and page.
     */
    @GET("getMoviesByGenreAndNetwork/{genre}/{network}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByGenreAndNetwork(@Path("genre") Integer genre, @Path("network") Integer network, @Path("order") String order, @Path("page") Integer page);

    @GET("getMoviesByGenreAndYear/{genre}/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByGenreAndYear(@Path("genre") Integer genre, @Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    @GET("getMoviesByNetworkAndYear/{network}/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getMoviesByNetworkAndYear(@Path("network") Integer network, @Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    @GET("getSeriesByGenreAndNetwork/{genre}/{network}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByGenreAndNetwork(@Path("genre") Integer genre, @Path("network") Integer network, @Path("order") String order, @Path("page") Integer page);

    @GET("getSeriesByGenreAndYear/{genre}/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByGenreAndYear(@Path("genre") Integer genre, @Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    @GET("getSeriesByNetworkAndYear/{network}/{year}/{order}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getSeriesByNetworkAndYear(@Path("network") Integer network, @Path("year") Integer year, @Path("order") String order, @Path("page") Integer page);

    /**
     * A single poster is fetched under the movie/by prefix even though the list endpoints use
     * poster, movie and serie.
     */
    @GET("movie/by/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Poster> getPosterById(@Path("id") Integer id);

    /**
     * Category and country are both numeric ids placed before the page number.
     */
    @GET("channel/by/filtres/{category}/{country}/{page}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Channel>> getChannelsByFiltres(@Path("category") Integer category, @Path("country") Integer country, @Path("page") Integer page);

    /**
     * The method name is spelled geChannelById and callers use it as written.
     */
    @GET("channel/by/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Channel> geChannelById(@Path("id") Integer id);

    /**
     * Retrofit percent-encodes path values, so searchData("star wars") requests
     * search/star%20wars/. A slash inside the query is encoded as well, which keeps it in one
     * segment.
     */
    @GET("search/{query}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Data> searchData(@Path("query") String query);

    @GET("subtitles/by/movie/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Language>> getSubtitlesByPoster(@Path("id") Integer id);

    @GET("pack/all/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Plan>> getPlans();

    @GET("subtitles/by/episode/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Language>> getSubtitlesByEpisode(@Path("id") Integer id);

    @GET("season/by/serie/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Season>> getSeasonsBySerie(@Path("id") Integer id);

    @GET("comments/by/poster/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Comment>> getCommentsByPoster(@Path("id") Integer id);

    @GET("role/by/poster/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Actor>> getRolesByPoster(@Path("id") Integer id);

    /**
     * Both page and search text travel in the path, and the search text is percent-encoded like
     * the query in searchData.
     */
    @GET("actor/all/{page}/{search}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Actor>> getActorsList(@Path("page") Integer page, @Path("search") String search);

    @GET("category/all/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Category>> getCategoriesList();

    @GET("Network/all/movie/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Network>> getNetworkListMovie();

    @GET("Network/all/serie/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Network>> getNetworkListSerie();

    @GET("country/all/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Country>> getCountiesList();

    @GET("genre/all/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Genre>> getGenreList();

    @GET("genre/all/movie/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Genre>> getGenreListMovie();

    @GET("genre/all/serie/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Genre>> getGenreListSerie();

    @GET("comments/by/channel/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Comment>> getCommentsByChannel(@Path("id") Integer id);

    /**
     * Returns a Data aggregate rather than a typed list, keyed by the user id and key in the path.
     */
    @GET("mylist/{id}/{key}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Data> myList(@Path("id") Integer id, @Path("key") String key);

    /**
     * The categories string fills one segment verbatim, after encoding. Any list format inside it,
     * such as separators, must match what the server parses.
     */
    @GET("channel/random/{categories}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Channel>> getRandomChannel(@Path("categories") String categories);

    /**
     * Takes the genres as one string segment, in the same way getRandomChannel takes its
     * categories.
     */
    @GET("movie/random/{genres}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<List<Poster>> getRandomMoivies(@Path("genres") String genres);

    /**
     * The token is sent as a GET path segment, not in a request body.
     */
    @GET("device/{tkn}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addDevice(@Path("tkn") String tkn);

    /**
     * A form POST whose reply body is read as a single Integer. Retrofit omits a form field whose
     * value is null, so a null argument sends no field at all.
     */
    @FormUrlEncoded
    @POST("check/mylist/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> CheckMyList(@Field("id") Integer id, @Field("user") Integer user, @Field("key") String key, @Field("type") String type);

    @FormUrlEncoded
    @POST("add/mylist/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> AddMyList(@Field("id") Integer id, @Field("user") Integer user, @Field("key") String key, @Field("type") String type);

    /**
     * The share, view and download counters below all post a lone id field and expect an Integer
     * reply.
     */
    @FormUrlEncoded
    @POST("poster/add/share/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addPosterShare(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("channel/add/share/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addChannelShare(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("movie/add/view/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addMovieView(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("episode/add/view/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addEpisodeView(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("movie/add/download/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addMovieDownload(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("episode/add/download/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addEpisodeDownload(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("channel/add/view/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<Integer> addChannelView(@Field("id") Integer id);

    /**
     * The primitive float is sent in its String.valueOf form, for example 4.5f becomes value=4.5.
     * Being primitive, it can never be omitted as null.
     */
    @FormUrlEncoded
    @POST("rate/poster/add/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addPosterRate(@Field("user") String user, @Field("key") String key, @Field("poster") Integer poster, @Field("value") float value);

    @FormUrlEncoded
    @POST("rate/channel/add/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addChannelRate(@Field("user") String user, @Field("key") String key, @Field("channel") Integer channel, @Field("value") float value);

    /**
     * Poster and channel comments share one field layout: user, key, target id, then the text.
     */
    @FormUrlEncoded
    @POST("comment/poster/add/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addPosterComment(@Field("user") String user, @Field("key") String key, @Field("id") Integer id, @Field("comment") String comment);

    @FormUrlEncoded
    @POST("comment/channel/add/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addChannelComment(@Field("user") String user, @Field("key") String key, @Field("id") Integer id, @Field("comment") String comment);

    @FormUrlEncoded
    @POST("user/login/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> login(@Field("username") String username, @Field("password") String password);

    /**
     * The Java parameter named email is sent under the form field username, which is the same
     * field login uses.
     */
    @FormUrlEncoded
    @POST("user/register/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> register(@Field("name") String name, @Field("username") String email, @Field("password") String password, @Field("type") String type, @Field("image") String image);

    /**
     * The unnamed MultipartBody.Part carries its own name and content headers. The other parts are
     * named here, and how Integer and String values are encoded into parts depends on the
     * configured converter.
     */
    @Multipart
    @POST("user/edit/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> editProfile(@Part MultipartBody.Part body, @Part("id") Integer id, @Part("key") String key, @Part("name") String name);

    /**
     * The Java id is sent as the user field and token as token_f, so the field names differ from
     * the parameter names.
     */
    @FormUrlEncoded
    @POST("user/token/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> editToken(@Field("user") Integer id, @Field("key") String key, @Field("token_f") String token, @Field("name") String name);

    @GET("user/email/{email}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> sendEmail(@Path("email") String email);

    /**
     * The first argument, named email, fills the id segment, and both passwords are placed in the
     * URL path.
     */
    @GET("user/password/{id}/{old}/{new_}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> changePassword(@Path("id") String email, @Path("old") String oldPass, @Path("new_") String newPass);

    @GET("user/request/{key}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> request(@Path("key") String key);

    /**
     * The user id, the key and the new password are all path segments and are percent-encoded by
     * Retrofit.
     */
    @GET("user/reset/{id}/{key}/{new_password}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> reset(@Path("id") String id, @Path("key") String key, @Path("new_password") String new_password);

    /**
     * plan_id is a primitive int sent as the plan field, so it is always present in the form.
     */
    @FormUrlEncoded
    @POST("subscription/intent/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> StripeIntent(@Field("user") Integer id, @Field("key") String key, @Field("plan") int plan_id);

    /**
     * Multipart variant of the subscription call: order_id goes out as part id and data as part
     * infos, alongside an uploaded file part.
     */
    @Multipart
    @POST("subscription/cash/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> SubscriptionCash(@Part MultipartBody.Part body, @Part("user") Integer id, @Part("key") String key, @Part("id") String order_id, @Part("infos") String data, @Part("plan") int plan_id);

    /**
     * The Stripe and PayPal subscription calls share one form layout: user, key, order id sent as
     * id, and plan.
     */
    @FormUrlEncoded
    @POST("subscription/stripe/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> SubscriptionStripe(@Field("user") Integer id, @Field("key") String key, @Field("id") String order_id, @Field("plan") int plan_id);

    @FormUrlEncoded
    @POST("subscription/paypal/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> SubscriptionPayPal(@Field("user") Integer id, @Field("key") String key, @Field("id") String order_id, @Field("plan") int plan_id);


    /**
     * Support messages need no user key, only email, name and message fields.
     */
    @FormUrlEncoded
    @POST("support/add/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addSupport(@Field("email") String email, @Field("name") String name, @Field("message") String message);

    /**
     * The install id is a String placed in the path, so it is percent-encoded like the other text
     * segments.
     */
    @GET("install/add/{id}/API_TOKEN_PLACEHOLDER/API_SECRET_PLACEHOLDER/")
    Call<ApiResponse> addInstall(@Path("id") String id);

}
