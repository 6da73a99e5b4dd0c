/*
 * Describes to Castor how TransformsType maps to XML: a single repeated Transform child element in
 * the transforms namespace, backed by the bean's list. The handler reads the whole list as an
 * array when marshalling and writes one Transform at a time when unmarshalling, creating a fresh
 * Transform for each child element. Zero children are allowed, and the descriptor serves as its
 * own type validator.
 */
package com.brinono.cgate.transform.transforms.descriptors;

import com.brinono.cgate.transform.transforms.Transform;
import com.brinono.cgate.transform.transforms.TransformsType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

@SuppressWarnings("unused")
public class TransformsTypeDescriptor
    extends XMLClassDescriptorImpl
{

    private String xmlName;
    private boolean initialized;
    private String namespacePrefix;
    private String namespaceUri = "http://www.brinono.com/cis/schema/2005/transforms.xsd";
    private XMLFieldDescriptor identity;

    public TransformsTypeDescriptor()
    {
        super();
        xmlName = "TransformsType";
        initialized = false;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc          = null;
        XMLFieldHandler         handler       = null;
        FieldValidator          fieldValidator= null;
        //-- initialize element descriptors

        //-- _transformList
        desc = new XMLFieldDescriptorImpl(com.brinono.cgate.transform.transforms.Transform.class, "_transformList", "Transform", NodeType.Element);
        // getValue returns the array copy from getTransform(), so Castor writes the Transform
        // elements in list order.
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                TransformsType target = (TransformsType) object;
                return target.getTransform();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    TransformsType target = (TransformsType) object;
                    // Called once per unmarshalled Transform element and appends it, so three
                    // Transform children produce three calls and a list of three in document
                    // order.
                    target.addTransform( (Transform) value );
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance( Object parent ) {
                // Creates an empty Transform for each child element, which Castor fills from the
                // element content before handing it to setValue.
                return new com.brinono.cgate.transform.transforms.Transform();
            }
        };
        // The list schema type, Transform component type and setMultivalued(true) together tell
        // Castor this field repeats.
        desc.setSchemaType("list");
        desc.setComponentType("com.brinono.cgate.transform.transforms.Transform");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2005/transforms.xsd");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);

        //-- validation code for: _transformList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // A minimum of zero occurrences makes a TransformsType with no Transform children
            // valid.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return null;
    }

    public Class getJavaClass() {
        return com.brinono.cgate.transform.transforms.TransformsType.class;
    }

    public String getNameSpacePrefix() {
        return null;
    }

    public String getNameSpaceURI() {
        return namespaceUri;
    }

    public TypeValidator getValidator() {
        // Returns itself so validation runs the field validator registered above.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

	/**
	 * False: this describes the schema type TransformsType, not a top-level element.
	 */
	public boolean isElementDefinition() {
        return false;
    }
}
