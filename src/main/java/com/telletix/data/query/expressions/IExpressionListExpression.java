package com.telletix.data.query.expressions;

/**
 * Expression list expression used in conjunction with keywords like IN.
 * <para>For example <c>SELECT * FROM Orchestration.Plugins WHERE PluginType IN ('VirtualInfrastructure','Probe')</c></para>.
 * 
 */
public interface IExpressionListExpression extends IExpression {
	Iterable<? extends IExpression> getExpressions();
}
