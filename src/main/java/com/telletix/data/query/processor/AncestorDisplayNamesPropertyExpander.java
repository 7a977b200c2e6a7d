/*
 * Rewrites each AncestorDisplayNames reference outside a FROM source into a string concatenation:
 * the entity's DisplayName, then, when its entity type has a host relationship, the separator
 * constant and the host's AncestorDisplayNames. That concatenation becomes the argument of a new
 * SplitStringToArray call, unless the reference is already inside one. The visit overrides
 * duplicate the tree and use flags, reset in finally blocks, to know whether they are in a select,
 * a source or a SplitStringToArray call. Each nested select is expanded by a new instance holding
 * that subquery's state. If anything changed, process copies the result once more and sets the
 * restart flag, so the added host reference is expanded on a later pass.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.Relationship;
import com.telletix.data.query.expressions.Constants;
import com.telletix.data.query.processor.prepostconditions.PropertyIsNotReferenced;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.query.swql.ParseTreeDuplicatorNoState;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.CastUtils;

import java.util.ArrayList;
import java.util.List;

public class AncestorDisplayNamesPropertyExpander extends ParseTreeDuplicator implements IPreProcessorStep {

    /**
     * Set while the top-level select of this instance is visited; another select seen meanwhile is
     * handled as a subquery.
     */
    private boolean processingSelect;
    /**
     * Records a rewrite in this statement or any subquery; it triggers the stateless copy and the
     * restart in process.
     */
    private boolean didReplaceProperty;
    private boolean processingSource;
    /**
     * Marks that the current function call is SplitStringToArray, so a replacement inside it stays
     * a bare concatenation.
     */
    private boolean processingToArrayFunction;
    private final ISchema schema;
    private final PreProcessorState state;

    AncestorDisplayNamesPropertyExpander(PreProcessorState state, final ISchema schema) {
        if (state == null) {
            throw new ArgumentNullException("state");
        }

        if (schema == null) {
            throw new ArgumentNullException("schema");
        }


        this.state = state;
        this.schema = schema;
    }

    /**
     * No preconditions apply to this step.
     */
    @Override
    public void checkPreConditions(SelectStatement processedStatement) {

    }

    @Override
    public SelectStatement process(SelectStatement select) {
        if (select == null) {
            throw new ArgumentNullException("select");
        }

        SelectStatement expandedSelect = (SelectStatement) select.accept(this);
        // rebuild the expanded tree and have the pre-processor start over
        if (didReplaceProperty) {
            // The stateless duplicator copies the rewritten tree again; the restart flag is set
            // only when a replacement happened.
            final ParseTreeDuplicatorNoState cleaner = new ParseTreeDuplicatorNoState();
            expandedSelect = CastUtils.as(expandedSelect.accept(cleaner), SelectStatement.class);
            this.state.setRestart(true);
        }
        return expandedSelect;
    }


    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
        // Fails the step if any AncestorDisplayNames reference is left.
        processedStatement.accept(new PropertyIsNotReferenced("AncestorDisplayNames"));
    }

    @Override
    public SwqlExpression visit(final SelectStatement statement) {
        if (processingSelect) {
            // The subquery's state comes from the tag map; a missing entry makes the new
            // expander's constructor throw ArgumentNullException.
            PreProcessorState subQueryProcessingState = this.state.getSubQueries().get(statement.getTag());
            AncestorDisplayNamesPropertyExpander subQueryExpander = new AncestorDisplayNamesPropertyExpander(subQueryProcessingState, this.schema);
            SelectStatement subquery = (SelectStatement) statement.accept(subQueryExpander);
            // A rewrite inside the subquery also counts as a rewrite of the outer statement, so
            // the restart still happens.
            if (subQueryExpander.didReplaceProperty) {
                this.didReplaceProperty = true;
            }
            return subquery;
        }

        processingSelect = true;
        try {
            return super.visit(statement);
        } finally {
            processingSelect = false;
        }
    }
    
    @Override
    public SwqlExpression visit(final SourceExpression sourceExpression) {
        try {
            // The source expression itself is never rewritten, only copied.
            processingSource = true;
            return super.visit(sourceExpression);
        } finally {
            processingSource = false;
        }
    }

    
    @Override
    public SwqlExpression visit(final FunctionCallExpression function) {
        try {
            // Only SplitStringToArray sets the flag, in any letter case; after this call is
            // visited the flag is false again.
            processingToArrayFunction = function.getFunctionName().equalsIgnoreCase("SplitStringToArray");
            return super.visit(function);
        } finally {
            processingToArrayFunction = false;
        }
    }

     
    
    @Override
    public SwqlExpression visit(final EntityExpression entityExpression) {
        // The node is copied before the test, and the test reads the copy's property reference.
        EntityExpression clone = CastUtils.as(super.visit(entityExpression), EntityExpression.class);
        if ((!processingSource) &&
                clone.getPropertyRef() != null &&
                clone.getPropertyRef().getProperty() != null &&
                clone.getPropertyRef().getProperty().getName().equalsIgnoreCase("AncestorDisplayNames")) {

            // AncestorDisplayNames becomes DisplayName, followed by the host's AncestorDisplayNames when there is a host
            Relationship relationship = clone.getPropertyRef().getParentEntityRef().getEntityType().getHostRelationship();

            // With alias N and host target property P, the items are N's DisplayName, the
            // separator and "N.P" AncestorDisplayNames. The DisplayName path comes from the
            // original node's entity, and the host path comes from its parent alias.
            List<Object> items = new ArrayList<Object>();
            items.add(new EntityExpression(new QualifiedName(entityExpression.getEntity(), "DisplayName")));
            if (relationship != null) {
                items.add(Constants.SplitStringToArrayFunctionSeparator);
                String hostNavProperty = entityExpression.getPropertyRef().getParent().getAlias() + "." + relationship.getTarget().getPropertyName();
                items.add(new EntityExpression(new QualifiedName(hostNavProperty, "AncestorDisplayNames")));
            }

            this.didReplaceProperty = true;
            // The returned expression replaces the entity reference in the copied tree.
            return makeStringConcatExpression(items);
        }

        return clone;
    }


    private SwqlExpression makeStringConcatExpression(List<Object> expressions) {
        // Items fold left into Plus nodes: [a, sep, b] gives ((a + sep) + b). Outside a
        // SplitStringToArray call, this becomes SplitStringToArray(((a + sep) + b) + ''); with no
        // host, it is SplitStringToArray(a + '').
        SwqlExpression root = makeStringExpression(expressions.get(0));
        for (int i = 1; i < expressions.size(); i++) {
            root = new BinaryExpression(ExpressionKind.Plus, root, makeStringExpression(expressions.get(i)));
        }
        if (!processingToArrayFunction) {
            root = new BinaryExpression(ExpressionKind.Plus, root, new ConstantExpression(ValueType.String, ""));
            return new FunctionCallExpression("SplitStringToArray", root);
        }
        return root;
    }

    /**
     * A String item becomes a string constant; anything else is cast to SwqlExpression and throws
     * ClassCastException if it is not one.
     */
    private SwqlExpression makeStringExpression(Object expression) {
        if (expression instanceof String) {
            return new ConstantExpression(ValueType.String, (String) expression);
        }
        return (SwqlExpression) expression;
    }
}
