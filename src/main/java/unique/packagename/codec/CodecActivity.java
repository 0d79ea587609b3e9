/*
 * Screen that lists the codecs of one kind for reordering by drag and toggling by checkbox. The
 * kind travels as an enum name in an intent extra. onCreate wires the drag controller to the list
 * and creates the storage, and then the loader reads that storage through the activity and fills
 * the list. Edits change the shared Codec constants directly, and onDestroy writes them all back
 * to preferences.
 */
package unique.packagename.codec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beeptool.beeptool.R;

import unique.packagename.InnerActivity;
import unique.packagename.widget.draglist.DragSortListView;

public class CodecActivity extends InnerActivity {

  private static final String TAG = "CodecActivity";

  private static final String CODECS_TYPE = "codecs_type";

  CodecStorage mCodecStorage;

  public static void startActivity(Context ctx, Codec$TYPE type) {
    Intent itnt = new Intent(ctx, CodecActivity.class);
    itnt.putExtra(CODECS_TYPE, type.name());
    ctx.startActivity(itnt);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.codecs_list);

    DragSortListView list = getListView();
    SectionController dslvController = new SectionController(this, list);
    dslvController.setDragHandleId(R.id.codec_drag_handle);
    list.setFloatViewManager(dslvController);
    list.setOnTouchListener(dslvController);

    // Must come before loadCodecs, which reads mCodecStorage from this activity.
    mCodecStorage = new CodecStorage();
    CodecsLoader codecLoader = new CodecsLoader(this);
    // valueOf throws on a missing extra or an unknown name; startActivity always supplies a valid
    // one.
    Codec$TYPE type = Codec$TYPE.valueOf(getIntent().getStringExtra(CODECS_TYPE));
    codecLoader.loadCodecs(type);
    switch (type) {
      case AUDIO:
        setTitle(R.string.settings_key_audio_codecs);
        break;
      case VIDEO:
        setTitle(R.string.settings_key_video_codecs);
        break;
    }
  }

  @Override public void onDestroy() {
    // Saves every codec, not only the kind shown, each time the screen is destroyed.
    commit();
    super.onDestroy();
  }

  private void commit() {
    mCodecStorage.storeCodecs(this);
  }

  final DragSortListView getListView() {
    return (DragSortListView) findViewById(android.R.id.list);
  }

  @Override public Fragment getFragment() {
    return null;
  }
}
