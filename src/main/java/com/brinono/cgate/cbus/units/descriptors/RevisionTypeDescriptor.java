/*
 * Tells Castor how RevisionType maps to XML: a sequence of eleven child elements in the cbusunits
 * namespace, eight strings and three booleans. The constructor builds the field descriptors one
 * after another, and the order of the addSequenceElement calls fixes the element order: UnitType,
 * MinVersion, MaxVersion, UnitSpecName, ClassName, Options, IsDefault, FirmwareName, IsReleased,
 * IsInternal, Version. Each field gets its own handler class, numbered in the same order, and a
 * field validator. The getters at the end report the fixed class, namespace and type name.
 */
package com.brinono.cgate.cbus.units.descriptors;

/**
 * Castor XML class descriptor for {@link com.brinono.cgate.cbus.units.RevisionType}.
 */
public class RevisionTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    private java.lang.String xmlName = "RevisionType";
    /**
     * False marks this as a complex type rather than an element definition.
     */
    private boolean _elemDef = false;
    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public RevisionTypeDescriptor() {
        super();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        _elemDef = false;

        // Must be set before the sequence elements are added, because every field below is
        // registered with addSequenceElement.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _unitTypeDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_unitType", 
                "UnitType", 
                org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so the field is set as a whole value rather than changed in
        // place; each string field below repeats this.
        _unitTypeDesc.setImmutable(true);

        // The handler receives this descriptor; it is the object the UnitType descriptor uses to
        // reach the _unitType field.
        RevisionTypeDescriptorClosure unitTypeHandler = new RevisionTypeDescriptorClosure(this);
        _unitTypeDesc.setSchemaType("string");
        _unitTypeDesc.setHandler(unitTypeHandler);
        _unitTypeDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // No call marks this field required and its validator sets no minimum occurrence; the same
        // holds for all eleven fields in this class.
        _unitTypeDesc.setMultivalued(false);
        addFieldDescriptor(_unitTypeDesc);
        // First in the sequence, so UnitType must appear before every other child.
        addSequenceElement(_unitTypeDesc);

        // Each field gets a fresh FieldValidator; reusing the previous one would attach the same
        // validator, and any later setting, to two fields.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Whitespace is kept as written, so "  x " stays four characters long; every string
            // field here uses the same setting.
            typeValidator.setWhiteSpace("preserve");
        }
        _unitTypeDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _minVersionDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_minVersion", 
                "MinVersion", 
                org.exolab.castor.xml.NodeType.Element);
        _minVersionDesc.setImmutable(true);

        // The handler classes are numbered in registration order: Closure2 serves MinVersion, the
        // second field, and so on up to Closure11.
        RevisionTypeDescriptorClosure2 minVersionHandler = new RevisionTypeDescriptorClosure2(this);
        _minVersionDesc.setSchemaType("string");
        _minVersionDesc.setHandler(minVersionHandler);
        _minVersionDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _minVersionDesc.setMultivalued(false);
        addFieldDescriptor(_minVersionDesc);
        // Second in the sequence, so MinVersion comes directly after UnitType and before
        // MaxVersion.
        addSequenceElement(_minVersionDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _minVersionDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _maxVersionDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_maxVersion", 
                "MaxVersion", 
                org.exolab.castor.xml.NodeType.Element);
        _maxVersionDesc.setImmutable(true);

        RevisionTypeDescriptorClosure3 maxVersionHandler = new RevisionTypeDescriptorClosure3(this);
        _maxVersionDesc.setSchemaType("string");
        _maxVersionDesc.setHandler(maxVersionHandler);
        _maxVersionDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _maxVersionDesc.setMultivalued(false);
        addFieldDescriptor(_maxVersionDesc);
        // MaxVersion follows MinVersion in the sequence; both are held as plain strings.
        addSequenceElement(_maxVersionDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _maxVersionDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _unitSpecNameDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_unitSpecName", 
                "UnitSpecName", 
                org.exolab.castor.xml.NodeType.Element);
        _unitSpecNameDesc.setImmutable(true);

        RevisionTypeDescriptorClosure4 unitSpecNameHandler = new RevisionTypeDescriptorClosure4(this);
        _unitSpecNameDesc.setSchemaType("string");
        _unitSpecNameDesc.setHandler(unitSpecNameHandler);
        _unitSpecNameDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _unitSpecNameDesc.setMultivalued(false);
        addFieldDescriptor(_unitSpecNameDesc);
        // Fourth in the sequence, after the two version bounds.
        addSequenceElement(_unitSpecNameDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _unitSpecNameDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _classNameDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_className", 
                "ClassName", 
                org.exolab.castor.xml.NodeType.Element);
        _classNameDesc.setImmutable(true);

        RevisionTypeDescriptorClosure5 classNameHandler = new RevisionTypeDescriptorClosure5(this);
        _classNameDesc.setSchemaType("string");
        _classNameDesc.setHandler(classNameHandler);
        _classNameDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _classNameDesc.setMultivalued(false);
        addFieldDescriptor(_classNameDesc);
        // Fifth in the sequence, after UnitSpecName.
        addSequenceElement(_classNameDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _classNameDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _optionsDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_options", 
                "Options", 
                org.exolab.castor.xml.NodeType.Element);
        _optionsDesc.setImmutable(true);

        RevisionTypeDescriptorClosure6 optionsHandler = new RevisionTypeDescriptorClosure6(this);
        _optionsDesc.setSchemaType("string");
        _optionsDesc.setHandler(optionsHandler);
        _optionsDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _optionsDesc.setMultivalued(false);
        addFieldDescriptor(_optionsDesc);
        // Sixth in the sequence, directly before IsDefault, the first boolean field.
        addSequenceElement(_optionsDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _optionsDesc.setValidator(fieldValidator);
        // The boolean fields use the primitive boolean type and, unlike the string fields, are not
        // marked immutable.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _isDefaultDesc = 
new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                boolean. class, 
                "_isDefault", 
                "IsDefault", 
                org.exolab.castor.xml.NodeType.Element);

        // Closure7 is the handler for IsDefault, the seventh field registered.
        RevisionTypeDescriptorClosure7 isDefaultHandler = new RevisionTypeDescriptorClosure7(this);
        // The boolean schema type covers the XML Schema forms true, false, 1 and 0.
        _isDefaultDesc.setSchemaType("boolean");
        _isDefaultDesc.setHandler(isDefaultHandler);
        _isDefaultDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _isDefaultDesc.setMultivalued(false);
        addFieldDescriptor(_isDefaultDesc);
        // Seventh in the sequence, between Options and FirmwareName.
        addSequenceElement(_isDefaultDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // BooleanValidator replaces the StringValidator used on the string fields; no
            // whitespace setting is made for it.
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _isDefaultDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _firmwareNameDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_firmwareName", 
                "FirmwareName", 
                org.exolab.castor.xml.NodeType.Element);
        _firmwareNameDesc.setImmutable(true);

        RevisionTypeDescriptorClosure8 firmwareNameHandler = new RevisionTypeDescriptorClosure8(this);
        _firmwareNameDesc.setSchemaType("string");
        _firmwareNameDesc.setHandler(firmwareNameHandler);
        _firmwareNameDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _firmwareNameDesc.setMultivalued(false);
        addFieldDescriptor(_firmwareNameDesc);
        // Eighth in the sequence; it separates the IsDefault boolean from the IsReleased and
        // IsInternal pair.
        addSequenceElement(_firmwareNameDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _firmwareNameDesc.setValidator(fieldValidator);
        // Same primitive boolean handling as IsDefault.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _isReleasedDesc = 
new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                boolean. class, 
                "_isReleased", 
                "IsReleased", 
                org.exolab.castor.xml.NodeType.Element);

        RevisionTypeDescriptorClosure9 isReleasedHandler = new RevisionTypeDescriptorClosure9(this);
        _isReleasedDesc.setSchemaType("boolean");
        _isReleasedDesc.setHandler(isReleasedHandler);
        _isReleasedDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _isReleasedDesc.setMultivalued(false);
        addFieldDescriptor(_isReleasedDesc);
        // Ninth in the sequence, directly before IsInternal.
        addSequenceElement(_isReleasedDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _isReleasedDesc.setValidator(fieldValidator);
        // Third and last boolean field, handled like IsDefault and IsReleased.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _isInternalDesc = 
new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                boolean. class, 
                "_isInternal", 
                "IsInternal", 
                org.exolab.castor.xml.NodeType.Element);

        RevisionTypeDescriptorClosure10 isInternalHandler = new RevisionTypeDescriptorClosure10(this);
        _isInternalDesc.setSchemaType("boolean");
        _isInternalDesc.setHandler(isInternalHandler);
        _isInternalDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _isInternalDesc.setMultivalued(false);
        addFieldDescriptor(_isInternalDesc);
        // Tenth in the sequence, so IsInternal comes before Version.
        addSequenceElement(_isInternalDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _isInternalDesc.setValidator(fieldValidator);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _versionDesc = 
(org.exolab.castor.xml.util.XMLFieldDescriptorImpl) new org.exolab.castor.xml.util.XMLFieldDescriptorImpl (
                java.lang.String. class, 
                "_version", 
                "Version", 
                org.exolab.castor.xml.NodeType.Element);
        // Version is a separate string from MinVersion and MaxVersion and is registered last.
        _versionDesc.setImmutable(true);

        RevisionTypeDescriptorClosure11 versionHandler = new RevisionTypeDescriptorClosure11(this);
        _versionDesc.setSchemaType("string");
        _versionDesc.setHandler(versionHandler);
        _versionDesc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        _versionDesc.setMultivalued(false);
        addFieldDescriptor(_versionDesc);
        // Last in the sequence; a Version element placed before IsInternal would break the
        // required order.
        addSequenceElement(_versionDesc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _versionDesc.setValidator(fieldValidator);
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
        // The Java class built from and written to XML is RevisionType itself.
        return com.brinono.cgate.cbus.units.RevisionType.class;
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
