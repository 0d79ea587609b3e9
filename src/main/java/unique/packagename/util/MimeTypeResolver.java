/*
 * Maps a MIME subtype to a pair of icon and label resources for a document; a null or unknown
 * subtype yields null.
 */
package unique.packagename.util;

import com.beeptool.beeptool.R;

/**
 * Icon and label of a document by the subtype of its MIME type ("pdf", "msword", ...).
 */
public class MimeTypeResolver {

	/**
	 * Immutable pair of resource ids; its constructor is package-private, so only code in this
	 * package creates one.
	 */
	public static class Res {
		private final int mIconId;
		private final int mStringId;

		Res(int iconId, int stringId) {
			mIconId = iconId;
			mStringId = stringId;
		}

		public int getIconId() {
			return mIconId;
		}

		public int getStringId() {
			return mStringId;
		}
	}

	/**
	 * @return The resources for the MIME subtype, or null when it is not a known document type.
	 */
	public static Res getResourcesByMimetype(String subtype) {
		if (subtype == null) {
			return null;
		}
		// Lower-casing makes 'PDF' and 'pdf' match alike.
		String type = subtype.toLowerCase();
		if (type.equals("pdf")) {
			return new Res(R.drawable.ic_doc, R.string.document_type_pdf);
		} else if (type.equals("msword") || type.contains("wordprocessingml")) {
			return new Res(R.drawable.ic_doc, R.string.document_type_word);
		} else if (type.equals("vnd.ms-excel") || type.contains("spreadsheetml")) {
			return new Res(R.drawable.ic_doc, R.string.document_type_excel);
		} else if (type.equals("vnd.ms-powerpoint") || type.contains("presentationml")) {
			return new Res(R.drawable.ic_doc, R.string.document_type_ppt);
		}
		return null;
	}
}
