/*
 * Fills a RecyclerView with square attachment thumbnails and one trailing "add" cell, never
 * showing more than MAX_ITEMS_COUNT cells. It keeps a reference to the caller's list, not a copy,
 * so the caller must notify the adapter after changing that list. Clicks on a thumbnail report its
 * index to IOnOptionClicked.onItem, and a click on the add cell calls onAdd.
 */
package unique.packagename.features.attachment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.ui.UIHelper;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder> {

    /**
     * Side of each square thumbnail in dp; it is turned into pixels when each holder is created.
     */
    private float mImageWidth;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageCaptureFragmentActivity.Attachment attachment;

        public ViewHolder(View v) {
            super(v);

            imageView = (ImageView) v.findViewById(R.id.image);
        }
    }

    private static final int ADD_ONE_FOR_PLUS = 1;
    /**
     * The cap covers every cell, the add cell included.
     */
    public static final int MAX_ITEMS_COUNT = 10;

    ArrayList<ImageCaptureFragmentActivity.Attachment> mDataset;
    ImageCaptureFragmentActivity.IOnOptionClicked mItemClickListener;

    public ImageRecyclerAdapter(ArrayList<ImageCaptureFragmentActivity.Attachment> myDataset, float imageWidth, ImageCaptureFragmentActivity.IOnOptionClicked itemClickListener) {
        mDataset = myDataset;
        mImageWidth = imageWidth;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_recycler_thumbnail, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // Converted per parent context, so the size follows that screen's density.
        int imageWidth = UIHelper.getDpAsPx(parent.getContext(), mImageWidth);

        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(imageWidth,imageWidth);

        vh.imageView.setLayoutParams(imageLayout);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Positions beyond the data set are the add cell, which sits at index size().
        if( position < mDataset.size() ) {

        holder.attachment = mDataset.get(position);
        setThumbnail(holder);

        // A recycled holder may have been the add cell, so its framed background must be cleared
        // here.
        holder.imageView.setBackgroundColor(holder.imageView.getContext().getResources().getColor(R.color.transparent));

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the index up at click time, so it stays right after items move. If the
                // attachment was removed, indexOf gives -1 and the click is ignored.
                int holderPosition = mDataset.indexOf(holder.attachment);
                if (holderPosition >= 0) {
                    mItemClickListener.onItem(holderPosition);
                }
            }
        });
        }else{
            holder.imageView.setImageResource(R.drawable.btn_pick_2);
            holder.imageView.setBackgroundResource(R.drawable.frame_rounded_black_white_bg);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onAdd();
                }
            });
        }
    }

    private void setThumbnail(ViewHolder holder){
        // type 1 is a video attachment
        if(holder.attachment.type == 1){
            // Decodes a frame from the video file on the binding thread every time the cell is
            // bound; a null result falls back to a placeholder.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(holder.attachment.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if(bitmap == null){
                holder.imageView.setImageResource(R.drawable.bck_video_play);
                Log.e("ImageRecyclerAdapter: I'm to stupid to create video thumbnail");
            }else
                holder.imageView.setImageBitmap(bitmap);
        }else
            holder.imageView.setImageURI(holder.attachment.uri);
    }


    @Override
    public int getItemCount() {
        // Count of items plus one add cell, capped. With 3 items this gives 4 cells, the add cell
        // last. With 9 it gives 10 and the add cell is still shown. With 10 or more it gives 10
        // cells, all thumbnails, and no add cell.
        final int DATA_SET_COUNT = mDataset.size() + ADD_ONE_FOR_PLUS;
        return DATA_SET_COUNT < MAX_ITEMS_COUNT ? DATA_SET_COUNT : MAX_ITEMS_COUNT;
    }
}
