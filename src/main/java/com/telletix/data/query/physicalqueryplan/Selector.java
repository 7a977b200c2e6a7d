package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.XmlPath;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.query.logicalqueryplan.VarRef;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.TypeInformation;

/**
 * Describes a column in the resulting data.
 * 
 * Since all column accesses in the optimised query are done via name, having
 * multiple items with the same name is a conflict which should be resolved at a
 * higher level (using column aliases in this case).
 */
final class Selector
{
    private final String name;
    private final Expression expression;
    private final TypeInformation typeInformation;
    private final XmlPath xmlPath;

    Selector(VarRef varRef, Expression expression)
    {
        this(varRef.getFullName(), expression, varRef.getTypeInformation(), varRef.getXmlPath());
    }

    Selector(String name, Expression expression, TypeInformation typeInformation, XmlPath xmlPath)
    {
        ArgumentCheck.notNullOrEmpty(name, "name");
        ArgumentCheck.notNull(expression, "expression");

        this.name = name;
        this.expression = expression;
        this.typeInformation = typeInformation;
        this.xmlPath = xmlPath;
    }

    String getName()
    {
        return name;
    }

    Expression getExpression()
    {
        return expression;
    }

    XmlPath getXmlPath()
    {
        return xmlPath;
    }

    TypeInformation getTypeInformation()
    {
        return typeInformation;
    }
}
