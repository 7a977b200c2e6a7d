/*
 * Produces a copy of a SWQL select statement in which one chosen source is redirected to another
 * entity name, using the stateless parse-tree duplicator. changeSource validates its arguments and
 * runs a new changer over the statement. The SourceExpression visit sets inSource while cloning
 * the matching source, so the EntityExpression visit swaps in the replacement name only there.
 * Join clauses tagged with the found entity's identity are retagged, and order-by, union and
 * return clauses can optionally be dropped.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.ParameterValueExpression;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;

public class StatementSourceChanger extends ParseTreeDuplicatorNoState {
    /**
     * Matched by reference identity against each source's EntityRef, not by name or alias.
     */
    private EntityRef findEntityRef;
    private String replacementEntityName;

    private final boolean dropUnionsOrderByAndReturn;

    /**
     * Compared by reference: only the source expression identical to this one gets its base-entity
     * expansion flag cleared in the copy, and every other source keeps its own flag.
     */
    private final SourceExpression turnOffBaseEntityExpansionRequiredFor;

    // do not process regular entity expressions
    private boolean inSource = false;

    private StatementSourceChanger(EntityRef findEntityRef, String replacementEntityName, boolean dropUnionsOrderByAndReturn, SourceExpression turnOffBaseEntityExpansionRequiredFor) {
        this.findEntityRef = findEntityRef;
        this.replacementEntityName = replacementEntityName;

	    this.dropUnionsOrderByAndReturn = dropUnionsOrderByAndReturn;

	    this.turnOffBaseEntityExpansionRequiredFor = turnOffBaseEntityExpansionRequiredFor;
    }

	/**
	 * A null turnOffBaseEntityExpansionRequiredFor leaves every source's flag unchanged; the other
	 * three arguments must be non-null.
	 */
	static SelectStatement changeSource(SelectStatement selectStatement, EntityRef findEntityRef, String replacementEntityName, boolean dropUnions, SourceExpression turnOffBaseEntityExpansionRequiredFor) {
		if (selectStatement == null)
			throw new ArgumentNullException("selectStatement");
		if (findEntityRef == null)
			throw new ArgumentNullException("findEntityRef");
		if (replacementEntityName == null)
			throw new ArgumentNullException("replacementEntityName");

		StatementSourceChanger changer = new StatementSourceChanger(findEntityRef, replacementEntityName, dropUnions, turnOffBaseEntityExpansionRequiredFor);
		SelectStatement changedSelectStatement = (SelectStatement)selectStatement.accept(changer);

		return changedSelectStatement;
	}

    @Override
    public SwqlExpression visit(final SourceExpression source) {
        try {
            // The flag is true only while this matching source is cloned; the finally block clears
            // it even when the alias check throws.
            inSource = source.getEntityRef() == findEntityRef;
            if (!source.getAliasDefined())
                throw new ArgumentException("Expected Alias to be defined on the source expression");

	        boolean baseEntityExpansionRequired = source.getBaseEntityExpansionRequired();
			if (this.turnOffBaseEntityExpansionRequiredFor == source) {
				baseEntityExpansionRequired = false;
			}

	        Iterable<ParameterValueExpression> clonedArguments = null;
	        // Arguments are cloned with this same visitor, so they pass through its overrides too;
	        // with no argument list the copy gets null.
	        if (source.getArgumentsList() != null) {
		        clonedArguments = IterableUtils.select(source.getArgumentsList(), new Func<ParameterValueExpression,ParameterValueExpression>() {
			        public ParameterValueExpression process(ParameterValueExpression item) {
				        return CastUtils.as(item.accept(StatementSourceChanger.this), ParameterValueExpression.class);
			        }
		        });
	        }

            return new SourceExpression(
		            source.getExpression().accept(this),
		            source.getAlias(),
		            clonedArguments,
		            baseEntityExpansionRequired);
        } finally {
            inSource = false;
        }
    }

    @Override
    public SwqlExpression visit(EntityExpression entityExpression) {
        // during cloning replace only source entity expressions

        EntityExpression cloneEntityExpression = (EntityExpression)super.visit(entityExpression);

        // For example, with replacementEntityName "Custom.Nodes", the matched source's entity
        // expression becomes a fresh EntityExpression of that qualified name, and the super-cloned
        // one is discarded.
        if (inSource) { // executes inside of visit(SourceExpression source)
            cloneEntityExpression = new EntityExpression(new QualifiedName(replacementEntityName));
        }

        return cloneEntityExpression;
    }

	public SwqlExpression visit(OrderByClause orderBy) {
		// When dropping is requested, the clause's copy is null instead of a clone; the union and
		// return overrides below behave the same way.
		return (dropUnionsOrderByAndReturn)
			? null
			: super.visit(orderBy);
	}

	public SwqlExpression visit(UnionClause unionClause) {
		return (dropUnionsOrderByAndReturn)
			? null
			: super.visit(unionClause);
	}

	public SwqlExpression visit(ReturnClause returnClause) {
		return (dropUnionsOrderByAndReturn)
			? null
			: super.visit(returnClause);
	}

	public SwqlExpression visit(JoinClause joinClause) {
		JoinClause clone = (JoinClause)super.visit(joinClause);

		final String entityIdentity = findEntityRef.getEntity().getIdentity();
		// The tag comparison ignores case, so tag "nodes" matches identity "Nodes". The rebuilt
		// join keeps the cloned source, type and ON expression and takes only the replacement name
		// as its new tag.
		if (clone.getTag().equalsIgnoreCase(entityIdentity)) {
			clone = new JoinClause(clone.getSourceExpression(), clone.getType(), clone.getOnFragmentExpression(), replacementEntityName);
		}

		return clone;
	}
}
