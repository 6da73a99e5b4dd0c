package com.brinono.cgate.tag;

import java.util.Date;

import org.castor.xml.BackwardCompatibilityContext;
import org.castor.xml.InternalContext;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLClassDescriptorResolverImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.util.resolvers.CastorXMLStrategy;

/**
 * Describes the tag database model by Castor introspection, with the database's element names
 * (see TagXmlNaming). Introspection leaves a class descriptor without an XML name, so each one
 * resolved here is given its element name ("Network"), by which the db* commands find the field
 * of the parent that holds it. As in generated descriptors, text and date fields are marked
 * immutable (a copy of a node treats Address, TagName and OID as such fields).
 */
public final class TagDescriptorResolver extends XMLClassDescriptorResolverImpl
{
    private final TagXmlNaming naming = new TagXmlNaming();

    public TagDescriptorResolver()
    {
        InternalContext context = new BackwardCompatibilityContext();
        // The same naming object names classes here and fields through the context.
        context.setXMLNaming(naming);
        setResolverStrategy(new CastorXMLStrategy());
        setInternalContext(context);
    }

    @Override
    public XMLClassDescriptor resolve(String className) throws ResolverException
    {
        XMLClassDescriptor descriptor = super.resolve(className);
        // The null check leaves named descriptors alone, so a descriptor resolved twice is patched
        // only once; class com.brinono.cgate.tag.model.Channel gets the name Channel.
        if (descriptor instanceof XMLClassDescriptorImpl && descriptor.getXMLName() == null)
        {
            ((XMLClassDescriptorImpl) descriptor).setXMLName(naming.createXMLName(descriptor.getJavaClass()));
            for (FieldDescriptor field : descriptor.getFields())
            {
                Class<?> type = field.getFieldType();
                // Types are compared exactly, so a Date subclass stays mutable; only the Impl
                // class offers setImmutable.
                if (field instanceof XMLFieldDescriptorImpl && (type == String.class || type == Date.class))
                    ((XMLFieldDescriptorImpl) field).setImmutable(true);
            }
        }
        return descriptor;
    }
}
