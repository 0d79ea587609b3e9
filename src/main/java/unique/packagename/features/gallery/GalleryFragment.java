/*
 * Base class for grid galleries shown in a RecyclerView, with multi-select handled through a
 * contextual action mode. Subclasses supply a GalleryAdapter and the delete logic. showGallery
 * installs the adapter only when it has items, hiding the empty message. Tapping a tile opens it,
 * or toggles its selection while selection mode is on. Each toggle starts, refreshes or finishes
 * the action mode, which offers delete and forward while items are selected. The fragment's
 * mActionMode field is shared with the adapter, which creates and clears it.
 */
package unique.packagename.features.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieFragment;
import unique.packagename.ui.UIHelper;

public abstract class GalleryFragment extends VippieFragment implements ActionMode.Callback
{

    private static final int MENU_ITEM_DELETE = 0;

    private static final int MENU_ITEM_FORWARD = 1;

    public static final int SPAN_COUNT = 4;

    protected Handler mHandler = new Handler();

    protected RecyclerView mGalleryRecycler;

    protected GalleryAdapter mAdapter;

    protected TextView mEmptyMessage;

    /**
     * Package-private so the adapter and onDestroyActionMode share one action mode; null means no
     * mode is showing.
     */
    ActionMode mActionMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.gallery_fragment, null);
        mGalleryRecycler = (RecyclerView) v.findViewById(R.id.gallery_recycler);
        mGalleryRecycler.setLayoutManager(getLayoutManager());
        mGalleryRecycler.addItemDecoration(new MarginDecoration(getActivity()));
        mEmptyMessage = (TextView) v.findViewById(R.id.gallery_message);

        // A mode left over from an earlier view is finished so it does not act on the newly
        // created list.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }

        return v;
    }

    @NonNull
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        return new GridLayoutManager(getActivity(), SPAN_COUNT);
    }

    /**
     * When getAdapter returns null or an empty adapter, the empty message stays visible and the
     * recycler gets no adapter. mAdapter is still replaced by that result, which
     * onPrepareActionMode and onDestroyActionMode then see.
     */
    public void showGallery()
    {
        mAdapter = getAdapter();
        if (mAdapter == null || mAdapter.getItemCount() <= 0)
            return;

        mGalleryRecycler.setAdapter(mAdapter);
        mEmptyMessage.setVisibility(View.GONE);
    }

    public abstract GalleryAdapter getAdapter();

    public abstract void deleteItem(Object item);

    @Override
    public String getName(Context context)
    {
        return context.getString(R.string.gallery_title);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Runs again on each invalidate from the adapter, and the menu is rebuilt from scratch
        // each time. With no selection the menu is left empty and false is returned.
        int count = mAdapter.getSelectedItemCount();
        Log.d("GalleryFragment onPrepareActionMode() selectedcount: " + count);
        menu.clear();
        if (count > 0) {
            // Order values 1 for forward and 0 for delete put delete first, whatever order the
            // items are added in.
            menu.add(0, MENU_ITEM_FORWARD, 1, "");
            setParamsForActionMenu(menu, MENU_ITEM_FORWARD, R.drawable.ic_forward);

            mode.setTitle(getString(R.string.gallery_selected, String.valueOf(count)));

            menu.add(0, MENU_ITEM_DELETE, 0, "");
            setParamsForActionMenu(menu, MENU_ITEM_DELETE, R.drawable.ic_delete_w);

            return true;
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // Only delete is handled. Forward, or any other id, just ends the mode. Each selected item
        // goes to deleteItem in ascending position order.
        switch (item.getItemId()) {
            case MENU_ITEM_DELETE:
                List list = mAdapter.getSelectedItems();
                for (Object obj : list) {
                    deleteItem(obj);
                }
                break;
        }

        // finish leads to onDestroyActionMode, which clears the adapter's selection state.
        mode.finish();
        mActionMode = null;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Resets both the selection flag and the selected positions, so the next tap opens an item
        // instead of toggling it.
        mActionMode = null;
        if (mAdapter != null) {
            mAdapter.mSelectionMode = false;
            mAdapter.clearSelections();
        }
    }

    private MenuItem setParamsForActionMenu(Menu menu, int itemId, int icon)
    {
        MenuItem item = menu.findItem(itemId).setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /**
     * Returns a tile edge length in dp: screen width in dp, minus one margin for each gap between
     * columns, divided by span. For example, 1080 px at density 3 is 360 dp; a 12 px margin is 4
     * dp, so with span 4 the result is (360 - 4 * 3) / 4 = 87 dp.
     */
    public static float getRecyclerViewItemSize(Activity activity, int span)
    {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = activity.getResources().getDisplayMetrics().density;
        // Converts recycler_margin from pixels to dp so it can be subtracted from a width that is
        // in dp.
        float margins = activity.getResources().getDimension(R.dimen.recycler_margin) / density;
        float dpWidth = outMetrics.widthPixels / density - margins * (span - 1);
        return dpWidth / span;
    }

    public abstract class GalleryAdapter<T> extends RecyclerView.Adapter<ViewHolder>
    {

        protected List<T> mList;

        /**
         * Keys are adapter positions and only selected positions are stored, so size() equals the
         * number of selected items.
         */
        protected SparseBooleanArray selectedItems;

        boolean mSelectionMode = false;

        private int mSpan;

        private float mTileSize;

        /**
         * list must be non-null because its size is read here, and the fragment must be attached
         * to an activity. Tile size is computed only once, in this constructor.
         */
        public GalleryAdapter(List list, int span)
        {
            super();
            mList = list;
            mSpan = span;
            selectedItems = new SparseBooleanArray(mList.size());
            mTileSize = GalleryFragment.getRecyclerViewItemSize(GalleryFragment.this.getActivity(), mSpan);

        }

        public void toggleSelection(int position)
        {
            // Deselected positions are deleted rather than set to false, which keeps
            // getSelectedItemCount accurate.
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            }
            else {
                selectedItems.put(position, true);
            }

            // Selection mode ends on its own when the last item is deselected.
            mSelectionMode = getSelectedItemCount() > 0;

            handleActionMode();
            notifyItemChanged(position);
        }

        protected void handleActionMode()
        {
            if (mSelectionMode) {
                if (GalleryFragment.this.mActionMode == null) {
                    // The fragment itself is the callback, so onCreateActionMode and
                    // onPrepareActionMode build the menu.
                    GalleryFragment.this.mActionMode = GalleryFragment.this.getActivity().startActionMode(GalleryFragment.this);
                }
                // invalidate reruns onPrepareActionMode so the title count and menu follow every
                // toggle.
                GalleryFragment.this.mActionMode.invalidate();
            }
            else {
                if (GalleryFragment.this.mActionMode != null) {
                    GalleryFragment.this.mActionMode.finish();
                    GalleryFragment.this.mActionMode = null;
                }

            }
        }

        public void clearSelections()
        {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        public int getSelectedItemCount()
        {
            return selectedItems.size();
        }

        public List<T> getSelectedItems()
        {
            List<T> items = new ArrayList<T>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); ++i) {
                // Items come back in ascending position order because SparseBooleanArray keeps its
                // keys sorted.
                items.add(getItem(selectedItems.keyAt(i)));
            }
            return items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_search_web_thumbnail, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            // mTileSize is in dp and is converted to pixels for a square tile. The image and the
            // checkmark overlay share one params object, so both cover the same area.
            int tile = UIHelper.getDpAsPx(parent.getContext(), mTileSize);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tile, tile);
            viewHolder.imageView.setLayoutParams(params);

            if (viewHolder.checkmark != null) {
                viewHolder.checkmark.setLayoutParams(params);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {
            holder.item = getItem(position);
            holder.imageView.setBackgroundColor(holder.imageView.getContext().getResources().getColor(R.color.transparent));
            setThumbnail(holder, (T) holder.item);

            // Visibility is set in both branches because recycled holders may still show an
            // earlier item's checkmark.
            if (selectedItems.get(position)) {
                holder.checkmark.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkmark.setVisibility(View.GONE);
            }

            holder.view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // While selection mode is on, a tap toggles this tile; otherwise the
                    // subclass's onItemClick handles it.
                    if (mSelectionMode) {
                        toggleSelection(position);
                    }
                    else {
                        onItemClick((T) holder.item);
                    }
                }
            });

        }

        public abstract void onItemClick(T item);

        @Override
        public int getItemCount()
        {
            return mList.size();
        }

        public T getItem(int position)
        {
            return mList.get(position);
        }

        public abstract void setThumbnail(ViewHolder holder, T item);

    }

    public class MarginDecoration extends RecyclerView.ItemDecoration
    {

        private int margin;

        public MarginDecoration(Context context)
        {

            margin = context.getResources().getDimensionPixelSize(R.dimen.recycler_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Uses SPAN_COUNT rather than the adapter's span. Positions 0, 4 and 8 get only half a
            // margin above and below, while position 1 also gets a full margin on its right.
            if (parent.getChildLayoutPosition(view) % GalleryFragment.SPAN_COUNT == 0) {
                outRect.set(0, margin / 2, 0, margin / 2);
            }
            else {
                outRect.set(0, margin / 2, margin, margin / 2);
            }
        }

    }

    /**
     * Looks up the tile's child views once per inflation. item holds the bound object that the
     * click listener reads.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        public ImageView imageView;

        public LinearLayout checkmark;

        public LinearLayout infoSection;

        public TextView label;

        public ImageView smallIcon;

        public ImageView icon;

        public View view;

        public Object item;

        public ViewHolder(View view)
        {
            super(view);
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.image);
            infoSection = (LinearLayout) view.findViewById(R.id.gallery_info_section);
            label = (TextView) view.findViewById(R.id.gallery_info_label);
            smallIcon = (ImageView) view.findViewById(R.id.gallery_info_icon_small);
            icon = (ImageView) view.findViewById(R.id.gallery_icon);
            checkmark = (LinearLayout) view.findViewById(R.id.gallery_selection);
        }
    }

}
