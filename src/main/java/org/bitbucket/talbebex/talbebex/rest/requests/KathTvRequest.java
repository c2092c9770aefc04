/*
 * Sends the app's requests to the video portal and finds each archive video's playable file in a
 * storage bucket listing. The portal client is built once in the constructor and serves the
 * newsletter, contact and archive calls. Bucket lookups build their own client with an XML
 * converter. resolveVideoLinks walks a list one index at a time, so each lookup starts only after
 * the previous one has reported. The final callback fires once, after the last item has its URL.
 */
package org.bitbucket.talbebex.talbebex.rest.requests;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import okhttp3.ResponseBody;

import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.contact_us.ContactUsContract;
import org.bitbucket.talbebex.talbebex.fragments.news_letter.NewsLetterContract;
import org.bitbucket.talbebex.talbebex.rest.callbacks.EntityCallback;
import org.bitbucket.talbebex.talbebex.rest.model.Contents;
import org.bitbucket.talbebex.talbebex.rest.model.ListBucketResult;
import org.bitbucket.talbebex.talbebex.rest.services.KathTvService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class KathTvRequest {

    private static final String BASE_URL = "http://www.videoportal.example";
    private static final int VIDEO_ID_PREFIX_LENGTH = 14;
    private static final String TAG = KathTvRequest.class.getCanonicalName();
    private Retrofit mRetrofit;
    private KathTvService mKathTvService;

    public KathTvRequest() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ktv.portal.url", BASE_URL)).build();
        mKathTvService = mRetrofit.create(KathTvService.class);
    }

    /**
     * Fills in video URLs from leftIndex to the end. Each lookup's callback recurses with
     * leftIndex + 1. For example, with 3 items and leftIndex 0, lookups run for 0, 1 and 2 in
     * turn, and the callback gets the list after item 2. A null URL is stored and the walk still
     * continues. leftIndex must be a valid index, so an empty list makes get throw inside the
     * background task and no callback ever comes.
     */
    public void resolveVideoLinks(List<VideoItem> videoItems, int leftIndex, EntityCallback<List<VideoItem>> videoItemCallback){
        // Each step starts its request from AsyncTask's shared background executor, not from the
        // caller's thread or the previous callback's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                fetchVideoLink(videoItems.get(leftIndex).getId(), new EntityCallback<String>() {
                    @Override
                    public void onResult(String videoUrl) {
                        videoItems.get(leftIndex).setVideoUrl(videoUrl);
                        // The same list object that was passed in is handed back, now with its
                        // URLs set.
                        if(leftIndex == videoItems.size() - 1)
                            videoItemCallback.onResult(videoItems);
                        else
                            resolveVideoLinks(videoItems, leftIndex + 1, videoItemCallback);
                    }
                });
            }
        });
    }

    private void fetchVideoLink(String videoId, EntityCallback<String> videoLinkCallback) {
        // Starts with retry 0, the first directory variant in the bucket path.
        fetchVideoLink(videoId, videoLinkCallback, 0);
    }


    private void fetchVideoLink(String videoId, final EntityCallback<String> videoLinkCallback, int retry) {
        // The XML converter is needed so the response parses into ListBucketResult. The bucket's
        // client is kept apart from the portal's fields, which the other requests use.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ktv.bucket.url", "http://videos.storage.example/"))
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
        KathTvService bucketService = retrofit.create(KathTvService.class);
            // The prefix is the fixed path, then the retry number as a directory, then the video
            // id. For example, retry 2 and id abc give kaltura/content/entry/data/0/2/abc, so each
            // retry lists a different directory.
            bucketService.getListBucketResults("kaltura/content/entry/data/0/" + retry + "/" + videoId).enqueue(new Callback<ListBucketResult>() {
                @Override
                public void onResponse(Call<ListBucketResult> call, Response<ListBucketResult> response) {
                    // body() is null for a non-2xx status or an unparsable body. That case reports
                    // null at once; only onFailure retries.
                    ListBucketResult bucketResult = response.body();
                    if (bucketResult == null)
                        videoLinkCallback.onResult(null);
                    else {
                        int count = 0;
                        // Only the first key containing "mp4" is reported. If there is no such
                        // key, null is reported, as for a listing that could not be read.
                        for (Contents contents : bucketResult.getContents()) {
                            // Matches "mp4" anywhere in the key, not only as the file extension.
                            if (contents.getKey().contains("mp4")) {
                                if (count == 0) {
                                    videoLinkCallback.onResult(contents.getKey());
                                    count++;
                                }
                            }
                        }
                        if (count == 0)
                            videoLinkCallback.onResult(null);
                    }

                }

                @Override
                public void onFailure(Call<ListBucketResult> call, Throwable throwable) {
                    // Attempts run for retry 0 to 10, which is 11 requests. After that, no link
                    // is reported, as for a listing that could not be read.
                    if(retry >= 10)
                        videoLinkCallback.onResult(null);
                    else
                    fetchVideoLink(videoId, videoLinkCallback, retry + 1);
                }
            });

    }


    /**
     * Posts the email as a form with fixed values "1", "1" and "jquery" in the other fields. A 2xx
     * status shows success. Any other status, or a network failure, shows a server error.
     */
    public void sendNewsletter(String email, final NewsLetterContract.View newsLetterView) {
        mKathTvService.sendNewsletterEmail(email, "1", "1", "jquery").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("tv", " response " + response);
                    newsLetterView.showSuccess();
                } else
                    newsLetterView.showServerError();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable thr) {
                newsLetterView.showServerError();
            }

        });
    }

    /**
     * Posts name, email and message as form fields. Success is shown only for a 2xx status; any
     * other status or a network failure shows the error message.
     */
    public void sendContactUs(String name, String email, String message, final ContactUsContract.View contactUsView) {
        mKathTvService.sendContactUsInfo(name, email, message).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, " response " + response);
                if (response.isSuccessful()) {
                    Log.d("tv", " response " + response);
                    contactUsView.showSuccessMessage();
                } else
                    contactUsView.showErrorMessage();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                contactUsView.showErrorMessage();
            }
        });
    }

    /**
     * Parsing and threading of the raw body are left to the caller's callback.
     */
    public void loadArchive(final Callback<ResponseBody> archiveCallback) {
        mKathTvService.getArchiveJson().enqueue(archiveCallback);
    }

}
