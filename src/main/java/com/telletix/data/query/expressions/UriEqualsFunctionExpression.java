package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

public class UriEqualsFunctionExpression extends BaseFunctionExpression
{
	public UriEqualsFunctionExpression(IExpression lhs, IExpression rhs)
	{
		super(FunctionExpressionType.UriEquals, TypeInformation.Int32, lhs, rhs);
	}

	@Override
	public Object evaluate(final IToople tuple)
	{
		Object objLhs = this._argumentExpressions.get(0).evaluate(tuple);
		Object objRhs = this._argumentExpressions.get(1).evaluate(tuple);

		if (DBNull.Value.equals(objLhs) || DBNull.Value.equals(objRhs) || objLhs == null || objRhs == null)
		{
			return 0;
		}
		else
		{
			final String lhs = objLhs.toString();
			final String rhs = objRhs.toString();

			return uriEquals(lhs, rhs);
		}
	}
	
	public static int uriEquals(String lhs, String rhs)
	{
		// check if standard matches
		if (lhs.equalsIgnoreCase(rhs))
		{
			return 1;
		}
		
		// now if its not the partition independant scheme then fail
		String partitionIndependentPrefix = "swis://./".toUpperCase();
		
		if (!lhs.toUpperCase().startsWith(partitionIndependentPrefix)
			&& !rhs.toUpperCase().startsWith(partitionIndependentPrefix))
		{
			return 0;
		}
		// jump past the proto bit to look for the '/'
		int lhsIndex = lhs.indexOf('/', 7);
		int rhsIndex = rhs.indexOf('/', 7);
		
		// check if any '/' found from index 7
		if (lhsIndex == -1 || rhsIndex == -1)
		{
			return 0;
		}
		
		int lhsLength = lhs.length() - lhsIndex;
		int rhsLength = rhs.length() - rhsIndex;
		
		// if length's differ them compare will return false
		if (lhsLength != rhsLength)
		{
			return 0;
		}
		
		lhs = lhs.substring(lhsIndex);
		rhs = rhs.substring(rhsIndex);
		
		return lhs.compareToIgnoreCase(rhs) == 0?1:0;
	}
	
	@Override
	public String getName()
	{
		return "UriEquals";
	}
}
