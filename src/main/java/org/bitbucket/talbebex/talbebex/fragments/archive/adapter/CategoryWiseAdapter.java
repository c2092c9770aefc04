/*
 * Lists the archive items of one category and reacts to taps. A tapped container replaces the
 * shown list with its own items. A tapped video starts full-screen playback. Before playing,
 * containers are dropped from a copy of the list and the tapped index is shifted to match.
 * Playback waits for a connectivity check and for the tapped video's links to be resolved. The
 * list then reaches FullScreenActivity through the static tempItemsData field, and the start index
 * travels in the intent. The fragment's isSubCategoryOpen flag is set on entering a container and
 * cleared on playing.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.FullScreenActivity;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItemContainer;
import org.bitbucket.talbebex.talbebex.rest.callbacks.EntityCallback;
import org.bitbucket.talbebex.talbebex.rest.requests.KathTvRequest;
import org.bitbucket.talbebex.talbebex.utils.Utils;

public class CategoryWiseAdapter extends RecyclerView.Adapter<CategoryWiseAdapter.ViewHolder> {

    private List<ArchiveItem> mVideosArchive;
    private Context mContext;
    /**
     * Holds the position of the row bound most recently, not of a user selection.
     */
    private int mSelectedPosition;
    private ArchiveFragment mArchiveFragment;


    public CategoryWiseAdapter(Context context, List<ArchiveItem> videoItems, ArchiveFragment archiveFragment) {
        mContext = context;
        mVideosArchive = videoItems;
        mArchiveFragment = archiveFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_category_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ArchiveItem item = mVideosArchive.get(position);
        holder.mSingleCategoryTitle.setText(item.getTitle());
        holder.mSingleCategoryTime.setText(item.getFormattedDuration());
        // The preview is first set directly from the URI, then Glide loads the same URL into the
        // same view.
        holder.mSingleCategoryVideoPreview.setImageURI(Uri.parse(item.getThumbnailUrl()));
        holder.mSingleCategoryDescription.setText(item.getDescription());
        Glide.with(mContext).load(Uri.parse(item.getThumbnailUrl())).into(holder.mSingleCategoryVideoPreview);

        mSelectedPosition = position;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time. Any other kind of ArchiveItem does
                // nothing on a tap.
                if (item instanceof VideoItemContainer) {
                    openSubCategory((VideoItemContainer) item);
                } else if (item instanceof VideoItem) {
                    playFromList(mVideosArchive, position, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mVideosArchive.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mSingleCategoryTitle;
        private TextView mSingleCategoryTime;
        private ImageView mSingleCategoryVideoPreview;
        private TextView mSingleCategoryDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            mSingleCategoryTitle = itemView.findViewById(R.id.single_category_video_title);
            mSingleCategoryTime = itemView.findViewById(R.id.single_category_video_duration);
            mSingleCategoryVideoPreview = itemView.findViewById(R.id.single_category_video_preview);
            mSingleCategoryDescription = itemView.findViewById(R.id.single_category_video_description);
        }
    }

    private void playFromList(List<ArchiveItem> items, int itemPosition, int startIndex) {
        mArchiveFragment.isSubCategoryOpen  = false ;
        // Works on a copy, so containers are never removed from the list on screen.
        final List videoItems = new ArrayList<>(items);
        //remove group items from list
        for (int i = videoItems.size() - 1; i >= 0; i--) {
            if (videoItems.get(i) instanceof VideoItemContainer) {
                videoItems.remove(i);
                // Each container removed before the tapped item moves it one place left. For [C,
                // V, C, V] with a tap on 3: removing index 2 gives 2, removing index 0 gives 1,
                // and the result [V, V] still has the tapped video at index 1.
                if (i < itemPosition) {
                    itemPosition--;
                }
            }
        }
        final int finalItemPosition = itemPosition;

        // Nothing is resolved or started without a connection. A failed check only shows a timed
        // alert.
        Utils.checkInternetConnection(new RequestStateCallback() {
            @Override
            public void onSuccess(Object o) {
                KathTvRequest resolver = new KathTvRequest();
                // Only the tapped video is sent for link resolution. Full-screen playback starts
                // once the result arrives, with the whole filtered list.
                resolver.resolveVideoLinks(Collections.singletonList((VideoItem) videoItems.get(finalItemPosition)), 0, new EntityCallback<List<VideoItem>>() {
                    @Override
                    public void onResult(List<VideoItem> entity) {
                        startFullScreen(videoItems, finalItemPosition);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Utils.showTimedAlert(mContext, mContext.getString(R.string.error_internet_connection_title), mContext.getString(R.string.error_internet_connection_message));
            }
        }, mContext);
    }

    private void openSubCategory(VideoItemContainer container) {
            mArchiveFragment.isSubCategoryOpen  =true ;
            setVideos((List) container.getVideoItems());
    }

    public void setVideos(List<ArchiveItem> videoItems) {
        mVideosArchive = videoItems;
        notifyDataSetChanged();
    }

    /**
     * Static, so the item list passes to FullScreenActivity without going through the Bundle. It
     * stays set until the next start replaces it.
     */
    public static List<VideoItem> tempItemsData;

    private void startFullScreen(List<VideoItem> items, int itemPosition) {
        tempItemsData = items;
        Intent intent = new Intent(mContext, FullScreenActivity.class);
        // SINGLE_TOP makes a FullScreenActivity already on top receive the intent instead of a new
        // one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // The videos key is sent with an empty string, while the list itself goes through
        // tempItemsData.
        bundle.putString(FullScreenActivity.ARCHIVE_VIDEOS, "");
        bundle.putInt(FullScreenActivity.ARCHIVE_PLAY_POSITION, itemPosition);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
