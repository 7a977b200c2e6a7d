/*
 * Translates a logical query plan tree into a tree of physical operators by visiting each logical
 * node and recursively compiling its children through visitNode. Most visits compile their
 * children first and then wrap them in one physical operator. The projection visit also looks
 * ahead for group-by, sort and row-window nodes and compiles them as one collating operator.
 * Filters are pushed into provider scans only when every function in the condition supports
 * passthrough for that provider. The selectionOpCondition field carries the nearest enclosing
 * selection condition down to scans under joins, so the order of save, visit and restore in the
 * selection visit matters. The static compile method is the entry point, and subqueries get their
 * own compiler instance.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.QueryExecutionException;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.query.expressions.ExpressionFactory;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.logicalqueryplan.DistinctOp;
import com.telletix.data.query.logicalqueryplan.FunctionProviderFinder;
import com.telletix.data.query.logicalqueryplan.GroupByOp;
import com.telletix.data.query.logicalqueryplan.InnerJoinOp;
import com.telletix.data.query.logicalqueryplan.JoinOp;
import com.telletix.data.query.logicalqueryplan.LeftOuterJoinOp;
import com.telletix.data.query.logicalqueryplan.Node;
import com.telletix.data.query.logicalqueryplan.Op;
import com.telletix.data.query.logicalqueryplan.OpVisitorOfT;
import com.telletix.data.query.logicalqueryplan.PassThroughScanOp;
import com.telletix.data.query.logicalqueryplan.ProductOp;
import com.telletix.data.query.logicalqueryplan.ProjectionOp;
import com.telletix.data.query.logicalqueryplan.QueryPlan;
import com.telletix.data.query.logicalqueryplan.QuerySchemaEnumerationOp;
import com.telletix.data.query.logicalqueryplan.RightOuterJoinOp;
import com.telletix.data.query.logicalqueryplan.RowPercentageOp;
import com.telletix.data.query.logicalqueryplan.SelectionOp;
import com.telletix.data.query.logicalqueryplan.SortOp;
import com.telletix.data.query.logicalqueryplan.SubqueryOp;
import com.telletix.data.query.logicalqueryplan.VarRef;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IExpressionListExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.ArgumentCheck;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles a logical query plan into a physical query plan
 */
public final class QueryCompiler extends OpVisitorOfT<OpBase> {

  private static final Logger log = LoggerFactory.getLogger(QueryCompiler.class);
	
  /**
   * Used to resolve providers by name and to look up function capabilities for passthrough checks.
   */
  private final IDataProviderCatalog providerCatalog;
	
  /**
   * Starts true for a top-level compile, is copied into subquery compilers, and is cleared once a
   * projection has been compiled.
   */
  private boolean applySelectorOrdinals;

  /**
   * Condition of the nearest enclosing SelectionOp while its child subtree is being compiled, or
   * null outside any selection. It is read by scans directly under a join.
   */
  private SwqlExpression selectionOpCondition;
  
  /**
   * Builds physical expressions from SWQL expressions using the same catalog.
   */
  private final ExpressionFactory expressionFactory;
  
  /**
   * Constructs QueryCompiler with the specified catalog.
   * 
   * @param providerCatalog
   *            dataProviderCatalog
   */
  private QueryCompiler(IDataProviderCatalog providerCatalog, boolean applySelectorOrdinals) {
    ArgumentCheck.notNull(providerCatalog, "providerCatalog");
    
    this.providerCatalog = providerCatalog;
    this.applySelectorOrdinals = applySelectorOrdinals;
    
    expressionFactory = new ExpressionFactory(providerCatalog);
  }
  
  /**
   * Builds a compiler with selector ordinals enabled and compiles from the plan's root node, so
   * each call has its own mutable state.
   */
  public static OpBase compile(QueryPlan queryPlan, IDataProviderCatalog providerCatalog){
	    ArgumentCheck.notNull(queryPlan, "queryPlan");
	    ArgumentCheck.notNull(providerCatalog, "providerCatalog");
	    
	    QueryCompiler compiler = new QueryCompiler(providerCatalog, true); 
	    return compiler.visitNode( queryPlan.getRoot() );
  }
  
  
  @Override
  public OpBase visit(SubqueryOp op , Node exp) {
	  // A fresh compiler starts with no enclosing selection condition, so the outer query's
	  // condition cannot be pushed into scans inside the subquery. Only the first child is
	  // compiled.
	  QueryCompiler compiler = new QueryCompiler(providerCatalog, this.applySelectorOrdinals);
	  return compiler.visitNode( exp.getChildren().get(0) );
  }
 
  @Override
  public OpBase visit(SelectionOp op , Node exp) {

    // Built up front because both the pushed-down scan and the FilterOp use the same compiled
    // expression.
    Expression expression = expressionFactory.makeExpression( op.getCondition() );

    Op scanOp = exp.getChildren().get(0).getOp();
    // A selection directly over a scan becomes a single filtered provider scan when the provider
    // accepts filters for the entity and every function passes through. In that case the scan
    // child is never visited.
    if( scanOp instanceof com.telletix.data.query.logicalqueryplan.ScanOp )
    {
      com.telletix.data.query.logicalqueryplan.ScanOp lScanOp = (com.telletix.data.query.logicalqueryplan.ScanOp)scanOp;
      EntityRef entity = lScanOp.getEntityRef();
      IDataProvider provider = providerCatalog.getDataProvider(entity.getTable().getProviderName());

      if( (provider != null) && provider.entitySupportsFilters(entity) && isPassthrough( provider, op.getCondition() ) )
        return new FilteredProviderScanOp( entity, expression, provider );
    }
    
    // Saves and restores the enclosing condition around the child visit. Without the restore,
    // scans in later sibling subtrees would see this condition instead of the outer one.
    SwqlExpression outerCondition = selectionOpCondition;
    selectionOpCondition = op.getCondition();
    OpBase child = visitNode(exp.getChildren().get(0) );
    selectionOpCondition = outerCondition;
    // Any part pushed into a scan below a join is only a subset of this condition. The full
    // condition is still evaluated here over the child's rows.
    return new FilterOp(child, expression);
  }

  /**
   * Returns true when the condition calls no functions. It returns false at the first function the
   * provider does not know (null info) or that does not support passthrough.
   */
  private boolean isPassthrough( IDataProvider provider, SwqlExpression expression ){
    for( String function : FunctionProviderFinder.findFunctions(providerCatalog, expression) )
    {
      FunctionInfo info = providerCatalog.getFunction(provider,function);
      if( info == null || !info.getSupportsPassthrough() ) 
        return false;
    }
 
    return true;
  }
  
  @Override
  public OpBase visit(com.telletix.data.query.logicalqueryplan.UnionOp op , Node exp) {
    // Inputs are compiled in child order.
    List<OpBase> inputs = new ArrayList<OpBase>(exp.getChildren().size());
    for( Node child : exp.getChildren() ){
      inputs.add( visitNode( child ) );
    }
   
    List<VarRef> outputs = op.getOutputs();
    // Output metadata takes its ordinal from list position, so outputs [a, b] get ordinals 0 and
    // 1.
    List<FieldMetadata> fieldMetadata = new ArrayList<>( outputs.size() );
    for( int i=0; i<outputs.size(); ++i ){
    	VarRef varRef = outputs.get(i);
    	fieldMetadata.add( new FieldMetadata( i, varRef.getFullName(), varRef.getTypeInformation() ));
    }
    
    return new UnionOp( inputs, fieldMetadata );
  }

  @Override
  public OpBase visit(ProjectionOp op , Node exp) {
    // One selector per output variable, kept in output order.
    List<Selector> selectors = new ArrayList<Selector>(op.getOutputs().size());
    for( VarRef output : op.getOutputs() )
    {
      Selector selector = SelectorFactory.MakeSelector( output, providerCatalog );
      selectors.add( selector );
    }
    
    // The cleared flag stays cleared for every later visit made by this compiler, including the
    // child subtree compiled below.
    applySelectorOrdinals = false;
    
    // A local factory that shadows the field. It is built from the same catalog.
    ExpressionFactory expressionFactory = new ExpressionFactory(providerCatalog);
    
    // For a projection over a group-by, the group-by node itself is skipped. Its input is sorted
    // ascending on every group key so equal keys become adjacent, and CollatingProjectOp groups
    // those runs with no extra ordering.
    if ( exp.getChildren().get(0).getOp() instanceof GroupByOp) {
		GroupByOp groupByOp =  (GroupByOp)  exp.getChildren().get(0).getOp();
		OpBase child = visitNode( exp.getChildren().get(0).getChildren().get(0) );
		
		List<Expression> groupByKeys = new ArrayList <Expression> (groupByOp.getGroupByKeys().size());
		List<SortKey> sortKeys = new ArrayList <SortKey> (groupByOp.getGroupByKeys().size());
		
		for (SwqlExpression key : groupByOp.getGroupByKeys()) {
		    Expression expression = expressionFactory.makeExpression(key);
		    groupByKeys.add(expression);
		    // Each sort key wraps the same expression object stored in groupByKeys.
		    sortKeys.add(new SortKey(expression, true));
		}

		QuicksortOp sortOp = new QuicksortOp( child, sortKeys);
		
		return new CollatingProjectOp(sortOp, selectors, groupByKeys, null);
		
	} else  if ( exp.getChildren().get(0).getOp() instanceof SortOp 
			&& exp.getChildren().get(0).getChildren().get(0).getOp() instanceof GroupByOp){

		// For projection over sort over group-by, the logical sort is not compiled as its own
		// operator. Its keys are handed to CollatingProjectOp as the ordering to apply to the
		// grouped output.
		SortOp originalSortOp = (SortOp) exp.getChildren().get(0).getOp();
		
		GroupByOp groupByOp = (GroupByOp) exp.getChildren().get(0).getChildren().get(0).getOp();
		// Compiles the group-by's input, so neither the sort nor the group-by node is visited
		// itself.
		OpBase child = visitNode( 	exp.getChildren().get(0)
									.getChildren().get(0)
									.getChildren().get(0) );
						
		List<Expression> groupByKeys = new ArrayList <Expression> (groupByOp.getGroupByKeys().size());
		List<SortKey> sortKeys = new ArrayList <SortKey> (groupByOp.getGroupByKeys().size());
		
		for (SwqlExpression key : groupByOp.getGroupByKeys()) {
		    Expression expression = expressionFactory.makeExpression(key);
		    groupByKeys.add(expression);
		    sortKeys.add(new SortKey(expression, true));
		}

		QuicksortOp sortOp = new QuicksortOp( child, sortKeys );
		
		final List<SortKey> orderBySortKeys = convertSortKeys(originalSortOp, expressionFactory);
		return new CollatingProjectOp(sortOp, selectors, groupByKeys,
								   	  orderBySortKeys);
	
	} else if ( exp.getChildren().get(0).getOp() instanceof com.telletix.data.query.logicalqueryplan.RowWindowOp
			&& exp.getChildren().get(0).getChildren().get(0).getOp() instanceof SortOp
			&& exp.getChildren().get(0).getChildren().get(0).getChildren().get(0).getOp() instanceof GroupByOp){

		// For projection over row window over sort over group-by, the window wraps the collating
		// operator and so applies to grouped, ordered rows.
		com.telletix.data.query.logicalqueryplan.RowWindowOp rowWindowOp =
				(com.telletix.data.query.logicalqueryplan.RowWindowOp) exp.getChildren().get(0).getOp();

		SortOp originalSortOp = (SortOp) exp.getChildren().get(0)
										.getChildren().get(0)
										.getOp();
		
		GroupByOp groupByOp = (GroupByOp) exp.getChildren().get(0)
										   .getChildren().get(0)
										   .getChildren().get(0).getOp();
		// Compiles the input of the group-by, three levels below the projection, skipping the
		// window, sort and group-by nodes.
		OpBase child = visitNode( 	exp.getChildren().get(0)
									.getChildren().get(0)
									.getChildren().get(0)
									.getChildren().get(0) );
						
		List<Expression> groupByKeys = new ArrayList <Expression> (groupByOp.getGroupByKeys().size());
		List<SortKey> sortKeys = new ArrayList <SortKey> (groupByOp.getGroupByKeys().size());
		
		for (SwqlExpression key : groupByOp.getGroupByKeys()) {
		    Expression expression = expressionFactory.makeExpression(key);
		    groupByKeys.add(expression);
		    sortKeys.add(new SortKey(expression, true));
		}

		QuicksortOp sortOp = new QuicksortOp( child, sortKeys );
		
		final List<SortKey> orderBySortKeys = convertSortKeys(originalSortOp, expressionFactory);
		CollatingProjectOp collationOp = new CollatingProjectOp(sortOp, selectors, groupByKeys,
								   	  orderBySortKeys);

		// Window bounds are compiled from the logical expressions, and the total-rows flag is
		// passed through unchanged.
		return new RowWindowOp(collationOp,
				 expressionFactory.makeExpression( rowWindowOp.getFromRowNumber() ),
			expressionFactory.makeExpression( rowWindowOp.getToRowNumber() ),
				rowWindowOp.getWithTotalRows());
	
	} else{
    	// Any other child shape, including a group-by in another position, is compiled as a normal
    	// node under a plain projection.
    	OpBase child = visitNode(exp.getChildren().get(0) );
    	return new ProjectOp(child, selectors);
	}
  }

  @Override
  public OpBase visit(ProductOp op, Node exp) {
    // Builds right-nested binary cross products. For children A, B, C the result is root[A, P[B,
    // C]]; for A, B it is root[A, B]; a single child gives root[A].
    CrossProductOp rootCrossProductOp = new CrossProductOp();
  
    CrossProductOp currentCrossProductOp = rootCrossProductOp;
    
    for ( int i=0; i<exp.getChildren().size(); i++) {
		
    	// The last child always goes into the current product, which closes the chain without
    	// adding another nested product.
    	if (i==exp.getChildren().size()-1) {
    		currentCrossProductOp.getChildren().add(visitNode(exp.getChildren().get(i)));					
		} else {
		  // Once the current product holds one input, a new product becomes its second input, and
		  // the remaining children go into that one.
		  if (currentCrossProductOp.getChildren().size()==1) {
		    CrossProductOp newCrossProductOp = new CrossProductOp();
		    currentCrossProductOp.getChildren().add(newCrossProductOp);
		    currentCrossProductOp = newCrossProductOp;
		  }
		  
		  currentCrossProductOp.getChildren().add(visitNode(exp.getChildren().get(i)));
		} 
	}
    return rootCrossProductOp;
  }
 
  @Override
  public OpBase visit(QueryPlan exp, Node node ) {
	  	// A plan node compiles to whatever its first child compiles to.
	  	return visitNode(node.getChildren().get(0));
  }

  @Override
  public OpBase visit(com.telletix.data.query.logicalqueryplan.ScanOp rel, Node exp) {
    // An unknown provider name stops compilation with an exception naming the provider and the
    // entity.
    IDataProvider provider = providerCatalog.getDataProvider( rel.getEntityRef().getTable().getProviderName() );
    if( provider == null )
      throw new QueryExecutionException( String.format("Unknown provider %s for entity %s",
                                            rel.getEntityRef().getTable().getProviderName(),
                                            rel.getEntityRef().getTable().getIdentity() ) );

    // If 'exp' is a child of a join, see if we can apply a filter on it at its source
    if( (exp.getParent() != null) && (exp.getParent().getOp() instanceof JoinOp) ) {
      // Only scans whose parent is a join reach this branch. A scan directly under a selection is
      // handled by visit(SelectionOp).
      EntityRef entity = rel.getEntityRef();
      JoinOp joinOp = (JoinOp)exp.getParent().getOp();
      
      // Collects the enclosing selection condition and the join condition, each used only when it
      // is a BinaryExpression.
      BinaryExpression acceptedCondition = null;
      
      // Can't filter conditional RHS for OUTER joins at the source
      if ( ((joinOp instanceof LeftOuterJoinOp) && (exp == exp.getParent().getChildren().get(1))) ||
    		  ((joinOp instanceof RightOuterJoinOp) && (exp == exp.getParent().getChildren().get(0)))){
    			  // Child index 1 is the right input and index 0 the left. This branch covers the
    			  // right side of a left join and the left side of a right join.
    			  acceptedCondition = null;
      }  else if (selectionOpCondition instanceof BinaryExpression) {
    	  acceptedCondition = (BinaryExpression)selectionOpCondition;
      }
	    
      // Can't apply join conditional for OUTER joins at the preserved source
      if ( ( ((joinOp instanceof LeftOuterJoinOp) && (exp == exp.getParent().getChildren().get(0)))
    		  || ((joinOp instanceof RightOuterJoinOp) && (exp == exp.getParent().getChildren().get(1)))) 
    		  == false) {
		    	  
    	  // The join condition is added on every side except the preserved side of an outer join,
    	  // because that side's unmatched rows must still reach the join.
    	  BinaryExpression joinConditionExpression = (joinOp.getCondition() instanceof BinaryExpression)
    			  ? (BinaryExpression)joinOp.getCondition() : null;
    	  
			// When both are present they are combined, so selection a.x = 1 and join a.id = b.id
			// become (a.x = 1) And (a.id = b.id).
			if (joinConditionExpression != null) {
				if (acceptedCondition != null)
					acceptedCondition = new BinaryExpression(ExpressionKind.And,
							acceptedCondition, joinConditionExpression);
				else
					acceptedCondition = joinConditionExpression;
			}
      }

      if (acceptedCondition != null) {
    	
    	// Keeps only the comparisons between this entity and constants. For alias a, the example
    	// above yields a.x = 1, because a.id = b.id has no constant side and is not an And.
    	SwqlExpression exclusiveCondition = getExclusiveCondition(acceptedCondition, entity);
      	if ( (exclusiveCondition != null) && isPassthrough(provider, exclusiveCondition)) {
      
			Expression expression = expressionFactory.makeExpression(exclusiveCondition);
    	  
	        // If the entity does not accept filters, control falls through to the plain scan.
	        if (provider.entitySupportsFilters(entity))
	            return new FilteredProviderScanOp(entity, expression, provider);
      	  }
      }
    }
    
    // Fallback when no condition qualifies or pushdown is not possible: an unfiltered provider
    // scan.
    return new ProviderScanOp(rel.getEntityRef(), provider );
  }

	@Override
	public OpBase visit(PassThroughScanOp rel, Node exp) {
	    return new ProviderPassThroughScanOp( rel.getSelectStatement(), rel.getProvider(), rel.getReferencedProperties() );
	}
  
  @Override
  public OpBase visit( InnerJoinOp op, Node exp) {
    // Children are compiled in order, and the full join condition is evaluated by the nested loop.
    List<OpBase> inputs = new ArrayList<OpBase>(exp.getChildren().size());
    for( Node child : exp.getChildren() ){
      inputs.add( visitNode( child ) );
    }
    
    Expression expression = expressionFactory.makeExpression( op.getCondition() );
    return new NestedLoopInnerJoinOp( inputs, expression );
    
  }
  
  @Override
  public OpBase visit( LeftOuterJoinOp joinOp, Node exp) {
    SwqlExpression swqlExp = joinOp.getCondition();
    
    if (swqlExp instanceof BinaryExpression) {
        
      BinaryExpression binaryConditionExp;
      // The indexed join is chosen only for an equality between two entity properties, such as
      // a.id = b.id. Every other condition uses the nested loop.
      if(
       ((binaryConditionExp = (BinaryExpression)swqlExp) != null) &&
       (binaryConditionExp.getExpressionKind() == ExpressionKind.Equal) &&
       (binaryConditionExp.getLeft().getExpressionKind().equals(ExpressionKind.Entity)) && 
       (binaryConditionExp.getRight().getExpressionKind().equals(ExpressionKind.Entity))) {
    	  log.debug("Using IndexedLeftOuterJoinOp for {}", joinOp.getCondition());
  	      return makeOptimizedLeftJoinOp(binaryConditionExp, exp);
      }
    }

    log.debug("Using NestedLoopLeftOuterJoinOp for {}", joinOp.getCondition());
    List<OpBase> inputs = new ArrayList<OpBase>(exp.getChildren().size());
    for( Node child : exp.getChildren() ){
      inputs.add( visitNode( child ) );
    }
    
    Expression expression = expressionFactory.makeExpression( joinOp.getCondition() );
    return new NestedLoopLeftOuterJoinOp( inputs, expression );
   
  }

  private OpBase makeOptimizedLeftJoinOp(BinaryExpression binaryConditionExp, Node exp) {
	  
	  // These casts rely on the Entity-kind checks made by the caller.
	  EntityExpression left = (EntityExpression) binaryConditionExp.getLeft();
	  EntityExpression right = (EntityExpression) binaryConditionExp.getRight();
	  
	  List<OpBase> ops = new ArrayList<OpBase>(exp.getChildren().size());
	  
	  for (Node node: exp.getChildren()) {
		  ops.add(visitNode(node));
	  }
	  
	  // The right operand's property identity is passed before the left operand's, while the
	  // inputs stay in child order.
	  return new IndexedLeftOuterJoinOp(ops, right.getPropertyRef().getIdentity(), left.getPropertyRef().getIdentity());
  }
  
  @Override
  public OpBase visit( SortOp sortOp, Node exp) {
    OpBase input = visitNode( exp.getChildren().get(0) );
    // Sort keys are converted in their original order with their original directions.
    QuicksortOp physicalSortOp = new QuicksortOp( input, convertSortKeys(sortOp, expressionFactory) );

    return physicalSortOp;
  }
  
  /**
   * Shared by the sort visit and the collating projections, so both build sort keys in the same
   * way.
   */
  private static List<SortKey> convertSortKeys(SortOp sortOp, ExpressionFactory expressionFactory ) {
    List<SortKey> sortKeys = new ArrayList<SortKey>(sortOp.getSortKeys().size());
    for( com.telletix.data.query.logicalqueryplan.SortKey key : sortOp.getSortKeys() )
    {
      Expression expression = expressionFactory.makeExpression( key.getExpression() );
      sortKeys.add( new SortKey( expression, key.isAscending() ) );
    }
    return sortKeys;
  }

  @Override
  public OpBase visit( RowPercentageOp percentageOp, Node exp) {
    OpBase input = visitNode( exp.getChildren().get(0) );
    
    // The percentage expression is compiled once and handed to the operator together with the
    // compiled input.
    return new RowPercentScanOp( input, expressionFactory.makeExpression( percentageOp.getPercentage() ));
  }
  
  @Override
  public OpBase visit( com.telletix.data.query.logicalqueryplan.RowWindowOp rowWindowOp, Node exp) {
    OpBase input = visitNode( exp.getChildren().get(0) );
    
    return new RowWindowOp(input,
    					 expressionFactory.makeExpression( rowWindowOp.getFromRowNumber() ),
    					 expressionFactory.makeExpression( rowWindowOp.getToRowNumber() ),
    					 rowWindowOp.getWithTotalRows());
    
  }

  @Override
  public OpBase visit( DistinctOp distinctOp, Node exp) {
    OpBase input = visitNode( exp.getChildren().get(0) );
    
    return new DeduplicationOp( input );
  }

	@Override
	public OpBase visit(QuerySchemaEnumerationOp querySchemaEnumerationOp, Node exp) {
		// Produces static rows from the schema descriptions and visits no children. Each row holds
		// index, name, alias, type, data type and entity in that order.
		List<VarRef> varRefList = querySchemaEnumerationOp.getOutputs();

		List<Object[]> schemaInfoList = new ArrayList<Object[]>();

		for (QuerySchemaEnumerationOp.SchemaInfo info : querySchemaEnumerationOp.getSchemaInfos()) {
			Object[] obj = { info.getIndex(), info.getName(), info.getAlias(), info.getType(), info.getDataType(),
					info.getEntity() };
			schemaInfoList.add(obj);
		}

		// Copies the row list into a jagged array with the same row order.
		Object[][] data = new Object[schemaInfoList.size()][];
		for (int i = 0; data.length > i; i++) {
			data[i] = schemaInfoList.get(i);
		}
		return new StaticDataOp(varRefList, data);
	}
 
  /**
   * A comparison is returned unchanged when one side is a property of this entity's alias and the
   * other side is a simple constant. The operator kind is not checked, so for example both a.x < 5
   * and a.x = 5 qualify. For And, each qualifying side is kept and the rest dropped. Any other
   * shape returns null.
   */
  static BinaryExpression getExclusiveCondition(BinaryExpression expression, EntityRef entity ) {

	  if (expression.getLeft().getExpressionKind().equals(ExpressionKind.Entity)
			  && isExpressionSimpleConstant(expression.getRight())) {
            EntityExpression expr = (EntityExpression)expression.getLeft();
            // A comparison on another alias returns null right away, without looking at the And
            // branch below.
            if ((expr).getEntity().equals( entity.getAlias() ) )
          	  return expression;
            else 
          	  return null;
      } else if (expression.getRight().getExpressionKind().equals(ExpressionKind.Entity)
    		  && isExpressionSimpleConstant(expression.getLeft())) {
            EntityExpression expr = (EntityExpression)expression.getRight();
            if ((expr).getEntity().equals( entity.getAlias() ) )
          	  return expression;
            else 
          	  return null;
    } else if (expression.getExpressionKind() == ExpressionKind.And) {
		// Sides that are not binary expressions count as not qualifying.
		BinaryExpression leftResult = null;
		BinaryExpression rightResult = null;
		
		if (expression.getLeft() instanceof BinaryExpression)
			leftResult = getExclusiveCondition((BinaryExpression) expression.getLeft(), entity);

		if (expression.getRight() instanceof BinaryExpression)
			rightResult = getExclusiveCondition((BinaryExpression) expression.getRight(), entity);

		if ((leftResult != null) && (rightResult != null))
			return new BinaryExpression(ExpressionKind.And, leftResult, rightResult);
		else if (leftResult != null)
			return leftResult;
		else if (rightResult != null)
			return rightResult;
    }
      
	return null;
  }

  /**
   * Constants and parameters qualify, as do lists whose items all qualify recursively. An empty
   * list therefore counts as constant.
   */
  static boolean isExpressionSimpleConstant(ISwqlExpression expression)
  {
  	switch (expression.getExpressionKind())
  	{
  		case Constant:  
  		case Parameter:
  			return true;
  		case List:
  		{
  			for (ISwqlExpression subexpr : ((IExpressionListExpression) expression).getExpressions())
  			 if (!isExpressionSimpleConstant(subexpr))
  				 return false;
  			
  			return true;
  		}
  		
  		default:
  			return false;
  	}
  }
}
