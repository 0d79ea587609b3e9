/*
 * Parses an XML document of AccessNumber elements into two parallel arrays, countries and dial
 * numbers, where index i of each belongs to the same AccessNumber. When an entry's PIN element
 * holds exactly the text "PIN" and the stored account password is not empty, the password is
 * appended to the number after a comma. Any parse failure is logged and yields null. A document
 * with no AccessNumber elements yields arrays of length zero.
 */
package unique.packagename.http;

import com.jalvatra.util.Log;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unique.packagename.VippieApplication;

public class HttpResponseBodyFromXmlParser {

    /**
     * Method parsing xml response from server
     */
    public CallThruNumberArray parseCallThruNumbersFromXml(String xmlBodyResponse) {
        Element docEle;
        NodeList accessNumberNodes;
        Document dom;
        CallThruNumberArray callThruNumbers = null;

        try {
            // get response data from xml tags
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // If the parser rejects the first feature, the second is not attempted, and
                // parsing continues with the factory's defaults.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser without these features does not load external entities
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlBodyResponse));
            dom = db.parse(is);
            docEle = dom.getDocumentElement();

            // getElementsByTagName searches all descendants, so AccessNumber elements nested at
            // any depth are included, in document order.
            accessNumberNodes = docEle.getElementsByTagName("AccessNumber");
            callThruNumbers = new CallThruNumberArray();
            // Both arrays are sized from the same node count, keeping them the same length.
            callThruNumbers.countries = new String[accessNumberNodes.getLength()];
            callThruNumbers.numbers = new String[accessNumberNodes.getLength()];

            for (int i = 0; i < accessNumberNodes.getLength(); i++) {
                Element accessNumberNode = (Element) accessNumberNodes.item(i);
                callThruNumbers.countries[i] = getTextValue(accessNumberNode, "Country");

                String callThruNumber = getTextValue(accessNumberNode, "Number");
                String pin = getTextValue(accessNumberNode, "PIN");
                String accountPassword = VippieApplication.getSettings().getPassword();
                // if PIN number,attache to the end
                if (null != pin && "PIN".equals(pin) && !"".equals(accountPassword)) {
                    // Example: number "1234", PIN "PIN" and password "abc" give "1234,abc"; any
                    // other PIN text leaves the number unchanged.
                    callThruNumber = callThruNumber + "," + accountPassword;
                }

                // A missing Number or Country element leaves null at that index.
                callThruNumbers.numbers[i] = callThruNumber;
            }

            Log.d(String.format("Correctly parsed xml with results: countries: %s, call numbers count: %d", Arrays.toString(callThruNumbers.countries),
                    callThruNumbers.numbers.length));

        } catch (Exception e) {
            Log.e("HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
        }

        return callThruNumbers;

    }

    /**
     * Returns the trimmed text of the first child of the first descendant with this tag, or null
     * when no such element exists. An empty element has no first child; the resulting exception
     * reaches the caller's catch, so the whole parse returns null.
     */
    private static String getTextValue(Element ele, String tagName) {
        String textVal = null;
        NodeList nl = ele.getElementsByTagName(tagName);
        if (null != nl && nl.getLength() > 0) {
            Element el = (Element) nl.item(0);
            textVal = el.getFirstChild().getNodeValue().trim();
        }
        return textVal;
    }

    /**
     * Inner, non-static class, so each instance belongs to a parser instance; both arrays are
     * filled index by index.
     */
    public class CallThruNumberArray {

        public String[] countries;
        public String[] numbers;
    }

}
