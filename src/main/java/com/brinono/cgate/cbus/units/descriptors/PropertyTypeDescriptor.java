/*
 * Tells Castor how PropertyType maps to XML: a sequence of exactly two required string elements,
 * Name then Value, in the cbusunits namespace. Each field descriptor gets its own handler class,
 * both created with this descriptor, and a field validator that requires one occurrence and keeps
 * whitespace as written. The getters at the end report the fixed class, namespace and type name.
 */
package com.brinono.cgate.cbus.units.descriptors;

/**
 * Castor XML class descriptor for {@link com.brinono.cgate.cbus.units.PropertyType}.
 */
public class PropertyTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    private java.lang.String xmlName = "PropertyType";
    /**
     * False marks this as a complex type rather than an element definition.
     */
    private boolean _elemDef = false;
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public PropertyTypeDescriptor() {
        super();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        _elemDef = false;

        // Sequence order follows the addSequenceElement calls, so Name must come before Value.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _nameDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_name", 
                "Name", 
                org.exolab.castor.xml.NodeType.Element);
        // String values are immutable, so the field is set as a whole value and never changed in
        // place.
        _nameDesc.setImmutable(true);

        // The handler receives this descriptor; it is the object the Name descriptor uses to reach
        // the _name field.
        PropertyTypeDescriptorClosure nameHandler = new PropertyTypeDescriptorClosure(this);
        _nameDesc.setSchemaType("string");
        _nameDesc.setHandler(nameHandler);
        _nameDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // Required together with minOccurs 1 below: a PropertyType without a Name element fails
        // validation.
        _nameDesc.setRequired(true);
        _nameDesc.setMultivalued(false);
        addFieldDescriptor(_nameDesc);
        addSequenceElement(_nameDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Whitespace is kept as written, so a Name of "  a b " keeps both leading spaces and
            // the trailing one.
            typeValidator.setWhiteSpace("preserve");
        }
        _nameDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _valueDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_value", 
                "Value", 
                org.exolab.castor.xml.NodeType.Element);
        // Same immutable-string treatment as Name.
        _valueDesc.setImmutable(true);

        // Value has its own handler class, separate from the one used for Name.
        PropertyTypeDescriptorClosure2 valueHandler = new PropertyTypeDescriptorClosure2(this);
        _valueDesc.setSchemaType("string");
        _valueDesc.setHandler(valueHandler);
        _valueDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _valueDesc.setRequired(true);
        _valueDesc.setMultivalued(false);
        addFieldDescriptor(_valueDesc);
        // Registered after Name, so Value is the second and last child of the sequence.
        addSequenceElement(_valueDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // As for Name, surrounding and inner whitespace in Value is kept as written.
            typeValidator.setWhiteSpace("preserve");
        }
        _valueDesc.setValidator(fieldValidator);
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
        return com.brinono.cgate.cbus.units.PropertyType.class;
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
