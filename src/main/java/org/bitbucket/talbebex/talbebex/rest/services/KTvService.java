/*
 * Retrofit endpoints on the TV host that return raw bodies. Only the programme XML path starts
 * with a slash, so Retrofit resolves it from the host root rather than relative to the base URL's
 * path.
 */
package org.bitbucket.talbebex.talbebex.rest.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface KTvService {

    @GET("hohe-qualität")
    Call<ResponseBody> getHighQuality();

    @GET("niedrige-qualität")
    Call<ResponseBody> getLowQuality();

    @GET("mittlere-qualität")
    Call<ResponseBody> getMiddleQuality();

    @GET("live-stream")
    Call<ResponseBody> getLiveStream();

    @GET("/Widgets/ProgrammBooklet/sendungen.xml")
    Call<ResponseBody> getLiveStreamXML();

}
