/*
 * Builds a deep copy of a tag tree node by reading the Castor XML descriptor for its runtime class
 * and copying each described field into a new instance made with the public no-argument
 * constructor. Field values that are themselves DeepCopyableTagNode instances are copied by a
 * recursive copyTree call with the same resolver and flags, so the whole subtree is duplicated.
 * Other values go to the copy's handler exactly as they were read. Among immutable fields,
 * reset_config clears Address and TagName and regenerate_oids gives OID a newly generated value.
 */
package unnamed;

import com.brinono.cgate.tag.TagDescriptorResolver;
import com.brinono.cgate.tag.base.DeepTreeCopyException;

import java.util.Date;

import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorResolverImpl;

public class
DeepCopyableTagNode extends CopyableTreeBase {

public Object copyTree(
        XMLClassDescriptorResolverImpl castor_resolver,
        boolean reset_config, boolean regenerate_oids)
    throws DeepTreeCopyException {
    // A null resolver is replaced by a TagDescriptorResolver that uses this class's loader. The
    // same resolver is then passed to every recursive call, so one resolver serves the whole tree.
    if (castor_resolver == null) {
        castor_resolver = new TagDescriptorResolver();
        castor_resolver.setClassLoader(this.getClass().getClassLoader());
    }

    XMLClassDescriptor this_descriptor = null;

    try {
        this_descriptor = (XMLClassDescriptor)castor_resolver.resolve(
            this.getClass().getName());
    }
    catch(ResolverException r_e) {
        throw new DeepTreeCopyException("Descriptor resolve failed: " +
            r_e.getMessage());
    }

    if (this_descriptor == null) {
        throw new DeepTreeCopyException("can not get descriptor for base of tree");
    }

    Object new_copy = null;
    Class this_class = this.getClass();

    try {
        // The copy is created through the public no-argument constructor found by reflection. A
        // class without one, or any failure while constructing, ends the copy with
        // DeepTreeCopyException.
        new_copy = this_class.getConstructor(
            new Class[] {
            }).newInstance(new Object[] {
        });
    }
    catch(Exception x) {
        throw new DeepTreeCopyException("constructing copy of me failed");
    }

    FieldDescriptor[] fields = this_descriptor.getFields();

    for (int j = 0; j < fields.length; j++) {
        XMLFieldDescriptor field = (XMLFieldDescriptor)fields[j];
        FieldHandler handler = field.getHandler();

        // XML names are compared exactly and case-sensitively. A field matching none of the reset
        // cases gets the source value.
        if (field.isImmutable()) {
            if (reset_config &&
                    field.getXMLName().equals("Address")) {
                handler.setValue(new_copy,
                    null);
            }
            else
            if (reset_config &&
                    field.getXMLName().equals("TagName")) {
                handler.setValue(new_copy,
                    null);
            }
            else if (regenerate_oids &&
                    field.getXMLName().equals("OID")) {
                handler.setValue(new_copy,
                    UuidGenerator.generate());

            }
            else
            if (field.getFieldType() == Date.class &&
                   handler.getValue(this) ==
                       null) {
                handler.setValue(new_copy, null);
            }
            else {
                handler.setValue(new_copy, handler.getValue(this));
            }
        }
        else if (field.isMultivalued()) {
            // Each array element is passed to setValue on its own, one call per element. The array
            // read here must not be null.
            Object[] array = (Object[]) handler.getValue(this);

            for (int k = 0; k < array.length; k++) {
                if (!(array[k] instanceof
                          DeepCopyableTagNode)) {
                    handler.setValue(new_copy, array[k]);
                }
                else {
                    // this field is multivalued and references a child node:
                    // enter a recursive branch here...
                    DeepCopyableTagNode dctn =
                        (DeepCopyableTagNode) array[k];
                    // Child nodes are copied recursively with the same flags, so reset and OID
                    // regeneration apply at every depth.
                    handler.setValue(new_copy,
                        dctn.copyTree(castor_resolver, reset_config,
                            regenerate_oids));
                }
            }
        }
        else {
            // Single-valued fields that are not immutable follow the same rule: a child node is
            // deep-copied, and any other value is passed through.
            Object fval = handler.getValue(this);

            if (!(fval instanceof DeepCopyableTagNode)) {
                handler.setValue(new_copy, fval);
            }
            else {
                // this field references a child node:
                // enter a recursive branch here...
                DeepCopyableTagNode dctn = (DeepCopyableTagNode) fval;
                handler.setValue(new_copy,
                    dctn.copyTree(castor_resolver, reset_config,
                        regenerate_oids));
            }
        }
    }

    return new_copy;
}
    
}
