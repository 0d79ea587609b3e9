/*
 * Shows one CodecSection as rows of a name and a checkbox, and applies drag drops back to that
 * section. Count and items come from the section, not from ArrayAdapter's own array, which stays
 * empty. A drop reorders the section, which reassigns priorities, and then the rows refresh.
 * Checkbox edits go straight to the Codec through the row's listener.
 */
package unique.packagename.codec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.widget.draglist.DragSortListView.DropListener;

class SectionAdapter extends ArrayAdapter<Codec> implements DropListener {

  private CodecSection mSections;
  private LayoutInflater mInflater;
  private Context mContext;

  public SectionAdapter(Context ctx, CodecSection itt) {
    super(ctx, R.layout.codecs_list_item);
    mContext = ctx;
    mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mSections = itt;
  }

  @Override public void drop(int from, int to) {
    String.format("CodecsActivity drop %d->%d", from, to);
    // A drop onto the same row needs no move or refresh.
    if (from != to) {
      mSections.moveCodec(from, to);
      notifyDataSetChanged();
    }
  }

  @Override public int getCount() {
    return mSections.size();
  }

  @Override public boolean areAllItemsEnabled() {
    return false;
  }

  @Override public int getViewTypeCount() {
    return 1;
  }

  @Override public Codec getItem(int id) {
    return mSections.get(id);
  }

  @Override public long getItemId(int id) {
    return id;
  }

  @Override public View getView(int id, View converter, ViewGroup group) {
    ViewHolder holder;
    // Recycled rows reuse their holder and listener; new rows are inflated and wired once.
    if (converter != null) {
      holder = (ViewHolder) converter.getTag();
    } else {
      holder = new ViewHolder();
      converter = mInflater.inflate(R.layout.codecs_list_item, group, false);

      holder.label = (TextView) converter.findViewById(R.id.codec_name);
      holder.enabled = (CheckBox) converter.findViewById(R.id.codec_enabled);
      holder.listener = new CodecCheckBoxListener();
      holder.enabled.setOnCheckedChangeListener(holder.listener);
      converter.setTag(holder);
    }

    updateView(id, holder);
    return converter;
  }

  private void updateView(int pos, ViewHolder holder) {
    Codec codec = getItem(pos);
    holder.label.setText(getCodecName(codec));
    // Unbinding first stops setChecked from writing this row's state into the codec the recycled
    // row showed before.
    holder.listener.setCodec(null);
    holder.enabled.setChecked(codec.isEnable());
    // Binding after setChecked means only user taps reach the codec.
    holder.listener.setCodec(codec);
  }

  private CharSequence getCodecName(Codec codec) {
    // Title ids are string resources held by each Codec constant.
    return mContext.getString(codec.getTitleId());
  }
}
