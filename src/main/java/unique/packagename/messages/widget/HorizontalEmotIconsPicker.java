/*
 * Spreads the distinct emoticons over swipeable pages, each page a grid. onMeasure() reads icon
 * and padding sizes from resources, derives the column count from the width and the rows per page
 * from MAX_PAGES, forces the pager's height to fit those rows, then passes the geometry to
 * IconPagesAdapter. That adapter computes the page count and builds one GridView per page, each
 * backed by a PageAdapter that shows a slice of the shared emoticon array starting at page *
 * iconsPerPage. Taps on any page go to the picked listener held by IconPagesAdapter.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import unique.packagename.messages.EmotIcons;

public class HorizontalEmotIconsPicker extends ViewPager {
    /**
     * Rows per page are chosen so that all icons fit in at most this many pages.
     */
    public static final int MAX_PAGES = 2;

    /**
     * Adapter that manages pages - it creates and maintains GridView control for each page.
     */
    static class IconPagesAdapter extends PagerAdapter {
        private Context mContext;
        EmotIcons.Entry[] mEmots;
        private int mCols;
        private int mIconWidth;
        private int mIconHeight;
        private int mIconPadding;
        private int mIconsPerPage;
        private int mPagesCount;
        EmotIconsPicker.IEmotIconPickedListener mListener;

        public IconPagesAdapter(Context context) {
            mContext = context;
            mEmots = filterDuplicates(EmotIcons.getEmotIcons());
        }

        /**
         * Keeps the first entry per icon resource id, in order; ids [a, b, a] give [a, b].
         */
        private EmotIcons.Entry[] filterDuplicates(EmotIcons.Entry[] emots) {
            // emot list contains duplicates, filter it
            HashSet<Integer> emotIconIds = new HashSet<Integer>();
            ArrayList<EmotIcons.Entry> emotList = new ArrayList<EmotIcons.Entry>();
            EmotIcons.Entry[] emotsFiltered;
            for(EmotIcons.Entry emot: emots) {
                Integer iconResId = emot.iconResId();
                if (!emotIconIds.contains(iconResId)) {
                    emotIconIds.add(iconResId);
                    emotList.add(emot);
                }
            }
            emotsFiltered = new EmotIcons.Entry[emotList.size()];
            emotList.toArray(emotsFiltered);
            return emotsFiltered;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its GridView itself, as returned from instantiateItem().
            return view.equals(o);
        }

        @Override
        public int getCount() {
            // Zero until the first updatePages() call from onMeasure(), so no pages exist before
            // the first measure pass.
            return mPagesCount;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            GridView grid = new GridView(mContext);
            grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            grid.setHorizontalSpacing(0);
            grid.setVerticalSpacing(0);
            grid.setNumColumns(mCols);
            grid.setGravity(Gravity.CENTER);
            grid.setOnItemClickListener(new GridItemClickListener());
            grid.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding), 0, 0);

            // Page 2 with 30 icons per page starts at entry 60.
            int offset = position * mIconsPerPage;
            // Every page shares the same filtered array; the grid is then added to the pager at
            // index 0 and returned as the page key.
            grid.setAdapter(new PageAdapter(mContext, mEmots, offset, mIconsPerPage, mIconWidth, mIconHeight, mIconPadding));

            ((ViewPager)container).addView(grid, 0);
            return grid;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged() destroy and rebuild every page,
            // so a new column count or icon size reaches grids already shown.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((GridView) object);
        }

        public void updatePages(int rows, int cols, int iconWidth, int iconHeight, int padding) {
            // Skips the rebuild when the column count and icons per page are unchanged, even if
            // icon size or padding differ; the first call always proceeds because mCols starts at
            // 0 and cols is at least 1.
            if (mCols == cols && mIconsPerPage == rows * cols) {
                return;
            }
            mIconsPerPage = rows * cols;
            mCols = cols;
            mIconWidth = iconWidth;
            mIconHeight = iconHeight;
            mIconPadding = padding;
            calculatePagesCount();
            notifyDataSetChanged();
        }

        private void calculatePagesCount() {
            // 45 icons at 30 per page give 1 full page plus a partial one, so 2 pages;
            // mIconsPerPage must be above zero here.
            mPagesCount = mEmots.length / mIconsPerPage; // how much full pages
            if (mEmots.length % mIconsPerPage > 0)       // if there is last partially filled page then one this page will be added to total
                ++mPagesCount;
        }

        public void setEmotIconPickedListener(EmotIconsPicker.IEmotIconPickedListener listener) {
            this.mListener = listener;
        }

        /**
         * Event handler that notifies listener that user picked an emot.
         */
        class GridItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is the page's own PageAdapter, so the page-local position is mapped
                // through that page's offset.
                EmotIcons.Entry emot = (EmotIcons.Entry) parent.getAdapter().getItem(position);
                if (mListener != null) {
                    mListener.onEmotIconPicked(emot);
                }

            }
        }
    }

    /**
     * Adapter that manage single page in ViewPager. Page is a GridView, so adapter manage data displayed in particular grid view.
     */
    static class PageAdapter extends BaseAdapter {

        private int mOffset;
        private EmotIcons.Entry[] mEmotIcons;
        private int mCount;
        private Context mContext;
        private int mIconWidth;
        private int mIconHeight;
        private int mIconPadding;
        private int mIconWidthWithPaddings;
        private int mIconHeightWithPaddings;


        public PageAdapter(Context context, EmotIcons.Entry[] emots, int offset, int count, int iconWidth, int iconHeight, int iconPadding) {
            mEmotIcons = emots;
            mOffset = offset;
            mCount = count;
            mContext = context;
            mIconWidth = iconWidth;
            mIconHeight = iconHeight;
            mIconPadding = iconPadding;

            // precount property so getView() don't need to perform it on each request
            mIconWidthWithPaddings = mIconPadding * 2 + mIconWidth;
            mIconHeightWithPaddings = mIconPadding * 2 + mIconHeight;
        }

        @Override
        public int getCount() {
            // The last page may be partial: 45 icons, 30 per page and offset 30 give min(30, 15) =
            // 15 cells.
            return Math.min(mCount, mEmotIcons.length - mOffset);
        }

        @Override
        public Object getItem(int pos) {
            // pos is local to the page; mOffset maps it into the shared array.
            return mEmotIcons[mOffset + pos];
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup vg) {
            ImageView imageView;
            if (convertView != null) {
                // Cells are always created here as ImageViews, so the cast on reuse holds; every
                // property below is set again because a recycled view may have shown another
                // position.
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(mContext);
            }
            EmotIcons.Entry entry = (EmotIcons.Entry)getItem(pos);
            // Each cell is the icon size plus padding on both sides: a 40 px icon with 4 px
            // padding takes 48 px.
            imageView.setLayoutParams(new AbsListView.LayoutParams(mIconWidthWithPaddings, mIconHeightWithPaddings));
            imageView.setImageResource(entry.iconResId());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);

            return imageView;
        }
    }

    private IconPagesAdapter mAdapter;

    public HorizontalEmotIconsPicker(Context context) {
        super(context);
        init(context);
    }

    public HorizontalEmotIconsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mAdapter = new IconPagesAdapter(context);
        setAdapter(mAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int iconW;
        final int iconH;
        final int padding;
        final int totalWidth;
        final int cols;
        // Get the requested dimensions
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        iconW = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_width);
        iconH = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_height);
        padding = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);

        int maxH = getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_max_height);
        // Columns that fit the width: 480 px across with 40 px icons and 4 px padding gives 480 /
        // 48 = 10. At least one, even if one cell is wider than the view.
        cols = Math.max(1, widthSize / (iconW + padding * 2));
        int rows = countRowsPerPage(cols);
        // Used as the pager's height: each row takes the icon height plus padding on both sides,
        // with four paddings added, so 3 rows of 40 px icons with 4 px padding give 3 * 48 + 16 =
        // 160.
        totalWidth = rows * (iconH  + padding * 2) + padding * 4;

        Log.v(String.format("EMOTS maxH:%d H:%d rows : %d iconSize:%d iconPadding:%d", maxH, totalWidth, rows, iconH, padding));

        // Height is forced to EXACTLY whatever the incoming height spec was, so the parent cannot
        // stretch or shrink the pager.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass; updatePages() returns early unless the grid shape changed.
        mAdapter.updatePages(rows, cols, iconW, iconH, padding);
    }

    /**
     * Calculate number of rows per page.
     * @param cols   number of columns in page
     * @return number of rows
     */
    protected int countRowsPerPage (int cols) {
        // Total rows needed if one page held everything, then split over MAX_PAGES: 45 icons in 10
        // columns need 5 rows, so ceil(5 / 2) = 3 rows per page.
        int rows = (int)Math.ceil((double)mAdapter.mEmots.length / (double)cols);
        return (int)Math.ceil((double)rows / (double)MAX_PAGES);
    }

    private String specMode(int mode) {
        String result = "";
        switch (mode) {
            case MeasureSpec.AT_MOST:
                result = "AT_MOST";
                break;
            case MeasureSpec.UNSPECIFIED:
                result = "UNSPECIFIED";
                break;
            case MeasureSpec.EXACTLY:
                result = "EXACTLY";
                break;
        }
        return result;
    }


    /**
     * The listener is kept in the pager adapter, so every page's grid reaches it.
     */
    public void setEmotIconPickedListener(EmotIconsPicker.IEmotIconPickedListener listener) {
        mAdapter.setEmotIconPickedListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Because the listener is dropped on detach, a view that is attached again needs
        // setEmotIconPickedListener() called again.
        mAdapter.setEmotIconPickedListener(null);
        super.onDetachedFromWindow();
    }
}
