// Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element with child elements, kept in document order. A child is either another
 * SoapObject or, for an element with only text, that text as a String ("" when empty).
 */
public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<String> propertyNames = new ArrayList<>();
    /**
     * Text children are plain Strings here, not ksoap2's SoapPrimitive.
     */
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String propertyName, Object value) {
        propertyNames.add(propertyName);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }
}
