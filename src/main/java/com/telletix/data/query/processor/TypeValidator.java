/*
 * Walks a parsed SWQL select statement and returns a copy in which expression nodes carry a
 * computed result type, and rejects queries whose types do not fit together. As a preprocessor
 * step, process hands the statement to this visitor. The overrides type any child expressions
 * first and then rebuild their own node with the derived type. Afterwards the post-condition
 * checks that every expression has a result type. Two pieces of state are shared across visits:
 * processingSelect, which sends any nested select to a fresh validator built from the subquery
 * state looked up by its tag, and processedColumns, which lets ORDER BY items that name a computed
 * column take that column's type. Once the top-level statement is typed, the columns of UNION
 * branches are reconciled to one type per position and rewritten through TypeChanger, and some
 * steps also set the conceptual type on a column's PropertyRef in place.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.OverflowException;
import com.telletix.data.ParserException;
import com.telletix.data.query.BooleanParser;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.expressions.IFunctionRegistry;
import com.telletix.data.query.processor.prepostconditions.AllExpressionsHaveResultTypes;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.SWQLSyntaxException;
import com.telletix.data.swql.UnaryOperator;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.ParameterExpression;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.SearchedCaseExpression;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SimpleCaseExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhenClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.util.CastUtils;
import com.telletix.data.util.Convert;
import com.telletix.data.util.DataType;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Pair;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each visit returns a new node rather than changing the one it was given, apart from the in-place
 * PropertyRef updates made in visit(ColumnExpression) and SetColumnType.
 */
public class TypeValidator extends ParseTreeDuplicator implements IPreProcessorStep {
    /**
     * Holds the per-statement preprocessing data; the state for each nested select is looked up
     * from it by the select's tag.
     */
    private final PreProcessorState state;
    private final IFunctionRegistry functionRegistry;
    /**
     * True while this validator is walking its own top-level statement, so any SelectStatement
     * reached during that walk is treated as a subquery.
     */
    private boolean processingSelect = false;
    /**
     * Typed columns keyed by alias, compared without regard to case, so ORDER BY total finds a
     * column aliased Total; a later column with the same alias replaces the earlier entry.
     */
    private Map<String, ColumnExpression> processedColumns = new TreeMap<String, ColumnExpression>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Both arguments are required; a null one fails at once with ArgumentNullException instead of
     * failing later during the walk.
     */
    TypeValidator(PreProcessorState state, IFunctionRegistry functionRegistry) {
        if (state == null) throw new ArgumentNullException("state");
        if (functionRegistry == null) throw new ArgumentNullException("functionFactory");
        this.state = state;
        this.functionRegistry = functionRegistry;
    }

    /**
     * Nothing is checked before this step runs.
     */
    @Override
    public void checkPreConditions(SelectStatement processedStatement) {
    }

    @Override
    public SelectStatement process(SelectStatement statement) {
        if (statement == null) throw new ArgumentNullException("statement");
        // accept returns the general SwqlExpression type, so the typed copy is cast back to a
        // statement.
        return (SelectStatement) statement.accept(this);
    }

    @Override
    public void checkPostConditions(SelectStatement processedStatement) {
        // Confirms, after the walk, that the typing left no expression without a result type.
        processedStatement.accept(new AllExpressionsHaveResultTypes());
    }

    public
    @Override
    SwqlExpression visit(SelectStatement statement) {
        // A nested select gets its own validator, so its processingSelect flag and
        // processedColumns map start empty and its column aliases cannot be confused with the
        // outer query's.
        if (processingSelect) {
            PreProcessorState subQueryProcessingState = state.getSubQueries().get(statement.getTag());
            TypeValidator subQueryValidator = new TypeValidator(subQueryProcessingState, functionRegistry);
            return (SelectStatement) statement.accept(subQueryValidator);
        } else {
            // Set before descending so that any select met further down takes the subquery branch
            // above.
            processingSelect = true;

            try {
                SelectStatement select = (SelectStatement) super.visit(statement);
                // Unions are reconciled only after the base walk, because the column types being
                // compared must already be computed.
                select = ProcessUnions(select);
                return select;

            } finally {
                // Reset even when typing throws, so a later call starts again at the top-level
                // branch.
                processingSelect = false;
            }
        }
    }

    /**
     * For each column position, folds the top query's column type together with the same column of
     * every UNION branch through TypeHelper.getCompatibleType. If any branch differed, every
     * branch and the top query are rebuilt with that column retyped to the folded type. For
     * example, if the top column is Int32 and one branch has Int64, topType becomes whatever
     * getCompatibleType returns for that pair, and all copies of column 0 are retyped to it.
     */
    private static SelectStatement ProcessUnions(SelectStatement selectStatement) {
        // A statement without unions has nothing to reconcile and is returned as is.
        if (selectStatement.getUnionList().size() == 0)
            return selectStatement;
        // selectStatement may be replaced by a rebuild at the end of an earlier iteration, so
        // later positions read the already retyped statement.
        for (int colIndex = 0; colIndex < selectStatement.getSelectClauseFull().getColumnsList().size(); colIndex++) {
            boolean typeChanged = false;
            ColumnExpression columnExpression = selectStatement.getSelectClauseFull().getColumnsList().get(colIndex);
            TypeInformation topType = columnExpression.getResultType();

            for (UnionClause union : selectStatement.getUnionList()) {
                // This count check runs on every pass, so a branch with a different number of
                // columns is rejected while the first column is processed, before any
                // get(colIndex) could go out of range.
                if (union.getSelectFull().getSelectClauseFull().getColumnsList().size() != selectStatement.getSelectClauseFull().getColumnsList().size())
                    throw new ParserException("All queries combined using a UNION operator must have an equal number of expressions in their target lists.");

                ColumnExpression childColumn = union.getSelectFull().getSelectClauseFull().getColumnsList().get(colIndex);

                // TypeInformation values are compared by reference here. topType carries over from
                // branch to branch, so each branch is merged with the result of the previous
                // merges.
                if (topType != childColumn.getResultType())
                {
                    topType = TypeHelper.getCompatibleType(topType, childColumn.getResultType());
                    typeChanged = true;
                }
            }

            // Column Type was changed
            if (typeChanged) {
                // Only the column at colIndex is replaced in each branch; every other clause of
                // the branch is passed to the new statement unchanged.
                List<UnionClause> unions = new ArrayList<UnionClause>(selectStatement.getUnionList().size());
                for (UnionClause union : selectStatement.getUnionList()) {
                    List<ColumnExpression> newColumns = new ArrayList<ColumnExpression>(union.getSelectFull().getSelectClauseFull().getColumnsList());
                    newColumns.set(colIndex, SetColumnType(union.getSelectFull().getSelectClauseFull().getColumnsList().get(colIndex), topType));
                    UnionClause newUnion = new UnionClause(
                            new SelectStatement(
                                    new SelectClause(union.getSelectFull().getSelectClauseFull().getTopFull(), union.getSelectFull().getSelectClauseFull().isDistinct(), newColumns),
                                    union.getSelectFull().getFromClauseFull(),
                                    union.getSelectFull().getWhereClauseFull(),
                                    union.getSelectFull().getGroupByFull(),
                                    union.getSelectFull().getOrderByFull(),
                                    union.getSelectFull().getUnionList(),
                                    union.getSelectFull().getWithList(),
                                    union.getSelectFull().getReturnFull(),
                                    union.getSelectFull().getTag()),
                            union.isDistinct());
                    unions.add(newUnion);
                }

                List<ColumnExpression> topColumns = new ArrayList<ColumnExpression>(selectStatement.getSelectClauseFull().getColumnsList());
                // The top query's own column gets the same folded type, so the top query and every
                // branch agree at this position.
                topColumns.set(colIndex, SetColumnType(selectStatement.getSelectClauseFull().getColumnsList().get(colIndex), topType));
                // The rebuilt statement takes the new union list, so the next column position
                // starts from the retyped branches.
                selectStatement = new SelectStatement(
                        new SelectClause(
                                selectStatement.getSelectClauseFull().getTopFull(),
                                selectStatement.getSelectClauseFull().isDistinct(),
                                topColumns),
                        selectStatement.getFromClauseFull(),
                        selectStatement.getWhereClauseFull(),
                        selectStatement.getGroupByFull(),
                        selectStatement.getOrderByFull(),
                        unions,
                        selectStatement.getWithList(),
                        selectStatement.getReturnFull(),
                        selectStatement.getTag());
            }
        }

        return selectStatement;
    }

    /**
     * Returns the column unchanged when its property already has the target type. Otherwise it
     * sets the new type on the existing PropertyRef in place and rebuilds the column around an
     * expression whose outer node carries topType.
     */
    private static ColumnExpression SetColumnType(ColumnExpression columnExpression, TypeInformation topType) {
        PropertyRef propertyRef = columnExpression.getPropertyReference();
        if (topType == propertyRef.getConceptualPropertyType())
            return columnExpression;
        else
            columnExpression.getPropertyReference().setConceptualPropertyType(topType);

        // TypeChanger retypes only the node it is given; its overrides copy children without
        // visiting them, so nested expressions keep their types.
        TypeChanger typeChanger = new TypeChanger();
        typeChanger.newType = topType;
        SwqlExpression expression = columnExpression.getExpressionFull().accept(typeChanger);

        // Entity expressions get no property reference, matching how visit(ColumnExpression)
        // builds its columns.
        return new ColumnExpression(expression,
                columnExpression.getAlias(),
                expression.getExpressionKind() == ExpressionKind.Entity
                        ? null
                        : columnExpression.getPropertyReference(),
                columnExpression.getXmlPath(),
                topType,
                columnExpression.getProcessingState());
    }

    /**
     * Copies a single node with its result type replaced by newType and its children passed
     * through untouched. Kinds without an override here are left to the base duplicator.
     */
    private static class TypeChanger extends ParseTreeDuplicator {

        /**
         * Must be set before accept is called; SetColumnType assigns it just before use.
         */
        TypeInformation newType;

        @Override
        public SwqlExpression visit(AggregateExpression aggregateExpression) {
            return new AggregateExpression(aggregateExpression.getFunctionName(), aggregateExpression.getArgumentsExpression(), aggregateExpression.isDistinct(), newType);
        }

        @Override
        public SwqlExpression visit(BinaryExpression binary) {
            return new BinaryExpression(binary.getExpressionKind(), binary.getLeftFull(), binary.getRightFull(), binary.getNegate(), newType);
        }

        @Override
        public SwqlExpression visit(ConstantExpression literal) {
            return new ConstantExpression(literal.getType(), literal.getValue(), newType);
        }

        public
        @Override
        SwqlExpression visit(EntityExpression entityExpression) {
            // The entity is rebuilt from its entity and member names, and its property reference
            // is kept.
            return new EntityExpression(new QualifiedName(entityExpression.getEntity(),
                    entityExpression.getMember()),
                    newType,
                    entityExpression.getPropertyRef());
        }

        public
        @Override
        SwqlExpression visit(FunctionCallExpression function) {
            return new FunctionCallExpression(function.getFunctionName(), function.getParametersList(), newType);
        }

        public
        @Override
        SwqlExpression visit(ParameterExpression parameterExpression) {
            return new ParameterExpression(parameterExpression.getName(), newType);
        }

        @Override
        public SwqlExpression visit(SearchedCaseExpression searchedCaseExpression) {
            return new SearchedCaseExpression(searchedCaseExpression.getWhenClausesList(),
                    searchedCaseExpression.getElseExpressionFull(),
                    newType);
        }

        public
        @Override
        SwqlExpression visit(SelectStatement statement) {
            // A subselect used as a column keeps all its clauses and only its own result type
            // changes.
            return new SelectStatement(statement.getSelectClauseFull(),
                    statement.getFromClauseFull(),
                    statement.getWhereClauseFull(),
                    statement.getGroupByFull(),
                    statement.getOrderByFull(),
                    statement.getUnionList(),
                    statement.getWithList(),
                    statement.getReturnFull(),
                    statement.getTag(),
                    newType);
        }

        @Override
        public SwqlExpression visit(SimpleCaseExpression simpleCaseExpression) {
            return new SimpleCaseExpression(simpleCaseExpression.getInputExpressionFull(),
                    simpleCaseExpression.getWhenClausesList(),
                    simpleCaseExpression.getElseExpressionFull(),
                    newType);
        }

        @Override
        public SwqlExpression visit(UnaryExpression unary) {
            return new UnaryExpression(unary.getOperator(), unary.getExpressionFull(), newType);
        }
    }

    public
    @Override
    SwqlExpression visit(WhereClause where) {
        // The base duplicator copies the clause and, through this visitor, types the condition, so
        // its result type can be checked below.
        WhereClause clone = (WhereClause) super.visit(where);

        if (clone.isDefined()) {
            boolean validBinaryExpression = (clone.getExpression() instanceof BinaryExpression);
            boolean validUnaryExpression = false;
            UnaryExpression unaryExpression = CastUtils.as(clone.getExpressionFull(), UnaryExpression.class);
            if (unaryExpression != null) {
                validUnaryExpression = unaryExpression.getOperator() == UnaryOperator.IsNull || unaryExpression.getOperator() == UnaryOperator.IsNotNull;
            }

            // A defined WHERE must be a binary expression or an IS NULL / IS NOT NULL test, and it
            // must also be Boolean. For example, WHERE Name fails the first check, and WHERE a + b
            // is binary but numeric, so it fails the second.
            if ((!validUnaryExpression && !validBinaryExpression) || clone.getExpressionFull().getResultType().getDataType() != DataType.Boolean) {
                throw new ParserException(String.format("An expression of non-boolean type specified in a context where a condition is expected, near '%s'", clone.getExpressionFull().toString()));
            }
        }
        return clone;
    }


    public
    @Override
    SwqlExpression visit(ConstantExpression literal) {
        // A literal is typed from its lexical kind alone; its text is parsed only in
        // ValidateLiteral, and only when it is an operand of an arithmetic or comparison operator.
        return new ConstantExpression(literal.getType(),
                literal.getValue(),
                TypeHelper.getTypeInformation(literal.getType()));
    }

    public
    @Override
    SwqlExpression visit(ParameterExpression parameterExpression) {
        // Parameters are looked up by name without the @ sign, in the parameters of the current
        // query execution context.
        if (!QueryExecutionContext.getCurrent().getParameters().containsKey(parameterExpression.getName())) {
            throw new ParserException(String.format("Query references parameter @%s that was not provided.", parameterExpression.getName()));
        }

        TypeInformation resultType;

        Object parameterValue = QueryExecutionContext.getCurrent().getParameters().get(parameterExpression.getName());
        // A null value gives NullType because no class is available to derive a type from;
        // otherwise TypeHelper maps the value's runtime class.
        if (parameterValue == null) {
            resultType = TypeInformation.NullType;
        } else {
            resultType = TypeHelper.getTypeInformation(parameterValue.getClass());
        }
        return new ParameterExpression(parameterExpression.getName(), resultType);
    }

    public
    @Override
    SwqlExpression visit(EntityExpression entityExpression) {
        // An entity that references a property takes that property's conceptual type, which
        // visit(ColumnExpression) may have set; otherwise it keeps the type it already has.
        return new EntityExpression(entityExpression,
                entityExpression.getPropertyRef() == null
                        ? entityExpression.getResultType()
                        : entityExpression.getPropertyRef().getConceptualPropertyType());
    }

    public
    @Override
    SwqlExpression visit(OrderByColumn sortColumn) {
        // An ORDER BY item that names a computed column alias takes the type recorded for that
        // column. For example, with SELECT a + b AS Total ... ORDER BY Total, the Total entity
        // gets the column's computed type. The lookup only finds columns that were visited before
        // the sort columns.
        if (sortColumn.getExpression().getExpressionKind() == ExpressionKind.Entity) {
            EntityExpression entityExpression = (EntityExpression) sortColumn.getExpression();
            if (entityExpression.getPropertyRef() instanceof ComputedPropertyRef && processedColumns.containsKey(entityExpression.getMember())) {
                ColumnExpression column = processedColumns.get(entityExpression.getMember());
                EntityExpression newEntityExpr = new EntityExpression(entityExpression, column.getResultType());
                return new OrderByColumn(newEntityExpr, sortColumn.getSortDirection());
            }
        }
        // Any other sort item is copied by the base duplicator and typed through this visitor.
        return super.visit(sortColumn);
    }

    public
    @Override
    SwqlExpression visit(ColumnExpression column) {
        // The column's expression is typed first, since both the column's type and its property's
        // type are taken from it.
        SwqlExpression expression = column.getExpressionFull().accept(this);
        if (expression.getExpressionKind() != ExpressionKind.Entity) {
            // A subselect used as a column that is still Void takes the conceptual type of its one
            // selected column's property.
            if (expression.getExpressionKind() == ExpressionKind.Select && expression.getResultType() == TypeInformation.Void) {
                SelectStatement statement = (SelectStatement) expression;
                if (statement.getSelectClauseFull().getColumnsList().size() != 1)
                    throw new SWQLSyntaxException("Subselect has more than one column!");
                expression = new SelectStatement(
                        statement.getSelectClauseFull(),
                        statement.getFromClauseFull(),
                        statement.getWhereClauseFull(),
                        statement.getGroupByFull(),
                        statement.getOrderByFull(),
                        statement.getUnionList(),
                        statement.getWithList(),
                        statement.getReturnFull(),
                        statement.getTag(),
                        statement.getSelectClauseFull().getColumnsList().get(0).getPropertyReference().getConceptualPropertyType());

            }
            // Updates the column's existing PropertyRef in place so the property and the typed
            // expression agree; entity columns skip this and get no property reference in the
            // copy.
            column.getPropertyReference().setConceptualPropertyType(expression.getResultType());
        }
        ColumnExpression clone = new ColumnExpression(expression,
                column.getAliasDefined() ? column.getAlias() : null,
                expression.getExpressionKind() == ExpressionKind.Entity
                        ? null
                        : column.getPropertyReference(),
                column.getXmlPath(),
                expression.getResultType(),
                column.getProcessingState());
        // Recorded under its alias so that later ORDER BY items naming this column can take its
        // type.
        processedColumns.put(clone.getAlias(), clone);
        return clone;

    }

    public
    @Override
    SwqlExpression visit(BinaryExpression binary) {
        // Both operands are typed before the operator checks, because those checks read the
        // operands' result types.
        SwqlExpression left = binary.getLeftFull().accept(this);
        SwqlExpression right = binary.getRightFull().accept(this);

        TypeInformation resultDataType;

        switch (binary.getExpressionKind()) {
            // arithmetic operations
            case Plus:
            case Minus:
            case Multiply:
            case Divide:
                // Arithmetic yields the operands' common type. For example, an Int32 operand plus
                // a Double operand yields whatever getCompatibleType returns for that pair.
                resultDataType = ValidateNumericExpressions(binary.getExpressionKind(), left, right);
                break;
            // like
            case Like:
            case NotLike:
                // Constant operands of LIKE are turned into string constants with the same text,
                // so Name LIKE 5 compares against the string '5'. The result is Boolean.
                Pair<SwqlExpression, SwqlExpression> output = ValidateLikeStringExpressions(new Pair<SwqlExpression, SwqlExpression>(left, right));
                left = output.first;
                right = output.second;
                resultDataType = TypeInformation.Boolean;
                break;
            // binary boolean
            case And:
            case Or:
                // AND and OR accept only Boolean operands; otherwise the query is rejected.
                ValidateBooleanExpressions(binary.getExpressionKind(), left, right);
                resultDataType = TypeInformation.Boolean;
                break;

            // comparison: validate both sides, then fall through to the boolean result
            case Equal:
            case NotEqual:
            case GreaterThan:
            case GreaterThanEqual:
            case LessThan:
            case LessThanEqual:
                // The common type is computed only to check that constant operands convert to it,
                // and it is then discarded. Execution then falls through to give the comparison a
                // Boolean result.
                ValidateExpressions(left, right);
            // IS A, IN and NOT IN get a Boolean result without any check of their operands.
            case IsA:
            case In:
            case NotIn:
                resultDataType = TypeInformation.Boolean;
                break;
            default:
                throw new ParserException(String.format("Unsupported binary operator %s", binary.getExpressionKind()));
        }
        // The negate flag is carried over unchanged.
        return new BinaryExpression(binary.getExpressionKind(), left, right, binary.getNegate(), resultDataType);
    }

    /**
     * Returns the operands' common type, and allows a String common type only for Plus. For
     * example, 'a' - 'b' is rejected, while 'a' + 'b' is typed String.
     */
    private TypeInformation ValidateNumericExpressions(ExpressionKind expressionKind, SwqlExpression lhsExpression, SwqlExpression rhsExpression) {
        TypeInformation commonType = ValidateExpressions(lhsExpression, rhsExpression);
        if (commonType.getDataType() == DataType.String && expressionKind != ExpressionKind.Plus)
            throw new ParserException(String.format("Operand data type string is invalid for %s operator", expressionKind));
        return commonType;
    }

    /**
     * Works out the common type of the two sides, then checks that each constant side can be
     * converted to it; non-constant sides are not checked.
     */
    private TypeInformation ValidateExpressions(SwqlExpression lhsExpression, SwqlExpression rhsExpression) {
        TypeInformation commonType = TypeHelper.getCompatibleType(lhsExpression.getResultType(), rhsExpression.getResultType());

        if (lhsExpression.getExpressionKind() == ExpressionKind.Constant) {
            ConstantExpression constantExpression = (ConstantExpression) lhsExpression;
            ValidateLiteral(commonType, constantExpression);
        }
        if (rhsExpression.getExpressionKind() == ExpressionKind.Constant) {
            ConstantExpression constantExpression = (ConstantExpression) rhsExpression;
            ValidateLiteral(commonType, constantExpression);
        }

        return commonType;
    }

    private void ValidateBooleanExpressions(ExpressionKind op, SwqlExpression lhsExpression, SwqlExpression rhsExpression) {
        if (lhsExpression.getResultType().getDataType() == DataType.Boolean && rhsExpression.getResultType().getDataType() == DataType.Boolean) {
            return;
        }
        // The message names the operator rather than the operand expression.
        throw new ParserException(String.format("An expression of non-boolean type specified in a context where a condition is expected , near '%s'", op));
    }

    /**
     * Only constant operands are rewritten; a constant keeps its text but becomes typed String,
     * and other expressions pass through unchanged.
     */
    private Pair<SwqlExpression, SwqlExpression> ValidateLikeStringExpressions(Pair<SwqlExpression, SwqlExpression> input) {
        SwqlExpression left = input.first;
        SwqlExpression right = input.second;

        if (left.getExpressionKind() == ExpressionKind.Constant) {
            ConstantExpression lhs = (ConstantExpression) left;
            if (lhs.getType() != ValueType.String)
                left = new ConstantExpression(ValueType.String, lhs.getValue(),TypeInformation.String);
        }
        if (right.getExpressionKind() == ExpressionKind.Constant) {
            ConstantExpression rhs = (ConstantExpression) right;
            if (rhs.getType() != ValueType.String)
                right = new ConstantExpression(ValueType.String, rhs.getValue(),TypeInformation.String);
        }

        return new Pair<SwqlExpression, SwqlExpression>(left, right);

    }

    /**
     * Works in two stages. First the literal's text is parsed according to its own lexical type,
     * and a parse failure becomes a ParserException. For example, Int text abc makes
     * Integer.parseInt throw, and the error reads "Conversion failed when parsing the value abc to
     * data type int." Then, if the parsed value's type is not the common type, it tries to convert
     * the value to the common type and reports a failed conversion or an overflow as a
     * ParserException.
     */
    private static void ValidateLiteral(TypeInformation commonType, ConstantExpression constantExpression) {
        IValueHolder value;
        switch (constantExpression.getType()) {
            case Boolean:
                try {
                    value = new ValueHolder<Boolean>(BooleanParser.Parse(constantExpression.getValue()), TypeInformation.Boolean);
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type boolean.", constantExpression.getValue()));
                }
                break;
            case Double:
                try {
                    value = new ValueHolder<Double>(Double.parseDouble(constantExpression.getValue()), TypeInformation.Double);
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type double.", constantExpression.getValue()));
                }
                break;
            case Float:
                try {
                    value = new ValueHolder<Float>(Float.parseFloat(constantExpression.getValue()), TypeInformation.Single);
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type single.", constantExpression.getValue()));
                }
                break;
            case Int:
                try {
                    value = new ValueHolder<Integer>(Integer.parseInt(constantExpression.getValue()), TypeInformation.Int32);
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type int.", constantExpression.getValue()));
                }
                break;
            case Long:
                try {
                    value = new ValueHolder<Long>(Long.parseLong(constantExpression.getValue()), TypeInformation.Int64);
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type long.", constantExpression.getValue()));
                }
                break;
            case NULL:
                // A NULL literal is held as DBNull.Value with the Void type, so the conversion
                // stage below receives DBNull.Value as its value.
                value = new ValueHolder<Object>(DBNull.Value, TypeInformation.Void);
                break;
            case String:
                value = new ValueHolder<String>(constantExpression.getValue(), TypeInformation.String);
                break;
            default:
                throw new InvalidOperationException(String.format("Unsupported constant expression type %s", constantExpression.getType()));
        }

        // Types are compared by reference; an exact match needs no conversion attempt.
        if (commonType == value.getDataType())
            return;

        // Only the conversion result's exceptions matter here; the converted value is thrown away.
        // A common type without a case below passes unchecked.
        switch (commonType.getDataType()) {
            case Int32:
                try {
                    Convert.toInt32(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type int.", value.getValue()));
                } catch (OverflowException ex) {
                    throw new ParserException(String.format("The conversion of the value %s overflowed the data type int.", value.getValue()));
                }
                break;
            case Int64:
                try {
                    Convert.toInt64(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type long.", value.getValue()));
                } catch (OverflowException ex) {
                    throw new ParserException(String.format("The conversion of the value %s overflowed the data type long.", value.getValue()));
                }
                break;
            case Int16:
                try {
                    Convert.toInt16(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type short.", value.getValue()));
                } catch (OverflowException ex) {
                    throw new ParserException(String.format("The conversion of the value %s overflowed the data type short.", value.getValue()));
                }
                break;
            case Double:
                try {
                    Convert.toDouble(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type double.", value.getValue()));
                } catch (OverflowException ex) {
                    throw new ParserException(String.format("The conversion of the value %s overflowed the data type double.", value.getValue()));
                }
                break;
            case Single:
                try {
                    Convert.toSingle(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type double.", value.getValue()));
                } catch (OverflowException ex) {
                    throw new ParserException(String.format("The conversion of the value %s overflowed the data type single.", value.getValue()));
                }
                break;
            case Byte:
                try {
                    Convert.toByte(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type byte.", value.getValue()));
                } catch (OverflowException ex) {
                    throw new ParserException(String.format("The conversion of the value %s overflowed the data type byte.", value.getValue()));
                }
                break;
            case Boolean:
                try {
                    Convert.toBoolean(value.getValue());
                } catch (NumberFormatException ex) {
                    throw new ParserException(String.format("Conversion failed when parsing the value %s to data type boolean.", value.getValue()));
                }
                break;
        }
    }

    /**
     * Lets the conversion stage read any parsed literal's value and type without knowing its Java
     * class.
     */
    private static interface IValueHolder {
        TypeInformation getDataType();

        Object getValue();
    }

    private static interface IValueHolderOfT<T> extends IValueHolder {
        T getTypedValue();
    }

    /**
     * Immutable pair of a parsed literal value and the type it was parsed as.
     */
    private static class ValueHolder<T> implements IValueHolderOfT<T> {
        private final T value;
        private final TypeInformation dataType;

        ValueHolder(T value, TypeInformation dataType) {
            this.value = value;
            this.dataType = dataType;
        }

        public TypeInformation getDataType() {
            return dataType;
        }

        public T getTypedValue() {
            return value;
        }

        public Object getValue() {
            return value;
        }

    }

    public
    @Override
    SwqlExpression visit(FunctionCallExpression function) {
        // Each argument is typed first, because the registry picks the return type from the
        // arguments' types.
        List<SwqlExpression> parameters = Enumerable.fromIterable(function.getParametersList())
                .select(new Func<SwqlExpression, SwqlExpression>() {
                    public SwqlExpression process(SwqlExpression param) {
                        return param.accept(TypeValidator.this);
                    }
                }).toList();
        Iterable<TypeInformation> resultTypes = IterableUtils.select(parameters, new Func<SwqlExpression, TypeInformation>() {
            public TypeInformation process(SwqlExpression expr) {
                return expr.getResultType();
            }
        });

        // The registry decides the return type from the function name and the argument types, in
        // order.
        TypeInformation returnType = functionRegistry.getFunctionReturnType(function.getFunctionName(), resultTypes);
        return new FunctionCallExpression(function.getFunctionName(), parameters, returnType);
    }

    public
    @Override
    SwqlExpression visit(UnaryExpression unary) {
        SwqlExpression operand = unary.getExpressionFull().accept(this);

        TypeInformation resultDataType;

        // Sign and bitwise-not operators keep the operand's type without checking that it is
        // numeric; IS NULL and IS NOT NULL give Boolean.
        switch (unary.getOperator()) {
            case Negative:
            case Positive:
                resultDataType = operand.getResultType();
                break;
            case BitwizeNot:
                resultDataType = operand.getResultType();
                break;
            case IsNull:
            case IsNotNull:
                resultDataType = TypeInformation.Boolean;
                break;
            default:
                throw new ParserException(String.format("Unsupported unary operator [%s].", unary.getOperator()));
        }
        return new UnaryExpression(unary.getOperator(), operand, resultDataType);
    }

    @Override
    public SwqlExpression visit(AggregateExpression aggregateExpression) {
        // An aggregate has a single argument, so the registry is asked with a one-element type
        // list. For example, an aggregate over an Int32 column gets whatever the registry returns
        // for its name with Int32.
        SwqlExpression argument = aggregateExpression.getArgumentsExpression().accept(this);

        TypeInformation returnType = functionRegistry.getFunctionReturnType(aggregateExpression.getFunctionName(), Enumerable.singleton(argument.getResultType()));
        return new AggregateExpression(aggregateExpression.getFunctionName(), argument, aggregateExpression.isDistinct(), returnType);
    }

    /**
     * The result type is that of the first WHEN result that is not NullType, else the ELSE's type,
     * else NullType. For example, in CASE WHEN x THEN NULL WHEN y THEN 5 ELSE 'a' END, the type
     * comes from 5.
     */
    @Override
    public SwqlExpression visit(SearchedCaseExpression searchedCaseExpression) {
        List<WhenClause> whens = Enumerable.fromIterable(searchedCaseExpression.getWhenClausesList())
                .select(new Func<WhenClause, WhenClause>() {
                    public WhenClause process(WhenClause when) {
                        return (WhenClause) when.accept(TypeValidator.this);
                    }
                }).toList();
        SwqlExpression elseClause = searchedCaseExpression.getElseExpressionFull() == null
                ? null
                : searchedCaseExpression.getElseExpressionFull().accept(this);

        WhenClause nonNullWhen = IterableUtils.firstOrDefault(whens, new Predicate<WhenClause>() {
            @Override
            public boolean evaluate(WhenClause w) {
                return w.getResultExpression().getResultType() != TypeInformation.NullType;
            }
        });

        TypeInformation resultType;
        if (nonNullWhen != null)
            resultType = nonNullWhen.getResultExpression().getResultType();
        else if (elseClause != null)
            resultType = elseClause.getResultType();
        else
            resultType = TypeInformation.NullType;

        // Each WHEN condition must be Boolean; this is checked after the result type has been
        // chosen.
        for (WhenClause whenClause : whens) {
            if (whenClause.getWhenExpression().getResultType().getDataType() != DataType.Boolean) {
                throw new ParserException(String.format("An expression of non-boolean type specified in a context where a condition is expected, near '%s'", whenClause));
            }
        }

        return new SearchedCaseExpression(whens, elseClause, resultType);
    }

    /**
     * Uses the same result-type rule as the searched form. Here the WHEN expressions are values to
     * match against the input, so they are not required to be Boolean.
     */
    @Override
    public SwqlExpression visit(SimpleCaseExpression simpleCaseExpression) {
        // The input expression is typed first, then each WHEN clause and the ELSE through this
        // visitor.
        SwqlExpression input = simpleCaseExpression.getInputExpressionFull().accept(this);
        List<WhenClause> whens = Enumerable.fromIterable(simpleCaseExpression.getWhenClausesList())
                .select(new Func<WhenClause, WhenClause>() {
                    public WhenClause process(WhenClause when) {
                        return (WhenClause) when.accept(TypeValidator.this);
                    }
                }).toList();
        SwqlExpression elseClause = simpleCaseExpression.getElseExpressionFull() == null
                ? null
                : simpleCaseExpression.getElseExpressionFull().accept(this);

        WhenClause nonNullWhen = IterableUtils.firstOrDefault(whens, new Predicate<WhenClause>() {
            @Override
            public boolean evaluate(WhenClause w) {
                return w.getResultExpression().getResultType() != TypeInformation.NullType;
            }
        });

        TypeInformation resultType;
        if (nonNullWhen != null)
            resultType = nonNullWhen.getResultExpression().getResultType();
        else if (elseClause != null)
            resultType = elseClause.getResultType();
        else
            resultType = TypeInformation.NullType;

        return new SimpleCaseExpression(input, whens, elseClause, resultType);
    }
}
