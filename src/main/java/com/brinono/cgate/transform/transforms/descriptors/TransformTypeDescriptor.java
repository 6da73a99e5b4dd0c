/*
 * Describes to Castor how TransformType maps to XML: three required string child elements,
 * FromVersion, ToVersion and XSLTFile, in that order and in the transforms schema namespace. The
 * constructor builds one field descriptor per element, each with an anonymous handler that reads
 * and writes the bean through its getter and setter, and a validator requiring the element to be
 * present. Castor's marshaller, unmarshaller and validator consult these descriptors, and the
 * descriptor returns itself as the type validator so those per-field rules are what
 * TransformType.validate() checks.
 */
package com.brinono.cgate.transform.transforms.descriptors;

import com.brinono.cgate.transform.transforms.TransformType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings("unused")
public class TransformTypeDescriptor
    extends XMLClassDescriptorImpl
{

    private String xmlName;
    private boolean initialized;
    private String namespacePrefix;
    /**
     * Namespace reported by getNameSpaceURI; each field descriptor below repeats the same URI, so
     * a change here must be repeated in all three.
     */
    private String namespaceUri = "http://www.brinono.com/cis/schema/2005/transforms.xsd";
    private XMLFieldDescriptor identity;

    public TransformTypeDescriptor()
    {
        super();
        xmlName = "TransformType";
        initialized = false;
        // Sequence compositor: child elements must appear in the order they are passed to
        // addSequenceElement below, so moving one of the three blocks changes the XML order that
        // marshalling writes and validation expects.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc          = null;
        XMLFieldHandler         handler       = null;
        FieldValidator          fieldValidator= null;
        //-- initialize element descriptors
        
        //-- _fromVersion
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fromVersion", "FromVersion", NodeType.Element);
        // A String cannot be filled in after creation, so Castor hands the finished value to
        // setValue instead of building an instance and populating it.
        desc.setImmutable(true);
        // Bridges Castor to the bean: getValue reads through getFromVersion and setValue writes
        // through setFromVersion.
        handler = new XMLFieldHandler() {
            @Override
			@SuppressWarnings("unused")
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                TransformType target = (TransformType) object;
                return target.getFromVersion();
            }
            @Override
			@SuppressWarnings("unused")
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    TransformType target = (TransformType) object;
                    target.setFromVersion( (java.lang.String) value);
                } catch (Exception ex) {
                    // Any failure, such as a non-String value causing a ClassCastException, is
                    // rethrown as IllegalStateException carrying only the original exception's
                    // text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			@SuppressWarnings("unused")
            public Object newInstance( Object parent ) {
                // Null because there is no object to create for a string element; the element's
                // text goes straight to setValue.
                return null;
            }
        };
        desc.setSchemaType("string");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2005/transforms.xsd");
         // Required together with a minimum of one occurrence below means a TransformType whose
         // FromVersion is unset fails validation, and isValid returns false.
         desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Registers FromVersion as the first element of the sequence.
        addSequenceElement(desc);
        
        //-- validation code for: _fromVersion
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator;
        typeValidator = new StringValidator();
        fieldValidator.setValidator(typeValidator);
        // "preserve" keeps whitespace in the element text as written rather than replacing or
        // collapsing it.
        typeValidator.setWhiteSpace("preserve");
        desc.setValidator(fieldValidator);
        
        //-- _toVersion
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_toVersion", "ToVersion", NodeType.Element);
        desc.setImmutable(true);
        // Same handler pattern as FromVersion, bound to getToVersion and setToVersion, with the
        // same exception wrapping.
        handler = new XMLFieldHandler() {
            @Override
			@SuppressWarnings("unused")
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                TransformType target = (TransformType) object;
                return target.getToVersion();
            }
            @Override
			@SuppressWarnings("unused")
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    TransformType target = (TransformType) object;
                    target.setToVersion( (java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			@SuppressWarnings("unused")
            public Object newInstance( Object parent ) {
                return null;
            }
        };
        desc.setSchemaType("string");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2005/transforms.xsd");
         desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Second element of the sequence, after FromVersion.
        addSequenceElement(desc);
        
        //-- validation code for: _toVersion
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new StringValidator();
        fieldValidator.setValidator(typeValidator);
        typeValidator.setWhiteSpace("preserve");
        desc.setValidator(fieldValidator);
        
        //-- _XSLTFile
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_XSLTFile", "XSLTFile", NodeType.Element);
        desc.setImmutable(true);
        // Same handler pattern, bound to getXSLTFile and setXSLTFile.
        handler = new XMLFieldHandler() {
            @Override
			@SuppressWarnings("unused")
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                TransformType target = (TransformType) object;
                return target.getXSLTFile();
            }
            @Override
			@SuppressWarnings("unused")
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    TransformType target = (TransformType) object;
                    target.setXSLTFile( (java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			@SuppressWarnings("unused")
            public Object newInstance( Object parent ) {
                return null;
            }
        };
        desc.setSchemaType("string");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2005/transforms.xsd");
         desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Third and last element of the sequence, after ToVersion.
        addSequenceElement(desc);
        
        //-- validation code for: _XSLTFile
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        typeValidator = new StringValidator();
        fieldValidator.setValidator(typeValidator);
        typeValidator.setWhiteSpace("preserve");
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {        return null;
    }
    public FieldDescriptor getIdentity() {
        return null;
    }
    public Class getJavaClass() {
        return com.brinono.cgate.transform.transforms.TransformType.class;
    }
    public String getNameSpacePrefix() {
        return null;
    }
    public String getNameSpaceURI() {
        return namespaceUri;
    }
    public TypeValidator getValidator() {
        // Returning itself makes this descriptor the type validator, checking each field against
        // the FieldValidator attached to its descriptor above.
        return this;
    }
    @Override
    public String getXMLName() {
        return xmlName;
    }

	/**
	 * False marks this as describing the schema type TransformType rather than a top-level
	 * element.
	 */
	public boolean isElementDefinition() {
        return false;
    }
}
