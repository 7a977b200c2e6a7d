/*
 * Builds the concrete SWQL syntax-tree nodes behind the factory interface. Most make methods check
 * that each argument is one of this package's concrete node classes, cast it down and pass it to
 * the matching constructor. Callers therefore build a query bottom-up: expressions first, then
 * columns, clauses, select statements and query expressions. makePropertyReference does more: it
 * finds or creates a property reference on an entity reference, adds to that reference's property
 * map in the non-storage case, and may ask the provider catalog to translate a storage type name.
 * The catalog given at construction is the only state the factory holds.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IAggregateExpression;
import com.telletix.data.swql.IBinaryExpression;
import com.telletix.data.swql.IColumnExpression;
import com.telletix.data.swql.IConstantExpression;
import com.telletix.data.swql.IEntityExpression;
import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.IExpressionListExpression;
import com.telletix.data.swql.IFromClause;
import com.telletix.data.swql.IFunctionCallExpression;
import com.telletix.data.swql.IGroupByClause;
import com.telletix.data.swql.IHavingExpression;
import com.telletix.data.swql.IJoinClause;
import com.telletix.data.swql.IOrderByClause;
import com.telletix.data.swql.IOrderByColumn;
import com.telletix.data.swql.IParameterExpression;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.IQualifiedName;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.IReturnClause;
import com.telletix.data.swql.ISelectClause;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionFactory;
import com.telletix.data.swql.ITopExpression;
import com.telletix.data.swql.IUnaryExpression;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWhereClause;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.swql.IWithRowWindowClause;
import com.telletix.data.swql.JoinType;
import com.telletix.data.swql.SortDirection;
import com.telletix.data.swql.UnaryOperator;
import com.telletix.data.swql.ValueType;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.Predicate;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class SwqlExpressionFactory implements ISwqlExpressionFactory
{

	/**
	 * Read only when a storage column's type name is unknown to TypeHelper; the catalog then
	 * supplies the data provider named by the column's table.
	 */
	private final IDataProviderCatalog _providerCatalog;

	/**
	 * The catalog is stored without a null check, so a null catalog only matters once
	 * makePropertyReference has to translate an unknown type name.
	 */
	public SwqlExpressionFactory(IDataProviderCatalog providerCatalog) {
		_providerCatalog = providerCatalog;
	}

	/**
	 * Both operands must be non-null SwqlExpression instances because the node keeps the concrete
	 * type; operatorKind is passed through unchecked.
	 */
	@Override
	public IBinaryExpression makeBinaryExpression(ExpressionKind operatorKind, ISwqlExpression left,
			ISwqlExpression right)
	{
		ArgumentCheck.notNull(left, "left");
		ArgumentCheck.notNull(right, "right");

		ArgumentCheck.isOfType(left, "left", SwqlExpression.class);
		ArgumentCheck.isOfType(right, "right", SwqlExpression.class);

		return new BinaryExpression(operatorKind, (SwqlExpression) left, (SwqlExpression) right);
	}

	/**
	 * No validation is done here; the value stays as text, paired with the declared ValueType.
	 */
	@Override
	public IConstantExpression makeConstantExpression(ValueType type, String value)
	{
		return new ConstantExpression(type, value);
	}

	/**
	 * Forwards to the Iterable overload through Arrays.asList, which wraps the varargs array
	 * without copying it; a call with no parameters yields an empty argument list.
	 */
	@Override
	public IFunctionCallExpression makeFunctionCallExpression(String name, ISwqlExpression... parameters)
	{
		return makeFunctionCallExpression(name, Arrays.asList(parameters));
	}

	@Override
	public IFunctionCallExpression makeFunctionCallExpression(String name,
			Iterable<? extends ISwqlExpression> parameters)
	{
		// Unlike the single-argument methods, no ArgumentCheck is applied to the parameters; they
		// are handed to IterableUtils.cast for the concrete element type.
		Iterable<SwqlExpression> arguments = IterableUtils.<SwqlExpression>cast(parameters);

		return new FunctionCallExpression(name, arguments);
	}

	/**
	 * Overload without an entity reference or parameter values; the alias is passed on unchecked
	 * and may be null.
	 */
	@Override
	public ISourceExpression makeSourceExpression(ISwqlExpression expression, String alias)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		return new SourceExpression((SwqlExpression) expression, alias);
	}

	/**
	 * The entity reference must be an EntityRef, because the source node stores the concrete
	 * class.
	 */
	@Override
	public ISourceExpression makeSourceExpression(ISwqlExpression expression, String alias, IEntityReference entityReference)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);
		ArgumentCheck.isOfType(entityReference, "entityReference", EntityRef.class);

		return new SourceExpression((SwqlExpression) expression, alias, (EntityRef) entityReference);
	}

	/**
	 * The parameter values must be non-null, since they are cast element by element into
	 * ParameterValueExpression.
	 */
	@Override
	public ISourceExpression makeSourceExpression(ISwqlExpression expression, String alias, Iterable<IParameterValueExpression> arguments)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);
		ArgumentCheck.notNull(arguments, "arguments");

		Iterable<ParameterValueExpression> paramValues = IterableUtils.<ParameterValueExpression>cast(arguments);

		return new SourceExpression((SwqlExpression) expression, alias, paramValues);
	}

	/**
	 * Combines both earlier overloads and uses the constructor form that also takes a literal true
	 * flag and the cast EntityRef.
	 */
	@Override
	public ISourceExpression makeSourceExpression(ISwqlExpression expression, String alias, IEntityReference entityReference, Iterable<IParameterValueExpression> arguments)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		ArgumentCheck.isOfType(entityReference, "entityReference", EntityRef.class);

		ArgumentCheck.notNull(arguments, "arguments");

		Iterable<ParameterValueExpression> paramValues = IterableUtils.<ParameterValueExpression>cast(arguments);

		return new SourceExpression((SwqlExpression) expression, alias, paramValues, true, (EntityRef) entityReference);
	}

	/**
	 * The path is split by QualifiedName.ParseName and the member becomes the final part of the
	 * qualified name; both must be non-null.
	 */
	@Override
	public IEntityExpression makeEntityExpression(String path, String member)
	{
		ArgumentCheck.notNull(path, "path");
		ArgumentCheck.notNull(member, "member");

		return new EntityExpression(new QualifiedName(QualifiedName.ParseName(path), member));
	}

	/**
	 * The expression's type is copied from the property reference, and a null reference is
	 * rejected by notNull before the type check.
	 */
	@Override
	public IEntityExpression makeEntityExpression(String path, String member, IPropertyReference propertyReference)
	{
		ArgumentCheck.notNull(path, "path");
		ArgumentCheck.notNull(member, "member");
		ArgumentCheck.notNull(propertyReference, "propertyReference");

		ArgumentCheck.isOfTypeOrNull(propertyReference, "propertyReference", PropertyRef.class);

		return new EntityExpression(new QualifiedName(QualifiedName.ParseName(path), member), null, propertyReference.getType(), null, (PropertyRef) propertyReference);
	}

	/**
	 * Each varargs string becomes one part of the qualified name, and no property reference or
	 * type is attached.
	 */
	public IEntityExpression MakeEntityExpression(String... names)
	{
		ArgumentCheck.notNull(names, "names");

		ArgumentCheck.isOfTypeOrNull(names, "names", String[].class);

		return new EntityExpression(new QualifiedName(names));
	}

	/**
	 * Because notNull and the type check run first, ref always ends up holding the same
	 * PropertyRef that was passed in; the expression's type comes from that reference.
	 */
	@Override
	public IEntityExpression makeEntityExpression(IPropertyReference propertyReference, String... names)
	{
		ArgumentCheck.notNull(names, "names");

		ArgumentCheck.isOfTypeOrNull(names, "names", String[].class);

		ArgumentCheck.notNull(propertyReference, "propertyReference");

		ArgumentCheck.isOfTypeOrNull(propertyReference, "propertyReference", PropertyRef.class);

		PropertyRef ref = (propertyReference instanceof PropertyRef) ? (PropertyRef) propertyReference : null;

		return new EntityExpression(new QualifiedName(names), null, propertyReference.getType(), ref);
	}

	/**
	 * Wraps an already built qualified name without attaching a type or property reference.
	 */
	@Override
	public IEntityExpression makeEntityExpression(IQualifiedName qualifiedName)
	{
		ArgumentCheck.notNull(qualifiedName, "qualifiedName");

		ArgumentCheck.isOfTypeOrNull(qualifiedName, "qualifiedName", IQualifiedName.class);

		return new EntityExpression(qualifiedName);
	}

	/**
	 * Same as the previous overload, except that it also carries the property reference and takes
	 * its type from it.
	 */
	@Override
	public IEntityExpression makeEntityExpression(IQualifiedName qualifiedName, IPropertyReference propertyReference)
	{
		ArgumentCheck.notNull(qualifiedName, "qualifiedName");

		ArgumentCheck.isOfTypeOrNull(qualifiedName, "qualifiedName", IQualifiedName.class);

		ArgumentCheck.notNull(propertyReference, "propertyReference");

		ArgumentCheck.isOfTypeOrNull(propertyReference, "propertyReference", PropertyRef.class);

		PropertyRef ref = (propertyReference instanceof PropertyRef) ? (PropertyRef) propertyReference : null;

		return new EntityExpression(qualifiedName, null, propertyReference.getType(), ref);
	}

	/**
	 * The entity must be a non-null EntityType; the reference is created without an alias.
	 */
	@Override
	public IEntityReference makeEntityReference(IEntityType entity)
	{
		ArgumentCheck.notNull(entity, "entity");
		ArgumentCheck.isOfTypeOrNull(entity, "entity", EntityType.class);

		return new EntityRef(entity);
	}

	/**
	 * The alias must be non-empty; it is set on the new EntityRef after construction.
	 */
	@Override
	public IEntityReference makeEntityReference(IEntityType entity, String alias)
	{
		ArgumentCheck.notNull(entity, "entity");
		ArgumentCheck.isOfTypeOrNull(entity, "entity", EntityType.class);
		ArgumentCheck.notNullOrEmpty(alias, "alias");

		EntityRef entityRef = new EntityRef(entity);
		entityRef.setAlias(alias);
		return entityRef;
	}

	/**
	 * Returns an existing property reference when one with the same property name is already
	 * recorded on the entity reference; otherwise it builds one. Properties are matched by name,
	 * not by alias.
	 */
	@Override
	public IPropertyReference makePropertyReference(IEntityReference entityReference,
			String propertyName, String alias)
	{
		ArgumentCheck.notNull(entityReference, "entityReference");

		ArgumentCheck.isOfTypeOrNull(entityReference, "entityReference", EntityRef.class);

		ArgumentCheck.notNullOrEmpty(propertyName, "propertyName");

		ArgumentCheck.notNullOrEmpty(alias, "alias");

		final EntityRef entityRef = (EntityRef) entityReference;

		// Storage references keep their columns separately, so the search runs over getColumns()
		// rather than the property map.
		if (entityRef.isStorage())
		{
			final String propertyToFind = propertyName;

			PropertyRef propertyRef = IterableUtils.firstOrDefault(entityRef.getColumns(), new Predicate<PropertyRef>()
			{
				@Override
				public boolean evaluate(PropertyRef item)
				{
					return StringUtils.equals(propertyToFind, item.getProperty().getName());
				}
			});

			if (propertyRef == null) //not yet among the columns, build a column reference from the table
			{
				// The property name must exist in the table's properties, because the lookup
				// result is dereferenced without a check.
				IProperty property = entityRef.getTable().getProperties().get(propertyName);

				TypeInformation propertyType;

				// Type names TypeHelper knows are mapped directly; any other name is translated by
				// the data provider registered under the table's provider name.
				if (TypeHelper.isKnownType(property.getTypeName()))
				{
					propertyType = TypeHelper.getDataType(property.getTypeName());
				}
				else
				{
					IDataProvider dataProvider = _providerCatalog.getDataProvider(entityRef.getTable().getProviderName());
					propertyType = dataProvider.translateType(property.getTypeName());
				}

				// pRef gets the alias as its output name and is passed to makeColumnRef together
				// with the full name and the plain property name; the result of makeColumnRef, not
				// pRef, is what gets returned.
				PropertyRef pRef = new PropertyRef(entityRef, property, entityRef.makeFullName(propertyName), propertyType);
				pRef.setOutputName(alias);

				propertyRef = entityRef.makeColumnRef(pRef, property, entityRef.makeFullName(propertyName), propertyName);
			}

			return propertyRef;
		}
		else
		{
			final String propertyToFind = propertyName;

			// Non-storage references are searched by the property name held in each recorded
			// PropertyRef, not by the alias keys of the map.
			PropertyRef propertyRef = IterableUtils.firstOrDefault(entityRef.getPropertyRefs().values(), new Predicate<PropertyRef>()
			{
				@Override
				public boolean evaluate(PropertyRef item)
				{
					return StringUtils.equals(propertyToFind, item.getProperty().getName());
				}
			});

			if (propertyRef == null) //not yet referenced, look it up among the entity's properties and register it
			{
				// The full name uses the entity reference's alias as its prefix; for example alias
				// E and property Name give E.Name.
				String fullName = entityRef.getAlias() + "." + propertyName;

				// Looks through the entity's property array for the first case-sensitive name
				// match using StringUtils.equals.
				Property property = (Property) IterableUtils.firstOrDefault(Arrays.asList(entityRef.getEntity().getProperties(true)), new Predicate<IProperty>()
				{
					@Override
					public boolean evaluate(IProperty item)
					{
						return StringUtils.equals(propertyToFind, item.getName());
					}
				});

				propertyRef = new PropertyRef(entityRef, property, fullName);
				propertyRef.setOutputName(alias);

				// The map is keyed by output alias. So after a call with Name and alias N1, a
				// later call with Name and alias N2 finds this entry by property name and returns
				// it, still carrying output name N1, and nothing new is stored.
				entityRef.getPropertyRefs().put(alias, propertyRef);
			}

			return propertyRef;
		}
	}

	@Override
	public IJoinClause makeJoinClause(ISourceExpression identifier, JoinType type,
			ISwqlExpression onExpression)
	{
		// The joined source must be a SourceExpression and the ON condition a SwqlExpression; the
		// join type is not checked.
		ArgumentCheck.isOfType(identifier, "identifier", SourceExpression.class);

		ArgumentCheck.isOfType(onExpression, "onExpression", SwqlExpression.class);

		return new JoinClause((SourceExpression) identifier, type, (SwqlExpression) onExpression);
	}

	@Override
	public ISelectStatement makeSelectStatement(ISelectClause select, IFromClause from,
			IWhereClause where, IGroupByClause groupBy, IOrderByClause orderBy,
			Iterable<? extends IUnionClause> unions, Iterable<? extends IWithClause> withs,
			IReturnClause returnClause,
			String tag)
	{
		// SELECT and FROM are required concrete clauses; WHERE, GROUP BY, ORDER BY and RETURN may
		// each be null.
		ArgumentCheck.isOfType(select, "select", SelectClause.class);

		ArgumentCheck.isOfType(from, "from", FromClause.class);

		ArgumentCheck.isOfTypeOrNull(where, "where", WhereClause.class);

		ArgumentCheck.isOfTypeOrNull(groupBy, "groupBy", GroupByClause.class);

		ArgumentCheck.isOfTypeOrNull(orderBy, "orderBy", OrderByClause.class);

		ArgumentCheck.isOfTypeOrNull(returnClause, "returnClause", ReturnClause.class);

		// Null union or with lists are passed on as null rather than as empty iterables.
		Iterable<UnionClause> unionClauses = null;
		if (unions != null)
		{
			unionClauses = IterableUtils.<UnionClause>cast(unions);
		}

		Iterable<WithClause> withClauses = null;
		if (withs != null)
		{
			withClauses = IterableUtils.<WithClause>cast(withs);
		}

		return new SelectStatement((SelectClause) select, (FromClause) from,
				(WhereClause) where, (GroupByClause) groupBy, (OrderByClause) orderBy,
				unionClauses, withClauses, (ReturnClause) returnClause, tag);
	}

	@Override
	public ISelectClause makeSelectClause(ITopExpression top, boolean distinct,
			Iterable<IColumnExpression> columns)
	{
		// TOP is optional and is type-checked only when present; a null top is cast and passed
		// through as null.
		if (top != null)
		{
			ArgumentCheck.isOfType(top, "top", TopExpression.class);
		}

		// The column list itself gets no null or type check before the cast.
		Iterable<ColumnExpression> columnExpressions = IterableUtils.<ColumnExpression>cast(columns);

		return new SelectClause((TopExpression) top, distinct, columnExpressions);
	}

	/**
	 * Only the expression and the alias are replaced; the property reference, XML path and result
	 * type all come from orig, even if the new expression has a different result type.
	 */
	@Override
	public IColumnExpression makeColumnExpression(IColumnExpression orig, ISwqlExpression expression, String alias)
	{
		ArgumentCheck.isOfType(orig, "orig", ColumnExpression.class);

		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		final ColumnExpression origColumn = (ColumnExpression)orig;
		return new ColumnExpression((SwqlExpression) expression, alias, origColumn.getPropertyReference(), origColumn.getXmlPath(), origColumn.getResultType());
	}

	/**
	 * No property reference or XML path is attached, and the column's result type is taken from
	 * the expression.
	 */
	@Override
	public IColumnExpression makeColumnExpression(ISwqlExpression expression, String alias)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		return new ColumnExpression((SwqlExpression) expression, alias, null, null, expression.getResultType());
	}

	@Override
	public IFromClause makeFromClause(Iterable<ISourceExpression> sources,
			Iterable<IJoinClause> joins)
	{
		// Neither sources nor joins are checked here; both go straight to the cast and on to
		// FromClause.
		Iterable<SourceExpression> sourceExpressions = IterableUtils.<SourceExpression>cast(sources);

		Iterable<JoinClause> joinsExpressions = IterableUtils.<JoinClause>cast(joins);

		return new FromClause(sourceExpressions, joinsExpressions);
	}

	@Override
	public IWhereClause makeWhereClause(ISwqlExpression expression)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		return new WhereClause((SwqlExpression) expression);
	}

	@Override
	public IOrderByClause makeOrderByClause(Iterable<? extends IOrderByColumn> columns,
			IWithRowWindowClause rowWindowClause)
	{
		// The row window clause is optional, while the ordering columns are cast without a check.
		ArgumentCheck.isOfTypeOrNull(rowWindowClause, "rowWindowClause", WithRowWindowClause.class);

		Iterable<OrderByColumn> orderBys = IterableUtils.<OrderByColumn>cast(columns);

		return new OrderByClause(orderBys, (WithRowWindowClause) rowWindowClause);
	}

	@Override
	public IOrderByColumn makeOrderByColumn(ISwqlExpression expression, SortDirection direction)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		// The sort direction is stored as given and is not checked.
		return new OrderByColumn((SwqlExpression) expression, direction);
	}

	@Override
	public IHavingExpression makeHavingExpression(IBinaryExpression expr)
	{
		// HAVING accepts only a BinaryExpression, so a bare column or constant cannot be a HAVING
		// condition.
		ArgumentCheck.isOfType(expr, "expr", BinaryExpression.class);

		return new HavingExpression((BinaryExpression) expr);
	}

	@Override
	public IGroupByClause makeGroupByClause(Iterable<ISwqlExpression> expressions, IHavingExpression havingExpression)
	{
		// The HAVING part may be null, while the grouping expressions are cast unchecked.
		ArgumentCheck.isOfTypeOrNull(havingExpression, "havingExpression", HavingExpression.class);

		Iterable<SwqlExpression> swqlExpressions = IterableUtils.<SwqlExpression>cast(expressions);

		return new GroupByClause(swqlExpressions, (HavingExpression) havingExpression);
	}

	@Override
	public IUnionClause makeUnionClause(ISelectStatement select, boolean distinct)
	{
		// The unioned statement must be a SelectStatement; distinct chooses between UNION and
		// UNION ALL semantics in the node.
		ArgumentCheck.isOfType(select, "select", SelectStatement.class);

		return new UnionClause((SelectStatement) select, distinct);
	}

	@Override
	public IQueryExpr makeQueryExpr(Iterable<ISelectStatement> selects)
	{
		// The statements are collected into a list with IterableUtils.toList before QueryExpr is
		// built.
		Iterable<SelectStatement> converted = IterableUtils.cast(selects);
		return new QueryExpr(IterableUtils.toList(converted));
	}

	@Override
	public IExpressionListExpression makeExpressionListExpression(Iterable<ISwqlExpression> expressionList) {
		// The list is passed on after the cast, without being collected into a list first.
		Iterable<SwqlExpression> converted = IterableUtils.cast(expressionList);
		return new ExpressionListExpression(converted);
	}

	@Override
	public IUnaryExpression makeUnaryExpression(UnaryOperator operator, ISwqlExpression expression)
	{
		// The operator is passed through unchecked; only the operand is validated.
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);
		return new UnaryExpression(operator, (SwqlExpression) expression);
	}

	@Override
	public IAggregateExpression makeAggregateExpression(String name, ISwqlExpression expression, boolean distinct)
	{
		ArgumentCheck.isOfType(expression, "expression", SwqlExpression.class);

		// The aggregate's result type is the argument's result type; for example, an argument
		// typed as integer gives an integer-typed aggregate whatever name is given.
		return new AggregateExpression(name, (SwqlExpression) expression, distinct, expression.getResultType());
	}

	@Override
	public IParameterExpression makeParameterExpression(String name)
	{
		// Only null is rejected; an empty name is accepted as it is.
		ArgumentCheck.notNull(name, "name");

		return new ParameterExpression(name);
	}
}
