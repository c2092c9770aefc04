package org.bitbucket.talbebex.talbebex.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.Category;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.CategoryItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItemContainer;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoType;
import org.bitbucket.talbebex.talbebex.rest.requests.KathTvRequest;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class represents all hybrid data storage of archive video items.
 * The model may reside in the in-memory cache, the on-disk SQLite database, or on the remote server.
*/

public class ArchiveRepository {

    /**
     * Single shared instance. initialize() must run exactly once before getInstance(); a second
     * call throws.
     */
    private static ArchiveRepository sInstance;
    private List<CategoryItem> mCategoryItems = null;
    private List<ArchiveItem> mAllVideoItems;
    private ArchiveDatabase mArchiveDatabase;
    private boolean mIsProcessing;
    private RequestStateCallback mSubscribePresenter;
    /** The subscriber asked for the categories, which only finishLoading delivers. */
    private boolean mWantsCategories;
    private Category mCurrentCategory;

    public final static String TAG = ArchiveRepository.class.getCanonicalName();

    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Already initialized");
        }
        sInstance = new ArchiveRepository(context);
    }

    private ArchiveRepository(Context context) {
        mArchiveDatabase = new ArchiveDatabase(context);
        mCurrentCategory = Category.ALLE_VIDEOS;
        // Loading starts as soon as the instance is built, so data can be ready before the first
        // request arrives.
        loadArchive();
    }

    public static ArchiveRepository getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return sInstance;
    }

    /**
     * mIsProcessing stays true until the categories are filled, or a failure is delivered. While
     * it is true, requestCategoryItems subscribes its listener to the running load.
     */
    private void loadArchive() {
        mIsProcessing = true;

        mArchiveDatabase.checkCreationDate(new RequestStateCallback() {
            @Override
            public void onSuccess(Object created) {
                // database was created
                mCategoryItems = new ArrayList<>();
                // Success from checkCreationDate means the local database holds data. Failure
                // falls through to the server.
                loadVideosFromDatabase();
            }

            @Override
            public void onFailure(String errorMessage) {
                // database is empty
                fetchVideosFromServer();
            }
        });
    }

    /**
     * The field mCurrentCategory is set from category. requestCategoryItems passes null, and
     * deliverResult treats null as ALLE_VIDEOS.
     */
    private void dispatchRequest(RequestStateCallback listener, boolean wantsCategories, Category category) {
        mSubscribePresenter = listener;
        mWantsCategories = wantsCategories;
        mCurrentCategory = category;
        if (wantsCategories) {
            if (mCategoryItems != null && !mCategoryItems.isEmpty()) {
                // state: data is ready
                finishLoading(null);
            } else {
                // state: data is empty, download it
                loadArchive();
            }
        } else {
            if (mAllVideoItems != null && !mAllVideoItems.isEmpty()) {
                // state: data is ready
                deliverResult(mCurrentCategory, null);
            } else {
                // state: data is empty, download it
                loadArchive();
            }
        }
    }

    private void loadVideosFromDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on its own thread, so the callbacks and the field writes happen off
                // the caller's thread.
                mArchiveDatabase.loadVideoItems(new RequestStateCallback<List<VideoItem>>() {
                    @Override
                    public void onSuccess(List<VideoItem> archiveVideoItems) {

                        mAllVideoItems = groupVideoItems(archiveVideoItems);
                        // Delivery happens before the categories are filled. deliverResult only
                        // answers a listener of the item list; one of the categories is answered by
                        // the finishLoading call at the end of the chain.
                        deliverResult(mCurrentCategory, null);

                        mCategoryItems = new ArrayList<>();
                        fillCategories(Category.DOKUMENTATION);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // finishLoading notifies and clears the subscriber first, so the
                        // deliverResult call after it only resets mIsProcessing.
                        finishLoading(errorMessage);
                        deliverResult(mCurrentCategory, errorMessage);
                    }
                });
            }
        }).start();
    }

    private void fetchVideosFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An error status has no body to parse.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        try {
                            String serverData = response.body().string();
                            Log.e("Server Response -- ", serverData);

                            Gson gson = new Gson();
                            ArchiveVideoItemPojo pojo = gson.fromJson(serverData, ArchiveVideoItemPojo.class);

                            List<VideoItem> archiveVideoItems = new ArrayList<>();
                            List<VideoItem> list = pojo.getData();
                            for (int i = 0; i < list.size(); i++) {
                                VideoItem it = list.get(i);
                                // Only items whose deleted flag equals "0" are kept, displayed and
                                // saved.
                                if (it.getDeleted().equals("0")) {
                                    archiveVideoItems.add(it);
                                }
                            }

                            mAllVideoItems = groupVideoItems(archiveVideoItems);
                            Log.d("tv", "loaded from server archiveVideoItems " + mAllVideoItems.size());
                            Log.d("tv", "mCurrentCategory " + mCurrentCategory);
                            deliverResult(mCurrentCategory, null);
                            mCategoryItems = new ArrayList<>();
                            fillCategories(Category.DOKUMENTATION);
                            // Items are saved after delivery, with the current time passed
                            // alongside them.
                            mArchiveDatabase.saveVideoItems(archiveVideoItems, TimeConverter.currentDate().getTime());
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("tv", "error " + e.getLocalizedMessage());
                            // A body that cannot be read fails the load like no answer at all.
                            onFailure(call, e);
                        }
                    }

                    /**
                     * Ends the load and tells the waiting listener; no categories were filled.
                     */
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mIsProcessing = false;
                        mCategoryItems = new ArrayList<>();
                        finishLoading("Failed to get data from server");
                    }
                };

                new KathTvRequest().loadArchive(callback);
            }
        }).start();
    }

    /**
     * Before loading video items we need to group them by tags.
     * @param items Loaded video items from database or server
     * @return List of grouped plain video items with separated containers
     */
    private List<ArchiveItem> groupVideoItems(List<VideoItem> items) {
        // Items with the same non-empty tags string share one container, and untagged items stay
        // plain. Example: tags "a", "a", "" produce one container holding two items plus one plain
        // item. Plain items come first in input order, followed by containers in HashMap iteration
        // order.
        Map<String, VideoItemContainer> hashMap = new HashMap<>();
        List<ArchiveItem> archiveItems = new LinkedList<>();

        for (VideoItem videoItem : items) {
           if (videoItem.getTags() != null && !videoItem.getTags().isEmpty()) {
               if (hashMap.containsKey(videoItem.getTags())) {
                   videoItem.setVideoType(VideoType.VIDEO_ITEM_CONTAINER);
                   hashMap.get(videoItem.getTags()).getVideoItems().add(videoItem);
               } else {
                   List<VideoItem> itemList = new LinkedList<>();
                   videoItem.setVideoType(VideoType.VIDEO_ITEM_CONTAINER);
                   itemList.add(videoItem);
                   VideoItemContainer videoItemContainer = new VideoItemContainer(itemList);
                   hashMap.put(videoItem.getTags(), videoItemContainer);
               }
           } else {
               videoItem.setVideoType(VideoType.VIDEO_ITEM);
               archiveItems.add(videoItem);
           }
        }

        for (Map.Entry<String, VideoItemContainer> entry : hashMap.entrySet()) {
            archiveItems.add(entry.getValue());
        }

        // Returned as an ArrayList for indexed access. The LinkedList is only used while building.
        return new ArrayList<>(archiveItems);
    }

    /**
     * Recursively fill categories with loaded archive video items. When the last
     * category is reached the data preparation for an archive fragment
     * will be completed.
     *
     * @param category next category which items must be filled
     */
    private void fillCategories(final Category category) {

        // Each step runs on a new thread that adds one CategoryItem and then starts the next step,
        // so the appends to mCategoryItems happen one after another. Constants declared before the
        // starting category are skipped. The last enum constant is never filled; it only ends the
        // chain and triggers finishLoading.
        new Thread() {
            @Override
            public void run() {
                if (category.ordinal() == (Category.values().length - 1)) {
                    finishLoading(null);
                    Log.d("tv", "categories filled");

                } else {
                    List<ArchiveItem> list = new LinkedList<>();

                    list.addAll(getItemsForCategory(category));

                    mCategoryItems.add(new CategoryItem(category.getCategoryResId(), list));

                    fillCategories(Category.values()[category.ordinal() + 1]);
                }
            }
        }.start();
    }

    /**
     * Loops through all archive video items and looks for the items that contains
     * specified category name.
     *
     * @param category specified category
     * @return the list of items in the specified category
     */
    private List<ArchiveItem> getItemsForCategory(Category category) {
        // ALLE_VIDEOS returns the shared mAllVideoItems list itself. Other categories return a new
        // ArrayList of the items whose categories contain the category name.
        List<ArchiveItem> videoItems = new LinkedList<>();
        switch (category) {
            case ALLE_VIDEOS:
                videoItems = mAllVideoItems;
                break;
            default:

                for (ArchiveItem archiveItem : mAllVideoItems) {
                    if (archiveItem.getCategories().contains(category.getCategoryName())) {
                        videoItems.add(archiveItem);
                    }
                }
                videoItems = new ArrayList<>(videoItems);
                break;
        }
        return videoItems;
    }

    public synchronized void requestCategoryItems(RequestStateCallback<List<CategoryItem>> listener) {
        // While a load is running, the listener waits for the categories it fills.
        if (!mIsProcessing) {
            dispatchRequest(listener, true, null);
        } else {
            mSubscribePresenter = listener;
            mWantsCategories = true;
        }
    }

    /**
     * Sorts every category list by crdate, largest first. crdate must parse as a long, otherwise
     * NumberFormatException is thrown. Holds the lock of requestCategoryItems, so a listener that
     * subscribes meanwhile is answered here or starts a load of its own.
     */
    private synchronized void finishLoading(String errorMessage) {
        for (CategoryItem categoryItem: mCategoryItems) {
            Collections.sort(categoryItem.getVideoItems(), new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((ArchiveItem)o1, (ArchiveItem)o2);
                }

                public int compareItems(ArchiveItem v1, ArchiveItem v2) {
                    String uploadTime1 = v1.getCrdate();
                    if (v1 instanceof VideoItemContainer) {
                        ((VideoItemContainer)v1).getVideoItems().get(0).getCrdate();
                    }

                    String uploadTime2 = v2.getCrdate();
                    if (v2 instanceof VideoItemContainer) {
                        ((VideoItemContainer)v2).getVideoItems().get(0).getCrdate();
                    }

                    return (int)(Long.parseLong(uploadTime2) - Long.parseLong(uploadTime1));
                }
            });
        }

        mIsProcessing = false;

        if (mSubscribePresenter != null) {
            if (errorMessage != null) {
                mSubscribePresenter.onFailure(errorMessage);
            } else {
                mSubscribePresenter.onSuccess(mCategoryItems);
            }
            // Each listener is answered at most once.
            mSubscribePresenter = null;
        }
    }

    /**
     * Pass loaded data to the subscribed listener.
     */
    private synchronized void deliverResult(Category category, String errorMessage) {
        // An error clears the processing flag even when no listener is registered. Data leaves it
        // set while the categories are filled after it; finishLoading clears it then.
        if (errorMessage != null) {
            mIsProcessing = false;
        }

        if (mSubscribePresenter != null && !mWantsCategories) {
            if (errorMessage != null) {
                mSubscribePresenter.onFailure(errorMessage);
            } else {
                if (category == null) {
                    category = Category.ALLE_VIDEOS;
                }
                switch(category) {
                    case ALLE_VIDEOS:
                        mSubscribePresenter.onSuccess(mAllVideoItems);
                        break;
                    default:
                        mSubscribePresenter.onSuccess(getItemsForCategory(category));
                        break;
                }
            }
            mSubscribePresenter = null;
        }
    }
}
