package com.brinono.cgate.transform.transforms.descriptors;

/**
 * Describes the Transforms element, the root of the catalogue: a TransformsType named
 * "Transforms". Castor finds it by the name of the class it describes.
 */
public class TransformsDescriptor extends TransformsTypeDescriptor
{
    @Override
    public Class getJavaClass() {
        // Must name the element class, not TransformsType, so reading builds a Transforms.
        return com.brinono.cgate.transform.transforms.Transforms.class;
    }

    @Override
    public String getXMLName() {
        // Must match the root element name in the XML exactly.
        return "Transforms";
    }

    @Override
    public boolean isElementDefinition() {
        return true;
    }
}
