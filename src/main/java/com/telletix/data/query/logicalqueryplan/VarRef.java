/*
 * Base class for the variables that plan operators expose. Each variable is identified by a
 * two-part name, relation then output. Kind, type, name and source property are fixed at
 * construction; only the XML path can be set later.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.XmlPath;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.util.TypeInformation;

public abstract class VarRef {

    private final VarRefKind kind;
    private final TypeInformation typeInformation;
    private final QualifiedName name;
    private XmlPath xmlPath;

    private final IPropertyReference propertyRef;
    public IPropertyReference getPropertyRef() { return this.propertyRef; }

    /**
     * The name must have exactly two parts. For example, ("Output", "Index") gives relation name
     * Output and output name Index. Kind, type and propertyRef are not null-checked.
     */
    protected VarRef(QualifiedName name, VarRefKind kind, TypeInformation typeInformation, IPropertyReference propertyRef) {
        ArgumentCheck.notNull(name, "name");
        ArgumentCheck.equals(name.getLength(), 2, "name.Length");
        this.name = name;
        this.kind = kind;
        this.typeInformation = typeInformation;
        this.propertyRef = propertyRef;
    }

    public VarRefKind getKind() {
        return kind;
    }

    public TypeInformation getTypeInformation() {
        return typeInformation;
    }

    /**
     * Takes its text from QualifiedName.toString, so the format depends on that class.
     */
    public String getFullName() {
        return name.toString();
    }

    public String getOutputName() {
        return name.get(1);
    }

    public String getRelationName() {
        return name.get(0);
    }

    public XmlPath getXmlPath() {
        return xmlPath;
    }

    /**
     * Package-private, so only this package's factories and subclasses set the path after
     * construction.
     */
    void setXmlPath(XmlPath value) {
        xmlPath = value;
    }
}
