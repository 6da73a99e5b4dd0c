/*
 * Tells Castor how PropertiesType maps to XML: a sequence of Property child elements in the
 * cbusunits namespace, bound to the _propertyList field. The constructor builds that one
 * multivalued field descriptor, gives it a handler created with this descriptor, and registers it
 * as a field and as a sequence member. The getters report the fixed class, namespace and type
 * name.
 */
package com.brinono.cgate.cbus.units.descriptors;

/**
 * Castor XML class descriptor for {@link com.brinono.cgate.cbus.units.PropertiesType}.
 */
public class PropertiesTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    private java.lang.String xmlName = "PropertiesType";
    /**
     * False marks this as a complex type rather than an element definition.
     */
    private boolean _elemDef = false;
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public PropertiesTypeDescriptor() {
        super();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        _elemDef = false;

        // Children are matched in the order they are added with addSequenceElement.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _propertyListDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                com.brinono.cgate.cbus.units.Property. class, 
                "_propertyList", 
                "Property",
                org.exolab.castor.xml.NodeType.Element);

        // The handler receives this descriptor; it is the object the field descriptor uses to
        // reach the list on a PropertiesType.
        PropertiesTypeDescriptorClosure handler = new PropertiesTypeDescriptorClosure(this);
        _propertyListDesc.setSchemaType("list");
        _propertyListDesc.setComponentType("com.brinono.cgate.cbus.units.Property");
        _propertyListDesc.setHandler(handler);
        _propertyListDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // The field is required, so the list must hold at least one Property.
        _propertyListDesc.setRequired(true);
        _propertyListDesc.setMultivalued(true);
        addFieldDescriptor(_propertyListDesc);
        addSequenceElement(_propertyListDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With a minimum of one, a PropertiesType holding no Property children fails validation;
        // one or more pass.
        fieldValidator.setMinOccurs(1);
        _propertyListDesc.setValidator(fieldValidator);
    } 

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    } 

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return _identity;
    } 

    @Override
    public java.lang.Class getJavaClass()
    {
        return com.brinono.cgate.cbus.units.PropertiesType.class;
    } 

    @Override
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    } 

    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    } 

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor is itself the type validator for the class.
        return this;
    } 

    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    } 

    @Override
    public boolean isElementDefinition()
    {
        return _elemDef;
    } 

}
