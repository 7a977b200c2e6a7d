package com.telletix.data.swql;

/** JOIN clause */
public interface IJoinClause extends ISwqlExpression
{
	/** Type of join */
	JoinType getType();

	/** Source for join */
	public ISourceExpression getSource();

	/** ON-fragment of join clause */
	public ISwqlExpression getOnFragment();
}
