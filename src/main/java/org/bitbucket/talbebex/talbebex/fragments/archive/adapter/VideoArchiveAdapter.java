/*
 * Binds a list of archive entries to rows that show a thumbnail, a title, a description and a
 * formatted duration, and highlights the row whose position equals mSelectedItem. A click is
 * handled only while the archive fragment reports no video item clicked. It moves the highlight
 * through selectItem and asks the MainBinder host to open the subcategory or videos element. If
 * the adapter sits inside an AllVideosAdapter row, the click also copies the selection into that
 * parent. Focus changes and clicks both send a synthetic D-pad center key-up to the DPadNavigator
 * singleton. The Context must implement MainBinder, since the click handler casts it.
 */
package org.bitbucket.talbebex.talbebex.fragments.archive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.activities.MainBinder;
import org.bitbucket.talbebex.talbebex.fragments.archive.ArchiveFragment;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.DPadNavigator;

public class VideoArchiveAdapter extends RecyclerView.Adapter<VideoArchiveAdapter.ViewHolder> {

    /**
     * Indexed by adapter position. The adapter keeps the caller's list reference, so changes made
     * to that list show only after a notify call.
     */
    private List<ArchiveItem> mVideosArchive;
    private Context mContext;

    /**
     * -1 marks a top-level adapter. The nested constructor stores the parent's row index, and only
     * then does a click update mParentAdapter.
     */
    private int mParentRow = -1;
    private AllVideosAdapter mParentAdapter;
    private ArchiveFragment mArchiveFragment;

    /**
     * Position drawn highlighted. The starting -1 matches no row, so nothing is highlighted until
     * a click or setSelectedItem.
     */
    private int mSelectedItem = -1;

    public static final String TAG = "org.bitbucket.talbebex.talbebex.fragments.archive.adapter.VideoArchiveAdapter";

    /**
     * Top-level use: mParentRow stays -1 and mParentAdapter stays null, so clicks never reach a
     * parent adapter.
     */
    public VideoArchiveAdapter(List<ArchiveItem> list, Context context, ArchiveFragment archiveFragment) {
        mVideosArchive = list;
        mContext = context;
        mArchiveFragment = archiveFragment;
    }

    /**
     * Package-private constructor for an adapter shown as row parentRow of an AllVideosAdapter, so
     * clicks here also move that parent's selection.
     */
    VideoArchiveAdapter(List<ArchiveItem> list, Context context, int parentRow, AllVideosAdapter parentAdapter, ArchiveFragment archiveFragment) {
        mVideosArchive = list;
        mContext = context;
        mParentRow = parentRow;
        mParentAdapter = parentAdapter;
        mArchiveFragment = archiveFragment;
    }

    @Override
    public VideoArchiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.archive_video_list_item, parent, false);

        return new VideoArchiveAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VideoArchiveAdapter.ViewHolder holder, int position) {
        // The thumbnail address is set on the preview directly and then loaded again through Glide
        // below.
        ArchiveItem model = mVideosArchive.get(position);
        holder.mPreview.setImageURI(Uri.parse(model.getThumbnailUrl()));
        holder.mTitle.setText(model.getTitle());
        holder.mDescription.setText(model.getDescription());
        holder.mDuration.setText(model.getFormattedDuration());

        // Both branches set the background, so a recycled holder that showed the highlight loses
        // it when bound to another position.
        if (position == mSelectedItem) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_default));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        Glide.with(mContext)
                .load(Uri.parse(model.getThumbnailUrl()))
                .into(holder.mPreview);
    }

    @Override
    public int getItemCount() {
        return mVideosArchive.size();
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Sets the field only and notifies nothing, so rows take the new highlight only when they are
     * next bound.
     */
    public void setSelectedItem(final int selectedItem) {
        mSelectedItem = selectedItem;
    }

    /**
     * Inner (non-static) class, so its listeners can reach the adapter's fields and
     * mArchiveFragment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView mDuration;
        private TextView mDescription;
        private ImageView mPreview;
        ViewHolder(View itemView) {
            super(itemView);

            mPreview = (ImageView) itemView.findViewById(R.id.archive_video_preview);
            mTitle = (TextView) itemView.findViewById(R.id.archive_video_title);
            mDescription = (TextView) itemView.findViewById(R.id.archive_video_description);
            mDuration = (TextView) itemView.findViewById(R.id.archive_video_duration);

            setupTypefaces(itemView);

            // Fires on both gaining and losing focus, and sends the same center key-up that a
            // click sends.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), view);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the fragment reports a video item clicked, the whole click is ignored,
                    // including the key forwarding.
                    if (!mArchiveFragment.isVideoItemClicked()) {
                        selectItem();
                        // An open subcategory stays SUBCATEGORY; otherwise VIDEOS is opened.
                        if (((MainBinder) mContext).isSubcategoryActive()) {
                            ((MainBinder) mContext).openArchiveElement(ArchiveFragment.ArchiveElement.SUBCATEGORY);
                        } else {
                            ((MainBinder) mContext).openArchiveElement(ArchiveFragment.ArchiveElement.VIDEOS);
                        }

                        // clearSelection runs first, then the parent records this row and the
                        // clicked position; e.g. a click at position 2 in row 3 leaves the parent
                        // with row 3, item 2.
                        if (mParentRow != -1) {
                            mParentAdapter.clearSelection();
                            mParentAdapter.setSelectedRow(mParentRow);

                            mParentAdapter.setSelectedItem(getAdapterPosition());
                        }

                        // Forwarded after the selection and element changes, with the clicked view
                        // as the target.
                        DPadNavigator.getInstance().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER), v);
                    }
                }
            });

        }

        /**
         * Title and description both get the condensed Roboto asset, and a Typeface is created
         * from assets for each new holder.
         */
        void setupTypefaces(View v) {
            Typeface fTitle = Typeface.createFromAsset(v.getContext().getAssets(), Constants.Font.ROBOTO_CONDENSED);
            mTitle.setTypeface(fTitle);
            Typeface fDesc = Typeface.createFromAsset(v.getContext().getAssets(), Constants.Font.ROBOTO_CONDENSED);
            mDescription.setTypeface(fDesc);
        }

        /**
         * The old index is notified before mSelectedItem changes and the new one after. Swapping
         * the order would pass the same index twice.
         */
        private void selectItem() {
            VideoArchiveAdapter.this.notifyItemChanged(mSelectedItem);
            mSelectedItem = getAdapterPosition();
            VideoArchiveAdapter.this.notifyItemChanged(mSelectedItem);
        }
    }


}
