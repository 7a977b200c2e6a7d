/*
 * Represents a RETURN XML clause. Its output style is a ReturnFormat, passed to the base
 * ReturnClause together with the ReturnXml kind. equals requires the same class, base equality and
 * the same format, and hashCode mixes the format into the base hash. writeTo prints the format's
 * string form after the keywords.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IXmlReturnClause;
import com.telletix.data.swql.ReturnFormat;

import java.io.IOException;
import java.io.Writer;

public class XmlReturnClause extends ReturnClause implements IXmlReturnClause {

    public XmlReturnClause(ReturnFormat format) {
        super(ExpressionKind.ReturnXml, format);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Comparing an object with itself returns at once, without comparing fields.
        if (this == obj) return true;

        XmlReturnClause expr = (obj instanceof XmlReturnClause) ? (XmlReturnClause)obj : null;

        if (expr == null) return false;

        return super.equals(expr) && this.returnFormat == expr.returnFormat;
    }

    @Override
    public int hashCode() {
        // Multiplication binds before XOR, so this is (base hash * 397) XOR the format's hash.
        return super.hashCode() * 397 ^ this.returnFormat.hashCode();
    }

    public void accept(ISwqlExpressionVisitor visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        visitor.visit(this);
   }

   public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
       if(visitor == null) {
           throw new ArgumentNullException("visitor");
       }
       return visitor.visit(this);
   }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // %s uses the format value's toString, and the output ends with a space.
        writer.write(String.format("RETURN XML %s ", returnFormat));
    }
}
