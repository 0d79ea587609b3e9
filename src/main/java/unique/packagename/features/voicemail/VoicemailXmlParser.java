/*
 * Turns an XML string of voicemail records into VoiceMessage objects kept in a list on the parser.
 * parse() builds a DOM from the text, walks each child of the first document node as one record,
 * and copies known child tags into a new VoiceMessage. getVoiceMessages() then hands out that
 * list. Records pile up across calls, since nothing clears the list between parses.
 */
package unique.packagename.features.voicemail;

import com.jalvatra.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VoicemailXmlParser {

    public static final int TYPE_NEW = 0;
    public static final int TYPE_UNHEARD = 1;
    public static final int TYPE_OLD = 2;
    public static final int GET_NEW_UNHEARD = 4;


    /**
     * Filled only by parse() and never cleared, so a second parse call appends to the first call's
     * records.
     */
    private ArrayList<VoiceMessage> VoiceMessages = new ArrayList<VoiceMessage>();

    /**
     * Returns true once a DOM was built and walked, and false when parsing produced no document.
     * Parse and I/O errors are printed and end in that false result rather than being thrown.
     */
    public Boolean parse(String xmlRecords) {

        // Entity references are unescaped before parsing when the text holds no markup, so a
        // payload sent as escaped XML text becomes real markup; input that is already plain XML
        // is parsed as is.
        if (xmlRecords != null && xmlRecords.indexOf('<') < 0) {
            xmlRecords = StringEscapeUtils.unescapeXml(xmlRecords);
        }
        Document dom = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Refusing any DOCTYPE means the input cannot declare entities of its own.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not know this feature: at least leave entity references unexpanded
            dbf.setExpandEntityReferences(false);
        }
        DocumentBuilder db = null;

        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlRecords.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            dom = db.parse(is);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dom != null) {
            // Records are read from the children of this first node, which for a well-formed
            // document is its root element.
            Node db_result = dom.getChildNodes().item(0);
            Log.d("Parent node to: " + db_result.getNodeName());
            NodeList child = db_result.getChildNodes();
            dom.getElementsByTagName("voicemail_message").getLength();
            // Every child node of the root adds exactly one VoiceMessage, whatever its kind. A
            // child with no element children adds one that keeps all its default field values.
            for (int i = 0; i < child.getLength(); i++) {
                NodeList children = child.item(i).getChildNodes();
                VoiceMessage msg = new VoiceMessage();
                for (int j = 0; j < children.getLength(); j++) {
                    Node n = children.item(j);
                    String name = n.getNodeName();
                    // Tags with no content are skipped, so their fields keep the constructor
                    // defaults. Tag names match without regard to case.
                    if (n.getFirstChild() != null) {
                        if (name.equalsIgnoreCase("id")) {
                            msg.id = new String(n.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("caller_ani")) {
                            msg.from = new String(n.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("display_name")) {
                            msg.displayName = new String(n.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("message_type")) {
                            // The text is converted to a number here, so non-numeric content
                            // throws NumberFormatException out of parse().
                            msg.type = new Integer(n.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("message_start")) {
                            msg.date = new String(n.getFirstChild().getNodeValue());
                        } else if (name.equalsIgnoreCase("duration")) {
                            msg.duration = new Integer(n.getFirstChild().getNodeValue());
                        }

                    }
                }
                this.VoiceMessages.add(msg);
            }
            return true;
        } else {
            Log.d("Dom is null, exiting");
            return false;
        }

    }


    /**
     * Returns the list the parser itself appends to, so a later parse() call also changes what an
     * earlier caller holds.
     */
    public ArrayList<VoiceMessage> getVoiceMessages() {
        return this.VoiceMessages;
    }

    /**
     * An inner, non-static class, so it is created through a parser instance, as parse() does.
     */
    public class VoiceMessage {

        public String from;
        public String displayName;
        public String date;
        public String id;
        public int duration;
        public int type;

        /**
         * Empty strings and zeros stand in for any tag the record lacks, so readers never see null
         * fields.
         */
        public VoiceMessage() {
            this.from = "";
            this.displayName = "";
            this.date = "";
            this.id = "";
            this.duration = 0;
            this.type = 0;
        }

        @Override
        public String toString() {
            return "VoiceMessage [from=" + from + ", displayName=" + displayName + ", date=" + date
                    + ", id=" + id + ", duration=" + duration + ", type=" + type + "]";
        }
    }
}
