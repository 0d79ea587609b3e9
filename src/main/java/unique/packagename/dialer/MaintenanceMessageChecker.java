/*
 * Downloads a small XML document from a fixed address and reports the text of its first message
 * element to the IMaintenanceMessageChecker given at construction. The download and the parse run
 * synchronously on the calling thread inside checkForMessages. Every failure is printed and
 * swallowed, so the callback is either called once with the text or not called at all.
 */
package unique.packagename.dialer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MaintenanceMessageChecker {
    private static final String MESSAGE_TAG = "message";
    private static final String MAINTENANCE_URI = "http://www.maintenance.example/images/msg.xml";
    
    IMaintenanceMessageChecker mChecker;
    
    public MaintenanceMessageChecker(IMaintenanceMessageChecker checker){
        mChecker = checker;
    }
    
    public void checkForMessages(){

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // never resolve external entities of the downloaded document
            db.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            try {
                URL url = new URL(MAINTENANCE_URI);
                InputStream inputStream = url.openStream();
                Document pars = db.parse(inputStream);
                NodeList nodes = pars.getElementsByTagName(MESSAGE_TAG);
                
                // If the document has no message element, item(0) is null and getTextContent
                // throws; the last catch handles this and onNewMessage is not called.
                Node firstNode = nodes.item(0);
                String textContent = firstNode.getTextContent();
                

                mChecker.onNewMessage(textContent);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e ){
                e.printStackTrace();
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
    }
    
    public interface IMaintenanceMessageChecker{
        void onNewMessage(String message);
    }
}
