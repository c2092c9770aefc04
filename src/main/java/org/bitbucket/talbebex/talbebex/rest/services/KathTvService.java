/*
 * Retrofit endpoints used against both the portal and the storage bucket. getListBucketResults
 * returns a parsed type, so its client needs an XML converter; the other calls return raw bodies.
 */
package org.bitbucket.talbebex.talbebex.rest.services;

import okhttp3.ResponseBody;

import org.bitbucket.talbebex.talbebex.rest.model.ListBucketResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface KathTvService {

    /**
     * encoded = true inserts the value without escaping, so slashes in it form extra path
     * segments.
     */
    @GET("{links}")
    Call<ResponseBody> getVideoLinks(@Path(value = "links", encoded = true) String links);

    /**
     * With an empty relative path, the request goes to the bucket base URL with ?prefix=..., and
     * the reply is parsed into a ListBucketResult of matching keys.
     */
    @GET("?")
    Call<ListBucketResult> getListBucketResults(@Query("prefix") String prefix);

    @GET("/nc/kategorien/serien/list/{category}")
    Call<ResponseBody> getVideos(@Path(value = "category", encoded = true) String category);

    @GET("/kategorien/{category}/")
    Call<ResponseBody> getCategoryVideos(@Path("category") String category);

    /**
     * Form-encoded POST to the site root. Retrofit URL-encodes the bracketed field names and the
     * values.
     */
    @FormUrlEncoded
    @POST("/")
    Call<ResponseBody> sendNewsletterEmail(@Field("tx_odsajaxmailsubscription_pi1[email]") String email,@Field("no_cache") String no_cache,@Field("tx_odsajaxmailsubscription_pi1[submit]") String submit,@Field("tx_odsajaxmailsubscription_pi1[ajax]") String ajax);

    /**
     * The query string in this path is fixed and already percent-encoded, so it is sent unchanged
     * with every post.
     */
    @FormUrlEncoded
    @POST("/?tx_powermail_pi1%5Baction%5D=create&tx_powermail_pi1%5Bcontroller%5D=Form&cHash=9f23a8237d3c8b0188825ede23f53435")
    Call<ResponseBody> sendContactUsInfo(@Field("tx_powermail_pi1[field][vorname]") String name, @Field("tx_powermail_pi1[field][e_mail]") String email, @Field("tx_powermail_pi1[field][nachricht]") String message);

    @GET("/getdata.php")
    Call<ResponseBody> getArchiveJson();

}
