/*
 * Base for SWQL expression tree nodes, holding each node's kind, result type and optional
 * processing state. Subclasses supply writeTo to render the node as text, and toString and
 * writeWithParen build on it. Each node also dispatches itself to an untyped or typed visitor
 * through accept. Equality looks only at the kind, while the hash code also mixes in the result
 * type.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class SwqlExpression implements ISwqlExpression
{
	private final ExpressionKind _expressionType;
	private final TypeInformation _type;
	private final ProcessingState _processingState;

	@Override
	public ExpressionKind getExpressionKind()
	{
		return _expressionType;
	}

	@Override
	public TypeInformation getResultType()
	{
		return _type;
	}

	public ProcessingState getProcessingState() {
		// A null state from construction is reported as the shared empty state, so callers need no
		// null check.
		return (_processingState != null) ? _processingState : ProcessingState.getEmpty();
	}

	protected SwqlExpression(ExpressionKind kind)
	{
		this(kind, null, null);
	}

	protected SwqlExpression(ExpressionKind kind, TypeInformation type) {
		this(kind, type, null);
	}

	protected SwqlExpression(ExpressionKind kind, TypeInformation type, ProcessingState processingState)
	{
		// A missing type becomes TypeInformation.getDefault(), so getResultType and hashCode never
		// see null.
		if (type == null)
		{
			type = TypeInformation.getDefault();
		}

		_expressionType = kind;
		_type = type;

		_processingState = processingState;
	}

	@Override
	public String toString()
	{
		// Renders through writeTo into an in-memory writer; an IOException is swallowed and
		// whatever text was written so far is returned.
		StringWriter writer = new StringWriter();
		try
		{
			writeTo(writer);
		}
		catch (IOException e)
		{
		}

		return writer.toString();
	}

	public abstract void writeTo(Writer writer) throws IOException;

	boolean referencesEntity(String path)
	{
		// Default for nodes that hold no entity path; subclasses that do can override it.
		return false;
	}

	protected static void writeWithParen(Writer writer, SwqlExpression exp)
			throws IOException
	{
		// Wraps the child's rendering in parentheses, so a child rendering a + b is written as (a
		// + b).
		writer.write("(");
		exp.writeTo(writer);
		writer.write(")");
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) return false;

		SwqlExpression expr = (obj instanceof SwqlExpression) ? (SwqlExpression) obj : null;

		if (expr == null) return false;

		// Only kinds are compared; result type, processing state and subclass fields play no part.
		return _expressionType == expr._expressionType;
	}

	@Override
	public int hashCode()
	{
		// Multiplies the kind hash by 397 and XORs in the result-type hash, mixing bits from both.
		return (_expressionType.hashCode() * 397) ^ getResultType().hashCode();
	}

	@Override
	public abstract void accept(ISwqlExpressionVisitor visitor);

	@Override
	public abstract <T> T accept(ISwqlExpressionVisitorOfT<T> visitor);
	
}
