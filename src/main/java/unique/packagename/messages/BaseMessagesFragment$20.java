/*
 * Runnable that positions the message list once the activity is not finishing, either on a
 * requested message or at the end.
 */
package unique.packagename.messages;

class BaseMessagesFragment$20 implements Runnable
{
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$20(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // This skips list work while the activity is being torn down.
        if (!this.fragment.getActivity().isFinishing()) {
            final int count = this.fragment.getListView().getCount();
            int posiotionById;
            // scroll to the requested message once, otherwise to the end of the list
            if (this.fragment.mScrollToPossId > 0L && (posiotionById = this.fragment.mAdapter.getPosiotionById(this.fragment.mScrollToPossId)) >= 0) {
                this.fragment.mScrollToPossId = -1L;
            } else {
                // Using count, one past the last index, selects the end of the list.
                posiotionById = count;
            }
            this.fragment.getListView().setSelection(posiotionById);
        }
    }
}
