/*
 * Shows every distinct emoticon in a grid inflated from a layout and reports the tapped entry to a
 * listener. The inner adapter loads the emoticon list once, drops entries that share an icon
 * resource, and renders each one as an ImageView. init() inflates the layout into this view, binds
 * the adapter to the grid found by id, and forwards clicks to whichever listener is set when the
 * tap happens. In edit mode (isInEditMode()) nothing is inflated and no grid exists.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.HashSet;

import unique.packagename.messages.EmotIcons;

public class EmotIconsPicker extends RelativeLayout {

    public static interface IEmotIconPickedListener {
        void onEmotIconPicked(EmotIcons.Entry emot);
    }


    /**
     * Inner, non-static class, so getView() can use the picker's context; the entry array is fixed
     * once, when the adapter is built.
     */
    class EmotsAdapter extends BaseAdapter {
        private EmotIcons.Entry[] mEmotIcons;

        EmotsAdapter() {
            mEmotIcons = filterDuplicates(EmotIcons.getEmotIcons());
        }

        /**
         * Keeps the first entry for each icon resource id and preserves order, so ids [a, b, a]
         * become [a, b]; an empty input gives an empty array.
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
        public int getCount() {
            return mEmotIcons.length;
        }

        @Override
        public Object getItem(int pos) {
            return mEmotIcons[pos];
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup vg) {
            View result;
            // Recycled cells are always ImageViews made below, so reuse only swaps the image.
            if (convertView != null) {
                result = convertView;
            } else {
                result = new ImageView(getContext());
            }
            EmotIcons.Entry entry = (EmotIcons.Entry)getItem(pos);
            ((ImageView)result).setImageResource(entry.iconResId());

            return result;
        }
    }



    /**
     * Field initializers run before the constructor bodies call init(), so the adapter already
     * exists when it is set on the grid.
     */
    EmotsAdapter mAdapter = new EmotsAdapter();
    private GridView mEmotsGrid;
    IEmotIconPickedListener mListener;

    public EmotIconsPicker(Context context) {
        super(context);
        init();
    }

    public EmotIconsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmotIconsPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // Inflation attaches the layout to this view; the layout from getContentLayoutId()
            // must contain a GridView with id grid_emot_icons.
            mEmotsGrid = (GridView) LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this).findViewById(R.id.grid_emot_icons);
            mEmotsGrid.setAdapter(mAdapter);
            mEmotsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EmotIcons.Entry emot = (EmotIcons.Entry)mAdapter.getItem(position);
                    // The listener is read on each tap, so it can be set or replaced after
                    // construction; taps while it is null are ignored.
                    if (mListener != null) {
                        mListener.onEmotIconPicked(emot);
                    }
                }
            });
        }
    }

    public void setEmotIconPickedListener(IEmotIconPickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Subclasses can override this to supply another layout, which must keep the same grid id.
     */
    protected int getContentLayoutId() {
        return R.layout.messages_emot_icons_picker;
    }
}
