/*
 * Turns an XML string into a DOM Document with a default parser, which is not namespace-aware.
 */
package unique.packagename.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

	/**
	 * Parses the XML text into a DOM document.
	 */
	public static Document createDocument(String xml) throws SAXException, IOException, ParserConfigurationException {
		// A new factory is made on every call, so concurrent callers share no parser state;
		// malformed input comes out as SAXException.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
