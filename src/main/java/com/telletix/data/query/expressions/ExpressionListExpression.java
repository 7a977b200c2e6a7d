package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.Collections;
import java.util.List;

/*
 * Expression list expression used in conjunction with keywords like IN.
 * For example <code>SELECT * FROM Orchestration.Plugins WHERE PluginType IN ('VirtualInfrastructure','Probe')</code>.
 * 
 */
public class ExpressionListExpression extends Expression implements IExpressionListExpression {
    private final List<Expression> _expressions;
 	
	/**
	 * Expression list.
	 */
	public List<Expression> getExpressionList() {
		return _expressions;
	}

	@Override
	public Iterable<? extends IExpression> getExpressions() {
		return _expressions;
	}
	
	/**
     * @param expressionList The list of expressions.
	 * @param type The type of the expressions in the list.
	 */
	public ExpressionListExpression(
				Iterable<Expression> expressionList, 
				TypeInformation type)
    {
		super(type, ExpressionType.ExpressionList);
		_expressions = Collections.unmodifiableList(IterableUtils.<Expression>toList(expressionList));		
    }

    @Override
    public Object evaluate(IToople tuple) {
        // We cannot evaluate expression list
    	return null;
    }

    @Override
    public String toString() {
    	boolean	first = true;
		
		StringBuilder sb = new StringBuilder("{");
		for(Expression expr : _expressions) {
			if (!first)
				sb.append(",");
			sb.append(expr.toString());
			first = false;
		}
		sb.append("}");
		
		return sb.toString();
	}


   	@Override
   	public <T> T accept(IQueryExpressionVisitorOfT<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void accept(IQueryExpressionVisitor visitor) {
        visitor.visit(this);
    }

}
