/*
 * Stand-in for ksoap2-android (not served by Maven Central): only what ServiceClient calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP method call: its namespace, its name and its arguments in order.
 */
public class SoapObject {
    protected String namespace;
    protected String name;
    protected List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /**
     * Writes the call as the body element, each argument an element in the call's namespace.
     */
    public void write(StringBuilder xml) {
        xml.append('<').append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
        for (PropertyInfo property : properties) {
            Object value = property.getValue();
            if (value == null) {
                xml.append('<').append(property.name).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(property.name).append('>').append(escape(value.toString()))
                        .append("</").append(property.name).append('>');
            }
        }
        xml.append("</").append(name).append('>');
    }

    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
