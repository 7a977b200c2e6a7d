/*
 * Variable reference produced by set operations, with kind SetOp.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.XmlPath;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.util.TypeInformation;

class SetOpVarRef extends VarRef
{
    /**
     * The XML path is copied over from the source variable, so the path is kept across set
     * operations.
     */
    SetOpVarRef(IPropertyReference propertyRef, QualifiedName name, TypeInformation type, XmlPath xmlPath) {
        super(name, VarRefKind.SetOp, type, propertyRef);
        super.setXmlPath(xmlPath);
    }
}
