/*
 * Builds a Retrofit client for the TV host with OkHttp logging of full request and response
 * bodies. It offers one call that fetches the programme XML asynchronously.
 */
package org.bitbucket.talbebex.talbebex.rest.requests;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.bitbucket.talbebex.talbebex.fragments.live_stream.LiveStreamContract;
import org.bitbucket.talbebex.talbebex.rest.services.KTvService;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class KTvRequest {

    private static final String TAG = "tv";
    private static final String BASE_URL = "http://www3.tvchannel.example";
    private KTvService mKTvService;
    private Retrofit mRetrofit;
    private LiveStreamContract.View mView;


    public KTvRequest() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (!client.interceptors().contains(loggingInterceptor)) {
            client.addInterceptor(loggingInterceptor);
        }

        // The ktv.tvhost.url system property overrides BASE_URL. No converter is added, so the
        // service's calls can only return raw ResponseBody.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ktv.tvhost.url", BASE_URL)).client(client.build())
                .build();
        mKTvService = mRetrofit.create(KTvService.class);
    }

    public void  loadLiveStream (Callback<ResponseBody> callback){
        // enqueue runs the request in the background. Retrofit on Android delivers the callback on
        // the main thread.
        mKTvService.getLiveStreamXML().enqueue(callback);
    }

}
