package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.IterableUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

/// <summary>
///     A SourceExpression class is used in a <see cref="FromClause"/> 
///     to specify an entity source
/// </summary>
public class SourceExpression extends AliasedExpression implements ISourceExpression {

    /// <summary>
    ///     Constructs new instance of SourceExpression object
    /// </summary>
    /// <param name="expression">The expression</param>
    /// <param name="alias">The alias</param>
    public SourceExpression(SwqlExpression expression, String alias) {
        // No arguments, base entity expansion required, and no resolved entity.
        this(expression, alias, null, true, null);
    }

    /// <summary>
    ///     Constructs new instance of SourceExpression object
    /// </summary>
    /// <param name="expression">The expression</param>
    /// <param name="alias">The alias</param>
    /// <param name="arguments">An IEnumerable collection of <see cref="ParameterValueExpression"/> objects</param>
    public SourceExpression(SwqlExpression expression, String alias, Iterable<ParameterValueExpression> arguments) {
        this(expression, alias, arguments, true, null);
    }

    /// <summary>
    ///     Constructs new instance of SourceExpression object
    /// </summary>
    /// <param name="expression">The expression</param>
    /// <param name="alias">The alias</param>
    /// <param name="arguments">An IEnumerable collection of <see cref="ParameterValueExpression"/> objects</param>
    /// <param name="entity">The entity reference</param>
    public SourceExpression(SwqlExpression expression, String alias, Iterable<ParameterValueExpression> arguments, EntityRef entity) {
        this(expression, alias, arguments, true, entity);
    }

    /// <summary>
    ///     Constructs new instance of SourceExpression object
    /// </summary>
    /// <param name="expression">The expression</param>
    /// <param name="alias">The alias</param>
    /// <param name="arguments">An IEnumerable collection of <see cref="ParameterValueExpression"/> objects</param>
    /// <param name="baseEntityExpansionRequired">Whether the base entity needs expansion</param>
    public SourceExpression(SwqlExpression expression, String alias, Iterable<ParameterValueExpression> arguments,
                            boolean baseEntityExpansionRequired) {
        this(expression, alias, arguments, baseEntityExpansionRequired, null);
    }
    /// <summary>
    ///     Constructs new instance of SourceExpression object
    /// </summary>
    /// <param name="expression">The expression</param>
    /// <param name="alias">The alias</param>
    /// <param name="arguments">An IEnumerable collection of <see cref="ParameterValueExpression"/> objects</param>
    /// <param name="baseEntityExpansionRequired">Whether the base entity needs expansion</param>
    /// <param name="entity">The entity reference</param>
    public SourceExpression(SwqlExpression expression, String alias, Iterable<ParameterValueExpression> arguments,
                            boolean baseEntityExpansionRequired, EntityRef entity) {
        // A null arguments value and an empty one are different. Null means a plain source, while
        // an empty list is still written as a call, "name()".
        super(expression, alias, ExpressionKind.Source);

        this.arguments = arguments != null ? IterableUtils.toList(arguments) : null;
        this.baseEntityExpansionRequired = baseEntityExpansionRequired;
        this.entity = entity;

        // The entity receives the arguments iterable exactly as passed in. This happens only when
        // both the entity and the arguments are present.
        if (this.entity != null && arguments != null)
            this.entity.setArguments(arguments);
    }

    /// <summary>
    ///     Constructs new instance of SourceExpression object
    /// </summary>
    /// <param name="expression">The expression</param>
    /// <param name="alias">The alias</param>
    /// <param name="entityReference">The entity reference</param>
    public SourceExpression(SwqlExpression expression, String alias, EntityRef entityReference) {
        this(expression, alias, null, true, entityReference);
    }


    /// <summary>
    ///     Gets alias in the <c>FROM</c> clause
    ///     <seealso cref="AliasedExpression.Alias" />
    /// </summary>
    @Override
    public String getAlias() {
        // An explicit alias wins. Otherwise an entity expression falls back to its member name,
        // and anything else gets an empty string.
        if (super.getAliasDefined()) {
            return super.getAlias();
        } else if (getExpression().getExpressionKind() == ExpressionKind.Entity) {
            return ((getExpression() instanceof EntityExpression) ? (EntityExpression)getExpression() : null).getMember();
        }

        return "";
    }

    /// <summary>
    ///     Resolved reference to the Expression property 
    /// </summary>
    @Override
    public IEntityReference getEntityRef() {
        return entity;
    }

    public EntityRef getEntityReference() {
        return entity;
    }

    /// <summary>
    ///     A collection of parameter value expressions
    /// </summary>
    public List<ParameterValueExpression> getArgumentsList() {
        // Returns null, not an empty list, when no arguments were given, so callers can tell a
        // call with zero arguments from a plain source.
        if (arguments == null) return null;

        return Collections.unmodifiableList(arguments);
    }

    @Override
    public Iterable<? extends IParameterValueExpression> getArguments() {
        // Returns null when there are no arguments.
        return arguments;
    }

    public boolean getBaseEntityExpansionRequired() {
        return baseEntityExpansionRequired;
    }

    /// <summary>
    ///     Writes source expression to a writer
    /// </summary>
    /// <param name="writer">The writer</param>
    @Override
    public void writeTo(Writer writer) throws IOException {
        // Any arguments list, even an empty one, switches to procedure-call syntax instead of the
        // aliased form.
        if (arguments != null) {
            writeProcedureCall(writer); 
            return;
        }

        super.writeTo(writer);
    }

    private void writeProcedureCall(Writer writer) throws IOException {

        // The separator is written before every argument except the first. For arguments a and b
        // the output is "(a, b)", and for none it is "()".
        boolean appendArg = false;
        ((SwqlExpression)getExpression()).writeTo(writer);

        writer.write("(");
        for (ParameterValueExpression argument : arguments) {
            if (appendArg) {
                writer.write(", ");
            }
            argument.writeTo(writer);
            appendArg = true;
        }

        writer.write(")");

        // Only an explicit alias is written here, so the member-name fallback in getAlias never
        // appears in the output.
        if (getAliasDefined()) {
            writer.write(" AS " + getAlias());
        }
    }



    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        SourceExpression expr = (obj instanceof SourceExpression) ? (SourceExpression) obj : null;
        if (expr == null) return false;
        // The entity and the arguments are compared by identity, so equality requires the same
        // objects, not just equal contents. Identical objects give identical hashes, so hashCode
        // stays consistent.
        return super.equals(expr) && entity == expr.entity && arguments == expr.arguments;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 397 * result ^ (this.entity != null ? this.entity.hashCode() : 0);
        // Hashing the list by content is safe because equals requires the very same list object.
        result = 397 * result ^ (this.arguments != null ? this.arguments.hashCode() : 0);
        return result;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");

        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");

        return visitor.visit(this);
    }

    /**
     * Null when the source has not been resolved to an entity reference.
     */
    private final EntityRef entity;
    /**
     * Null means no argument list at all, which is distinct from an empty one.
     */
    private final List<ParameterValueExpression> arguments;
    private final boolean baseEntityExpansionRequired;
}
