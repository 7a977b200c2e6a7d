/*
 * Turns a tree of subscription-query nodes into AST objects, producing either a
 * ChangeSubscriptionQuery or an EventSubscriptionQuery from the entry rule subscription(). The
 * rules call one another recursively and read nodes from the shared TreeNodeStream, matching the
 * DOWN and UP markers (types 2 and 3) to enter and leave a node's children. Around each nested
 * rule call, pushFollow and state._fsp-- keep a stack of follow sets that error recovery reads.
 * Every rule catches RecognitionException, reports it and recovers, then returns whatever it had
 * built, often null, instead of throwing. path() and endOfPath() share a string builder through
 * path_stack.
 */
package com.telletix.data.subscriptionswql.grammar;

import com.telletix.data.subscriptionswql.TypeHelper;
import com.telletix.data.subscriptionswql.ast.BinaryExpression;
import com.telletix.data.subscriptionswql.ast.ChangeSubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.ChangesExpression;
import com.telletix.data.subscriptionswql.ast.ConstantExpression;
import com.telletix.data.subscriptionswql.ast.EventSubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.Expression;
import com.telletix.data.subscriptionswql.ast.NullConstantExpression;
import com.telletix.data.subscriptionswql.ast.PropertyExpression;
import com.telletix.data.subscriptionswql.ast.SubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.WithinClause;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.apache.commons.lang.StringUtils;

/**
 * A TreeParser walks a flattened node stream rather than raw tokens, so children of a node appear
 * between DOWN and UP entries.
 */
public class SWQLSubTreeWalker extends TreeParser {
  /**
   * Indexed by token type: each position equals the value of the matching constant below.
   * Positions 0 to 3 are the invalid, end-of-rule, DOWN and UP markers.
   */
  public static final String[] tokenNames = new String[] {
      "<invalid>", "<EOR>", "<DOWN>", "<UP>",
      "AND", "CHANGES", "CLOSE", "COMMA", "DIGIT", "DOT", "EQ", "ESCqs", "GE", "GT", "IDENT",
      "ID_ANY_LETTER", "ID_LETTER", "ID_START_LETTER", "IN", "INCLUDE",
      "IS", "IS_NOT_NULL", "IS_NULL", "LE", "LT", "LiteralText", "NE", "NOT", "NOT_IN",
      "NULL", "NUM_FLOAT", "NUM_INT", "OPEN", "OR", "QUOTED_IDENT", "QUOTED_STRING",
      "RETROACTIVE", "SECONDS", "SUBSCRIBE", "TO", "WHEN", "WHERE", "WITHIN", "WS"
  };

  public static final int EOF = -1;

  /**
   * Token types that the rules below compare against, sometimes by name and sometimes by their
   * literal number.
   */
  public static final int AND = 4;

  public static final int CHANGES = 5;

  public static final int CLOSE = 6;

  public static final int COMMA = 7;

  public static final int DIGIT = 8;

  public static final int DOT = 9;

  public static final int EQ = 10;

  public static final int ESCqs = 11;

  public static final int GE = 12;

  public static final int GT = 13;

  public static final int IDENT = 14;

  public static final int ID_ANY_LETTER = 15;

  public static final int ID_LETTER = 16;

  public static final int ID_START_LETTER = 17;

  public static final int IN = 18;

  public static final int INCLUDE = 19;

  public static final int IS = 20;

  public static final int IS_NOT_NULL = 21;

  public static final int IS_NULL = 22;

  public static final int LE = 23;

  public static final int LT = 24;

  public static final int LiteralText = 25;

  public static final int NE = 26;

  public static final int NOT = 27;

  public static final int NOT_IN = 28;

  public static final int NULL = 29;

  public static final int NUM_FLOAT = 30;

  public static final int NUM_INT = 31;

  public static final int OPEN = 32;

  public static final int OR = 33;

  public static final int QUOTED_IDENT = 34;

  public static final int QUOTED_STRING = 35;

  public static final int RETROACTIVE = 36;

  public static final int SECONDS = 37;

  public static final int SUBSCRIBE = 38;

  public static final int TO = 39;

  public static final int WHEN = 40;

  public static final int WHERE = 41;

  public static final int WITHIN = 42;

  public static final int WS = 43;

  /**
   * Error reporting uses this array to print token names instead of numbers.
   */
  public String[] getTokenNames() {
    return tokenNames;
  }

  public String getGrammarFileName() {
    return "com/telletix/data/subscriptionswql/grammar/SWQLSubTreeWalker.g";
  }

  /**
   * Starts with a fresh shared state, so the follow stack and error flags begin empty.
   */
  public SWQLSubTreeWalker(TreeNodeStream input) {
    this(input, new RecognizerSharedState());
  }

  /**
   * Passing an existing state lets several recognizers share the same follow stack and error
   * flags.
   */
  public SWQLSubTreeWalker(TreeNodeStream input, RecognizerSharedState state) {
    super(input, state);
  }

  /**
   * No delegate grammars: every rule is defined in this class.
   */
  public TreeParser[] getDelegates() {
    return new TreeParser[] {};
  }

  /**
   * Chooses the query form by looking two nodes ahead. SUBSCRIBE followed by DOWN means SUBSCRIBE
   * has children, which is the changes form. SUBSCRIBE followed directly by DOT or IDENT is a
   * childless SUBSCRIBE with the path as a sibling, which is the events form. For example,
   * SUBSCRIBE DOWN CHANGES TO IDENT picks alternative 1, and SUBSCRIBE IDENT picks alternative 2.
   */
  public final SubscriptionQuery subscription() throws RecognitionException {
    SubscriptionQuery ret = null;
    ChangeSubscriptionQuery subscribeChanges1 = null;
    EventSubscriptionQuery subscribeEvents2 = null;
    try {
      int alt1 = 2;
      int LA1_0 = input.LA(1);
      if (LA1_0 == 38) {
        int LA1_1 = input.LA(2);
        if (LA1_1 == 2) {
          alt1 = 1;
        } else {
          if (LA1_1 == 9 || LA1_1 == 14) {
            alt1 = 2;
          } else {
            // Consumes one node so the exception reports the unexpected second node, then rewinds
            // so the stream position is unchanged when recovery begins.
            int nvaeMark = input.mark();
            try {
              input.consume();
              NoViableAltException nvae =
                  new NoViableAltException("", 1, 1, input);
              throw nvae;
            } finally {
              input.rewind(nvaeMark);
            }
          }
        }
      } else {
        // Anything other than SUBSCRIBE first is rejected; the catch below reports it, and the
        // method returns null.
        NoViableAltException nvae =
            new NoViableAltException("", 1, 0, input);
        throw nvae;
      }
      switch (alt1) {
        case 1:
          // Each pushFollow is paired with state._fsp-- after the call returns. Skipping the
          // decrement would leave a stale follow set that later recovery would read.
          pushFollow(FOLLOW_subscribeChanges_in_subscription66);
          subscribeChanges1 = subscribeChanges();
          state._fsp--;
          ret = subscribeChanges1;
          break;
        case 2:
          pushFollow(FOLLOW_subscribeEvents_in_subscription76);
          subscribeEvents2 = subscribeEvents();
          state._fsp--;
          ret = subscribeEvents2;
          break;
      }
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Expects SUBSCRIBE with children CHANGES, TO and a path, then optional INCLUDE, WHEN,
   * RETROACTIVE and WITHIN in exactly that order. Each optional part is tried only when the next
   * node has its type. A clause out of order, such as WHEN before INCLUDE, is left unconsumed and
   * makes the closing UP match fail.
   */
  public final ChangeSubscriptionQuery subscribeChanges() throws RecognitionException {
    ChangeSubscriptionQuery ret = null;
    CommonTree RETROACTIVE6 = null;
    String path3 = null;
    List<String> includeClause4 = null;
    Expression whenClause5 = null;
    WithinClause withinClause7 = null;
    try {
      match(input, 38, FOLLOW_SUBSCRIBE_in_subscribeChanges101);
      match(input, 2, null);
      match(input, 5, FOLLOW_CHANGES_in_subscribeChanges103);
      match(input, 39, FOLLOW_TO_in_subscribeChanges105);
      pushFollow(FOLLOW_path_in_subscribeChanges107);
      path3 = path();
      state._fsp--;
      int alt2 = 2;
      int LA2_0 = input.LA(1);
      // INCLUDE (19) starts the optional include list.
      if (LA2_0 == 19) {
        alt2 = 1;
      }
      switch (alt2) {
        case 1:
          pushFollow(FOLLOW_includeClause_in_subscribeChanges109);
          includeClause4 = includeClause();
          state._fsp--;
          break;
      }
      int alt3 = 2;
      int LA3_0 = input.LA(1);
      // WHEN (40) starts the optional condition.
      if (LA3_0 == 40) {
        alt3 = 1;
      }
      switch (alt3) {
        case 1:
          pushFollow(FOLLOW_whenClause_in_subscribeChanges112);
          whenClause5 = whenClause();
          state._fsp--;
          break;
      }
      int alt4 = 2;
      int LA4_0 = input.LA(1);
      // RETROACTIVE (36) is a bare marker node with no children.
      if (LA4_0 == 36) {
        alt4 = 1;
      }
      switch (alt4) {
        case 1:
          RETROACTIVE6 = (CommonTree) match(input, 36, FOLLOW_RETROACTIVE_in_subscribeChanges115);
          break;
      }
      int alt5 = 2;
      int LA5_0 = input.LA(1);
      // WITHIN (42) starts the optional time window.
      if (LA5_0 == 42) {
        alt5 = 1;
      }
      switch (alt5) {
        case 1:
          pushFollow(FOLLOW_withinClause_in_subscribeChanges118);
          withinClause7 = withinClause();
          state._fsp--;
          break;
      }
      // Closes the SUBSCRIBE node; any leftover child node makes this match throw.
      match(input, 3, null);
      // The retroactive flag is true only when the RETROACTIVE node was matched and has non-empty
      // text. When the node is absent, isEmpty(null) is true, so the flag is false. Absent
      // optional clauses pass null.
      ret = new ChangeSubscriptionQuery(path3, includeClause4, whenClause5, !StringUtils.isEmpty(RETROACTIVE6 != null ? RETROACTIVE6.getText() : null), withinClause7);
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Reads INCLUDE and then the IDENT nodes that follow it as siblings, since no DOWN is matched,
   * stopping at the first node that is not IDENT. With no identifiers it returns an empty list.
   * The list is allocated before matching, so after an error a non-null, possibly partial list
   * comes back.
   */
  public final List<String> includeClause() throws RecognitionException {
    List<String> list = null;
    String identifier8 = null;
    try {
      list = new ArrayList();
      match(input, 19, FOLLOW_INCLUDE_in_includeClause159);
      loop6: while (true) {
        int alt6 = 2;
        int LA6_0 = input.LA(1);
        if (LA6_0 == 14) {
          alt6 = 1;
        }
        switch (alt6) {
          case 1:
            pushFollow(FOLLOW_identifier_in_includeClause163);
            identifier8 = identifier();
            state._fsp--;
            list.add(identifier8);
            break;
          default:
            break loop6;
        }
      }
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return list;
  }

  /**
   * Matches a WHEN node holding exactly one expression child; a second child would make the UP
   * match fail.
   */
  public final Expression whenClause() throws RecognitionException {
    Expression ret = null;
    Expression expression9 = null;
    try {
      match(input, 40, FOLLOW_WHEN_in_whenClause190);
      match(input, 2, null);
      pushFollow(FOLLOW_expression_in_whenClause192);
      expression9 = expression();
      state._fsp--;
      match(input, 3, null);
      ret = expression9;
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * WITHIN, NUM_INT and SECONDS are matched as consecutive siblings. The integer text becomes a
   * whole-second Duration, for example "30" giving Duration.ofSeconds(30).
   */
  public final WithinClause withinClause() throws RecognitionException {
    WithinClause ret = null;
    CommonTree NUM_INT10 = null;
    try {
      match(input, 42, FOLLOW_WITHIN_in_withinClause216);
      NUM_INT10 = (CommonTree) match(input, 31, FOLLOW_NUM_INT_in_withinClause218);
      match(input, 37, FOLLOW_SECONDS_in_withinClause220);
      // Integer.parseInt throws NumberFormatException for digits beyond the int range. That
      // exception is not a RecognitionException, so the catch here does not handle it.
      ret = new WithinClause(Duration.ofSeconds(Integer.parseInt(NUM_INT10 != null ? NUM_INT10.getText() : null)));
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Here SUBSCRIBE is a leaf: the path and an optional WHERE follow as siblings, so no DOWN or UP
   * is matched. Without WHERE (41), the query gets a null condition.
   */
  public final EventSubscriptionQuery subscribeEvents() throws RecognitionException {
    EventSubscriptionQuery ret = null;
    String path11 = null;
    Expression whereClause12 = null;
    try {
      match(input, 38, FOLLOW_SUBSCRIBE_in_subscribeEvents243);
      pushFollow(FOLLOW_path_in_subscribeEvents245);
      path11 = path();
      state._fsp--;
      int alt7 = 2;
      int LA7_0 = input.LA(1);
      if (LA7_0 == 41) {
        alt7 = 1;
      }
      switch (alt7) {
        case 1:
          pushFollow(FOLLOW_whereClause_in_subscribeEvents247);
          whereClause12 = whereClause();
          state._fsp--;
          break;
      }
      ret = new EventSubscriptionQuery(path11, whereClause12);
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Same shape as whenClause: a WHERE node with one expression child.
   */
  public final Expression whereClause() throws RecognitionException {
    Expression ret = null;
    Expression expression13 = null;
    try {
      match(input, 41, FOLLOW_WHERE_in_whereClause272);
      match(input, 2, null);
      pushFollow(FOLLOW_expression_in_whereClause274);
      expression13 = expression();
      state._fsp--;
      match(input, 3, null);
      ret = expression13;
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Builds an expression by recursion on the node type. Operator nodes have two expression
   * children and become BinaryExpression. Constant nodes go to constant(). A bare IDENT is a
   * property reference. A CHANGES node with one IDENT child becomes a ChangesExpression.
   */
  public final Expression expression() throws RecognitionException {
    Expression ret = null;
    CommonTree oper = null;
    Expression exp1 = null;
    Expression exp2 = null;
    ConstantExpression constant14 = null;
    String identifier15 = null;
    String identifier16 = null;
    try {
      int alt8 = 4;
      switch (input.LA(1)) {
        // All eight binary operators share alternative 1; the operator's type is kept in oper to
        // tell them apart.
        case AND:
        case EQ:
        case GE:
        case GT:
        case LE:
        case LT:
        case NE:
        case OR:
          alt8 = 1;
          break;
        case NUM_FLOAT:
        case NUM_INT:
        case NULL:
        case QUOTED_STRING:
          alt8 = 2;
          break;
        case IDENT:
          alt8 = 3;
          break;
        case CHANGES:
          alt8 = 4;
          break;
        default:
          NoViableAltException nvae =
              new NoViableAltException("", 8, 0, input);
          throw nvae;
      }
      switch (alt8) {
        case 1:
          // The operator node is captured before it is consumed, so its type is still available
          // for TypeHelper below.
          oper = (CommonTree) input.LT(1);
          // The ranges GE..GT (12 to 13) and LE..LT (23 to 24) cover exactly those four adjacent
          // constants. Together with AND, EQ, NE and OR, the check repeats the set from the switch
          // above. A successful match clears errorRecovery so later errors are reported again.
          if (input.LA(1) == AND
              || input.LA(1) == EQ
              || (input.LA(1) >= GE
              && input.LA(1) <= GT)
              || (input.LA(1) >= LE
              && input.LA(1) <= LT)
              || input.LA(1) == NE
              || input.LA(1) == OR
              ) {
            input.consume();
            state.errorRecovery = false;
          } else {
            MismatchedSetException mse = new MismatchedSetException(null, input);
            throw mse;
          }
          // Two recursive calls read the left and right operands in order. For example, the node
          // sequence AND DOWN EQ DOWN a 1 UP GT DOWN b 2.5 UP UP yields BinaryExpression(AND,
          // BinaryExpression(EQ, property a, constant 1), BinaryExpression(GT, property b,
          // constant 2.5)).
          match(input, 2, null);
          pushFollow(FOLLOW_expression_in_expression321);
          exp1 = expression();
          state._fsp--;
          pushFollow(FOLLOW_expression_in_expression325);
          exp2 = expression();
          state._fsp--;
          match(input, 3, null);
          // If oper were null, type 0 would be passed to TypeHelper.getOperator.
          ret = new BinaryExpression(TypeHelper.getOperator(oper != null ? oper.getType() : 0), exp1, exp2);
          break;
        case 2:
          pushFollow(FOLLOW_constant_in_expression344);
          constant14 = constant();
          state._fsp--;
          ret = constant14;
          break;
        case 3:
          pushFollow(FOLLOW_identifier_in_expression354);
          identifier15 = identifier();
          state._fsp--;
          ret = new PropertyExpression(identifier15);
          break;
        case 4:
          match(input, 5, FOLLOW_CHANGES_in_expression365);
          match(input, 2, null);
          pushFollow(FOLLOW_identifier_in_expression367);
          identifier16 = identifier();
          state._fsp--;
          match(input, 3, null);
          ret = new ChangesExpression(identifier16);
          break;
      }
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Maps each literal node type to a ConstantExpression of the matching Java value, or to
   * NullConstantExpression for NULL.
   */
  public final ConstantExpression constant() throws RecognitionException {
    ConstantExpression ret = null;
    CommonTree NUM_INT17 = null;
    CommonTree NUM_FLOAT18 = null;
    CommonTree QUOTED_STRING19 = null;
    try {
      int alt9 = 4;
      switch (input.LA(1)) {
        case NUM_FLOAT:
          alt9 = 2;
          break;
        case NUM_INT:
          alt9 = 1;
          break;
        case QUOTED_STRING:
          alt9 = 3;
          break;
        case NULL:
          alt9 = 4;
          break;
        default:
          NoViableAltException nvae =
              new NoViableAltException("", 9, 0, input);
          throw nvae;
      }
      switch (alt9) {
        case 1:
          NUM_INT17 = (CommonTree) match(input, 31, FOLLOW_NUM_INT_in_constant393);
          // The int parse has the same range limit as in withinClause; out-of-range text throws
          // NumberFormatException rather than being reported.
          ret = new ConstantExpression(Integer.parseInt(NUM_INT17 != null ? NUM_INT17.getText() : null));
          break;
        case 2:
          NUM_FLOAT18 = (CommonTree) match(input, 30, FOLLOW_NUM_FLOAT_in_constant411);
          ret = new ConstantExpression(Double.parseDouble(NUM_FLOAT18 != null ? NUM_FLOAT18.getText() : null));
          break;
        case 3:
          QUOTED_STRING19 = (CommonTree) match(input, 35, FOLLOW_QUOTED_STRING_in_constant427);
          // The node text is passed on without any processing in this method.
          ret = new ConstantExpression(QUOTED_STRING19 != null ? QUOTED_STRING19.getText() : null);
          break;
        case 4:
          match(input, 29, FOLLOW_NULL_in_constant439);
          ret = new NullConstantExpression();
          break;
      }
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Holds the text built during one path() call.
   */
  protected static class path_scope {
    StringBuilder builder;
  }

  /**
   * A stack gives each nested path() call its own builder; endOfPath always appends to the builder
   * on top.
   */
  protected Stack<path_scope> path_stack = new Stack();

  /**
   * Creates a scope, lets endOfPath fill its builder, and returns the joined text, for example
   * "a.b.c".
   */
  public final String path() throws RecognitionException {
    path_stack.push(new path_scope());
    String ret = null;
    (path_stack.peek()).builder = new StringBuilder();
    try {
      pushFollow(FOLLOW_endOfPath_in_path482);
      endOfPath();
      state._fsp--;
      ret = (path_stack.peek()).builder.toString();
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {
      // Popping in finally keeps the stack balanced even when an unchecked exception leaves the
      // rule.
      path_stack.pop();
    }
    return ret;
  }

  /**
   * A dotted path arrives left-nested, as DOT(DOT(a, b), c). For a DOT node, the rule recurses
   * into the first child before matching the trailing IDENT. Inner names are therefore appended
   * first: a, then ".b", then ".c", giving "a.b.c". A lone IDENT appends its name with no dot.
   */
  public final void endOfPath() throws RecognitionException {
    CommonTree m = null;
    try {
      int alt10 = 2;
      int LA10_0 = input.LA(1);
      if (LA10_0 == 9) {
        alt10 = 1;
      } else {
        if (LA10_0 == 14) {
          alt10 = 2;
        } else {
          NoViableAltException nvae =
              new NoViableAltException("", 10, 0, input);
          throw nvae;
        }
      }
      switch (alt10) {
        case 1:
          match(input, 9, FOLLOW_DOT_in_endOfPath500);
          match(input, 2, null);
          pushFollow(FOLLOW_endOfPath_in_endOfPath502);
          endOfPath();
          state._fsp--;
          m = (CommonTree) match(input, 14, FOLLOW_IDENT_in_endOfPath506);
          match(input, 3, null);
          (path_stack.peek()).builder.append("." + (m != null ? m.getText() : null));
          break;
        case 2:
          m = (CommonTree) match(input, 14, FOLLOW_IDENT_in_endOfPath520);
          (path_stack.peek()).builder.append(m != null ? m.getText() : null);
          break;
      }
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
  }

  /**
   * Returns the text of a single IDENT node, or null if the match fails and recovery runs.
   */
  public final String identifier() throws RecognitionException {
    String ret = null;
    CommonTree IDENT20 = null;
    try {
      IDENT20 = (CommonTree) match(input, 14, FOLLOW_IDENT_in_identifier543);
      ret = IDENT20 != null ? IDENT20.getText() : null;
    } catch (RecognitionException re) {
      reportError(re);
      recover(input, re);
    } finally {}
    return ret;
  }

  /**
   * Follow sets of token types that may come after each element. match and recover use them to
   * resynchronise after an error; each name gives the element and the rule it appears in.
   */
  public static final BitSet FOLLOW_subscribeChanges_in_subscription66 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_subscribeEvents_in_subscription76 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_SUBSCRIBE_in_subscribeChanges101 = new BitSet(new long[] {4L});

  public static final BitSet FOLLOW_CHANGES_in_subscribeChanges103 = new BitSet(new long[] {549755813888L});

  public static final BitSet FOLLOW_TO_in_subscribeChanges105 = new BitSet(new long[] {16896L});

  public static final BitSet FOLLOW_path_in_subscribeChanges107 = new BitSet(new long[] {5566278139912L});

  public static final BitSet FOLLOW_includeClause_in_subscribeChanges109 = new BitSet(new long[] {5566277615624L});

  public static final BitSet FOLLOW_whenClause_in_subscribeChanges112 = new BitSet(new long[] {4466765987848L});

  public static final BitSet FOLLOW_RETROACTIVE_in_subscribeChanges115 = new BitSet(new long[] {4398046511112L});

  public static final BitSet FOLLOW_withinClause_in_subscribeChanges118 = new BitSet(new long[] {8L});

  public static final BitSet FOLLOW_INCLUDE_in_includeClause159 = new BitSet(new long[] {16386L});

  public static final BitSet FOLLOW_identifier_in_includeClause163 = new BitSet(new long[] {16386L});

  public static final BitSet FOLLOW_WHEN_in_whenClause190 = new BitSet(new long[] {4L});

  public static final BitSet FOLLOW_expression_in_whenClause192 = new BitSet(new long[] {8L});

  public static final BitSet FOLLOW_WITHIN_in_withinClause216 = new BitSet(new long[] {2147483648L});

  public static final BitSet FOLLOW_NUM_INT_in_withinClause218 = new BitSet(new long[] {137438953472L});

  public static final BitSet FOLLOW_SECONDS_in_withinClause220 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_SUBSCRIBE_in_subscribeEvents243 = new BitSet(new long[] {16896L});

  public static final BitSet FOLLOW_path_in_subscribeEvents245 = new BitSet(new long[] {2199023255554L});

  public static final BitSet FOLLOW_whereClause_in_subscribeEvents247 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_WHERE_in_whereClause272 = new BitSet(new long[] {4L});

  public static final BitSet FOLLOW_expression_in_whereClause274 = new BitSet(new long[] {8L});

  public static final BitSet FOLLOW_set_in_expression301 = new BitSet(new long[] {4L});

  public static final BitSet FOLLOW_expression_in_expression321 = new BitSet(new long[] {46800073776L});

  public static final BitSet FOLLOW_expression_in_expression325 = new BitSet(new long[] {8L});

  public static final BitSet FOLLOW_constant_in_expression344 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_identifier_in_expression354 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_CHANGES_in_expression365 = new BitSet(new long[] {4L});

  public static final BitSet FOLLOW_identifier_in_expression367 = new BitSet(new long[] {8L});

  public static final BitSet FOLLOW_NUM_INT_in_constant393 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_NUM_FLOAT_in_constant411 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_QUOTED_STRING_in_constant427 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_NULL_in_constant439 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_endOfPath_in_path482 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_DOT_in_endOfPath500 = new BitSet(new long[] {4L});

  public static final BitSet FOLLOW_endOfPath_in_endOfPath502 = new BitSet(new long[] {16384L});

  public static final BitSet FOLLOW_IDENT_in_endOfPath506 = new BitSet(new long[] {8L});

  public static final BitSet FOLLOW_IDENT_in_endOfPath520 = new BitSet(new long[] {2L});

  public static final BitSet FOLLOW_IDENT_in_identifier543 = new BitSet(new long[] {2L});
}
