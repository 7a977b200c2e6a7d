lexer grammar SWQLSubLexer;

// Token types must equal the constants of the committed SWQLSubParser (AND=4 ... WS=43);
// ANTLR numbers them in name order, so no name may be added or removed here.
tokens {
	IS_NULL;
	IS_NOT_NULL;
	NOT_IN;
}

@header {
package com.telletix.data.subscriptionswql.grammar;

import com.telletix.data.ParserException;
}

@members {
	@Override
	public void reportError(RecognitionException e) {
		throw new ParserException(e);
	}
}

// Keywords are lower case: the input comes through CaseInsensitiveStringStream.
AND : 'and';
CHANGES : 'changes';
IN : 'in';
INCLUDE : 'include';
IS : 'is';
NOT : 'not';
NULL : 'null';
OR : 'or';
RETROACTIVE : 'retroactive';
SECONDS : 'seconds';
SUBSCRIBE : 'subscribe';
TO : 'to';
WHEN : 'when';
WHERE : 'where';
WITHIN : 'within';

OPEN : '(';
CLOSE : ')';
COMMA : ',';
DOT : '.';
EQ : '=';
NE : '<>' | '!=';
GE : '>=';
GT : '>';
LE : '<=';
LT : '<';

NUM_INT : DIGIT+;
NUM_FLOAT : DIGIT+ '.' DIGIT+;

// The token text is the value: quotes removed, '' turned into '.
QUOTED_STRING : '\'' LiteralText '\''
	{ setText(getText().substring(1, getText().length() - 1).replace("''", "'")); };

IDENT : ID_START_LETTER ID_LETTER*
	| QUOTED_IDENT { setText(getText().substring(1, getText().length() - 1)); };

WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; };

fragment LiteralText : (('\'' '\'') => ESCqs | ~'\'')*;
fragment ESCqs : '\'' '\'';
fragment QUOTED_IDENT : '[' (~']')+ ']';
fragment ID_START_LETTER : ID_ANY_LETTER | '_';
fragment ID_LETTER : ID_START_LETTER | DIGIT;
fragment ID_ANY_LETTER : 'a'..'z';
fragment DIGIT : '0'..'9';
