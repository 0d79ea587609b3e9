/*
 * Turns an application/pidf+xml chunk body into one PresenceInfo. parse builds a DOM; if parsing
 * throws SAXException, it retries after wrapping the first note text in CDATA. parsePresence takes
 * the SipUri from the root's entity attribute and reads tuple children through parseTuple and
 * dm:person children through parseRpid. The rpid result wins when present, borrowing the tuple's
 * status when its own is 0. Any exception along the way is logged and yields null.
 */
package unique.packagename.rlmi;

import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.VersionManager;
import unique.packagename.util.XmlUtils;

public class PidfPresenceInfo implements IPresenceInfoParser {

	private static final String TAG = "PidfPresenceInfo";
	public static final String CONTENT_TYPE_PIDF_XML = "application/pidf+xml";

	@Override
	public String getContentType() {
		return CONTENT_TYPE_PIDF_XML;
	}

	@Override
	public PresenceInfo parse(RlmiNotify$Chunk chunk) {
		PresenceInfo result = null;
		Document document;
		try {
			try {
				// Note text with raw markup characters can make this throw SAXException; the retry
				// parses the same body with that text wrapped in CDATA.
				document = XmlUtils.createDocument(chunk.getBody());
			} catch (SAXException e1) {
				document = XmlUtils
                        .createDocument(wrapNoteTextInCDATA(chunk.getBody()));
			}

			NodeList childrens = document.getChildNodes();
			// The document's first child node is taken as the presence element; a document with no
			// children gives null.
			if (childrens.getLength() > 0) {
				result = parsePresence(childrens.item(0));
			}
		} catch (Exception e) {
			Log.w(TAG, "Error while parsing instance node: ", e);
		}
		return result;
	}

	/**
	 * Example: "<text>a&b</text>" gets startIndex just past "<text>" and stopIndex at "</text>",
	 * giving "<text><![CDATA[a&b]]></text>". Only the first text element is wrapped. If "</text>"
	 * is absent, stopIndex is -1 and the input is returned unchanged.
	 */
	private static String wrapNoteTextInCDATA(final String in) {
		String tagText = "<text>";
		int startIndex = in.indexOf(tagText) + tagText.length();
		int stopIndex = in.indexOf("</text>");

		if (startIndex <= stopIndex) {
			// "]]>" goes in first, at the higher index, so the insert does not shift startIndex
			// before "<![CDATA[" is placed.
			return new StringBuilder(in).insert(stopIndex, "]]>")
                    .insert(startIndex, "<![CDATA[").toString();
		} else {
			return in;
		}
	}

	private PresenceInfo parsePresence(Node instanceNode) {

		PresenceInfo tupleInfo = null, rpidInfo = null;
		SipUri uri;
		NamedNodeMap attrsMap = instanceNode.getAttributes();
		// A missing entity attribute throws here; parse catches it and returns null.
		String entityAttr = attrsMap.getNamedItem("entity").getNodeValue();
		uri = SipUri.parse(entityAttr);

		NodeList childrens = instanceNode.getChildNodes();
		// Element names are matched exactly, including prefixes. A later tuple or dm:person
		// overwrites an earlier one, so the last of each kind is used.
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);

			if (child.getNodeName().equals("tuple")) {
				tupleInfo = parseTuple(child, uri);
				new StringBuilder("PidfPresenceInfo: after parse tuple:")
                        .append(tupleInfo);
			} else if (child.getNodeName().equals("dm:person")) {
				rpidInfo = parseRpid(child, uri);
				new StringBuilder("PidfPresenceInfo: after parse rpid:")
                        .append(rpidInfo);
			}
		}

		// Example: rpid with rpid:busy keeps 5; rpid with no activities (0) takes the tuple's
		// status, such as 2 for "open". Without a dm:person the tuple result is returned as is.
		if (rpidInfo != null) {
			if (rpidInfo.getPresenceStatus() == 0) {
				rpidInfo.setPresenceStatus(tupleInfo.getPresenceStatus());
			}
			tupleInfo = rpidInfo;
		}
		return tupleInfo;
	}

	private PresenceInfo parseTuple(Node node, SipUri uri) {
		int status;
		String customStatus;
		long dataAcquired;
		// Status defaults to the same code as "closed"; basic text "open" gives 2, "push" 6,
		// "closed" 3, and any other text leaves the current value.
		status = 3;
		customStatus = null;
		dataAcquired = 0;

		NodeList childrens = node.getChildNodes();
		for (int i = 0; i < childrens.getLength(); i++) {
			Node child = childrens.item(i);

			if (child.getNodeName().equals("status")) {
				NodeList statuses = child.getChildNodes();
				for (int j = 0; j < statuses.getLength(); j++) {
					Node status_info = statuses.item(j);
					if (status_info.getNodeName().equals("basic")) {
						if ("open".equals(status_info.getTextContent())) {
							status = 2;
						} else if ("push".equals(status_info.getTextContent())) {
							status = 6;
						} else if ("closed".equals(status_info.getTextContent())) {
							status = 3;
						}
					}
				}

			} else if (child.getNodeName().equals("note")) {
				NodeList notes = child.getChildNodes();
				for (int j = 0; j < notes.getLength(); j++) {
					Node note = notes.item(j);

					if (note.getNodeName().equals("alc")) {
						try {
							// The alc timestamp is tried with VersionManager.SDF, then SDF2; if
							// both fail it is logged and dataAcquired stays 0.
							dataAcquired = VersionManager.SDF
                                    .parse(note.getTextContent()).getTime();
						} catch (ParseException e) {
							try {
								dataAcquired = VersionManager.SDF2
                                        .parse(note.getTextContent()).getTime();
							} catch (ParseException x) {
								Log.w("Rlmi", "RlmiPresenceInfo cannot parse date", x);
							}
						}
					} else if (note.getNodeName().equals("text")) {
						// When a note has several text children, the last one becomes the custom
						// status.
						customStatus = note.getTextContent();
					}
				}
			}
		}
		return new PresenceInfo(uri, status, customStatus, dataAcquired);
	}

    private PresenceInfo parseRpid(Node node, SipUri uri) {
        int status;
        String customStatus;
        long dataAcquired;
        // A status of 0 tells parsePresence that no activity was found. rpid:away gives 4 and
        // rpid:busy gives 5, and a later activity overwrites an earlier one.
        status = 0;
        customStatus = null;
        dataAcquired = 0;

        NodeList childrens = node.getChildNodes();
        for (int i = 0; i < childrens.getLength(); i++) {
            Node child = childrens.item(i);

            if (child.getNodeName().equals("rpid:activities")) {
                NodeList statuses = child.getChildNodes();
                for (int j = 0; j < statuses.getLength(); j++) {
                    Node status_info = statuses.item(j);
                    if (status_info.getNodeName().equals("rpid:away")) {
                        status = 4;
                    } else if (status_info.getNodeName().equals("rpid:busy")) {
                        status = 5;
                    }
                }

            } else if (child.getNodeName().equals("dm:note")) {
                NodeList notes = child.getChildNodes();
                for (int j = 0; j < notes.getLength(); j++) {
                    Node note = notes.item(j);

                    if (note.getNodeName().equals("alc")) {
                        try {
                            // Same two-format alc parsing as in parseTuple; on failure
                            // dataAcquired stays 0.
                            dataAcquired = VersionManager.SDF
                                    .parse(note.getTextContent()).getTime();
                        } catch (ParseException e) {
                            try {
                                dataAcquired = VersionManager.SDF2
                                        .parse(note.getTextContent()).getTime();
                            } catch (ParseException x) {
                                Log.w("Rlmi", "RlmiPresenceInfo cannot parse date", x);
                            }
                        }
                    } else if (note.getNodeName().equals("text")) {
                        customStatus = note.getTextContent();
                    }
                }
            }
        }
        return new PresenceInfo(uri, status, customStatus, dataAcquired);
    }
}
