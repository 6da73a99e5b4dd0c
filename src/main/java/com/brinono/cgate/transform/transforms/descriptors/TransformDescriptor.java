package com.brinono.cgate.transform.transforms.descriptors;

/**
 * Describes the Transform element, one step of the catalogue: a TransformType named "Transform".
 * Castor finds it by the name of the class it describes.
 */
public class TransformDescriptor extends TransformTypeDescriptor
{
    @Override
    public Class getJavaClass() {
        // Must name the element class, not TransformType, so reading builds a Transform.
        return com.brinono.cgate.transform.transforms.Transform.class;
    }

    @Override
    public String getXMLName() {
        // Must match the element name in the XML exactly.
        return "Transform";
    }

    @Override
    public boolean isElementDefinition() {
        return true;
    }
}
