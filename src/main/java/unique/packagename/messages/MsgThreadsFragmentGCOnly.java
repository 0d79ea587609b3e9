/*
 * Untitled thread list limited to group chat types. It applies no text filter and no fetch cap,
 * because a limit of 0 skips the truncation in the parent's doFetch.
 */
package unique.packagename.messages;

public class MsgThreadsFragmentGCOnly extends MsgThreadsFragmentNoTitle {

	protected int[] getSupportedMessageTypes() {
		return ONLY_GC_TYPES;
	}

	@Override
	protected void initItemsFiltering() {
	}

	@Override
	protected int getFetchCountLimit() {
		return 0;
	}
}
