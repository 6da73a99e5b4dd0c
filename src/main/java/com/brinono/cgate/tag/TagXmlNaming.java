package com.brinono.cgate.tag;

import org.castor.xml.XMLNaming;

/**
 * The XML names of the tag database model, which Castor maps by introspection: each element is
 * named after its class ("Installation", "Network") and each field after its property
 * ("TagName", "NetworkNumber", "OID"), as in the database files and in the addresses typed to
 * the db* commands. A leading underscore, which Castor adds to properties named like Java
 * keywords ("_interface"), is dropped.
 */
public final class TagXmlNaming implements XMLNaming
{
    public String createXMLName(Class<?> c)
    {
        String name = c.getName();
        // lastIndexOf returns -1 for a class in no package, so the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public String toXMLName(String name)
    {
        if (name == null || name.isEmpty())
            return name;
        // A lone "_" is kept, since dropping it would leave an empty name; "_interface" becomes
        // "Interface".
        if (name.charAt(0) == '_' && name.length() > 1)
            name = name.substring(1);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
