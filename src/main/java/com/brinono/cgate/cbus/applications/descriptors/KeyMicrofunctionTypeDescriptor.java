/*
 * Castor XML class descriptor that tells the marshaller how to map KeyMicrofunctionType to and
 * from XML in the applications namespace. The constructor builds one field descriptor each for the
 * Name and Function child elements. Each is a required single string with its own handler and a
 * validator that preserves whitespace. Both are registered as sequence elements. The getters then
 * report the bound Java class, the XML name and the namespace, and return the descriptor itself as
 * the type validator.
 */
package com.brinono.cgate.cbus.applications.descriptors;

import com.brinono.cgate.cbus.applications.KeyMicrofunctionType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class KeyMicrofunctionTypeDescriptor extends XMLClassDescriptorImpl {

   private java.lang.String nameSpaceURI = "http://www.brinono.com/cis/schema/applications.xsd";

   private java.lang.String xmlName = "KeyMicrofunctionType";

   private boolean elementDefinition;
   private String keyName;
   private XMLFieldDescriptor identity;

   public KeyMicrofunctionTypeDescriptor() {
      super();

      this.elementDefinition = false;
      // Sequence compositor: child elements must appear in the order they are added below, so Name
      // comes before Function.
      setCompositorAsSequence();
      XMLFieldDescriptorImpl desc = null;
      FieldHandler handler = null;
      FieldValidator fieldValidator = null;

      //-- initialize element descriptors

      //-- _name
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name",
            "Name", NodeType.Element);
      desc.setImmutable(true);
      // The closure becomes this field's handler, which is what Castor calls to read or set the
      // value on a KeyMicrofunctionType.
      handler = new KeyMicrofunctionTypeDescriptorClosure(this);
      desc.setSchemaType("string");
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.brinono.com/cis/schema/applications.xsd");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      // The position in the sequence follows the call order, so moving this block changes the
      // expected element order.
      addSequenceElement(desc);

      //-- validation code for: _name
      fieldValidator = new FieldValidator();
      // Together with setRequired(true), a document without a Name element fails validation.
      fieldValidator.setMinOccurs(1);
      { //-- local scope
         StringValidator typeValidator = new StringValidator();
         // "preserve" keeps whitespace exactly as read, with no trimming or collapsing.
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);

      //-- _function
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_function",
            "Function", NodeType.Element);
      desc.setImmutable(true);
      handler = new KeyMicrofunctionTypeDescriptorClosure2(this);
      desc.setSchemaType("string");
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.brinono.com/cis/schema/applications.xsd");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      addSequenceElement(desc);

      //-- validation code for: _function
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      { //-- local scope
         StringValidator typeValidator = new StringValidator();
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
   }

   @Override
   public org.exolab.castor.mapping.AccessMode getAccessMode() {
      // Null means no access mode is declared for this type.
      return null;
   }

   @Override
   public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
      // Null means no identity field is declared for this type.
      return null;
   }

   @Override
   public java.lang.Class getJavaClass() {
      return com.brinono.cgate.cbus.applications.KeyMicrofunctionType.class;
   }

   @Override
   public java.lang.String getNameSpacePrefix() {
      return null;
   }

   @Override
   public java.lang.String getNameSpaceURI() {
      return nameSpaceURI;
   }

   @Override
   public org.exolab.castor.xml.TypeValidator getValidator() {
      // XMLClassDescriptorImpl is itself a TypeValidator, so the descriptor validates its own
      // instances.
      return this;
   }

   @Override
   public java.lang.String getXMLName() {
      return xmlName;
   }

   /**
    * Always false, because only the constructor sets it.
    */
   public boolean isElementDefinition() {
      return elementDefinition;
   }
}
