grammar SWQL;

// Builds the trees that SWQLTreeWalker walks. The walker and ast/TypeHelper hard-code the token
// numbers, which ANTLR gives in character order of the names: do not add or rename any token.
// Keywords are lower case: the lexer reads through CaseInsensitiveStringStream.

options {
    output = AST;
    ASTLabelType = CommonTree;
}

tokens {
    ALIAS;
    ANY;
    BETWEEN;
    CASE2;
    CLASS;
    CLOSE_BRACKET;
    COLON;
    CONCAT;
    CONSTANT;
    EXISTS;
    EXPR_LIST;
    FUNC;
    GROUPBY;
    INDEX_OP;
    INTO;
    IN_LIST;
    IS_NOT_NULL;
    IS_NULL;
    METHOD_CALL;
    NOT_BETWEEN;
    NOT_IN;
    NOT_LIKE;
    NUM_DOUBLE;
    NUM_LONG;
    OPEN_BRACKET;
    ORDERBY;
    QUERY;
    RANGE;
    ROW_STAR;
    SELECT_FROM;
    SET;
    SOME;
    UNARY_MINUS;
    UNARY_PLUS;
    VECTOR_EXPR;
}

@parser::header {
package com.telletix.data.swql.grammar;
}

@lexer::header {
package com.telletix.data.swql.grammar;

import com.telletix.data.ParserException;
}

@parser::members {
    // a syntax error is thrown to the caller, not recovered from and printed
    @Override
    protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
        throw new MismatchedTokenException(ttype, input);
    }

    @Override
    public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
        throw e;
    }
}

@rulecatch {
    catch (RecognitionException e) {
        throw e;
    }
}

@lexer::members {
    @Override
    public void reportError(RecognitionException e) {
        throw new ParserException(e);
    }
}

statement
    : query EOF -> query
    ;

logicalExpression
    : expression EOF -> expression
    ;

query
    : selectClause fromClause whereClause? groupByClause? unionClause* orderByClause? withClause* returnClause?
        -> ^(QUERY fromClause selectClause whereClause? groupByClause? unionClause* orderByClause? withClause* returnClause?)
    ;

selectClause
    : SELECT DISTINCT? topClause? selectedItem ( COMMA selectedItem )*
        -> ^(SELECT DISTINCT? topClause? selectedItem+)
    ;

topClause
    : TOP^ ( NUM_INT | parameter ) 'percent'?
    ;

selectedItem
    : expression
        ( alias -> ^(AS expression alias)
        | -> expression
        )
    ;

alias
    : AS? IDENT -> IDENT
    ;

fromClause
    : FROM fromSource ( COMMA fromSource )* joinClause*
        -> ^(FROM fromSource+ joinClause*)
    ;

fromSource
    : entitySource
    | OPEN query CLOSE alias? -> query alias?
    ;

joinClause
    : joinType JOIN joinSource ON expression
        -> ^(JOIN joinType joinSource ^(ON expression))
    ;

joinType
    : INNER
    | LEFT OUTER? -> LEFT
    | RIGHT OUTER? -> RIGHT
    | FULL OUTER? -> FULL
    | -> INNER
    ;

joinSource
    : entitySource
    | OPEN query CLOSE alias -> query alias
    ;

entitySource
    : qualifiedName
        ( OPEN ( namedParameter ( COMMA namedParameter )* )? CLOSE alias? -> ^(FUNC qualifiedName namedParameter*) alias?
        | alias? -> ^(RANGE qualifiedName alias?)
        )
    ;

namedParameter
    : IDENT EQ! expression
    ;

qualifiedName
    : ( IDENT -> IDENT ) ( DOT i=IDENT -> ^(DOT $qualifiedName $i) )*
    ;

whereClause
    : WHERE^ expression
    ;

groupByClause
    : 'group' 'by' expression ( COMMA expression )* havingClause?
        -> ^(GROUPBY expression+ havingClause?)
    ;

havingClause
    : HAVING^ expression
    ;

unionClause
    : UNION ALL? unionQuery -> ^(UNION ALL? unionQuery)
    ;

unionQuery
    : OPEN query CLOSE -> query
    | selectClause fromClause whereClause? groupByClause?
        -> ^(QUERY fromClause selectClause whereClause? groupByClause?)
    ;

orderByClause
    : 'order' 'by' orderElement ( COMMA orderElement )* rowWindowClause?
        -> ^(ORDERBY orderElement+ rowWindowClause?)
    ;

orderElement
    : expression sortDirection?
    ;

sortDirection
    : ASCENDING
    | 'ascending' -> ASCENDING
    | DESCENDING
    | 'descending' -> DESCENDING
    ;

rowWindowClause
    : WITH ROWS expression TO expression ( WITH TOTALROWS )?
    ;

withClause
    : WITH ( LIMITATION NUM_INT | QUERYPLAN | SCHEMAONLY )
    ;

returnClause
    : RETURN ( XML | JSON ) ( RAW | AUTO )
    ;

expression
    : andExpression ( OR^ andExpression )*
    ;

andExpression
    : notExpression ( AND^ notExpression )*
    ;

notExpression
    : NOT^ notExpression
    | predicate
    ;

predicate
    : ( additiveExpression -> additiveExpression )
        ( op=( EQ | NE | LT | LE | GT | GE | LIKE | ISA ) b=additiveExpression -> ^($op $predicate $b)
        | NOT LIKE b=additiveExpression -> ^(NOT_LIKE $predicate $b)
        | IN inList -> ^(IN $predicate inList)
        | NOT IN inList -> ^(NOT_IN $predicate inList)
        | IS NULL -> ^(IS_NULL $predicate)
        | IS NOT NULL -> ^(IS_NOT_NULL $predicate)
        )?
    ;

inList
    : OPEN query CLOSE -> query
    | OPEN expression ( COMMA expression )* CLOSE -> ^(IN_LIST expression+)
    | parameter
    ;

additiveExpression
    : multiplicativeExpression ( ( PLUS^ | MINUS^ ) multiplicativeExpression )*
    ;

multiplicativeExpression
    : unaryExpression ( ( STAR^ | DIV^ ) unaryExpression )*
    ;

unaryExpression
    : MINUS unaryExpression -> ^(UNARY_MINUS unaryExpression)
    | PLUS unaryExpression -> ^(UNARY_PLUS unaryExpression)
    | BITWISENOT^ unaryExpression
    | primaryExpression
    ;

primaryExpression
    : constant
    | parameter
    | caseExpression
    | aggregate
    | function
    | qualifiedName
    | OPEN query CLOSE -> query
    | OPEN! expression CLOSE!
    ;

constant
    : NUM_INT
    | NUM_FLOAT
    | QUOTED_STRING
    | TRUE
    | FALSE
    | NULL
    ;

parameter
    : PARAM -> ^(PARAM IDENT[$PARAM])
    ;

function
    : IDENT OPEN ( expression ( COMMA expression )* )? CLOSE -> ^(OPEN IDENT expression*)
    ;

aggregate
    : COUNT OPEN STAR CLOSE -> ^(COUNT STAR)
    | fn=( COUNT | AVG | MAX | MIN | SUM ) OPEN ( DISTINCT | ALL )? expression CLOSE -> ^($fn DISTINCT? ALL? expression)
    ;

caseExpression
    : CASE whenClause+ elseClause? END -> ^(CASE whenClause+ elseClause?)
    | CASE expression whenClause+ elseClause? END -> ^(CASE2 expression whenClause+ elseClause?)
    ;

whenClause
    : WHEN c=expression THEN r=expression -> ^(WHEN $c $r)
    ;

elseClause
    : ELSE^ expression
    ;

// keywords

ALL : 'all' ;
AND : 'and' ;
AS : 'as' ;
ASCENDING : 'asc' ;
AUTO : 'auto' ;
AVG : 'avg' ;
CASE : 'case' ;
COUNT : 'count' ;
DESCENDING : 'desc' ;
DISTINCT : 'distinct' ;
ELSE : 'else' ;
END : 'end' ;
FALSE : 'false' ;
FROM : 'from' ;
FULL : 'full' ;
HAVING : 'having' ;
IN : 'in' ;
INNER : 'inner' ;
IS : 'is' ;
ISA : 'isa' ;
JOIN : 'join' ;
JSON : 'json' ;
LEFT : 'left' ;
LIKE : 'like' ;
LIMITATION : 'limitation' ;
MAX : 'max' ;
MIN : 'min' ;
NOT : 'not' ;
NULL : 'null' ;
ON : 'on' ;
OR : 'or' ;
OUTER : 'outer' ;
QUERYPLAN : 'queryplan' ;
RAW : 'raw' ;
RETURN : 'return' ;
RIGHT : 'right' ;
ROWS : 'rows' ;
SCHEMAONLY : 'schemaonly' ;
SELECT : 'select' ;
SUM : 'sum' ;
THEN : 'then' ;
TO : 'to' ;
TOP : 'top' ;
TOTALROWS : 'totalrows' ;
TRUE : 'true' ;
UNION : 'union' ;
WHEN : 'when' ;
WHERE : 'where' ;
WITH : 'with' ;
XML : 'xml' ;

// operators

BITWISENOT : '~' ;
CLOSE : ')' ;
COMMA : ',' ;
DIV : '/' ;
DOT : '.' ;
EQ : '=' ;
GE : '>=' ;
GT : '>' ;
LE : '<=' ;
LT : '<' ;
MINUS : '-' ;
NE : '<>' | '!=' ;
OPEN : '(' ;
PLUS : '+' ;
STAR : '*' ;

// literals and names

NUM_INT
    : DIGIT+
    ;

NUM_FLOAT
    : DIGIT+ ( '.' DIGIT+ Exponent? | Exponent )
    ;

// the text is the value: quotes taken off and '' read as '
QUOTED_STRING
    : 'n'? '\'' ( ESCqs | LiteralText )* '\''
        {
            String s = getText();
            setText(s.substring(s.indexOf('\'') + 1, s.length() - 1).replace("''", "'"));
        }
    ;

PARAM
    : '@' ID_ANY_LETTER+ { setText(getText().substring(1)); }
    ;

IDENT
    : ID_START_LETTER ID_ANY_LETTER*
    | QUOTED_IDENT { setText(getText().substring(1, getText().length() - 1)); }
    ;

WS
    : ( ' ' | '\t' | '\r' | '\n' )+ { $channel = HIDDEN; }
    ;

COMMENT
    : '--' ~( '\n' | '\r' )* { $channel = HIDDEN; }
    | '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; }
    ;

fragment DIGIT : '0'..'9' ;

fragment Exponent : 'e' ( '+' | '-' )? DIGIT+ ;

fragment LiteralText : ~'\'' ;

fragment ESCqs : '\'' '\'' ;

fragment QUOTED_IDENT : '[' ( ~']' )+ ']' ;

fragment ID_LETTER : 'a'..'z' | '\u0080'..'\ufffe' ;

fragment ID_START_LETTER : ID_LETTER | '_' ;

fragment ID_ANY_LETTER : ID_START_LETTER | DIGIT ;
