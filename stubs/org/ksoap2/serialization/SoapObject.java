/*
 * Stand-in for org.ksoap2.serialization.SoapObject (kSOAP2): a SOAP object with its namespace, its
 * name and its properties. The app only carries it in SoapActionResponse.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

	protected String namespace;
	protected String name;
	protected final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}
}
