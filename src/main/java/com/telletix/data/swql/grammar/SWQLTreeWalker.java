/*
 * Walks an ANTLR tree-node stream that holds one or more SWQL queries and builds the AST objects
 * from com.telletix.data.swql.ast. The result is a QueryExpr returned by the entry rule
 * selectStatement. Each rule method matches one node pattern: it steps into a subtree with
 * Token.DOWN, calls the rules for the children in the order the tree lists them, and steps out
 * with Token.UP. Rules that collect lists share state through per-rule Stack scopes. A parent
 * pushes a scope, child rules append to the scope on top, and the parent pops it in finally, so
 * nested subqueries keep separate lists. Each RecognitionException a rule catches is rethrown at
 * once as SWQLSyntaxException with message, line and column, and no recovery is attempted.
 */
package com.telletix.data.swql.grammar;

import com.telletix.data.swql.JoinType;
import com.telletix.data.swql.ReturnFormat;
import com.telletix.data.swql.SWQLSyntaxException;
import com.telletix.data.swql.SortDirection;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.ExpressionListExpression;
import com.telletix.data.swql.ast.FromClause;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.GroupByClause;
import com.telletix.data.swql.ast.HavingExpression;
import com.telletix.data.swql.ast.JoinClause;
import com.telletix.data.swql.ast.JsonReturnClause;
import com.telletix.data.swql.ast.OrderByClause;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.ParameterExpression;
import com.telletix.data.swql.ast.ParameterValueExpression;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.swql.ast.QueryExpr;
import com.telletix.data.swql.ast.ReturnClause;
import com.telletix.data.swql.ast.SearchedCaseExpression;
import com.telletix.data.swql.ast.SelectClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SimpleCaseExpression;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.TopExpression;
import com.telletix.data.swql.ast.TypeHelper;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.swql.ast.UnionClause;
import com.telletix.data.swql.ast.WhenClause;
import com.telletix.data.swql.ast.WhereClause;
import com.telletix.data.swql.ast.WithClause;
import com.telletix.data.swql.ast.WithLimitationClause;
import com.telletix.data.swql.ast.WithQueryPlanClause;
import com.telletix.data.swql.ast.WithRowWindowClause;
import com.telletix.data.swql.ast.WithSchemaOnlyClause;
import com.telletix.data.swql.ast.XmlReturnClause;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.antlr.runtime.tree.TreeRuleReturnScope;

/**
 * A TreeParser over a TreeNodeStream. An instance holds the input position and a set of mutable
 * scope stacks for the walk in progress, so two walks must not run through the same instance at
 * once. Because every scope push is matched by a pop in finally, the stacks are empty again after
 * each top-level call, whether it returned or threw.
 */
public class SWQLTreeWalker extends TreeParser {
    /**
     * Indexed by token type, so entry n names type n; for example ALIAS is 4 and sits at index 4.
     * getErrorMessage reads this array to name expected and found tokens, so the order must match
     * the constants below, or SWQLSyntaxException messages will name the wrong tokens. The first
     * four entries are the runtime's reserved types, with <DOWN> and <UP> at 2 and 3, matching
     * Token.DOWN and Token.UP. The last six entries are quoted literal keywords.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "ALIAS", "ALL", "AND", "ANY",
        "AS", "ASCENDING", "AUTO", "AVG", "BETWEEN", "BITWISENOT", "CASE", "CASE2", "CLASS", "CLOSE",
        "CLOSE_BRACKET", "COLON", "COMMA", "COMMENT", "CONCAT", "CONSTANT", "COUNT", "DESCENDING", "DIGIT",
        "DISTINCT", "DIV", "DOT", "ELSE", "END", "EQ", "ESCqs", "EXISTS", "EXPR_LIST", "Exponent", "FALSE", "FROM",
        "FULL", "FUNC", "GE", "GROUPBY", "GT", "HAVING", "IDENT", "ID_ANY_LETTER", "ID_LETTER", "ID_START_LETTER",
        "IN", "INDEX_OP", "INNER", "INTO", "IN_LIST", "IS", "ISA", "IS_NOT_NULL", "IS_NULL", "JOIN", "JSON", "LE",
        "LEFT", "LIKE", "LIMITATION", "LT", "LiteralText", "MAX", "METHOD_CALL", "MIN", "MINUS", "NE", "NOT",
        "NOT_BETWEEN", "NOT_IN", "NOT_LIKE", "NULL", "NUM_DOUBLE", "NUM_FLOAT", "NUM_INT", "NUM_LONG", "ON", "OPEN",
        "OPEN_BRACKET", "OR", "ORDERBY", "OUTER", "PARAM", "PLUS", "QUERY", "QUERYPLAN", "QUOTED_IDENT",
        "QUOTED_STRING", "RANGE", "RAW", "RETURN", "RIGHT", "ROWS", "ROW_STAR", "SCHEMAONLY", "SELECT",
        "SELECT_FROM", "SET", "SOME", "STAR", "SUM", "THEN", "TO", "TOP", "TOTALROWS", "TRUE", "UNARY_MINUS",
        "UNARY_PLUS", "UNION", "VECTOR_EXPR", "WHEN", "WHERE", "WITH", "WS", "XML", "'ascending'", "'by'",
        "'descending'", "'group'", "'order'", "'percent'"
    };
    /**
     * EOF is -1, below every other type, so none of the set or range tests in the rules admit it,
     * and a rule that runs off the end of the stream fails on its next match.
     */
    public static final int EOF=-1;
    /**
     * Types 119 to 124 are the quoted literal keywords at the end of tokenNames; 124 is the one
     * topClause matches before UP, and its presence sets the percent flag.
     */
    public static final int T__119=119;
    public static final int T__120=120;
    public static final int T__121=121;
    public static final int T__122=122;
    public static final int T__123=123;
    public static final int T__124=124;
    /**
     * The walker compares node types numerically, so these constants must agree with the types on
     * the nodes fed in. Several checks use ranges such as NUM_FLOAT..NUM_INT, MINUS..NE or
     * TRUE..UNARY_PLUS, so renumbering a constant can silently change which node types a range
     * admits, even for tokens the check never names.
     */
    public static final int ALIAS=4;
    public static final int ALL=5;
    public static final int AND=6;
    public static final int ANY=7;
    public static final int AS=8;
    public static final int ASCENDING=9;
    public static final int AUTO=10;
    public static final int AVG=11;
    public static final int BETWEEN=12;
    public static final int BITWISENOT=13;
    public static final int CASE=14;
    public static final int CASE2=15;
    public static final int CLASS=16;
    public static final int CLOSE=17;
    public static final int CLOSE_BRACKET=18;
    public static final int COLON=19;
    public static final int COMMA=20;
    public static final int COMMENT=21;
    public static final int CONCAT=22;
    public static final int CONSTANT=23;
    public static final int COUNT=24;
    public static final int DESCENDING=25;
    public static final int DIGIT=26;
    public static final int DISTINCT=27;
    public static final int DIV=28;
    public static final int DOT=29;
    public static final int ELSE=30;
    public static final int END=31;
    public static final int EQ=32;
    public static final int ESCqs=33;
    public static final int EXISTS=34;
    public static final int EXPR_LIST=35;
    public static final int Exponent=36;
    public static final int FALSE=37;
    public static final int FROM=38;
    public static final int FULL=39;
    public static final int FUNC=40;
    public static final int GE=41;
    public static final int GROUPBY=42;
    public static final int GT=43;
    public static final int HAVING=44;
    public static final int IDENT=45;
    public static final int ID_ANY_LETTER=46;
    public static final int ID_LETTER=47;
    public static final int ID_START_LETTER=48;
    public static final int IN=49;
    public static final int INDEX_OP=50;
    public static final int INNER=51;
    public static final int INTO=52;
    public static final int IN_LIST=53;
    public static final int IS=54;
    public static final int ISA=55;
    public static final int IS_NOT_NULL=56;
    public static final int IS_NULL=57;
    public static final int JOIN=58;
    public static final int JSON=59;
    public static final int LE=60;
    public static final int LEFT=61;
    public static final int LIKE=62;
    public static final int LIMITATION=63;
    public static final int LT=64;
    public static final int LiteralText=65;
    public static final int MAX=66;
    public static final int METHOD_CALL=67;
    public static final int MIN=68;
    public static final int MINUS=69;
    public static final int NE=70;
    public static final int NOT=71;
    public static final int NOT_BETWEEN=72;
    public static final int NOT_IN=73;
    public static final int NOT_LIKE=74;
    public static final int NULL=75;
    public static final int NUM_DOUBLE=76;
    public static final int NUM_FLOAT=77;
    public static final int NUM_INT=78;
    public static final int NUM_LONG=79;
    public static final int ON=80;
    public static final int OPEN=81;
    public static final int OPEN_BRACKET=82;
    public static final int OR=83;
    public static final int ORDERBY=84;
    public static final int OUTER=85;
    public static final int PARAM=86;
    public static final int PLUS=87;
    public static final int QUERY=88;
    public static final int QUERYPLAN=89;
    public static final int QUOTED_IDENT=90;
    public static final int QUOTED_STRING=91;
    public static final int RANGE=92;
    public static final int RAW=93;
    public static final int RETURN=94;
    public static final int RIGHT=95;
    public static final int ROWS=96;
    public static final int ROW_STAR=97;
    public static final int SCHEMAONLY=98;
    public static final int SELECT=99;
    public static final int SELECT_FROM=100;
    public static final int SET=101;
    public static final int SOME=102;
    public static final int STAR=103;
    public static final int SUM=104;
    public static final int THEN=105;
    public static final int TO=106;
    public static final int TOP=107;
    public static final int TOTALROWS=108;
    public static final int TRUE=109;
    public static final int UNARY_MINUS=110;
    public static final int UNARY_PLUS=111;
    public static final int UNION=112;
    public static final int VECTOR_EXPR=113;
    public static final int WHEN=114;
    public static final int WHERE=115;
    public static final int WITH=116;
    public static final int WS=117;
    public static final int XML=118;

    /**
     * Returns an empty array, so every rule the walker runs is defined in this class.
     */
    public TreeParser[] getDelegates() {
        return new TreeParser[] {
        };
    }

    /**
     * Starts from a fresh RecognizerSharedState, so the follow stack and the error flags begin
     * empty for this walker.
     */
    public SWQLTreeWalker(TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }
    /**
     * Lets a caller supply the shared state; the rules read and change state._fsp through
     * pushFollow and the decrement after each call, and they clear state.errorRecovery after each
     * set match.
     */
    public SWQLTreeWalker(TreeNodeStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * Gives the runtime the tokenNames table it uses when it turns token types into text for error
     * messages.
     */
    public String[] getTokenNames() { return SWQLTreeWalker.tokenNames; }
    public String getGrammarFileName() { return "com/telletix/data/swql/grammar/SWQLTreeWalker.g"; }


    /**
     * Holds the statements collected by one selectStatement call; only selectStatement reads or
     * writes it.
     */
    protected static class selectStatement_scope {
        List<SelectStatement> statements ;
    }
    /**
     * A stack rather than a plain field, so each selectStatement call works on its own list; the
     * push comes at the start of the call and the pop in finally.
     */
    protected Stack<selectStatement_scope> selectStatement_stack = new Stack<selectStatement_scope>();


    /**
     * Entry rule. It consumes one or more QUERY subtrees in a row, walks each with
     * singleSelectStatement, and wraps the list in a QueryExpr. It stops at the first node that is
     * not QUERY and does not match EOF, so any nodes after the last query stay in the stream. An
     * empty stream, or one that starts with another node type, raises EarlyExitException, which is
     * rethrown as SWQLSyntaxException.
     */
    public final QueryExpr selectStatement() throws RecognitionException {
        selectStatement_stack.push(new selectStatement_scope());
        QueryExpr ret = null;

        SelectStatement s =null;

        // The scope is pushed before the try, so the pop in finally always has a matching push,
        // even when the first match fails.
        selectStatement_stack.peek().statements = new ArrayList<SelectStatement>();
        try {
            int cnt1=0;
            loop1:
            do {
                // alt1 is 1 when the next node is QUERY and 2 otherwise. A value of 2 ends the
                // loop only after at least one statement, and cnt1 counts those statements.
                int alt1=2;
                int LA1_0 = input.LA(1);

                if ( (LA1_0==QUERY) ) {
                    alt1=1;
                }

                switch (alt1) {
                case 1 :
                    // pushFollow records what may follow this call, for error reporting. The
                    // state._fsp-- after the call keeps the follow stack balanced, so any sub-rule
                    // call added here needs both steps.
                    pushFollow(FOLLOW_singleSelectStatement_in_selectStatement82);
                    s=singleSelectStatement();

                    state._fsp--;

                    selectStatement_stack.peek().statements.add(s);
                    break;

                default :
                    // Example: for the nodes QUERY, QUERY, EOF the loop runs three times. The
                    // third pass sees EOF with cnt1 = 2 and breaks, giving a QueryExpr of two
                    // statements. With EOF first, cnt1 is 0 and the rule throws instead.
                    if ( cnt1 >= 1 ) break loop1;
                    EarlyExitException eee =
                        new EarlyExitException(1, input);
                    throw eee;
                }
                // cnt1 only counts successful iterations; the early-exit test above reads it, so
                // moving this increment before the switch would let an empty input pass.
                cnt1++;
            } while (true);

            // The list handed to QueryExpr is the scope's own list; the pop in finally drops only
            // the scope object, and the list stays with the QueryExpr.
            ret = new QueryExpr(selectStatement_stack.peek().statements);
        }
        catch (RecognitionException recognitionException) {
            // getErrorMessage formats the exception with tokenNames. The line and column come from
            // the token behind the failing node, and the RecognitionException is passed in as the
            // last argument. The same wrapping closes every rule, so a failure deep in a nested
            // subquery surfaces from the innermost rule that caught it.
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            // Runs on success and on failure, so a thrown SWQLSyntaxException never leaves a stale
            // scope for a later call to peek at.
            selectStatement_stack.pop();
        }

        return ret;
    }

    /**
     * Collects the UNION parts and WITH options of the statement being walked. union() and
     * withClause() append to it through peek(), and singleSelectStatement itself adds the row
     * window.
     */
    protected static class singleSelectStatement_scope {
        List<UnionClause> unions ;
        List<WithClause> withs ;
    }
    /**
     * Each nested subquery pushes its own entry, so peek() always reaches the innermost statement
     * being walked.
     */
    protected Stack<singleSelectStatement_scope> singleSelectStatement_stack = new Stack<singleSelectStatement_scope>();


    /**
     * Walks one QUERY subtree whose children must come in this order: FROM, SELECT, then an
     * optional WHERE, optional GROUPBY, any number of UNION, optional ORDERBY, an optional row
     * window, any number of WITH options and an optional RETURN. FROM and SELECT are required.
     * Each optional part is chosen by looking at one node, so a child out of order is not matched
     * and the final UP match fails. The rule is called from selectStatement, from FROM and JOIN
     * sources, from union and from expression.
     */
    public final SelectStatement singleSelectStatement() throws RecognitionException {
        singleSelectStatement_stack.push(new singleSelectStatement_scope());
        SelectStatement ret = null;

        FromClause from =null;

        SelectClause select =null;

        WhereClause where =null;

        GroupByClause groupBy =null;

        OrderByClause order =null;

        WithRowWindowClause row =null;

        ReturnClause retClause =null;

        // Both lists are new on each call, so the unions and WITH options of a nested subquery
        // never land in the outer statement.
        singleSelectStatement_stack.peek().unions = new ArrayList<UnionClause>();
        singleSelectStatement_stack.peek().withs = new ArrayList<WithClause>();
        try {
            // FROM is matched before SELECT because the FROM subtree comes first among QUERY's
            // children. The SelectStatement constructor still takes the select clause first.
            match(input,QUERY,FOLLOW_QUERY_in_singleSelectStatement112);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_fromClause_in_singleSelectStatement116);
            from=fromClause();

            state._fsp--;

            // SELECT is required right after FROM; a WHERE or any other node in its place fails
            // inside selectClause at its first match.
            pushFollow(FOLLOW_selectClause_in_singleSelectStatement120);
            select=selectClause();

            state._fsp--;

            int alt2=2;
            int LA2_0 = input.LA(1);

            // where stays null when WHERE is absent, so SelectStatement receives null rather than
            // an empty clause. The same holds for groupBy, order and retClause below.
            if ( (LA2_0==WHERE) ) {
                alt2=1;
            }
            switch (alt2) {
                case 1 :
                    pushFollow(FOLLOW_whereClause_in_singleSelectStatement124);
                    where=whereClause();

                    state._fsp--;
                    break;
            }

            int alt3=2;
            int LA3_0 = input.LA(1);

            if ( (LA3_0==GROUPBY) ) {
                alt3=1;
            }
            switch (alt3) {
                case 1 :
                    pushFollow(FOLLOW_groupByClause_in_singleSelectStatement129);
                    groupBy=groupByClause();

                    state._fsp--;
                    break;
            }

            // Each union() call walks its own subquery and appends a UnionClause to this
            // statement's scope. When the loop runs zero times, the list stays empty but is never
            // null.
            loop4:
            do {
                int alt4=2;
                int LA4_0 = input.LA(1);

                if ( (LA4_0==UNION) ) {
                    alt4=1;
                }

                switch (alt4) {
                case 1 :
                    pushFollow(FOLLOW_union_in_singleSelectStatement132);
                    union();

                    state._fsp--;
                    break;

                default :
                    break loop4;
                }
            } while (true);

            int alt5=2;
            int LA5_0 = input.LA(1);

            // ORDERBY comes after the UNION parts, so in the tree an ORDER BY belongs to the outer
            // statement, not to the last union member.
            if ( (LA5_0==ORDERBY) ) {
                alt5=1;
            }
            switch (alt5) {
                case 1 :
                    pushFollow(FOLLOW_orderByClause_in_singleSelectStatement137);
                    order=orderByClause();

                    state._fsp--;
                    break;
            }

            // a row window starts with WITH ROWS; other WITH options are handled by withClause
            int alt6=2;
            int LA6_0 = input.LA(1);

            if ( (LA6_0==WITH) ) {
                // Example: WITH, ROWS, 1, TO, 10 sets alt6 = 1. WITH, QUERYPLAN leaves alt6 = 2,
                // and withClause takes it in the loop below.
                int LA6_1 = input.LA(2);

                if ( (LA6_1==ROWS) ) {
                    alt6=1;
                }
            }
            switch (alt6) {
                case 1 :
                    pushFollow(FOLLOW_rowWindowClause_in_singleSelectStatement142);
                    row=rowWindowClause();

                    state._fsp--;

                    // The row window is stored among the WITH options, and when present it comes
                    // first in that list, ahead of any option withClause adds.
                    singleSelectStatement_stack.peek().withs.add(row);
                    break;
            }

            // A row window must come before the other WITH options. A WITH ROWS met in this loop
            // reaches withClause, whose lookahead admits only LIMITATION, QUERYPLAN and
            // SCHEMAONLY, and raises NoViableAltException.
            loop7:
            do {
                int alt7=2;
                int LA7_0 = input.LA(1);

                if ( (LA7_0==WITH) ) {
                    alt7=1;
                }

                switch (alt7) {
                case 1 :
                    pushFollow(FOLLOW_withClause_in_singleSelectStatement145);
                    withClause();

                    state._fsp--;
                    break;

                default :
                    break loop7;
                }
            } while (true);

            // RETURN may appear at most once and only last; it is matched by one node of
            // lookahead.
            int alt8=2;
            int LA8_0 = input.LA(1);

            if ( (LA8_0==RETURN) ) {
                alt8=1;
            }
            switch (alt8) {
                case 1 :
                    pushFollow(FOLLOW_returnClause_in_singleSelectStatement150);
                    retClause=returnClause();

                    state._fsp--;
                    break;
            }

            // UP must follow the last optional child, so any leftover child, such as a second
            // RETURN or a WHERE after GROUPBY, fails here as a mismatched token.
            match(input, Token.UP, null);

            // The unions and withs lists go to SelectStatement as they are; the pop in finally
            // removes the scope but not the lists.
            ret = new SelectStatement(select, from, where, groupBy, order,
                    singleSelectStatement_stack.peek().unions,
                    singleSelectStatement_stack.peek().withs, retClause);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            // Popping here, before the caller resumes, is what lets union() and withClause reach
            // the outer statement's scope again after a nested walk.
            singleSelectStatement_stack.pop();
        }

        return ret;
    }


    /**
     * Matches WHERE with exactly one child expression; a second child makes the UP match fail.
     */
    public final WhereClause whereClause() throws RecognitionException {
        WhereClause ret = null;

        SwqlExpression exp =null;

        try {
            match(input,WHERE,FOLLOW_WHERE_in_whereClause175);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_expression_in_whereClause179);
            exp=expression();

            state._fsp--;

            match(input, Token.UP, null);

            // The expression may be of any form the expression rule accepts; no check that it is a
            // condition is made here.
            ret = new WhereClause(exp);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }

    /**
     * Receives the ColumnExpressions added by nonAliasedItem and aliasedItem, which reach it
     * through selectClause_stack.peek(). Those rules therefore work only while selectClause is
     * running.
     */
    protected static class selectClause_scope {
        List<ColumnExpression> columns ;
    }
    /**
     * A subquery inside a select item runs its own selectClause and pushes a new entry, so its
     * columns never mix with the outer list.
     */
    protected Stack<selectClause_scope> selectClause_stack = new Stack<selectClause_scope>();


    /**
     * Walks SELECT, whose children are an optional DISTINCT, an optional TOP and the selected
     * items, in that order. A SELECT node with no children is accepted and yields no columns, no
     * TOP and distinct false.
     */
    public final SelectClause selectClause() throws RecognitionException {
        selectClause_stack.push(new selectClause_scope());
        SelectClause ret = null;

        CommonTree dist=null;
        TreeRuleReturnScope top =null;

        selectClause_stack.peek().columns = new ArrayList<ColumnExpression>();
        try {
            match(input,SELECT,FOLLOW_SELECT_in_selectClause209);

            // SELECT may be a leaf node. Stepping DOWN only when a child list follows keeps a
            // childless SELECT from failing on the DOWN match.
            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                int alt9=2;
                int LA9_0 = input.LA(1);

                // DISTINCT must come before TOP; a DISTINCT after TOP is not matched here and then
                // fails as a selected item.
                if ( (LA9_0==DISTINCT) ) {
                    alt9=1;
                }
                switch (alt9) {
                    case 1 :
                        dist=(CommonTree)match(input,DISTINCT,FOLLOW_DISTINCT_in_selectClause213);
                        break;
                }

                int alt10=2;
                int LA10_0 = input.LA(1);

                if ( (LA10_0==TOP) ) {
                    alt10=1;
                }
                switch (alt10) {
                    case 1 :
                        pushFollow(FOLLOW_topClause_in_selectClause218);
                        top=topClause();

                        state._fsp--;
                        break;
                }

                pushFollow(FOLLOW_selectedItems_in_selectClause221);
                selectedItems();

                state._fsp--;

                match(input, Token.UP, null);
            }

            // top is a topClause_return. Its num and percent are copied into a TopExpression only
            // when TOP was present; otherwise SelectClause receives null.
            TopExpression topExpr = null;
            if(top!=null) {
                topExpr = new TopExpression((top!=null?((topClause_return)top).num:null), (top!=null?((topClause_return)top).percent:false));
            }

            // dist != null turns the presence of a DISTINCT node into the boolean flag; the node
            // itself carries nothing else used here.
            ret = new SelectClause(topExpr, dist != null , selectClause_stack.peek().columns);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            // Popped even on failure, so a later selectClause call never peeks at columns from an
            // aborted walk.
            selectClause_stack.pop();
        }

        return ret;
    }


    /**
     * Carries the TOP count and the percent flag back to selectClause. num is a
     * ParameterExpression or a ConstantExpression, never any other expression form.
     */
    public static class topClause_return extends TreeRuleReturnScope {
        public SwqlExpression num;
        public boolean percent;
    }

    /**
     * Chooses one of the four TOP shapes by looking up to seven nodes ahead before it consumes
     * anything. Reading the percent marker, token 124, decides the percent flag. Any other shape,
     * such as a TOP whose child is an expression or a name, raises NoViableAltException at the
     * first node that does not fit, and the stream is left where it was.
     */
    public final SWQLTreeWalker.topClause_return topClause() throws RecognitionException {
        SWQLTreeWalker.topClause_return retval = new SWQLTreeWalker.topClause_return();
        retval.start = input.LT(1);

        ParameterExpression p =null;

        ConstantExpression val =null;

        try {
            // alternatives: 1 = parameter, 2 = parameter percent, 3 = constant, 4 = constant percent
            int alt11=4;
            int LA11_0 = input.LA(1);

            // The lookahead positions count DOWN and UP as nodes, so LA(2) must be DOWN and LA(3)
            // is the first child of TOP.
            if ( LA11_0!=TOP ) {
                NoViableAltException nvae =
                    new NoViableAltException("", 11, 0, input);
                throw nvae;
            }
            int LA11_1 = input.LA(2);

            if ( LA11_1!=Token.DOWN ) {
                // mark, consume and rewind put the stream on the offending node while the
                // NoViableAltException is built, so its line and column point there. The finally
                // block then restores the stream, so nothing stays consumed when the exception
                // leaves.
                int nvaeMark = input.mark();
                try {
                    input.consume();
                    NoViableAltException nvae =
                        new NoViableAltException("", 11, 1, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }
            int LA11_2 = input.LA(3);

            // Example: TOP, DOWN, PARAM, DOWN, IDENT, UP, UP gives LA(3)=PARAM, LA(4)=DOWN,
            // LA(5)=IDENT, LA(6)=UP and LA(7)=UP, so alt11 = 1. If LA(7) were 124, it would be 2.
            if ( (LA11_2==PARAM) ) {
                int LA11_3 = input.LA(4);

                if ( LA11_3!=Token.DOWN ) {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 3; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 11, 3, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
                int LA11_5 = input.LA(5);

                if ( LA11_5!=IDENT ) {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 4; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 11, 5, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
                int LA11_8 = input.LA(6);

                if ( LA11_8!=Token.UP ) {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 5; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 11, 8, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
                int LA11_9 = input.LA(7);

                // LA(7) is the first node after the PARAM subtree: UP closes TOP at once, while
                // 124 is the percent marker that must come before that UP.
                if ( (LA11_9==Token.UP) ) {
                    alt11=1;
                }
                else if ( (LA11_9==124) ) {
                    alt11=2;
                }
                else {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 6; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 11, 9, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
            }
            else if ( (LA11_2==FALSE||LA11_2==NULL||(LA11_2 >= NUM_FLOAT && LA11_2 <= NUM_INT)||LA11_2==QUOTED_STRING||LA11_2==TRUE) ) {
                // Example: TOP, DOWN, NUM_INT, UP has LA(4)=UP, giving alt11 = 3. TOP, DOWN,
                // NUM_INT, 124, UP gives 4.
                int LA11_4 = input.LA(4);

                if ( (LA11_4==Token.UP) ) {
                    alt11=3;
                }
                else if ( (LA11_4==124) ) {
                    alt11=4;
                }
                else {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 3; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 11, 4, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
            }
            else {
                int nvaeMark = input.mark();
                try {
                    for (int nvaeConsume = 0; nvaeConsume < 2; nvaeConsume++) {
                        input.consume();
                    }
                    NoViableAltException nvae =
                        new NoViableAltException("", 11, 2, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }

            // Each case matches the full shape again with match, so the lookahead above only
            // chooses the case; the case matches the nodes itself.
            switch (alt11) {
                case 1 :
                    {
                    match(input,TOP,FOLLOW_TOP_in_topClause242);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_parameterExpression_in_topClause246);
                    p=parameterExpression();

                    state._fsp--;

                    match(input, Token.UP, null);

                    retval.num = p;
                    retval.percent = false;
                    }
                    break;
                case 2 :
                    {
                    match(input,TOP,FOLLOW_TOP_in_topClause256);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_parameterExpression_in_topClause260);
                    p=parameterExpression();

                    state._fsp--;

                    // 124 sits between the parameter subtree and UP, as a sibling of the parameter
                    // inside TOP.
                    match(input,124,FOLLOW_124_in_topClause262);

                    match(input, Token.UP, null);

                    retval.num = p;
                    retval.percent = true;
                    }
                    break;
                case 3 :
                    {
                    match(input,TOP,FOLLOW_TOP_in_topClause272);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_constantExpression_in_topClause276);
                    val=constantExpression();

                    state._fsp--;

                    match(input, Token.UP, null);

                    retval.num = val;
                    retval.percent = false;
                    }
                    break;
                case 4 :
                    {
                    match(input,TOP,FOLLOW_TOP_in_topClause286);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_constantExpression_in_topClause290);
                    val=constantExpression();

                    state._fsp--;

                    match(input,124,FOLLOW_124_in_topClause292);

                    match(input, Token.UP, null);

                    retval.num = val;
                    retval.percent = true;
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return retval;
    }

    /**
     * sources receives ranges, functions and subqueries from fromRangeOrSubQueryOrSelect; joins
     * receives JoinClauses from joinClause. Each FROM keeps its own pair because every fromClause
     * call pushes a new entry.
     */
    protected static class fromClause_scope {
        List<SourceExpression> sources ;
        List<JoinClause> joins ;
    }
    protected Stack<fromClause_scope> fromClause_stack = new Stack<fromClause_scope>();


    /**
     * Requires at least one child of type FUNC, JOIN, QUERY or RANGE inside FROM; an empty FROM
     * raises EarlyExitException. Children are walked in tree order, so sources and joins each keep
     * their input order. The order between a source and a join is not recorded, because they go
     * into separate lists.
     */
    public final FromClause fromClause() throws RecognitionException {
        fromClause_stack.push(new fromClause_scope());
        FromClause ret = null;

        fromClause_stack.peek().sources = new ArrayList<SourceExpression>();
        fromClause_stack.peek().joins = new ArrayList<JoinClause>();
        try {
            match(input,FROM,FOLLOW_FROM_in_fromClause322);

            match(input, Token.DOWN, null);
            int cnt12=0;
            loop12:
            do {
                int alt12=2;
                int LA12_0 = input.LA(1);

                if ( (LA12_0==FUNC||LA12_0==JOIN||LA12_0==QUERY||LA12_0==RANGE) ) {
                    alt12=1;
                }

                switch (alt12) {
                case 1 :
                    pushFollow(FOLLOW_fromRangeOrSubQueryOrSelect_in_fromClause324);
                    fromRangeOrSubQueryOrSelect();

                    state._fsp--;
                    break;

                default :
                    // cnt12 counts the FROM items already walked, so a first node that is not a
                    // source raises the exception, while the same node after one or more items
                    // just ends the list.
                    if ( cnt12 >= 1 ) break loop12;
                    EarlyExitException eee =
                        new EarlyExitException(12, input);
                    throw eee;
                }
                cnt12++;
            } while (true);

            match(input, Token.UP, null);

            // Either list may be empty as long as FROM had at least one item; for example, a FROM
            // whose only child is a JOIN gives an empty sources list.
            ret = new FromClause(fromClause_stack.peek().sources, fromClause_stack.peek().joins);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            fromClause_stack.pop();
        }

        return ret;
    }


    /**
     * Dispatches one FROM child by node type: JOIN to joinClause, RANGE to fromRange, FUNC to
     * fromFunction and QUERY to a subquery. Every branch except JOIN writes into
     * fromClause_stack.peek().sources, and joinClause writes to the same scope's joins itself, so
     * this rule must only run inside fromClause.
     */
    public final void fromRangeOrSubQueryOrSelect() throws RecognitionException {
        CommonTree alias=null;
        SourceExpression rng =null;

        SourceExpression exp =null;

        SelectStatement select =null;

        try {
            int alt14=4;
            // One node of lookahead is enough because the four source kinds start with four
            // distinct node types; anything else raises NoViableAltException.
            switch ( input.LA(1) ) {
            case FUNC:
                {
                alt14=3;
                }
                break;
            case JOIN:
                {
                alt14=1;
                }
                break;
            case QUERY:
                {
                alt14=4;
                }
                break;
            case RANGE:
                {
                alt14=2;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 14, 0, input);
                throw nvae;
            }

            switch (alt14) {
                case 1 :
                    {
                    pushFollow(FOLLOW_joinClause_in_fromRangeOrSubQueryOrSelect343);
                    joinClause();

                    state._fsp--;
                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_fromRange_in_fromRangeOrSubQueryOrSelect351);
                    rng=fromRange();

                    state._fsp--;

                    // add range to the source list
                    fromClause_stack.peek().sources.add(rng);
                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_fromFunction_in_fromRangeOrSubQueryOrSelect361);
                    exp=fromFunction();

                    state._fsp--;

                    // add function to the sources list
                    fromClause_stack.peek().sources.add(exp);
                    }
                    break;
                case 4 :
                    {
                    pushFollow(FOLLOW_singleSelectStatement_in_fromRangeOrSubQueryOrSelect371);
                    select=singleSelectStatement();

                    state._fsp--;

                    // get optional alias
                    int alt13=2;
                    int LA13_0 = input.LA(1);

                    // The subquery alias is the IDENT that follows the QUERY subtree as its
                    // sibling, not a child of it. So an IDENT directly after a subquery is read as
                    // its alias, never as the next FROM item.
                    if ( (LA13_0==IDENT) ) {
                        alt13=1;
                    }
                    switch (alt13) {
                        case 1 :
                            alias=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_fromRangeOrSubQueryOrSelect376);
                            break;
                    }

                    // add sub query to the source list
                    SourceExpression source = new SourceExpression(select, alias != null ? alias.getText() : "");
                    // A missing alias becomes the empty string, not null, the same default that
                    // fromRange and fromFunction use.
                    fromClause_stack.peek().sources.add(source);
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Matches RANGE(qualifiedName [IDENT]), where the entity name and the optional alias are both
     * children of RANGE. The name is wrapped in an EntityExpression inside a SourceExpression, and
     * a missing alias becomes the empty string. Example: RANGE(DOT(IDENT a, IDENT b), IDENT x)
     * yields the entity a.b with alias x.
     */
    public final SourceExpression fromRange() throws RecognitionException {
        SourceExpression ret = null;

        CommonTree alias=null;
        QualifiedName p =null;

        try {
            match(input,RANGE,FOLLOW_RANGE_in_fromRange403);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_qualifiedName_in_fromRange407);
            p=qualifiedName();

            state._fsp--;

            // get optional alias
            int alt15=2;
            int LA15_0 = input.LA(1);

            // qualifiedName has already consumed the whole name, including nested DOT subtrees, so
            // any IDENT still inside RANGE can only be the alias.
            if ( (LA15_0==IDENT) ) {
                alt15=1;
            }
            switch (alt15) {
                case 1 :
                    alias=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_fromRange412);
                    break;
            }

            match(input, Token.UP, null);

            EntityExpression expression = new EntityExpression(p);
            // The alias sits on the SourceExpression, not on the EntityExpression, so the same
            // name wrapper serves aliased and unaliased ranges.
            SourceExpression source = new SourceExpression(expression, alias != null ? alias.getText() : "");

            ret = source;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Matches FUNC(qualifiedName namedParam*) followed by an optional IDENT alias. Unlike
     * fromRange, the alias is a sibling after FUNC's UP, while the named parameters are inside
     * FUNC. The parameter list passed on is never null; an empty ArrayList stands in when FUNC has
     * no parameters.
     */
    public final SourceExpression fromFunction() throws RecognitionException {
        SourceExpression ret = null;

        CommonTree alias=null;
        QualifiedName p =null;

        List<ParameterValueExpression> exprList =null;

        try {
            match(input,FUNC,FOLLOW_FUNC_in_fromFunction440);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_qualifiedName_in_fromFunction444);
            p=qualifiedName();

            state._fsp--;

            // this is for named parms
            int alt16=2;
            int LA16_0 = input.LA(1);

            // An IDENT right after the name starts the named parameter list, which then needs at
            // least one IDENT-expression pair.
            if ( (LA16_0==IDENT) ) {
                alt16=1;
            }
            switch (alt16) {
                case 1 :
                    pushFollow(FOLLOW_namedParamList_in_fromFunction449);
                    exprList=namedParamList();

                    state._fsp--;
                    break;
            }

            // Closing FUNC before the alias check is what places the alias outside the function
            // subtree. Moving the check before UP would read the alias as a parameter name.
            match(input, Token.UP, null);

            // get optional alias
            int alt17=2;
            int LA17_0 = input.LA(1);

            if ( (LA17_0==IDENT) ) {
                alt17=1;
            }
            switch (alt17) {
                case 1 :
                    alias=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_fromFunction456);
                    break;
            }

            EntityExpression expression = new EntityExpression(p);
            // The empty list keeps users of the SourceExpression from having to tell a missing
            // parameter list from an empty one.
            SourceExpression source = new SourceExpression(expression, alias != null ? alias.getText() : "",
                exprList != null ? exprList : new ArrayList<ParameterValueExpression>());

            ret = source;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }

    /**
     * The fields are filled piece by piece: joinType sets joinType, joinAlias sets alias, and
     * onFragment sets expression, and joinClause then reads all of them. identifier is set by
     * joinClause itself once the source is known.
     */
    protected static class joinClause_scope {
        SourceExpression identifier;
        JoinType joinType;
        String alias;
        SwqlExpression expression;
    }
    protected Stack<joinClause_scope> joinClause_stack = new Stack<joinClause_scope>();


    /**
     * Matches JOIN(joinType source ON(...)), where the source is a RANGE, a FUNC, or a QUERY
     * subquery followed by its alias IDENT. The sub-rules write into the join scope, and the
     * finished JoinClause is appended to the enclosing fromClause's joins. The joined source goes
     * only into the JoinClause, not into the FROM sources list, because fromRange and fromFunction
     * are called here directly.
     */
    public final void joinClause() throws RecognitionException {
        joinClause_stack.push(new joinClause_scope());
        SourceExpression rng =null;

        SourceExpression func =null;

        SelectStatement select =null;

        // alias defaults to the empty string, and only the subquery branch overwrites it through
        // joinAlias; range and function sources carry their own aliases.
        joinClause_stack.peek().alias = "";
        try {
            match(input,JOIN,FOLLOW_JOIN_in_joinClause493);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_joinType_in_joinClause495);
            joinType();

            state._fsp--;

            int alt18=3;
            // The join type comes before the source, so a source node in first place fails in
            // joinType, not here.
            switch ( input.LA(1) ) {
            case FUNC:
                {
                alt18=2;
                }
                break;
            case QUERY:
                {
                alt18=3;
                }
                break;
            case RANGE:
                {
                alt18=1;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 18, 0, input);
                throw nvae;
            }

            switch (alt18) {
                case 1 :
                    pushFollow(FOLLOW_fromRange_in_joinClause500);
                    rng=fromRange();

                    state._fsp--;
                    break;
                case 2 :
                    pushFollow(FOLLOW_fromFunction_in_joinClause506);
                    func=fromFunction();

                    state._fsp--;
                    break;
                case 3 :
                    pushFollow(FOLLOW_singleSelectStatement_in_joinClause513);
                    select=singleSelectStatement();

                    state._fsp--;

                    // A joined subquery must have an alias, because joinAlias matches IDENT
                    // unconditionally; a QUERY with no IDENT after it fails here.
                    pushFollow(FOLLOW_joinAlias_in_joinClause515);
                    joinAlias();

                    state._fsp--;
                    break;
            }

            // The ON subtree is required on every branch, so a join without a condition fails with
            // a mismatch at this call.
            pushFollow(FOLLOW_onFragment_in_joinClause522);
            onFragment();

            state._fsp--;

            match(input, Token.UP, null);

            // Exactly one of select, rng and func is non-null, because alt18 takes only one
            // branch, and these checks pick that one. For a subquery the SourceExpression is built
            // here from the alias that joinAlias stored.
            if(select != null ) {
                joinClause_stack.peek().identifier = new SourceExpression(select,joinClause_stack.peek().alias);
            } else if(rng != null) {
                joinClause_stack.peek().identifier = rng;
            } else if(func != null) {
                joinClause_stack.peek().identifier = func;
            }

            JoinClause clause = new JoinClause(joinClause_stack.peek().identifier, joinClause_stack.peek().joinType, joinClause_stack.peek().expression);
            // Writes to the fromClause scope on top of the stack. A subquery walked above pushed
            // and popped its own FROM scope, so the top is again the FROM that holds this join.
            fromClause_stack.peek().joins.add(clause);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            // Without this pop, a later join's sub-rules would peek at this finished join's
            // fields.
            joinClause_stack.pop();
        }
    }


    /**
     * Stores the IDENT text in the enclosing joinClause scope instead of returning it, so it only
     * works when called from joinClause.
     */
    public final void joinAlias() throws RecognitionException {
        CommonTree alias=null;

        try {
            alias=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_joinAlias546);

            joinClause_stack.peek().alias = (alias!=null?alias.getText():null);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Maps the single join keyword node to a JoinType in the join scope: LEFT to Left, RIGHT to
     * Right, FULL to Full and INNER to Inner. Any other node, OUTER included, raises
     * NoViableAltException. Nothing is returned; joinClause reads the scope afterwards.
     */
    public final void joinType() throws RecognitionException {
        try {
            int alt19=4;
            switch ( input.LA(1) ) {
            case FULL:
                {
                alt19=3;
                }
                break;
            case INNER:
                {
                alt19=4;
                }
                break;
            case LEFT:
                {
                alt19=1;
                }
                break;
            case RIGHT:
                {
                alt19=2;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 19, 0, input);
                throw nvae;
            }

            switch (alt19) {
                case 1 :
                    {
                    match(input,LEFT,FOLLOW_LEFT_in_joinType565);

                    joinClause_stack.peek().joinType = JoinType.Left;
                    }
                    break;
                case 2 :
                    {
                    match(input,RIGHT,FOLLOW_RIGHT_in_joinType574);

                    joinClause_stack.peek().joinType = JoinType.Right;
                    }
                    break;
                case 3 :
                    {
                    match(input,FULL,FOLLOW_FULL_in_joinType582);

                    joinClause_stack.peek().joinType = JoinType.Full;
                    }
                    break;
                case 4 :
                    {
                    match(input,INNER,FOLLOW_INNER_in_joinType591);

                    joinClause_stack.peek().joinType = JoinType.Inner;
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Matches ON with exactly one child expression and stores it in the join scope, where
     * joinClause reads it after this returns. The expression is not checked to be a comparison.
     */
    public final void onFragment() throws RecognitionException {
        SwqlExpression exp =null;

        try {
            match(input,ON,FOLLOW_ON_in_onFragment607);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_expression_in_onFragment611);
            exp=expression();

            state._fsp--;

            match(input, Token.UP, null);

            // Stored in the scope rather than returned because onFragment returns nothing; a
            // second ON in the same join would never be reached, since joinClause expects UP next.
            joinClause_stack.peek().expression  = exp;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Matches UNION([ALL] QUERY) and appends a UnionClause to the statement that contains it. The
     * nested singleSelectStatement pops its own scope before returning, so peek() here reaches the
     * outer statement.
     */
    public final void union() throws RecognitionException {
        CommonTree all=null;
        SelectStatement select =null;

        try {
            match(input,UNION,FOLLOW_UNION_in_union627);

            match(input, Token.DOWN, null);
            int alt20=2;
            int LA20_0 = input.LA(1);

            // ALL, when present, must be the first child, before the QUERY subtree.
            if ( (LA20_0==ALL) ) {
                alt20=1;
            }
            switch (alt20) {
                case 1 :
                    all=(CommonTree)match(input,ALL,FOLLOW_ALL_in_union631);
                    break;
            }

            pushFollow(FOLLOW_singleSelectStatement_in_union636);
            select=singleSelectStatement();

            state._fsp--;

            match(input, Token.UP, null);

            // The second argument is all == null, so it is true for a plain UNION and false for
            // UNION ALL.
            UnionClause union = new UnionClause(select, all == null);
            // Union members are kept in the order they appear, each one a full statement with its
            // own FROM and SELECT.
            singleSelectStatement_stack.peek().unions.add(union);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Consumes zero or more selected items. The loop test is the set of node types that can start
     * an expression, plus AS for aliased items, and the loop stops at the first other node, which
     * selectClause then expects to be UP. A select list with no items is accepted.
     */
    public final void selectedItems() throws RecognitionException {
        try {
            loop21:
            do {
                int alt21=2;
                int LA21_0 = input.LA(1);

                // This set must stay in step with the switch in expression(). A type allowed here
                // but not there raises NoViableAltException inside expression, and a type missing
                // here ends the list early, after which the UP match in selectClause fails.
                if ( (LA21_0==AND||LA21_0==AS||LA21_0==AVG||(LA21_0 >= BITWISENOT && LA21_0 <= CASE2)||LA21_0==COUNT||(LA21_0 >= DIV && LA21_0 <= DOT)||LA21_0==EQ||LA21_0==FALSE||LA21_0==GE||LA21_0==GT||LA21_0==IDENT||LA21_0==IN||LA21_0==IN_LIST||(LA21_0 >= ISA && LA21_0 <= IS_NULL)||LA21_0==LE||LA21_0==LIKE||LA21_0==LT||LA21_0==MAX||(LA21_0 >= MIN && LA21_0 <= NOT)||(LA21_0 >= NOT_IN && LA21_0 <= NULL)||(LA21_0 >= NUM_FLOAT && LA21_0 <= NUM_INT)||LA21_0==OPEN||LA21_0==OR||(LA21_0 >= PARAM && LA21_0 <= QUERY)||LA21_0==QUOTED_STRING||(LA21_0 >= STAR && LA21_0 <= SUM)||(LA21_0 >= TRUE && LA21_0 <= UNARY_PLUS)) ) {
                    alt21=1;
                }

                switch (alt21) {
                case 1 :
                    pushFollow(FOLLOW_selectedItem_in_selectedItems652);
                    selectedItem();

                    state._fsp--;
                    break;

                default :
                    break loop21;
                }
            } while (true);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * AS starts an aliased item; each other node type in the set starts an item without alias. The
     * test differs from selectedItems' loop test only by leaving AS out of the first branch.
     */
    public final void selectedItem() throws RecognitionException {
        try {
            int alt22=2;
            int LA22_0 = input.LA(1);

            if ( (LA22_0==AND||LA22_0==AVG||(LA22_0 >= BITWISENOT && LA22_0 <= CASE2)||LA22_0==COUNT||(LA22_0 >= DIV && LA22_0 <= DOT)||LA22_0==EQ||LA22_0==FALSE||LA22_0==GE||LA22_0==GT||LA22_0==IDENT||LA22_0==IN||LA22_0==IN_LIST||(LA22_0 >= ISA && LA22_0 <= IS_NULL)||LA22_0==LE||LA22_0==LIKE||LA22_0==LT||LA22_0==MAX||(LA22_0 >= MIN && LA22_0 <= NOT)||(LA22_0 >= NOT_IN && LA22_0 <= NULL)||(LA22_0 >= NUM_FLOAT && LA22_0 <= NUM_INT)||LA22_0==OPEN||LA22_0==OR||(LA22_0 >= PARAM && LA22_0 <= QUERY)||LA22_0==QUOTED_STRING||(LA22_0 >= STAR && LA22_0 <= SUM)||(LA22_0 >= TRUE && LA22_0 <= UNARY_PLUS)) ) {
                alt22=1;
            }
            else if ( (LA22_0==AS) ) {
                alt22=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 22, 0, input);
                throw nvae;
            }
            switch (alt22) {
                case 1 :
                    pushFollow(FOLLOW_nonAliasedItem_in_selectedItem666);
                    nonAliasedItem();

                    state._fsp--;
                    break;
                case 2 :
                    pushFollow(FOLLOW_aliasedItem_in_selectedItem672);
                    aliasedItem();

                    state._fsp--;
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Adds a ColumnExpression with no alias to the select scope on top of the stack. Nothing is
     * returned, so the column is only reachable through the SelectClause that selectClause builds.
     */
    public final void nonAliasedItem() throws RecognitionException {
        SwqlExpression exp =null;

        try {
            pushFollow(FOLLOW_selectedExpression_in_nonAliasedItem689);
            exp=selectedExpression();

            state._fsp--;

            ColumnExpression item = new ColumnExpression(exp);
            selectClause_stack.peek().columns.add(item);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Matches AS(expression IDENT), with the expression first and the alias IDENT last. Example:
     * AS(DOT(IDENT a, IDENT b), IDENT c) adds the column a.b under the name c.
     */
    public final void aliasedItem() throws RecognitionException {
        CommonTree alias=null;
        SwqlExpression exp =null;

        try {
            match(input,AS,FOLLOW_AS_in_aliasedItem707);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_selectedExpression_in_aliasedItem711);
            exp=selectedExpression();

            state._fsp--;

            // The alias must be a plain IDENT; a dotted alias or a missing one fails at this
            // match.
            alias=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_aliasedItem715);

            match(input, Token.UP, null);

            ColumnExpression item = new ColumnExpression(exp, alias!= null ? alias.getText() : null);
            selectClause_stack.peek().columns.add(item);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Returns the expression unchanged; a selected item may be any expression form, including a
     * subquery, a CASE or an aggregate.
     */
    public final SwqlExpression selectedExpression() throws RecognitionException {
        SwqlExpression ret = null;

        SwqlExpression exp =null;

        try {
            pushFollow(FOLLOW_expression_in_selectedExpression741);
            exp=expression();

            state._fsp--;

            ret = exp;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    public final QualifiedName selectedProperty() throws RecognitionException {
        QualifiedName ret = null;

        QualifiedName p =null;

        try {
            pushFollow(FOLLOW_qualifiedName_in_selectedProperty766);
            p=qualifiedName();

            state._fsp--;

            ret = p;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * COUNT goes to countAggregate because it also accepts *. AVG, MAX, MIN and SUM share one
     * branch that needs one child expression. The name given to AggregateExpression is the node's
     * text, not a fixed keyword, so it follows whatever text the node carries.
     */
    public final AggregateExpression aggregate() throws RecognitionException {
        AggregateExpression ret = null;

        CommonTree func=null;
        AggregateExpression count =null;

        boolean distinct =false;
        SwqlExpression exp =null;

        try {
            int alt24=2;
            int LA24_0 = input.LA(1);

            if ( (LA24_0==COUNT) ) {
                alt24=1;
            }
            else if ( (LA24_0==AVG||LA24_0==MAX||LA24_0==MIN||LA24_0==SUM) ) {
                alt24=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 24, 0, input);
                throw nvae;
            }
            switch (alt24) {
                case 1 :
                    pushFollow(FOLLOW_countAggregate_in_aggregate787);
                    count=countAggregate();

                    state._fsp--;

                    ret = count;
                    break;
                case 2 :
                    {
                    // The node is captured before it is consumed so its text can name the
                    // aggregate. The set test then consumes it, and clearing state.errorRecovery
                    // marks the match as successful for the runtime.
                    func=(CommonTree)input.LT(1);

                    if ( input.LA(1)==AVG||input.LA(1)==MAX||input.LA(1)==MIN||input.LA(1)==SUM ) {
                        input.consume();
                        state.errorRecovery=false;
                    }
                    else {
                        MismatchedSetException mse = new MismatchedSetException(null,input);
                        throw mse;
                    }

                    match(input, Token.DOWN, null);
                    int alt23=2;
                    int LA23_0 = input.LA(1);

                    // DISTINCT gives distinct = true. ALL and a missing modifier both leave it
                    // false, so ALL changes nothing in the result.
                    if ( (LA23_0==ALL||LA23_0==DISTINCT) ) {
                        alt23=1;
                    }
                    switch (alt23) {
                        case 1 :
                            pushFollow(FOLLOW_distinctOrAll_in_aggregate821);
                            distinct=distinctOrAll();

                            state._fsp--;
                            break;
                    }

                    pushFollow(FOLLOW_expression_in_aggregate828);
                    exp=expression();

                    state._fsp--;

                    match(input, Token.UP, null);

                    // Exactly one argument expression is taken; a second one fails the UP match
                    // above.
                    ret = new AggregateExpression((func!=null?func.getText():null), exp, distinct);
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Matches COUNT with either a lone STAR child, or an optional DISTINCT or ALL followed by one
     * expression. COUNT(*) becomes a ConstantExpression of ValueType.Identifier with the text "*",
     * so users of the AggregateExpression see an argument in both forms.
     */
    public final AggregateExpression countAggregate() throws RecognitionException {
        AggregateExpression ret = null;

        CommonTree func=null;
        boolean distinct =false;
        SwqlExpression p =null;

        try {
            func=(CommonTree)match(input,COUNT,FOLLOW_COUNT_in_countAggregate851);

            match(input, Token.DOWN, null);
            // a lone STAR is COUNT(*); STAR with children is a multiplication expression
            int alt26=2;
            int LA26_0 = input.LA(1);

            if ( (LA26_0==STAR) ) {
                // Example: COUNT, DOWN, STAR, UP, UP has LA(2)=UP, so alt26 = 1. COUNT, DOWN,
                // STAR, DOWN, ... gives 2, and expression walks the STAR subtree as a
                // multiplication.
                int LA26_1 = input.LA(2);

                if ( (LA26_1==Token.DOWN) ) {
                    alt26=2;
                }
                else if ( (LA26_1==Token.UP) ) {
                    alt26=1;
                }
                else {
                    int nvaeMark = input.mark();
                    try {
                        input.consume();
                        NoViableAltException nvae =
                            new NoViableAltException("", 26, 1, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
            }
            else if ( ((LA26_0 >= ALL && LA26_0 <= AND)||LA26_0==AVG||(LA26_0 >= BITWISENOT && LA26_0 <= CASE2)||LA26_0==COUNT||(LA26_0 >= DISTINCT && LA26_0 <= DOT)||LA26_0==EQ||LA26_0==FALSE||LA26_0==GE||LA26_0==GT||LA26_0==IDENT||LA26_0==IN||LA26_0==IN_LIST||(LA26_0 >= ISA && LA26_0 <= IS_NULL)||LA26_0==LE||LA26_0==LIKE||LA26_0==LT||LA26_0==MAX||(LA26_0 >= MIN && LA26_0 <= NOT)||(LA26_0 >= NOT_IN && LA26_0 <= NULL)||(LA26_0 >= NUM_FLOAT && LA26_0 <= NUM_INT)||LA26_0==OPEN||LA26_0==OR||(LA26_0 >= PARAM && LA26_0 <= QUERY)||LA26_0==QUOTED_STRING||LA26_0==SUM||(LA26_0 >= TRUE && LA26_0 <= UNARY_PLUS)) ) {
                alt26=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 26, 0, input);
                throw nvae;
            }
            switch (alt26) {
                case 1 :
                    {
                    match(input,STAR,FOLLOW_STAR_in_countAggregate855);
                    }
                    break;
                case 2 :
                    {
                    int alt25=2;
                    int LA25_0 = input.LA(1);

                    if ( (LA25_0==ALL||LA25_0==DISTINCT) ) {
                        alt25=1;
                    }
                    switch (alt25) {
                        case 1 :
                            pushFollow(FOLLOW_distinctOrAll_in_countAggregate862);
                            distinct=distinctOrAll();

                            state._fsp--;
                            break;
                    }

                    pushFollow(FOLLOW_expression_in_countAggregate868);
                    p=expression();

                    state._fsp--;
                    }
                    break;
            }

            match(input, Token.UP, null);

            SwqlExpression expr;
            // p is null only on the COUNT(*) path, because alt 2 always assigns it. distinct stays
            // false for COUNT(*), since no modifier is read there.
            if(p != null) {
                expr = p;
            } else {
                expr = new ConstantExpression(ValueType.Identifier, "*");
            }

            ret = new AggregateExpression((func!=null?func.getText():null), expr, distinct);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Matches OPEN(IDENT expression*). With nothing after the name, it builds a
     * FunctionCallExpression from the name alone; otherwise it walks expressionList for the
     * arguments. The choice looks four nodes ahead to see whether UP or an expression start
     * follows the IDENT.
     */
    public final FunctionCallExpression function() throws RecognitionException {
        FunctionCallExpression ret = null;

        CommonTree ident=null;
        List<SwqlExpression> exp =null;

        try {
            int alt27=2;
            int LA27_0 = input.LA(1);

            if ( LA27_0!=OPEN ) {
                NoViableAltException nvae =
                    new NoViableAltException("", 27, 0, input);
                throw nvae;
            }
            int LA27_1 = input.LA(2);

            if ( LA27_1!=Token.DOWN ) {
                int nvaeMark = input.mark();
                try {
                    input.consume();
                    NoViableAltException nvae =
                        new NoViableAltException("", 27, 1, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }
            int LA27_2 = input.LA(3);

            if ( LA27_2!=IDENT ) {
                int nvaeMark = input.mark();
                try {
                    for (int nvaeConsume = 0; nvaeConsume < 2; nvaeConsume++) {
                        input.consume();
                    }
                    NoViableAltException nvae =
                        new NoViableAltException("", 27, 2, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }
            int LA27_3 = input.LA(4);

            // Example: OPEN, DOWN, IDENT, UP gives LA(4)=UP and alt27 = 1. OPEN, DOWN, IDENT,
            // NUM_INT, ... gives alt27 = 2. A node that can start neither raises
            // NoViableAltException positioned there.
            if ( (LA27_3==Token.UP) ) {
                alt27=1;
            }
            else if ( (LA27_3==AND||LA27_3==AVG||(LA27_3 >= BITWISENOT && LA27_3 <= CASE2)||LA27_3==COUNT||(LA27_3 >= DIV && LA27_3 <= DOT)||LA27_3==EQ||LA27_3==FALSE||LA27_3==GE||LA27_3==GT||LA27_3==IDENT||LA27_3==IN||LA27_3==IN_LIST||(LA27_3 >= ISA && LA27_3 <= IS_NULL)||LA27_3==LE||LA27_3==LIKE||LA27_3==LT||LA27_3==MAX||(LA27_3 >= MIN && LA27_3 <= NOT)||(LA27_3 >= NOT_IN && LA27_3 <= NULL)||(LA27_3 >= NUM_FLOAT && LA27_3 <= NUM_INT)||LA27_3==OPEN||LA27_3==OR||(LA27_3 >= PARAM && LA27_3 <= QUERY)||LA27_3==QUOTED_STRING||(LA27_3 >= STAR && LA27_3 <= SUM)||(LA27_3 >= TRUE && LA27_3 <= UNARY_PLUS)) ) {
                alt27=2;
            }
            else {
                int nvaeMark = input.mark();
                try {
                    for (int nvaeConsume = 0; nvaeConsume < 3; nvaeConsume++) {
                        input.consume();
                    }
                    NoViableAltException nvae =
                        new NoViableAltException("", 27, 3, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }
            switch (alt27) {
                case 1 :
                    {
                    match(input,OPEN,FOLLOW_OPEN_in_function890);

                    match(input, Token.DOWN, null);
                    ident=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_function894);

                    match(input, Token.UP, null);

                    // The single-argument constructor is used for calls with no arguments, rather
                    // than passing an empty list.
                    ret = new FunctionCallExpression((ident!=null?ident.getText():null));
                    }
                    break;
                case 2 :
                    {
                    match(input,OPEN,FOLLOW_OPEN_in_function907);

                    match(input, Token.DOWN, null);
                    ident=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_function911);
                    pushFollow(FOLLOW_expressionList_in_function915);
                    exp=expressionList();

                    state._fsp--;

                    match(input, Token.UP, null);

                    ret = new FunctionCallExpression((ident!=null?ident.getText():null), exp);
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Builds a dotted name recursively. A DOT node holds a prefix name and a final IDENT, and the
     * prefix may itself be a DOT, so a.b.c arrives as DOT(DOT(IDENT a, IDENT b), IDENT c). Tracing
     * it, the inner DOT yields QualifiedName(QualifiedName("a"), "b"), and the outer one wraps
     * that with "c". A bare IDENT is a one-part name.
     */
    public final QualifiedName qualifiedName() throws RecognitionException {
        QualifiedName ret = null;

        CommonTree IDENT1=null;
        CommonTree IDENT2=null;
        QualifiedName prefix =null;

        try {
            int alt28=2;
            int LA28_0 = input.LA(1);

            if ( (LA28_0==DOT) ) {
                alt28=1;
            }
            else if ( (LA28_0==IDENT) ) {
                alt28=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 28, 0, input);
                throw nvae;
            }
            switch (alt28) {
                case 1 :
                    {
                    match(input,DOT,FOLLOW_DOT_in_qualifiedName937);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_qualifiedName_in_qualifiedName941);
                    prefix=qualifiedName();

                    state._fsp--;

                    // The last part must be a plain IDENT; a DOT in second place, as in DOT(IDENT
                    // a, DOT(...)), fails here, so nesting runs only on the left.
                    IDENT1=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_qualifiedName943);

                    match(input, Token.UP, null);

                    ret = new QualifiedName(prefix, (IDENT1!=null?IDENT1.getText():null));
                    }
                    break;
                case 2 :
                    {
                    IDENT2=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_qualifiedName952);

                    ret = new QualifiedName((IDENT2!=null?IDENT2.getText():null));
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }

    protected static class namedParamList_scope {
        List<ParameterValueExpression> valueList ;
    }
    protected Stack<namedParamList_scope> namedParamList_stack = new Stack<namedParamList_scope>();


    /**
     * Collects one or more named parameters. The loop stops at the first node that is not IDENT,
     * and a list with no parameters raises EarlyExitException.
     */
    public final List<ParameterValueExpression> namedParamList() throws RecognitionException {
        namedParamList_stack.push(new namedParamList_scope());
        List<ParameterValueExpression> list = null;

        ParameterValueExpression param = null;

        namedParamList_stack.peek().valueList = new ArrayList<ParameterValueExpression>();
        try {
            int cnt29=0;
            loop29:
            do {
                int alt29=2;
                int LA29_0 = input.LA(1);

                if ( (LA29_0==IDENT) ) {
                    alt29=1;
                }

                switch (alt29) {
                case 1 :
                    {
                    pushFollow(FOLLOW_namedParameter_in_namedParamList984);
                    param=namedParameter();

                    state._fsp--;

                    namedParamList_stack.peek().valueList.add(param);
                    }
                    break;

                default :
                    if ( cnt29 >= 1 ) break loop29;
                    EarlyExitException eee =
                        new EarlyExitException(29, input);
                    throw eee;
                }
                cnt29++;
            } while (true);

            // The scope's list is returned to fromFunction, so it outlives the pop in finally.
            list = namedParamList_stack.peek().valueList;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            namedParamList_stack.pop();
        }

        return list;
    }


    /**
     * Matches an IDENT followed by one expression as flat siblings, not a subtree. Example: IDENT
     * x, NUM_INT 5 yields a ParameterValueExpression named x holding the constant 5. Because an
     * expression may itself start with IDENT, the sequence x, y, z is read as x = y, and then z
     * starts the next pair.
     */
    public final ParameterValueExpression namedParameter() throws RecognitionException {
        ParameterValueExpression ret = null;

        CommonTree paramName=null;
        SwqlExpression e =null;

        try {
            paramName=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_namedParameter1007);

            pushFollow(FOLLOW_expression_in_namedParameter1011);
            e=expression();

            state._fsp--;

            // The name is the raw IDENT text; duplicate names are not checked, and each pair is
            // added in order.
            ret = new ParameterValueExpression(paramName!=null?paramName.getText():null, e);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }

        return ret;
    }

    protected static class expressionList_scope {
        List<SwqlExpression> exprList ;
    }
    protected Stack<expressionList_scope> expressionList_stack = new Stack<expressionList_scope>();


    /**
     * Collects one or more expressions and stops at the first node that cannot start one, usually
     * UP. It serves function arguments and IN_LIST. An empty list raises EarlyExitException, so
     * function() routes argument-free calls to its separate branch.
     */
    public final List<SwqlExpression> expressionList() throws RecognitionException {
        expressionList_stack.push(new expressionList_scope());
        List<SwqlExpression> list = null;

        SwqlExpression exp =null;

        expressionList_stack.peek().exprList = new ArrayList<SwqlExpression>();
        try {
            int cnt30=0;
            loop30:
            do {
                int alt30=2;
                int LA30_0 = input.LA(1);

                if ( (LA30_0==AND||LA30_0==AVG||(LA30_0 >= BITWISENOT && LA30_0 <= CASE2)||LA30_0==COUNT||(LA30_0 >= DIV && LA30_0 <= DOT)||LA30_0==EQ||LA30_0==FALSE||LA30_0==GE||LA30_0==GT||LA30_0==IDENT||LA30_0==IN||LA30_0==IN_LIST||(LA30_0 >= ISA && LA30_0 <= IS_NULL)||LA30_0==LE||LA30_0==LIKE||LA30_0==LT||LA30_0==MAX||(LA30_0 >= MIN && LA30_0 <= NOT)||(LA30_0 >= NOT_IN && LA30_0 <= NULL)||(LA30_0 >= NUM_FLOAT && LA30_0 <= NUM_INT)||LA30_0==OPEN||LA30_0==OR||(LA30_0 >= PARAM && LA30_0 <= QUERY)||LA30_0==QUOTED_STRING||(LA30_0 >= STAR && LA30_0 <= SUM)||(LA30_0 >= TRUE && LA30_0 <= UNARY_PLUS)) ) {
                    alt30=1;
                }

                switch (alt30) {
                case 1 :
                    {
                    pushFollow(FOLLOW_expression_in_expressionList1045);
                    exp=expression();

                    state._fsp--;

                    expressionList_stack.peek().exprList.add(exp);
                    }
                    break;

                default :
                    // Example: IN_LIST(NUM_INT 1, NUM_INT 2) runs the loop three times; the third
                    // pass sees UP with cnt30 = 2 and breaks.
                    if ( cnt30 >= 1 ) break loop30;
                    EarlyExitException eee =
                        new EarlyExitException(30, input);
                    throw eee;
                }
                cnt30++;
            } while (true);

            list = expressionList_stack.peek().exprList;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            expressionList_stack.pop();
        }

        return list;
    }


    /**
     * Central dispatcher for value nodes. The node type alone picks one of twelve forms: binary
     * and unary operators, NOT, constants, names, subqueries, IN lists, function calls,
     * aggregates, the two CASE forms and parameters. Every branch returns a SwqlExpression, and
     * node types outside the switch raise NoViableAltException. Most other rules reach their
     * operands by calling this rule, so it recurses for nested expressions.
     */
    public final SwqlExpression expression() throws RecognitionException {
        SwqlExpression ret = null;

        CommonTree oper=null;
        SwqlExpression exp1 =null;

        SwqlExpression exp2 =null;

        SwqlExpression exp =null;

        ConstantExpression const1 =null;

        EntityExpression p =null;

        SelectStatement sel =null;

        List<SwqlExpression> const2 =null;

        FunctionCallExpression func =null;

        AggregateExpression aggr =null;

        SimpleCaseExpression simpleCase =null;

        SearchedCaseExpression searchedCase =null;

        ParameterExpression param =null;

        try {
            int alt31=12;
            switch ( input.LA(1) ) {
            case AND:
            case DIV:
            case EQ:
            case GE:
            case GT:
            case IN:
            case ISA:
            case LE:
            case LIKE:
            case LT:
            case MINUS:
            case NE:
            case NOT_IN:
            case NOT_LIKE:
            case OR:
            case PLUS:
            case STAR:
                {
                alt31=1;
                }
                break;
            case AVG:
            case COUNT:
            case MAX:
            case MIN:
            case SUM:
                {
                alt31=9;
                }
                break;
            case BITWISENOT:
            case IS_NOT_NULL:
            case IS_NULL:
            case UNARY_MINUS:
            case UNARY_PLUS:
                {
                alt31=2;
                }
                break;
            case CASE:
                {
                alt31=11;
                }
                break;
            case CASE2:
                {
                alt31=10;
                }
                break;
            case DOT:
            case IDENT:
                {
                alt31=5;
                }
                break;
            case FALSE:
            case NULL:
            case NUM_FLOAT:
            case NUM_INT:
            case QUOTED_STRING:
            case TRUE:
                {
                alt31=4;
                }
                break;
            case IN_LIST:
                {
                alt31=7;
                }
                break;
            case NOT:
                {
                alt31=3;
                }
                break;
            case OPEN:
                {
                alt31=8;
                }
                break;
            case PARAM:
                {
                alt31=12;
                }
                break;
            case QUERY:
                {
                alt31=6;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 31, 0, input);
                throw nvae;
            }

            switch (alt31) {
                case 1 :
                    {
                    // The binary operators share one branch. The operator node is captured,
                    // consumed, and its token type mapped by TypeHelper.getOperator. Exactly two
                    // operands must follow. Example: PLUS(NUM_INT 1, NUM_INT 2) gives a
                    // BinaryExpression for PLUS over two constants.
                    oper=(CommonTree)input.LT(1);

                    // This test repeats the switch cases. MINUS..NE covers MINUS and NE, and
                    // NOT_IN..NOT_LIKE covers NOT_IN and NOT_LIKE. BETWEEN, NOT_BETWEEN and IS are
                    // not in the set, so those node types are not walked as operators.
                    if ( input.LA(1)==AND||input.LA(1)==DIV||input.LA(1)==EQ||input.LA(1)==GE||input.LA(1)==GT||input.LA(1)==IN||input.LA(1)==ISA||input.LA(1)==LE||input.LA(1)==LIKE||input.LA(1)==LT||(input.LA(1) >= MINUS && input.LA(1) <= NE)||(input.LA(1) >= NOT_IN && input.LA(1) <= NOT_LIKE)||input.LA(1)==OR||input.LA(1)==PLUS||input.LA(1)==STAR ) {
                        input.consume();
                        state.errorRecovery=false;
                    }
                    else {
                        MismatchedSetException mse = new MismatchedSetException(null,input);
                        throw mse;
                    }

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_expression_in_expression1111);
                    exp1=expression();

                    state._fsp--;

                    pushFollow(FOLLOW_expression_in_expression1115);
                    exp2=expression();

                    state._fsp--;

                    match(input, Token.UP, null);

                    // The token type, not the node text, picks the operator, so two nodes with the
                    // same type but different text map to the same operator.
                    ret = new BinaryExpression(TypeHelper.getOperator((oper!=null?oper.getType():0)), exp1, exp2);
                    }
                    break;
                case 2 :
                    {
                    // Unary operators, IS_NULL and IS_NOT_NULL among them, take exactly one
                    // operand and are mapped by token type through TypeHelper.getUnaryOperator.
                    oper=(CommonTree)input.LT(1);

                    if ( input.LA(1)==BITWISENOT||(input.LA(1) >= IS_NOT_NULL && input.LA(1) <= IS_NULL)||(input.LA(1) >= UNARY_MINUS && input.LA(1) <= UNARY_PLUS) ) {
                        input.consume();
                        state.errorRecovery=false;
                    }
                    else {
                        MismatchedSetException mse = new MismatchedSetException(null,input);
                        throw mse;
                    }

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_expression_in_expression1145);
                    exp1=expression();

                    state._fsp--;

                    match(input, Token.UP, null);

                    // The operand is itself any expression, so unary operators nest, for example
                    // UNARY_MINUS over UNARY_MINUS.
                    ret = new UnaryExpression(TypeHelper.getUnaryOperator((oper!=null?oper.getType():0)), exp1);
                    }
                    break;
                case 3 :
                    {
                    match(input,NOT,FOLLOW_NOT_in_expression1159);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_expression_in_expression1163);
                    // The operand is cast to BinaryExpression below, so NOT is walked only over
                    // binary operands such as EQ or LIKE.
                    exp=expression();

                    state._fsp--;

                    match(input, Token.UP, null);

                    // NOT is folded into the negation flag of the wrapped binary expression
                    BinaryExpression binExpr = (BinaryExpression)exp;
                    // A new BinaryExpression with the same kind and operands and the negate flag
                    // flipped is returned. So NOT NOT (a = b) ends with negate false again: the
                    // inner NOT sets it true and the outer one flips it back.
                    ret = new BinaryExpression(binExpr.getExpressionKind(), (SwqlExpression)binExpr.getLeft(),
                    (SwqlExpression)binExpr.getRight(), !binExpr.getNegate());
                    }
                    break;
                case 4 :
                    {
                    pushFollow(FOLLOW_constantExpression_in_expression1180);
                    const1=constantExpression();

                    state._fsp--;

                    ret = const1;
                    }
                    break;
                case 5 :
                    {
                    // DOT and IDENT both start a qualified name, so a column or property reference
                    // comes back as an EntityExpression over that name.
                    pushFollow(FOLLOW_entityExpression_in_expression1196);
                    p=entityExpression();

                    state._fsp--;

                    ret = p;
                    }
                    break;
                case 6 :
                    {
                    pushFollow(FOLLOW_singleSelectStatement_in_expression1210);
                    // A QUERY node in expression position yields the SelectStatement itself as the
                    // value; the nested walk pushes its own scopes, so its clauses do not leak
                    // into the enclosing statement.
                    sel=singleSelectStatement();

                    state._fsp--;

                    ret = sel;
                    }
                    break;
                case 7 :
                    {
                    // IN_LIST needs at least one element, which expressionList enforces with
                    // EarlyExitException.
                    match(input,IN_LIST,FOLLOW_IN_LIST_in_expression1223);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_expressionList_in_expression1227);
                    const2=expressionList();

                    state._fsp--;

                    match(input, Token.UP, null);

                    ret = new ExpressionListExpression(const2);
                    }
                    break;
                case 8 :
                    {
                    pushFollow(FOLLOW_function_in_expression1243);
                    func=function();

                    state._fsp--;

                    ret = func;
                    }
                    break;
                case 9 :
                    {
                    pushFollow(FOLLOW_aggregate_in_expression1257);
                    aggr=aggregate();

                    state._fsp--;

                    ret = aggr;
                    }
                    break;
                case 10 :
                    {
                    pushFollow(FOLLOW_simpleCaseExpression_in_expression1271);
                    simpleCase=simpleCaseExpression();

                    state._fsp--;

                    ret = simpleCase;
                    }
                    break;
                case 11 :
                    {
                    pushFollow(FOLLOW_searchedCaseExpression_in_expression1285);
                    searchedCase=searchedCaseExpression();

                    state._fsp--;

                    ret = searchedCase;
                    }
                    break;
                case 12 :
                    {
                    pushFollow(FOLLOW_parameterExpression_in_expression1299);
                    param=parameterExpression();

                    state._fsp--;

                    ret = param;
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }

    protected static class groupByClause_scope {
        List<SwqlExpression> groupByElements ;
    }
    protected Stack<groupByClause_scope> groupByClause_stack = new Stack<groupByClause_scope>();


    /**
     * Matches GROUPBY with zero or more grouping expressions followed by an optional HAVING, all
     * as children. A childless GROUPBY gives an empty element list and no HAVING. The constructor
     * is chosen by whether HAVING was found, rather than by passing null.
     */
    public final GroupByClause groupByClause() throws RecognitionException {
        groupByClause_stack.push(new groupByClause_scope());
        GroupByClause ret = null;

        SwqlExpression elt =null;

        HavingExpression hav =null;

        groupByClause_stack.peek().groupByElements = new ArrayList<SwqlExpression>();
        try {
            match(input,GROUPBY,FOLLOW_GROUPBY_in_groupByClause1330);

            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                loop32:
                do {
                    int alt32=2;
                    int LA32_0 = input.LA(1);

                    if ( (LA32_0==AND||LA32_0==AVG||(LA32_0 >= BITWISENOT && LA32_0 <= CASE2)||LA32_0==COUNT||(LA32_0 >= DIV && LA32_0 <= DOT)||LA32_0==EQ||LA32_0==FALSE||LA32_0==GE||LA32_0==GT||LA32_0==IDENT||LA32_0==IN||LA32_0==IN_LIST||(LA32_0 >= ISA && LA32_0 <= IS_NULL)||LA32_0==LE||LA32_0==LIKE||LA32_0==LT||LA32_0==MAX||(LA32_0 >= MIN && LA32_0 <= NOT)||(LA32_0 >= NOT_IN && LA32_0 <= NULL)||(LA32_0 >= NUM_FLOAT && LA32_0 <= NUM_INT)||LA32_0==OPEN||LA32_0==OR||(LA32_0 >= PARAM && LA32_0 <= QUERY)||LA32_0==QUOTED_STRING||(LA32_0 >= STAR && LA32_0 <= SUM)||(LA32_0 >= TRUE && LA32_0 <= UNARY_PLUS)) ) {
                        alt32=1;
                    }

                    switch (alt32) {
                    case 1 :
                        {
                        pushFollow(FOLLOW_groupByElement_in_groupByClause1335);
                        elt=groupByElement();

                        state._fsp--;

                        groupByClause_stack.peek().groupByElements.add(elt);
                        }
                        break;

                    default :
                        break loop32;
                    }
                } while (true);

                int alt33=2;
                int LA33_0 = input.LA(1);

                // HAVING is not an expression start, so the element loop stops at it and it is
                // checked here. A grouping expression after HAVING would fail the UP match.
                if ( (LA33_0==HAVING) ) {
                    alt33=1;
                }
                switch (alt33) {
                    case 1 :
                        pushFollow(FOLLOW_havingClause_in_groupByClause1343);
                        hav=havingClause();

                        state._fsp--;
                        break;
                }

                match(input, Token.UP, null);
            }

            // hav is set only inside the DOWN branch, so a childless GROUPBY always takes the
            // single-argument constructor.
            if(hav != null) {
                ret = new GroupByClause(groupByClause_stack.peek().groupByElements, hav);
            } else {
                ret = new GroupByClause(groupByClause_stack.peek().groupByElements);
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            groupByClause_stack.pop();
        }

        return ret;
    }


    /**
     * Any expression form may be a grouping element, aggregates and subqueries included; no
     * restriction is applied here.
     */
    public final SwqlExpression groupByElement() throws RecognitionException {
        SwqlExpression ret = null;

        SwqlExpression exp =null;

        try {
            pushFollow(FOLLOW_expression_in_groupByElement1368);
            exp=expression();

            state._fsp--;

            ret = exp;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }

        return ret;
    }


    /**
     * Matches HAVING with one expression and requires that expression to be a BinaryExpression.
     * Example: HAVING(GT(COUNT(STAR), NUM_INT 1)) passes, and so does NOT over a comparison, since
     * expression returns a BinaryExpression for it.
     */
    public final HavingExpression havingClause() throws RecognitionException {
        HavingExpression ret = null;

        SwqlExpression exp =null;

        try {
            match(input,HAVING,FOLLOW_HAVING_in_havingClause1387);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_expression_in_havingClause1391);
            exp=expression();

            state._fsp--;

            match(input, Token.UP, null);

            // A constant, name or function on its own is rejected here. The exception is built
            // from a message only, so it carries no line or column, unlike the ones built from a
            // RecognitionException.
            if(!(exp instanceof BinaryExpression)) {
                throw new SWQLSyntaxException("Having expression requires a binary expression");
            }

            ret = new HavingExpression((BinaryExpression)exp);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }

    protected static class orderByClause_scope {
        List<OrderByColumn> columns ;
    }
    protected Stack<orderByClause_scope> orderByClause_stack = new Stack<orderByClause_scope>();


    /**
     * Matches ORDERBY with zero or more order elements and an optional row window, all as
     * children. orderElement appends the columns to this rule's scope instead of returning them. A
     * row window found here goes into the OrderByClause, apart from any row window
     * singleSelectStatement collects after ORDERBY.
     */
    public final OrderByClause orderByClause() throws RecognitionException {
        orderByClause_stack.push(new orderByClause_scope());
        OrderByClause ret = null;

        WithRowWindowClause row =null;

        orderByClause_stack.peek().columns = new ArrayList<OrderByColumn>();
        try {
            match(input,ORDERBY,FOLLOW_ORDERBY_in_orderByClause1421);

            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                loop34:
                do {
                    int alt34=2;
                    int LA34_0 = input.LA(1);

                    if ( (LA34_0==AND||LA34_0==AVG||(LA34_0 >= BITWISENOT && LA34_0 <= CASE2)||LA34_0==COUNT||(LA34_0 >= DIV && LA34_0 <= DOT)||LA34_0==EQ||LA34_0==FALSE||LA34_0==GE||LA34_0==GT||LA34_0==IDENT||LA34_0==IN||LA34_0==IN_LIST||(LA34_0 >= ISA && LA34_0 <= IS_NULL)||LA34_0==LE||LA34_0==LIKE||LA34_0==LT||LA34_0==MAX||(LA34_0 >= MIN && LA34_0 <= NOT)||(LA34_0 >= NOT_IN && LA34_0 <= NULL)||(LA34_0 >= NUM_FLOAT && LA34_0 <= NUM_INT)||LA34_0==OPEN||LA34_0==OR||(LA34_0 >= PARAM && LA34_0 <= QUERY)||LA34_0==QUOTED_STRING||(LA34_0 >= STAR && LA34_0 <= SUM)||(LA34_0 >= TRUE && LA34_0 <= UNARY_PLUS)) ) {
                        alt34=1;
                    }

                    switch (alt34) {
                    case 1 :
                        {
                        pushFollow(FOLLOW_orderElement_in_orderByClause1423);
                        orderElement();

                        state._fsp--;
                        }
                        break;

                    default :
                        break loop34;
                    }
                } while (true);

                int alt35=2;
                int LA35_0 = input.LA(1);

                // Only one node is checked, so any WITH here is taken as a row window, and
                // rowWindowClause fails if ROWS does not follow.
                if ( (LA35_0==WITH) ) {
                    alt35=1;
                }
                switch (alt35) {
                    case 1 :
                        pushFollow(FOLLOW_rowWindowClause_in_orderByClause1428);
                        row=rowWindowClause();

                        state._fsp--;
                        break;
                }

                match(input, Token.UP, null);
            }

            // row is null when ORDERBY has no row window, and columns may be empty for a childless
            // ORDERBY.
            ret = new OrderByClause(orderByClause_stack.peek().columns, row);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            orderByClause_stack.pop();
        }

        return ret;
    }

    /**
     * Holds the direction of the element being walked, so ascendingOrDescending can set it without
     * returning a value.
     */
    protected static class orderElement_scope {
        SortDirection sort;
    }
    protected Stack<orderElement_scope> orderElement_stack = new Stack<orderElement_scope>();


    /**
     * Walks one sort expression with an optional direction node after it. The OrderByColumn is
     * appended to the orderByClause scope; ret is never assigned and stays null, and orderByClause
     * ignores the return value.
     */
    public final OrderByColumn orderElement() throws RecognitionException {
        orderElement_stack.push(new orderElement_scope());
        OrderByColumn ret = null;

        SwqlExpression p =null;

        // Set before the try so that an element with no direction node is sorted Ascending.
        orderElement_stack.peek().sort = SortDirection.Ascending;
        try {
            pushFollow(FOLLOW_expression_in_orderElement1460);
            p=expression();

            state._fsp--;

            int alt36=2;
            int LA36_0 = input.LA(1);

            // ASCENDING and DESCENDING sit after the expression as siblings inside ORDERBY, not as
            // parents of it.
            if ( (LA36_0==ASCENDING||LA36_0==DESCENDING) ) {
                alt36=1;
            }
            switch (alt36) {
                case 1 :
                    pushFollow(FOLLOW_ascendingOrDescending_in_orderElement1462);
                    ascendingOrDescending();

                    state._fsp--;
                    break;
            }

            // The column is built after the optional direction is read, so it picks up the value
            // ascendingOrDescending left in the scope.
            orderByClause_stack.peek().columns.add(new OrderByColumn(p, orderElement_stack.peek().sort));
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            orderElement_stack.pop();
        }

        return ret;
    }


    /**
     * Overwrites the direction in the top orderElement scope. ASCENDING writes the same value as
     * the default, and DESCENDING switches it to Descending.
     */
    public final void ascendingOrDescending() throws RecognitionException {
        try {
            int alt37=2;
            int LA37_0 = input.LA(1);

            if ( (LA37_0==ASCENDING) ) {
                alt37=1;
            }
            else if ( (LA37_0==DESCENDING) ) {
                alt37=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 37, 0, input);
                throw nvae;
            }
            switch (alt37) {
                case 1 :
                    {
                    match(input,ASCENDING,FOLLOW_ASCENDING_in_ascendingOrDescending1478);

                    orderElement_stack.peek().sort = SortDirection.Ascending;
                    }
                    break;
                case 2 :
                    {
                    match(input,DESCENDING,FOLLOW_DESCENDING_in_ascendingOrDescending1486);

                    orderElement_stack.peek().sort = SortDirection.Descending;
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }

    /**
     * Holds the total-rows flag, so totalRowsClause can set it without returning a value.
     */
    protected static class rowWindowClause_scope {
        boolean withTotalRows ;
    }
    protected Stack<rowWindowClause_scope> rowWindowClause_stack = new Stack<rowWindowClause_scope>();


    /**
     * Matches the flat sequence WITH, ROWS, expression, TO, expression, optionally followed by
     * WITH, TOTALROWS; none of these form a subtree. The flag starts false and totalRowsClause
     * sets it through the scope. Example: WITH ROWS 1 TO 10 WITH TOTALROWS gives a window from 1
     * to 10 with the flag true. The bounds may be any expressions, parameters included.
     */
    public final WithRowWindowClause rowWindowClause() throws RecognitionException {
        rowWindowClause_stack.push(new rowWindowClause_scope());
        WithRowWindowClause ret = null;

        SwqlExpression from =null;

        SwqlExpression to =null;

        rowWindowClause_stack.peek().withTotalRows = false;
        try {
            match(input,WITH,FOLLOW_WITH_in_rowWindowClause1511);

            // The nodes are siblings with no DOWN between them, so this rule runs wherever its
            // caller's position is, inside ORDERBY or directly under QUERY.
            match(input,ROWS,FOLLOW_ROWS_in_rowWindowClause1513);

            pushFollow(FOLLOW_expression_in_rowWindowClause1517);
            from=expression();

            state._fsp--;

            match(input,TO,FOLLOW_TO_in_rowWindowClause1519);

            pushFollow(FOLLOW_expression_in_rowWindowClause1523);
            to=expression();

            state._fsp--;

            int alt38=2;
            int LA38_0 = input.LA(1);

            // Checks two nodes, so a following WITH LIMITATION, QUERYPLAN or SCHEMAONLY is left
            // for withClause.
            if ( (LA38_0==WITH) ) {
                int LA38_1 = input.LA(2);

                if ( (LA38_1==TOTALROWS) ) {
                    alt38=1;
                }
            }
            switch (alt38) {
                case 1 :
                    pushFollow(FOLLOW_totalRowsClause_in_rowWindowClause1525);
                    totalRowsClause();

                    state._fsp--;
                    break;
            }

            // The bounds are passed as the expressions themselves; their order and range are not
            // checked here.
            ret = new WithRowWindowClause(from, to, rowWindowClause_stack.peek().withTotalRows);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            rowWindowClause_stack.pop();
        }

        return ret;
    }


    /**
     * Sets the flag in the rowWindowClause scope, so it must only run from rowWindowClause; with
     * no scope pushed, peek() throws EmptyStackException.
     */
    public final void totalRowsClause() throws RecognitionException {
        try {
            match(input,WITH,FOLLOW_WITH_in_totalRowsClause1543);

            match(input,TOTALROWS,FOLLOW_TOTALROWS_in_totalRowsClause1545);

            rowWindowClause_stack.peek().withTotalRows = true;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Reads RETURN followed by XML or JSON and then RAW or AUTO, as three flat nodes, and returns
     * the matching XmlReturnClause or JsonReturnClause. The format is chosen by looking three
     * nodes ahead before any is consumed, and any other pairing raises NoViableAltException at the
     * failing node.
     */
    public final ReturnClause returnClause() throws RecognitionException {
        ReturnClause ret = null;

        try {
            int alt39=4;
            int LA39_0 = input.LA(1);

            if ( LA39_0!=RETURN ) {
                NoViableAltException nvae =
                    new NoViableAltException("", 39, 0, input);
                throw nvae;
            }
            int LA39_1 = input.LA(2);

            // Example: RETURN, JSON, AUTO gives LA(2)=JSON and LA(3)=AUTO, so alt39 = 3 and a
            // JsonReturnClause with ReturnFormat.Auto.
            if ( (LA39_1==XML) ) {
                int LA39_2 = input.LA(3);

                if ( (LA39_2==RAW) ) {
                    alt39=1;
                }
                else if ( (LA39_2==AUTO) ) {
                    alt39=2;
                }
                else {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 2; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 39, 2, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
            }
            else if ( (LA39_1==JSON) ) {
                int LA39_3 = input.LA(3);

                if ( (LA39_3==AUTO) ) {
                    alt39=3;
                }
                else if ( (LA39_3==RAW) ) {
                    alt39=4;
                }
                else {
                    int nvaeMark = input.mark();
                    try {
                        for (int nvaeConsume = 0; nvaeConsume < 2; nvaeConsume++) {
                            input.consume();
                        }
                        NoViableAltException nvae =
                            new NoViableAltException("", 39, 3, input);
                        throw nvae;
                    } finally {
                        input.rewind(nvaeMark);
                    }
                }
            }
            else {
                int nvaeMark = input.mark();
                try {
                    input.consume();
                    NoViableAltException nvae =
                        new NoViableAltException("", 39, 1, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }
            switch (alt39) {
                case 1 :
                    {
                    match(input,RETURN,FOLLOW_RETURN_in_returnClause1564);

                    match(input,XML,FOLLOW_XML_in_returnClause1566);

                    match(input,RAW,FOLLOW_RAW_in_returnClause1568);

                    ret = new XmlReturnClause(ReturnFormat.Raw);
                    }
                    break;
                case 2 :
                    {
                    match(input,RETURN,FOLLOW_RETURN_in_returnClause1578);

                    match(input,XML,FOLLOW_XML_in_returnClause1580);

                    match(input,AUTO,FOLLOW_AUTO_in_returnClause1582);

                    ret = new XmlReturnClause(ReturnFormat.Auto);
                    }
                    break;
                case 3 :
                    {
                    match(input,RETURN,FOLLOW_RETURN_in_returnClause1592);

                    match(input,JSON,FOLLOW_JSON_in_returnClause1594);

                    match(input,AUTO,FOLLOW_AUTO_in_returnClause1596);

                    ret = new JsonReturnClause(ReturnFormat.Auto);
                    }
                    break;
                case 4 :
                    {
                    match(input,RETURN,FOLLOW_RETURN_in_returnClause1606);

                    match(input,JSON,FOLLOW_JSON_in_returnClause1608);

                    match(input,RAW,FOLLOW_RAW_in_returnClause1610);

                    ret = new JsonReturnClause(ReturnFormat.Raw);
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Matches one WITH option, LIMITATION followed by an integer, QUERYPLAN, or SCHEMAONLY, and
     * appends the matching clause to the current statement's withs list. The option is chosen by
     * the node after WITH. ROWS is not among them, so row windows must be taken before this rule
     * runs.
     */
    public final void withClause() throws RecognitionException {
        CommonTree val=null;

        try {
            int alt40=3;
            int LA40_0 = input.LA(1);

            if ( LA40_0!=WITH ) {
                NoViableAltException nvae =
                    new NoViableAltException("", 40, 0, input);
                throw nvae;
            }
            // The three options are told apart by the second node alone, so the same option may
            // appear more than once and each occurrence is added again.
            switch ( input.LA(2) ) {
            case LIMITATION:
                {
                alt40=1;
                }
                break;
            case QUERYPLAN:
                {
                alt40=2;
                }
                break;
            case SCHEMAONLY:
                {
                alt40=3;
                }
                break;
            default:
                int nvaeMark = input.mark();
                try {
                    input.consume();
                    NoViableAltException nvae =
                        new NoViableAltException("", 40, 1, input);
                    throw nvae;
                } finally {
                    input.rewind(nvaeMark);
                }
            }

            switch (alt40) {
                case 1 :
                    {
                    match(input,WITH,FOLLOW_WITH_in_withClause1627);

                    match(input,LIMITATION,FOLLOW_LIMITATION_in_withClause1629);

                    val=(CommonTree)match(input,NUM_INT,FOLLOW_NUM_INT_in_withClause1633);

                    // Integer.parseInt reads the NUM_INT text. Text outside the int range makes it
                    // throw NumberFormatException, which is not a RecognitionException, so it
                    // leaves this rule unwrapped and without line or column.
                    singleSelectStatement_stack.peek().withs.add(new WithLimitationClause(Integer.parseInt((val!=null?val.getText():null))));
                    }
                    break;
                case 2 :
                    {
                    match(input,WITH,FOLLOW_WITH_in_withClause1643);

                    match(input,QUERYPLAN,FOLLOW_QUERYPLAN_in_withClause1645);

                    // QUERYPLAN and SCHEMAONLY take no value; their clause objects carry only
                    // their type.
                    singleSelectStatement_stack.peek().withs.add(new WithQueryPlanClause());
                    }
                    break;
                case 3 :
                    {
                    match(input,WITH,FOLLOW_WITH_in_withClause1655);

                    match(input,SCHEMAONLY,FOLLOW_SCHEMAONLY_in_withClause1657);

                    singleSelectStatement_stack.peek().withs.add(new WithSchemaOnlyClause());
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
    }


    /**
     * Wraps the qualified name in an EntityExpression; expression uses it for DOT and IDENT nodes.
     */
    public final EntityExpression entityExpression() throws RecognitionException {
        EntityExpression ret = null;

        QualifiedName p =null;

        try {
            pushFollow(FOLLOW_qualifiedName_in_entityExpression1680);
            p=qualifiedName();

            state._fsp--;

            ret = new EntityExpression(p);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Converts the literal's token type to a ValueType with TypeHelper.getValueType and keeps the
     * node text as the value.
     */
    public final ConstantExpression constantExpression() throws RecognitionException {
        ConstantExpression ret = null;

        TreeRuleReturnScope const1 =null;

        try {
            pushFollow(FOLLOW_constant_in_constantExpression1700);
            const1=constant();

            state._fsp--;

            // The text is passed on as the node holds it, so any conversion to a number or boolean
            // is left to the ConstantExpression and its users.
            ret = new ConstantExpression(TypeHelper.getValueType((const1!=null?((constant_return)const1).type:0)), (const1!=null?((constant_return)const1).ret:null));
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Matches PARAM(IDENT) and keeps only the identifier text as the parameter name. It serves TOP
     * counts and the parameter form of expression.
     */
    public final ParameterExpression parameterExpression() throws RecognitionException {
        ParameterExpression ret = null;

        CommonTree IDENT3=null;

        try {
            match(input,PARAM,FOLLOW_PARAM_in_parameterExpression1720);

            match(input, Token.DOWN, null);
            IDENT3=(CommonTree)match(input,IDENT,FOLLOW_IDENT_in_parameterExpression1722);

            match(input, Token.UP, null);

            // Only the name is recorded; no value is bound while walking.
            ret = new ParameterExpression((IDENT3!=null?IDENT3.getText():null));
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Returns true for DISTINCT and false for ALL; aggregate and countAggregate treat a missing
     * modifier the same as ALL.
     */
    public final boolean distinctOrAll() throws RecognitionException {
        boolean ret = false;

        try {
            int alt41=2;
            int LA41_0 = input.LA(1);

            if ( (LA41_0==DISTINCT) ) {
                alt41=1;
            }
            else if ( (LA41_0==ALL) ) {
                alt41=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 41, 0, input);
                throw nvae;
            }
            switch (alt41) {
                case 1 :
                    {
                    match(input,DISTINCT,FOLLOW_DISTINCT_in_distinctOrAll1746);
                    ret = true;
                    }
                    break;
                case 2 :
                    {
                    match(input,ALL,FOLLOW_ALL_in_distinctOrAll1754);
                    ret = false;
                    }
                    break;
            }
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Returns both the node text and its token type, because constantExpression needs the type to
     * pick the ValueType.
     */
    public static class constant_return extends TreeRuleReturnScope {
        public int type;
        public String ret;
    }

    /**
     * Consumes one literal node of type FALSE, NULL, NUM_FLOAT, NUM_INT, QUOTED_STRING or TRUE;
     * any other type raises MismatchedSetException.
     */
    public final SWQLTreeWalker.constant_return constant() throws RecognitionException {
        SWQLTreeWalker.constant_return retval = new SWQLTreeWalker.constant_return();
        retval.start = input.LT(1);

        CommonTree c=null;

        try {
            // The node is read with LT(1) before it is consumed, so its text and type are still at
            // hand afterward.
            c=(CommonTree)input.LT(1);

            if ( input.LA(1)==FALSE||input.LA(1)==NULL||(input.LA(1) >= NUM_FLOAT && input.LA(1) <= NUM_INT)||input.LA(1)==QUOTED_STRING||input.LA(1)==TRUE ) {
                input.consume();
                state.errorRecovery=false;
            }
            else {
                MismatchedSetException mse = new MismatchedSetException(null,input);
                throw mse;
            }

            // Both values come from the same node, so the type always describes the text returned
            // with it.
            retval.ret = (c!=null?c.getText():null); retval.type = (c!=null?c.getType():0);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return retval;
    }

    /**
     * Holds the WHEN clauses of the searched CASE being walked; a CASE nested in a WHEN pushes its
     * own entry.
     */
    protected static class searchedCaseExpression_scope {
        List<WhenClause> whens ;
    }
    protected Stack<searchedCaseExpression_scope> searchedCaseExpression_stack = new Stack<searchedCaseExpression_scope>();


    /**
     * Matches CASE(WHEN+ [ELSE]), where each WHEN carries a test and a result. At least one WHEN
     * is required, and els stays null without ELSE. Example: CASE(WHEN(EQ(IDENT a, NUM_INT 1),
     * QUOTED_STRING), ELSE(NULL)) gives one WhenClause and a NULL constant as the default.
     */
    public final SearchedCaseExpression searchedCaseExpression() throws RecognitionException {
        searchedCaseExpression_stack.push(new searchedCaseExpression_scope());
        SearchedCaseExpression ret = null;

        WhenClause when =null;

        SwqlExpression els =null;

        searchedCaseExpression_stack.peek().whens = new ArrayList<WhenClause>();
        try {
            match(input,CASE,FOLLOW_CASE_in_searchedCaseExpression1840);

            match(input, Token.DOWN, null);
            int cnt42=0;
            loop42:
            do {
                int alt42=2;
                int LA42_0 = input.LA(1);

                // cnt42 counts the WHEN clauses read; a CASE whose first child is not WHEN raises
                // EarlyExitException.
                if ( (LA42_0==WHEN) ) {
                    alt42=1;
                }

                switch (alt42) {
                case 1 :
                    {
                    pushFollow(FOLLOW_whenClause_in_searchedCaseExpression1846);
                    when=whenClause();

                    state._fsp--;

                    searchedCaseExpression_stack.peek().whens.add(when);
                    }
                    break;

                default :
                    if ( cnt42 >= 1 ) break loop42;
                    EarlyExitException eee =
                        new EarlyExitException(42, input);
                    throw eee;
                }
                cnt42++;
            } while (true);

            int alt43=2;
            int LA43_0 = input.LA(1);

            if ( (LA43_0==ELSE) ) {
                alt43=1;
            }
            switch (alt43) {
                case 1 :
                    pushFollow(FOLLOW_elseClause_in_searchedCaseExpression1855);
                    els=elseClause();

                    state._fsp--;
                    break;
            }

            match(input, Token.UP, null);

            // The whens list is passed on directly, so it outlives the pop in finally.
            ret = new SearchedCaseExpression(searchedCaseExpression_stack.peek().whens, els);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            searchedCaseExpression_stack.pop();
        }

        return ret;
    }


    /**
     * Matches WHEN with exactly two children, the first one the test and the second the result;
     * both CASE forms use this rule.
     */
    public final WhenClause whenClause() throws RecognitionException {
        WhenClause ret = null;

        SwqlExpression when =null;

        SwqlExpression result =null;

        try {
            match(input,WHEN,FOLLOW_WHEN_in_whenClause1875);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_expression_in_whenClause1879);
            when=expression();

            state._fsp--;

            pushFollow(FOLLOW_expression_in_whenClause1883);
            result=expression();

            state._fsp--;

            match(input, Token.UP, null);

            ret = new WhenClause(when, result);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }


    /**
     * Unwraps ELSE to its single expression; a second child fails the UP match.
     */
    public final SwqlExpression elseClause() throws RecognitionException {
        SwqlExpression ret = null;

        SwqlExpression expr =null;

        try {
            match(input,ELSE,FOLLOW_ELSE_in_elseClause1904);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_expression_in_elseClause1908);
            expr=expression();

            state._fsp--;

            match(input, Token.UP, null);

            ret = expr;
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        return ret;
    }

    /**
     * Holds the WHEN clauses of the simple CASE being walked, separate from the searched form's
     * scope, so the two forms can nest in each other.
     */
    protected static class simpleCaseExpression_scope {
        List<WhenClause> whens ;
    }
    protected Stack<simpleCaseExpression_scope> simpleCaseExpression_stack = new Stack<simpleCaseExpression_scope>();


    /**
     * Matches CASE2(expression WHEN+ [ELSE]). It is the same as the searched form except that the
     * input expression is the first child, before the WHEN clauses. CASE2 and CASE are told apart
     * only by node type in expression's switch.
     */
    public final SimpleCaseExpression simpleCaseExpression() throws RecognitionException {
        simpleCaseExpression_stack.push(new simpleCaseExpression_scope());
        SimpleCaseExpression ret = null;

        SwqlExpression inputExpr =null;

        WhenClause when =null;

        SwqlExpression els =null;

        simpleCaseExpression_stack.peek().whens = new ArrayList<WhenClause>();
        try {
            match(input,CASE2,FOLLOW_CASE2_in_simpleCaseExpression1940);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_expression_in_simpleCaseExpression1944);
            inputExpr=expression();

            state._fsp--;

            int cnt44=0;
            loop44:
            do {
                int alt44=2;
                int LA44_0 = input.LA(1);

                // The input expression has already been read, so a CASE2 whose second child is not
                // WHEN raises EarlyExitException here.
                if ( (LA44_0==WHEN) ) {
                    alt44=1;
                }

                switch (alt44) {
                case 1 :
                    {
                    pushFollow(FOLLOW_whenClause_in_simpleCaseExpression1950);
                    when=whenClause();

                    state._fsp--;

                    simpleCaseExpression_stack.peek().whens.add(when);
                    }
                    break;

                default :
                    if ( cnt44 >= 1 ) break loop44;
                    EarlyExitException eee =
                        new EarlyExitException(44, input);
                    throw eee;
                }
                cnt44++;
            } while (true);

            int alt45=2;
            int LA45_0 = input.LA(1);

            if ( (LA45_0==ELSE) ) {
                alt45=1;
            }
            switch (alt45) {
                case 1 :
                    pushFollow(FOLLOW_elseClause_in_simpleCaseExpression1959);
                    els=elseClause();

                    state._fsp--;
                    break;
            }

            match(input, Token.UP, null);

            ret = new SimpleCaseExpression(inputExpr, simpleCaseExpression_stack.peek().whens, els);
        }
        catch (RecognitionException recognitionException) {
            throw new SWQLSyntaxException(
                getErrorMessage(recognitionException, tokenNames),
                recognitionException.line,
                recognitionException.charPositionInLine,
                recognitionException
            );
        }
        finally {
            simpleCaseExpression_stack.pop();
        }

        return ret;
    }


    /**
     * Each FOLLOW set lists the token types allowed after one element at one call site, and
     * pushFollow and match hand them to the runtime for error reporting. The names tie each set to
     * one place in one rule, so changing the children a rule expects without changing its set
     * changes what error messages report as expected.
     */
    public static final BitSet FOLLOW_singleSelectStatement_in_selectStatement82 = new BitSet(new long[]{2L, 16777216L});
    public static final BitSet FOLLOW_QUERY_in_singleSelectStatement112 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_fromClause_in_singleSelectStatement116 = new BitSet(new long[]{0L, 34359738368L});
    public static final BitSet FOLLOW_selectClause_in_singleSelectStatement120 = new BitSet(new long[]{4398046511112L, 7036875492556800L});
    public static final BitSet FOLLOW_whereClause_in_singleSelectStatement124 = new BitSet(new long[]{4398046511112L, 4785075678871552L});
    public static final BitSet FOLLOW_groupByClause_in_singleSelectStatement129 = new BitSet(new long[]{8L, 4785075678871552L});
    public static final BitSet FOLLOW_union_in_singleSelectStatement132 = new BitSet(new long[]{8L, 4785075678871552L});
    public static final BitSet FOLLOW_orderByClause_in_singleSelectStatement137 = new BitSet(new long[]{8L, 4503600701112320L});
    public static final BitSet FOLLOW_rowWindowClause_in_singleSelectStatement142 = new BitSet(new long[]{8L, 4503600701112320L});
    public static final BitSet FOLLOW_withClause_in_singleSelectStatement145 = new BitSet(new long[]{8L, 4503600701112320L});
    public static final BitSet FOLLOW_returnClause_in_singleSelectStatement150 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_WHERE_in_whereClause175 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_whereClause179 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_SELECT_in_selectClause209 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_DISTINCT_in_selectClause213 = new BitSet(new long[]{6026425573419575624L, 256736129347317L});
    public static final BitSet FOLLOW_topClause_in_selectClause218 = new BitSet(new long[]{6026425573419575624L, 247940036325109L});
    public static final BitSet FOLLOW_selectedItems_in_selectClause221 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TOP_in_topClause242 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_parameterExpression_in_topClause246 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TOP_in_topClause256 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_parameterExpression_in_topClause260 = new BitSet(new long[]{0L, 1152921504606846976L});
    public static final BitSet FOLLOW_124_in_topClause262 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TOP_in_topClause272 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_constantExpression_in_topClause276 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_TOP_in_topClause286 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_constantExpression_in_topClause290 = new BitSet(new long[]{0L, 1152921504606846976L});
    public static final BitSet FOLLOW_124_in_topClause292 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_FROM_in_fromClause322 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_fromRangeOrSubQueryOrSelect_in_fromClause324 = new BitSet(new long[]{288231475663339528L, 285212672L});
    public static final BitSet FOLLOW_joinClause_in_fromRangeOrSubQueryOrSelect343 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_fromRange_in_fromRangeOrSubQueryOrSelect351 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_fromFunction_in_fromRangeOrSubQueryOrSelect361 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_singleSelectStatement_in_fromRangeOrSubQueryOrSelect371 = new BitSet(new long[]{35184372088834L});
    public static final BitSet FOLLOW_IDENT_in_fromRangeOrSubQueryOrSelect376 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RANGE_in_fromRange403 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_qualifiedName_in_fromRange407 = new BitSet(new long[]{35184372088840L});
    public static final BitSet FOLLOW_IDENT_in_fromRange412 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_FUNC_in_fromFunction440 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_qualifiedName_in_fromFunction444 = new BitSet(new long[]{35184372088840L});
    public static final BitSet FOLLOW_namedParamList_in_fromFunction449 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IDENT_in_fromFunction456 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_JOIN_in_joinClause493 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_joinType_in_joinClause495 = new BitSet(new long[]{1099511627776L, 285212672L});
    public static final BitSet FOLLOW_fromRange_in_joinClause500 = new BitSet(new long[]{0L, 65536L});
    public static final BitSet FOLLOW_fromFunction_in_joinClause506 = new BitSet(new long[]{0L, 65536L});
    public static final BitSet FOLLOW_singleSelectStatement_in_joinClause513 = new BitSet(new long[]{35184372088832L});
    public static final BitSet FOLLOW_joinAlias_in_joinClause515 = new BitSet(new long[]{0L, 65536L});
    public static final BitSet FOLLOW_onFragment_in_joinClause522 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IDENT_in_joinAlias546 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LEFT_in_joinType565 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RIGHT_in_joinType574 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_FULL_in_joinType582 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INNER_in_joinType591 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ON_in_onFragment607 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_onFragment611 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_UNION_in_union627 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_ALL_in_union631 = new BitSet(new long[]{0L, 16777216L});
    public static final BitSet FOLLOW_singleSelectStatement_in_union636 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_selectedItem_in_selectedItems652 = new BitSet(new long[]{6026425573419575618L, 247940036325109L});
    public static final BitSet FOLLOW_nonAliasedItem_in_selectedItem666 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_aliasedItem_in_selectedItem672 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_selectedExpression_in_nonAliasedItem689 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_AS_in_aliasedItem707 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_selectedExpression_in_aliasedItem711 = new BitSet(new long[]{35184372088832L});
    public static final BitSet FOLLOW_IDENT_in_aliasedItem715 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_expression_in_selectedExpression741 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_qualifiedName_in_selectedProperty766 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_countAggregate_in_aggregate787 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_aggregate800 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_distinctOrAll_in_aggregate821 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_aggregate828 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_COUNT_in_countAggregate851 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_STAR_in_countAggregate855 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_distinctOrAll_in_countAggregate862 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_countAggregate868 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_OPEN_in_function890 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_IDENT_in_function894 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_OPEN_in_function907 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_IDENT_in_function911 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expressionList_in_function915 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_DOT_in_qualifiedName937 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_qualifiedName_in_qualifiedName941 = new BitSet(new long[]{35184372088832L});
    public static final BitSet FOLLOW_IDENT_in_qualifiedName943 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_IDENT_in_qualifiedName952 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_namedParameter_in_namedParamList984 = new BitSet(new long[]{35184372088834L});
    public static final BitSet FOLLOW_IDENT_in_namedParameter1007 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_namedParameter1011 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_expression_in_expressionList1045 = new BitSet(new long[]{6026425573419575362L, 247940036325109L});
    public static final BitSet FOLLOW_set_in_expression1073 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_expression1111 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_expression1115 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_set_in_expression1131 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_expression1145 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_NOT_in_expression1159 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_expression1163 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_constantExpression_in_expression1180 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_entityExpression_in_expression1196 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_singleSelectStatement_in_expression1210 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_IN_LIST_in_expression1223 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expressionList_in_expression1227 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_function_in_expression1243 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_aggregate_in_expression1257 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_simpleCaseExpression_in_expression1271 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_searchedCaseExpression_in_expression1285 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_parameterExpression_in_expression1299 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_GROUPBY_in_groupByClause1330 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_groupByElement_in_groupByClause1335 = new BitSet(new long[]{6026443165605619784L, 247940036325109L});
    public static final BitSet FOLLOW_havingClause_in_groupByClause1343 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_expression_in_groupByElement1368 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_HAVING_in_havingClause1387 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_havingClause1391 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_ORDERBY_in_orderByClause1421 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_orderElement_in_orderByClause1423 = new BitSet(new long[]{6026425573419575368L, 4751539663695605L});
    public static final BitSet FOLLOW_rowWindowClause_in_orderByClause1428 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_expression_in_orderElement1460 = new BitSet(new long[]{33554946L});
    public static final BitSet FOLLOW_ascendingOrDescending_in_orderElement1462 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ASCENDING_in_ascendingOrDescending1478 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DESCENDING_in_ascendingOrDescending1486 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WITH_in_rowWindowClause1511 = new BitSet(new long[]{0L, 4294967296L});
    public static final BitSet FOLLOW_ROWS_in_rowWindowClause1513 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_rowWindowClause1517 = new BitSet(new long[]{0L, 4398046511104L});
    public static final BitSet FOLLOW_TO_in_rowWindowClause1519 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_rowWindowClause1523 = new BitSet(new long[]{2L, 4503599627370496L});
    public static final BitSet FOLLOW_totalRowsClause_in_rowWindowClause1525 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WITH_in_totalRowsClause1543 = new BitSet(new long[]{0L, 17592186044416L});
    public static final BitSet FOLLOW_TOTALROWS_in_totalRowsClause1545 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RETURN_in_returnClause1564 = new BitSet(new long[]{0L, 18014398509481984L});
    public static final BitSet FOLLOW_XML_in_returnClause1566 = new BitSet(new long[]{0L, 536870912L});
    public static final BitSet FOLLOW_RAW_in_returnClause1568 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RETURN_in_returnClause1578 = new BitSet(new long[]{0L, 18014398509481984L});
    public static final BitSet FOLLOW_XML_in_returnClause1580 = new BitSet(new long[]{1024L});
    public static final BitSet FOLLOW_AUTO_in_returnClause1582 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RETURN_in_returnClause1592 = new BitSet(new long[]{576460752303423488L});
    public static final BitSet FOLLOW_JSON_in_returnClause1594 = new BitSet(new long[]{1024L});
    public static final BitSet FOLLOW_AUTO_in_returnClause1596 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RETURN_in_returnClause1606 = new BitSet(new long[]{576460752303423488L});
    public static final BitSet FOLLOW_JSON_in_returnClause1608 = new BitSet(new long[]{0L, 536870912L});
    public static final BitSet FOLLOW_RAW_in_returnClause1610 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WITH_in_withClause1627 = new BitSet(new long[]{Long.MIN_VALUE});
    public static final BitSet FOLLOW_LIMITATION_in_withClause1629 = new BitSet(new long[]{0L, 16384L});
    public static final BitSet FOLLOW_NUM_INT_in_withClause1633 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WITH_in_withClause1643 = new BitSet(new long[]{0L, 33554432L});
    public static final BitSet FOLLOW_QUERYPLAN_in_withClause1645 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WITH_in_withClause1655 = new BitSet(new long[]{0L, 17179869184L});
    public static final BitSet FOLLOW_SCHEMAONLY_in_withClause1657 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_qualifiedName_in_entityExpression1680 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_constant_in_constantExpression1700 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_PARAM_in_parameterExpression1720 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_IDENT_in_parameterExpression1722 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_DISTINCT_in_distinctOrAll1746 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ALL_in_distinctOrAll1754 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_set_in_constant1779 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_CASE_in_searchedCaseExpression1840 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_whenClause_in_searchedCaseExpression1846 = new BitSet(new long[]{1073741832L, 1125899906842624L});
    public static final BitSet FOLLOW_elseClause_in_searchedCaseExpression1855 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_WHEN_in_whenClause1875 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_whenClause1879 = new BitSet(new long[]{6026425573419575360L, 247940036325109L});
    public static final BitSet FOLLOW_expression_in_whenClause1883 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_ELSE_in_elseClause1904 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_elseClause1908 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_CASE2_in_simpleCaseExpression1940 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_expression_in_simpleCaseExpression1944 = new BitSet(new long[]{0L, 1125899906842624L});
    public static final BitSet FOLLOW_whenClause_in_simpleCaseExpression1950 = new BitSet(new long[]{1073741832L, 1125899906842624L});
    public static final BitSet FOLLOW_elseClause_in_simpleCaseExpression1959 = new BitSet(new long[]{8L});

}
