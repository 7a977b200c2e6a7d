/*
 * Schema context that reports message errors against a fixed source path, which also serves as its
 * source location.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;

import org.w3c.dom.Element;

public class ParserContext extends SchemaContext
{

    private final String _path;

    public ParserContext(String path, ParserContext other) 
    {
        super(other);

        _path = path;
    }

    public ParserContext(String path) 
    {
        _path = path;
    }

    public ParserContext() 
    {
        // With no path given, the location is the empty string.
        _path = "";
    }

    @Override
    public void AddError(ErrorCode errorCode, SchemaErrorSeverity severity, String message) 
    {
        // The cast selects the Object overload below instead of calling this String override
        // again, which would recurse without end.
        AddError(errorCode, severity, (Object) message);
    }

    /* (non-Javadoc)
     * @see com.telletix.data.entity.schemamodel.SchemaContext#GetSourceLocation()
     */
    @Override
    String GetSourceLocation()
    {
        return _path;
    }

    void AddError(ErrorCode errorCode, SchemaErrorSeverity severity, Object message) 
    {
        // Passes the stored path as the location and zero for both numeric position arguments.
        AddError(errorCode, severity, _path, 0, 0, message);
    }

    public void MissingAttribute(Element element, String attrName)
    {
        // For attribute name on element entity the message reads: The attribute 'name' is not
        // defined or has an invalid value for element 'entity'.
        AddError(ErrorCode.MissingAttribute, 
            SchemaErrorSeverity.Error, 
            String.format("The attribute '%s' is not defined or has an invalid value for element '%s'.", attrName, element.getTagName()));
    }

}
