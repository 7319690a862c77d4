/*
 * Stand-in for ksoap2-android (not served by Maven Central): only what ServiceClient calls.
 */
package org.ksoap2.serialization;

/**
 * One named argument of a SOAP request.
 */
public class PropertyInfo {
    public static final Class<String> STRING_CLASS = String.class;

    public String name;
    public Object type;
    protected Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
