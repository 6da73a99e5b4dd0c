/*
 * Tells Castor how FirmwareRevisionsType maps to XML: a sequence of Revision child elements in the
 * cbusunits namespace, bound to the _revisionList field. The constructor builds the one field
 * descriptor, attaches a handler created with this descriptor, and registers it both as a field
 * and as a sequence member. The overridden getters then report the fixed Java class, namespace and
 * XML type name.
 */
package com.brinono.cgate.cbus.units.descriptors;

/**
 * Castor XML class descriptor for {@link com.brinono.cgate.cbus.units.FirmwareRevisionsType}.
 */
public class FirmwareRevisionsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    private java.lang.String xmlName = "FirmwareRevisionsType";
    /**
     * False marks this as a complex type rather than an element definition; isElementDefinition
     * returns it unchanged.
     */
    private boolean _elemDef = false;
    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public FirmwareRevisionsTypeDescriptor() {
        super();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        _elemDef = false;

        // With a sequence compositor, child elements are expected in the order their descriptors
        // are passed to addSequenceElement.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _revisionListDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                com.brinono.cgate.cbus.units.Revision. class, 
                "_revisionList", 
                "Revision",
                org.exolab.castor.xml.NodeType.Element);

        // The handler receives this descriptor at construction; it is the object the field
        // descriptor uses to reach the list on a FirmwareRevisionsType.
        FirmwareRevisionsTypeDescriptorClosure handler = new FirmwareRevisionsTypeDescriptorClosure(this);
        _revisionListDesc.setSchemaType("list");
        _revisionListDesc.setComponentType("com.brinono.cgate.cbus.units.Revision");
        _revisionListDesc.setHandler(handler);
        _revisionListDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // Multivalued with component type Revision, so each Revision element read or written
        // becomes one entry of the list.
        _revisionListDesc.setMultivalued(true);
        addFieldDescriptor(_revisionListDesc);
        addSequenceElement(_revisionListDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets a FirmwareRevisionsType with no Revision children pass
        // validation.
        fieldValidator.setMinOccurs(0);
        _revisionListDesc.setValidator(fieldValidator);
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
        return com.brinono.cgate.cbus.units.FirmwareRevisionsType.class;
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
