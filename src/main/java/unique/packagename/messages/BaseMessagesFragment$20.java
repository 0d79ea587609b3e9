package unique.packagename.messages;

class BaseMessagesFragment$20 implements Runnable
{
    final BaseMessagesFragment this$0;

    BaseMessagesFragment$20(final BaseMessagesFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Skipped while the activity is finishing, since the list view may no longer be usable.
     */
    public void run() {
        if (!this.this$0.getActivity().isFinishing()) {
            final int count = this.this$0.getListView().getCount();
            int posiotionById;
            // scroll to the requested message once, otherwise to the end of the list
            if (this.this$0.mScrollToPossId > 0L && (posiotionById = this.this$0.mAdapter.getPosiotionById(this.this$0.mScrollToPossId)) >= 0) {
                // Resetting to -1 makes the requested scroll apply once; later runs scroll to the
                // end.
                this.this$0.mScrollToPossId = -1L;
            } else {
                posiotionById = count;
            }
            this.this$0.getListView().setSelection(posiotionById);
        }
    }
}
