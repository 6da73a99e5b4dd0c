/*
 * Keeps an ordered list of Language entries on a DeepCopyableTagNode base and binds it to XML
 * through Castor. The list is created empty, edited by index or by value, and read back by index,
 * iterator, enumeration or array copy. marshal and unmarshal write and read the object, and
 * validate and isValid run Castor's check over it.
 */
package com.brinono.cgate.tag.model;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

import unnamed.DeepCopyableTagNode;

public class LanguagesType extends DeepCopyableTagNode implements java.io.Serializable
{
    /**
     * Never reassigned after construction; it keeps insertion order and accepts duplicates and
     * nulls.
     */
    private java.util.List<Language> _languageList;

    public LanguagesType()
    {
        super();
        _languageList = new ArrayList<Language>();
    }

    public void addLanguage(Language vLanguage) throws IndexOutOfBoundsException
    {
        _languageList.add(vLanguage);
    }

    public void addLanguage(int index, Language vLanguage) throws IndexOutOfBoundsException
    {
        // Insertion shifts later languages right. The index may be 0 through the current size;
        // anything else throws IndexOutOfBoundsException from ArrayList.
        _languageList.add(index, vLanguage);
    }

    public Enumeration<? extends Language> enumerateLanguage()
    {
        return Collections.enumeration(_languageList);
    }

    public Language getLanguage(int index) throws IndexOutOfBoundsException
    {
        // On an empty list any index fails, and the message shows the range as [0..-1].
        if(index >= 0 && index < _languageList.size())
            return (Language) _languageList.get(index);
        else
        {
            String errorMessage = "getLanguage: Index value '" + index + "' not in range [0.." + (_languageList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public Language[] getLanguage()
    {
        Language[] array = new Language[0];
        return (Language[]) _languageList.toArray(array);
    }

    public int getLanguageCount()
    {
        return _languageList.size();
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }

        return true;
    }

    public Iterator<? extends Language> iterateLanguage()
    {
        return _languageList.iterator();
    }

    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void removeAllLanguage()
    {
        _languageList.clear();
    }

    public boolean removeLanguage(Language vLanguage)
    {
        boolean removed = _languageList.remove(vLanguage);
        return removed;
    }

    public Language removeLanguageAt(int index)
    {
        // Removing index 1 from three languages returns the middle one and leaves two, with the
        // third now at index 1.
        Object obj = _languageList.remove(index);
        return (Language) obj;
    }

    public void setLanguage(int index, Language vLanguage) throws IndexOutOfBoundsException
    {
        // Only existing slots can be replaced; the list size never changes here.
        if(index >= 0 && index < _languageList.size())
            _languageList.set(index, vLanguage);
        else
        {
            String errorMessage = "setLanguage: Index value '" + index + "' not in range [0.." + (_languageList.size() - 1) + "]";
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public void setLanguage(Language[] vLanguageArray)
    {
        // Emptying first means the list afterwards equals the array's contents in order; a
        // zero-length array leaves it empty.
        _languageList.clear();
        for(int i = 0; i < vLanguageArray.length; i++)
        {
            _languageList.add(vLanguageArray[i]);
        }
    }

    public static LanguagesType unmarshal(Reader reader) throws MarshalException, ValidationException
    {
        return (LanguagesType) Unmarshaller.unmarshal(LanguagesType.class, reader);
    }

    public void validate() throws ValidationException
    {
        // A new Castor Validator on each call checks the object against its descriptor and throws
        // ValidationException when it fails, which isValid converts to false.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
