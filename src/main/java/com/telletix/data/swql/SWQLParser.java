/*
 * Turns SWQL text into tree nodes in two passes: an ANTLR lexer and parser build a generic
 * CommonTree, then SWQLTreeWalker walks that tree to produce this package's node objects. Whole
 * queries and logical expressions share the same lexer and parser setup and differ only in the
 * start rules. ANTLR recognition errors are wrapped in ParserException.
 */
package com.telletix.data.swql;

import com.telletix.data.ParserException;
import com.telletix.data.swql.antlr.CaseInsensitiveStringStream;
import com.telletix.data.swql.ast.QueryExpr;
import com.telletix.data.swql.grammar.SWQLLexer;
import com.telletix.data.swql.grammar.SWQLTreeWalker;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

public class SWQLParser implements ISwqlParser
	{
	/**
	 * Static, so callers can parse without an instance; the interface method parse delegates here.
	 */
	public static QueryExpr parseQuery(String text) throws ParserException
		{
		try
			{
			// A new lexer and parser are made for each call, so calls share no parser state.
			com.telletix.data.swql.grammar.SWQLParser parser = getParser(text);

			// First, build raw AST, convert to Nodes.
			CommonTree antlrTree = (CommonTree)parser.statement().getTree();
			CommonTreeNodeStream tns = new CommonTreeNodeStream(antlrTree);

			SWQLTreeWalker walker = new SWQLTreeWalker(tns);
			// The walker's select-statement rule yields the query node for the tree built from the
			// parser's statement rule.
			return walker.selectStatement();
			}
		catch (RecognitionException ex)
			{
			throw new ParserException(ex);
			}
		}

	@Override
	public IQueryExpr parse(String text) throws ParserException
		{
		return parseQuery(text);
		}

	@Override
	public ISwqlExpression parseLogicalExpression(String text) throws ParserException
		{
		try
			{
			com.telletix.data.swql.grammar.SWQLParser parser = getParser(text);

			// First, build raw AST, convert to Nodes.
			CommonTree antlrTree = (CommonTree)parser.logicalExpression().getTree();
			CommonTreeNodeStream tns = new CommonTreeNodeStream(antlrTree);

			SWQLTreeWalker walker = new SWQLTreeWalker(tns);
			// The walker's expression rule is paired with the parser's logicalExpression rule used
			// above.
			return walker.expression();
			}
		catch (RecognitionException ex)
			{
			throw new ParserException(ex);
			}
		}

	private static com.telletix.data.swql.grammar.SWQLParser getParser(String text)
		{
		SWQLLexer lex = new SWQLLexer(new CaseInsensitiveStringStream(text));
		CommonTokenStream tokStream = new CommonTokenStream(lex);
		return new com.telletix.data.swql.grammar.SWQLParser(tokStream);
		}
	}
