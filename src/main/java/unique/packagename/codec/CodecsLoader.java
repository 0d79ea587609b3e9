/*
 * Builds the list contents for one codec kind. It loads all codecs from storage sorted by priority
 * and keeps those of the requested kind in that order. It then wraps them in a CodecSection and
 * sets an adapter on the activity's list.
 */
package unique.packagename.codec;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.widget.draglist.DragSortListView;

class CodecsLoader {

  final CodecActivity activity;

  CodecsLoader(CodecActivity codecsActivity) {
    activity = codecsActivity;
  }

  public void loadCodecs(Codec$TYPE type) {
    // Loading overwrites the in-memory codec state with the stored values.
    List<Codec> codecs = activity.mCodecStorage.loadSortedCodecs(activity);
    CodecSection sections = filterCodecs(type, codecs);
    publishSections(sections);
  }

  private CodecSection filterCodecs(Codec$TYPE type, List<Codec> codecs) {
    List<Codec> listOfCodecs = new ArrayList<>(codecs.size());
    for (Codec codec : codecs) {
      if (codec.getType() == type) listOfCodecs.add(codec);
    }
    return new CodecSection(listOfCodecs);
  }

  private void publishSections(CodecSection section) {
    DragSortListView listView = activity.getListView();
    ListAdapter adapter = new SectionAdapter(activity, section);
    listView.setAdapter(adapter);
  }
}
