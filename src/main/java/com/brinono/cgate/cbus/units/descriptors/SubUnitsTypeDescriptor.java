/*
 * Tells Castor how SubUnitsType maps to XML: a sequence of Unit child elements in the cbusunits
 * namespace, bound to the _unitList field. The constructor builds that one multivalued field
 * descriptor, gives it a handler created with this descriptor, and registers it as a field and as
 * a sequence member. The getters report the fixed class, namespace and type name.
 */
package com.brinono.cgate.cbus.units.descriptors;

/**
 * Castor XML class descriptor for {@link com.brinono.cgate.cbus.units.SubUnitsType}.
 */
public class SubUnitsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    private java.lang.String xmlName = "SubUnitsType";
    /**
     * False marks this as a complex type rather than an element definition.
     */
    private boolean _elemDef = false;
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public SubUnitsTypeDescriptor() {
        super();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        _elemDef = false;

        // Children are matched in the order they are added with addSequenceElement.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _unitListDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                com.brinono.cgate.cbus.units.Unit. class, 
                "_unitList", 
                "Unit",
                org.exolab.castor.xml.NodeType.Element);

        // The handler receives this descriptor; it is the object the field descriptor uses to
        // reach the list on a SubUnitsType.
        SubUnitsTypeDescriptorClosure handler = new SubUnitsTypeDescriptorClosure(this);
        _unitListDesc.setSchemaType("list");
        _unitListDesc.setComponentType("com.brinono.cgate.cbus.units.Unit");
        _unitListDesc.setHandler(handler);
        _unitListDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _unitListDesc.setRequired(true);
        // Multivalued with component type Unit, so each Unit element becomes one list entry.
        _unitListDesc.setMultivalued(true);
        addFieldDescriptor(_unitListDesc);
        addSequenceElement(_unitListDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Required with a minimum of one: a SubUnitsType holding no Unit children fails
        // validation.
        fieldValidator.setMinOccurs(1);
        _unitListDesc.setValidator(fieldValidator);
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
        return com.brinono.cgate.cbus.units.SubUnitsType.class;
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
