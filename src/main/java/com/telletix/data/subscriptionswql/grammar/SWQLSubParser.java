/*
 * Parses a token stream of the subscription query language into a tree, with one recursive-descent
 * method per grammar rule that compares lookahead token types against the constants declared
 * below. Parsing starts at subscription(), which picks either the SUBSCRIBE CHANGES TO form or the
 * plain SUBSCRIBE path form. It then descends through clause, condition and identifier rules, and
 * each returns a scope object holding its start token, stop token and the tree it built. All rules
 * share the parser's token stream, its recognizer state (the follow-set stack used for error
 * recovery and the error-recovery flag) and the tree adaptor that creates every node. A syntax
 * error is caught inside the rule where it occurs, reported, skipped past and replaced by an error
 * node, so a tree comes back even from malformed input.
 */
package com.telletix.data.subscriptionswql.grammar;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.RewriteRuleSubtreeStream;
import org.antlr.runtime.tree.RewriteRuleTokenStream;
import org.antlr.runtime.tree.TreeAdaptor;

public class SWQLSubParser extends Parser {
    /**
     * Display names indexed by token type. The first four slots are the runtime's reserved types,
     * and from index 4 on each entry matches the constant of the same value below, so index 38 is
     * SUBSCRIBE. Error messages read this array through getTokenNames, so an entry must move
     * whenever its constant's value changes.
     */
    public static final String[] tokenNames = new String[]{
            "<invalid>", "<EOR>", "<DOWN>", "<UP>",
            "AND", "CHANGES", "CLOSE", "COMMA", "DIGIT", "DOT", "EQ", "ESCqs", "GE", "GT", "IDENT",
            "ID_ANY_LETTER", "ID_LETTER", "ID_START_LETTER", "IN", "INCLUDE", "IS", "IS_NOT_NULL",
            "IS_NULL", "LE", "LT", "LiteralText", "NE", "NOT", "NOT_IN", "NULL", "NUM_FLOAT",
            "NUM_INT", "OPEN", "OR", "QUOTED_IDENT", "QUOTED_STRING", "RETROACTIVE", "SECONDS",
            "SUBSCRIBE", "TO", "WHEN", "WHERE", "WITHIN", "WS"
    };
    /**
     * Token type numbers. The rule methods compare lookahead against these values written as bare
     * literals, so renumbering a constant also requires changing every literal that stands for it.
     * EOF, -1, is what the stream reports past its last token.
     */
    public static final int EOF = -1;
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
    /**
     * IS_NOT_NULL and IS_NULL are never matched from input in this parser; isNullOperator creates
     * nodes of these two types in place of the keyword sequences IS NOT NULL and IS NULL.
     */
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
     * Returns an empty array: no rule here hands work off to another parser.
     */
    public Parser[] getDelegates() {
        return new Parser[]{};
    }

    /**
     * Starts with fresh recognizer state, so the follow-set stack, the error-recovery flag and the
     * syntax error count all begin empty.
     */
    public SWQLSubParser(final TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Lets several recognizers share one state object, which carries the follow-set stack that
     * pushFollow and state._fsp manipulate and the errorRecovery flag that the set-matching rules
     * clear.
     */
    public SWQLSubParser(final TokenStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * Creates every node, nil list root and error node built by the rule methods. A replacement
     * should be installed through setTreeAdaptor before subscription() is called, because each
     * rule reads this field while it builds and its rewrite streams capture the adaptor at rule
     * entry.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    public void setTreeAdaptor(final TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public TreeAdaptor getTreeAdaptor() {
        return this.adaptor;
    }

    /**
     * Gives the runtime's error reporting the names used to describe expected and found tokens.
     */
    public String[] getTokenNames() {
        return tokenNames;
    }

    public String getGrammarFileName() {
        return "com/telletix/data/subscriptionswql/grammar/SWQLSub.g";
    }

    /**
     * Result of subscription(): the start and stop tokens the rule spanned, inherited from
     * ParserRuleReturnScope, plus the tree it produced. Every other *_return class below has the
     * same shape for its own rule.
     */
    public static class subscription_return extends ParserRuleReturnScope {
        /**
         * Set once the rule's tree is finished; after a syntax error inside the rule it holds an
         * error node instead.
         */
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Entry rule that parses a whole subscription up to end of input. Both forms start with
     * SUBSCRIBE, so the choice waits for the second token: CHANGES selects subscribeChanges, IDENT
     * selects subscribeEvents, and anything else is a syntax error. The result is a nil list
     * holding the chosen form's tree followed by an EOF node. For example SUBSCRIBE CHANGES TO a
     * yields the list (SUBSCRIBE CHANGES TO a) EOF, while SUBSCRIBE a yields the flat list
     * SUBSCRIBE a EOF, because subscribeEvents builds no root of its own.
     */
    public final subscription_return subscription() throws RecognitionException {
        final subscription_return retval = new subscription_return();
        // The first lookahead token is recorded before anything is consumed, so token boundaries
        // and any error node begin at the rule's first token.
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token EOF2 = null;
        Token EOF4 = null;
        ParserRuleReturnScope subscribeChanges1 = null;
        ParserRuleReturnScope subscribeEvents3 = null;
        Object EOF2_tree = null;
        Object EOF4_tree = null;
        try {
            try {
                // The default 2 survives only when the second token is IDENT; every other path
                // below either sets 1 or throws.
                int alt1 = 2;
                final int LA1_0 = this.input.LA(1);
                // 38 is SUBSCRIBE, 5 is CHANGES and 14 is IDENT in the constants above.
                if (LA1_0 == 38) {
                    final int LA1_2 = this.input.LA(2);
                    if (LA1_2 == 5) {
                        alt1 = 1;
                    } else {
                        if (LA1_2 != 14) {
                            // Stepping onto the second token before building the exception makes
                            // the exception record that token as the offender, for example a
                            // NUM_INT after SUBSCRIBE. The finally rewinds to the mark, so
                            // recovery still starts from SUBSCRIBE while the throw propagates.
                            final int nvaeMark = this.input.mark();
                            try {
                                this.input.consume();
                                final NoViableAltException nvae = new NoViableAltException("", 1, 1, this.input);
                                throw nvae;
                            } finally {
                                this.input.rewind(nvaeMark);
                            }
                        }
                        alt1 = 2;
                    }
                } else {
                    // Any first token other than SUBSCRIBE, including end of input, fails here
                    // with the first token as the offender.
                    final NoViableAltException nvae2 = new NoViableAltException("", 1, 0, this.input);
                    throw nvae2;
                }
                switch (alt1) {
                    case 1:
                        root_0 = this.adaptor.nil();
                        // pushFollow records what may come after this call so recover() inside the
                        // sub-rule can resynchronise, and the decrement of state._fsp pops it
                        // again. Sub-rules catch their own RecognitionException and return
                        // normally, so the pop is reached even when they fail.
                        this.pushFollow(SWQLSubParser.FOLLOW_subscribeChanges_in_subscription274);
                        subscribeChanges1 = this.subscribeChanges();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, subscribeChanges1.getTree());
                        // Matching type -1 demands end of input, so tokens left over after a
                        // complete subscription are reported as an error instead of being ignored.
                        EOF2 = (Token) this.match(this.input, -1, SWQLSubParser.FOLLOW_EOF_in_subscription276);
                        EOF2_tree = this.adaptor.create(EOF2);
                        this.adaptor.addChild(root_0, EOF2_tree);
                        break;
                    case 2:
                        root_0 = this.adaptor.nil();
                        this.pushFollow(SWQLSubParser.FOLLOW_subscribeEvents_in_subscription284);
                        subscribeEvents3 = this.subscribeEvents();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, subscribeEvents3.getTree());
                        EOF4 = (Token) this.match(this.input, -1, SWQLSubParser.FOLLOW_EOF_in_subscription286);
                        EOF4_tree = this.adaptor.create(EOF4);
                        this.adaptor.addChild(root_0, EOF4_tree);
                        break;
                    default:
                        break;
                }
                // LT(-1) is the last token consumed, which becomes the rule's stop token.
                retval.stop = this.input.LT(-1);
                // rulePostProcessing unwraps a nil root that has exactly one child into that
                // child; here the list holds the form's tree plus EOF, so it stays a nil list.
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                // Stores the start and stop token indexes on the tree's root so later code can map
                // the tree back to a range of input tokens.
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class subscribeChanges_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses SUBSCRIBE CHANGES TO path followed by an optional INCLUDE list, WHEN condition,
     * RETROACTIVE keyword and WITHIN limit, in exactly that order. Each optional part is chosen by
     * one token of lookahead and appears at most once, so reordering them makes the later EOF
     * match fail. Parsed parts are queued in rewrite streams and then assembled into one tree
     * rooted at SUBSCRIBE. For example SUBSCRIBE CHANGES TO a.b INCLUDE x, y RETROACTIVE gives
     * (SUBSCRIBE CHANGES TO (DOT a b) INCLUDE x y RETROACTIVE), with the INCLUDE list spliced in
     * flat.
     */
    public final subscribeChanges_return subscribeChanges() throws RecognitionException {
        final subscribeChanges_return retval = new subscribeChanges_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token SUBSCRIBE5 = null;
        Token CHANGES6 = null;
        Token TO7 = null;
        Token RETROACTIVE11 = null;
        ParserRuleReturnScope path8 = null;
        ParserRuleReturnScope includeClause9 = null;
        ParserRuleReturnScope whenClause10 = null;
        ParserRuleReturnScope withinClause12 = null;
        Object SUBSCRIBE5_tree = null;
        Object CHANGES6_tree = null;
        Object TO7_tree = null;
        Object RETROACTIVE11_tree = null;
        // The rewrite streams collect matched tokens and sub-trees so the final tree can be
        // assembled after the whole rule has matched, instead of node by node as each element is
        // seen.
        final RewriteRuleTokenStream stream_RETROACTIVE = new RewriteRuleTokenStream(this.adaptor, "token RETROACTIVE");
        final RewriteRuleTokenStream stream_CHANGES = new RewriteRuleTokenStream(this.adaptor, "token CHANGES");
        final RewriteRuleTokenStream stream_TO = new RewriteRuleTokenStream(this.adaptor, "token TO");
        final RewriteRuleTokenStream stream_SUBSCRIBE = new RewriteRuleTokenStream(this.adaptor, "token SUBSCRIBE");
        final RewriteRuleSubtreeStream stream_whenClause = new RewriteRuleSubtreeStream(this.adaptor, "rule whenClause");
        final RewriteRuleSubtreeStream stream_path = new RewriteRuleSubtreeStream(this.adaptor, "rule path");
        final RewriteRuleSubtreeStream stream_includeClause = new RewriteRuleSubtreeStream(this.adaptor, "rule includeClause");
        final RewriteRuleSubtreeStream stream_withinClause = new RewriteRuleSubtreeStream(this.adaptor, "rule withinClause");
        try {
            try {
                SUBSCRIBE5 = (Token) this.match(this.input, 38, SWQLSubParser.FOLLOW_SUBSCRIBE_in_subscribeChanges303);
                stream_SUBSCRIBE.add(SUBSCRIBE5);
                CHANGES6 = (Token) this.match(this.input, 5, SWQLSubParser.FOLLOW_CHANGES_in_subscribeChanges305);
                stream_CHANGES.add(CHANGES6);
                TO7 = (Token) this.match(this.input, 39, SWQLSubParser.FOLLOW_TO_in_subscribeChanges307);
                stream_TO.add(TO7);
                this.pushFollow(SWQLSubParser.FOLLOW_path_in_subscribeChanges309);
                path8 = this.path();
                --this.state._fsp;
                // The path tree is either a single IDENT node or a DOT tree; the stream keeps
                // whichever it is.
                stream_path.add(path8.getTree());
                // 19 is INCLUDE; 40 (WHEN), 36 (RETROACTIVE) and 42 (WITHIN) gate the next three
                // optional parts the same way.
                int alt2 = 2;
                final int LA2_0 = this.input.LA(1);
                if (LA2_0 == 19) {
                    alt2 = 1;
                }
                switch (alt2) {
                    case 1:
                        this.pushFollow(SWQLSubParser.FOLLOW_includeClause_in_subscribeChanges311);
                        includeClause9 = this.includeClause();
                        --this.state._fsp;
                        stream_includeClause.add(includeClause9.getTree());
                        break;
                }
                int alt3 = 2;
                final int LA3_0 = this.input.LA(1);
                if (LA3_0 == 40) {
                    alt3 = 1;
                }
                switch (alt3) {
                    case 1:
                        this.pushFollow(SWQLSubParser.FOLLOW_whenClause_in_subscribeChanges314);
                        whenClause10 = this.whenClause();
                        --this.state._fsp;
                        stream_whenClause.add(whenClause10.getTree());
                        break;
                }
                int alt4 = 2;
                final int LA4_0 = this.input.LA(1);
                if (LA4_0 == 36) {
                    alt4 = 1;
                }
                switch (alt4) {
                    case 1:
                        // RETROACTIVE is a bare keyword with no operand; only its token is queued.
                        RETROACTIVE11 = (Token) this.match(this.input, 36, SWQLSubParser.FOLLOW_RETROACTIVE_in_subscribeChanges317);
                        stream_RETROACTIVE.add(RETROACTIVE11);
                        break;
                }
                int alt5 = 2;
                final int LA5_0 = this.input.LA(1);
                if (LA5_0 == 42) {
                    alt5 = 1;
                }
                switch (alt5) {
                    case 1:
                        this.pushFollow(SWQLSubParser.FOLLOW_withinClause_in_subscribeChanges320);
                        withinClause12 = this.withinClause();
                        --this.state._fsp;
                        stream_withinClause.add(withinClause12.getTree());
                        break;
                }
                retval.tree = root_0;
                final RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(this.adaptor, "rule retval", (retval != null) ? retval.getTree() : null);
                root_0 = this.adaptor.nil();
                Object root_2 = this.adaptor.nil();
                // SUBSCRIBE becomes the root and the remaining children are attached in source
                // order. The mandatory streams each received exactly one element above, so
                // nextNode and nextTree do not run out here.
                root_2 = this.adaptor.becomeRoot(stream_SUBSCRIBE.nextNode(), root_2);
                this.adaptor.addChild(root_2, stream_CHANGES.nextNode());
                this.adaptor.addChild(root_2, stream_TO.nextNode());
                this.adaptor.addChild(root_2, stream_path.nextTree());
                // Optional parts are added only when their stream received an element. addChild
                // splices a nil-rooted sub-tree, such as the INCLUDE or WITHIN list, in as
                // separate children instead of nesting it under a list node.
                if (stream_includeClause.hasNext()) {
                    this.adaptor.addChild(root_2, stream_includeClause.nextTree());
                }
                stream_includeClause.reset();
                if (stream_whenClause.hasNext()) {
                    this.adaptor.addChild(root_2, stream_whenClause.nextTree());
                }
                stream_whenClause.reset();
                if (stream_RETROACTIVE.hasNext()) {
                    this.adaptor.addChild(root_2, stream_RETROACTIVE.nextNode());
                }
                stream_RETROACTIVE.reset();
                if (stream_withinClause.hasNext()) {
                    this.adaptor.addChild(root_2, stream_withinClause.nextTree());
                }
                stream_withinClause.reset();
                this.adaptor.addChild(root_0, root_2);
                retval.tree = root_0;
                retval.stop = this.input.LT(-1);
                // With a single child, the nil wrapper is dropped and the SUBSCRIBE node itself
                // becomes the result.
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class includeClause_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses INCLUDE followed by one or more comma-separated identifiers and produces a flat nil
     * list: INCLUDE, then each identifier in order. Commas are matched but left out of the tree,
     * so INCLUDE a, b, c yields the four nodes INCLUDE a b c.
     */
    public final includeClause_return includeClause() throws RecognitionException {
        final includeClause_return retval = new includeClause_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token INCLUDE13 = null;
        Token COMMA15 = null;
        ParserRuleReturnScope identifier14 = null;
        ParserRuleReturnScope identifier16 = null;
        Object INCLUDE13_tree = null;
        Object COMMA15_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                INCLUDE13 = (Token) this.match(this.input, 19, SWQLSubParser.FOLLOW_INCLUDE_in_includeClause370);
                INCLUDE13_tree = this.adaptor.create(INCLUDE13);
                this.adaptor.addChild(root_0, INCLUDE13_tree);
                this.pushFollow(SWQLSubParser.FOLLOW_identifier_in_includeClause372);
                identifier14 = this.identifier();
                --this.state._fsp;
                this.adaptor.addChild(root_0, identifier14.getTree());
                // Loops while the next token is COMMA (type 7). After a trailing comma,
                // identifier() reports whatever token follows as a mismatch.
                while (true) {
                    int alt6 = 2;
                    final int LA6_0 = this.input.LA(1);
                    if (LA6_0 == 7) {
                        alt6 = 1;
                    }
                    switch (alt6) {
                        case 1:
                            // The COMMA token is consumed but never handed to the adaptor, which
                            // is why separators are absent from the tree.
                            COMMA15 = (Token) this.match(this.input, 7, SWQLSubParser.FOLLOW_COMMA_in_includeClause376);
                            this.pushFollow(SWQLSubParser.FOLLOW_identifier_in_includeClause379);
                            identifier16 = this.identifier();
                            --this.state._fsp;
                            this.adaptor.addChild(root_0, identifier16.getTree());
                            continue;
                        // Leaving the loop returns from inside it, so the return at the end of the
                        // method is reached only after an error.
                        default:
                            retval.stop = this.input.LT(-1);
                            retval.tree = this.adaptor.rulePostProcessing(root_0);
                            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
                            return retval;
                    }
                }
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class whenClause_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses WHEN followed by a condition and rewrites it into a tree with WHEN as the root and
     * the condition as its only child; WHEN a = 1 gives (WHEN (EQ a 1)).
     */
    public final whenClause_return whenClause() throws RecognitionException {
        final whenClause_return retval = new whenClause_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token WHEN17 = null;
        ParserRuleReturnScope expression18 = null;
        Object WHEN17_tree = null;
        final RewriteRuleTokenStream stream_WHEN = new RewriteRuleTokenStream(this.adaptor, "token WHEN");
        final RewriteRuleSubtreeStream stream_expression = new RewriteRuleSubtreeStream(this.adaptor, "rule expression");
        try {
            try {
                WHEN17 = (Token) this.match(this.input, 40, SWQLSubParser.FOLLOW_WHEN_in_whenClause403);
                stream_WHEN.add(WHEN17);
                this.pushFollow(SWQLSubParser.FOLLOW_expression_in_whenClause405);
                expression18 = this.expression();
                --this.state._fsp;
                stream_expression.add(expression18.getTree());
                retval.tree = root_0;
                final RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(this.adaptor, "rule retval", (retval != null) ? retval.getTree() : null);
                root_0 = this.adaptor.nil();
                Object root_2 = this.adaptor.nil();
                // becomeRoot turns the queued WHEN token into a node and makes it the parent of
                // the nil placeholder, which is then filled with the condition tree.
                root_2 = this.adaptor.becomeRoot(stream_WHEN.nextNode(), root_2);
                this.adaptor.addChild(root_2, stream_expression.nextTree());
                this.adaptor.addChild(root_0, root_2);
                retval.tree = root_0;
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class withinClause_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses WITHIN, an integer literal and SECONDS, and keeps all three tokens as a flat nil
     * list, so the number stays as token text. Inside subscribeChanges this list is spliced
     * directly under SUBSCRIBE.
     */
    public final withinClause_return withinClause() throws RecognitionException {
        final withinClause_return retval = new withinClause_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token WITHIN19 = null;
        Token NUM_INT20 = null;
        Token SECONDS21 = null;
        Object WITHIN19_tree = null;
        Object NUM_INT20_tree = null;
        Object SECONDS21_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                WITHIN19 = (Token) this.match(this.input, 42, SWQLSubParser.FOLLOW_WITHIN_in_withinClause430);
                WITHIN19_tree = this.adaptor.create(WITHIN19);
                this.adaptor.addChild(root_0, WITHIN19_tree);
                // 31 is NUM_INT, so a fractional value such as NUM_FLOAT fails the match here.
                NUM_INT20 = (Token) this.match(this.input, 31, SWQLSubParser.FOLLOW_NUM_INT_in_withinClause432);
                NUM_INT20_tree = this.adaptor.create(NUM_INT20);
                this.adaptor.addChild(root_0, NUM_INT20_tree);
                SECONDS21 = (Token) this.match(this.input, 37, SWQLSubParser.FOLLOW_SECONDS_in_withinClause434);
                SECONDS21_tree = this.adaptor.create(SECONDS21);
                this.adaptor.addChild(root_0, SECONDS21_tree);
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class subscribeEvents_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses SUBSCRIBE path with an optional WHERE condition. Unlike subscribeChanges it builds no
     * root node: the result is a flat nil list of SUBSCRIBE, the path tree and, if present, the
     * (WHERE ...) tree. SUBSCRIBE a.b WHERE x > 3 therefore yields SUBSCRIBE (DOT a b) (WHERE (GT
     * x 3)).
     */
    public final subscribeEvents_return subscribeEvents() throws RecognitionException {
        final subscribeEvents_return retval = new subscribeEvents_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token SUBSCRIBE22 = null;
        ParserRuleReturnScope path23 = null;
        ParserRuleReturnScope whereClause24 = null;
        Object SUBSCRIBE22_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                SUBSCRIBE22 = (Token) this.match(this.input, 38, SWQLSubParser.FOLLOW_SUBSCRIBE_in_subscribeEvents451);
                SUBSCRIBE22_tree = this.adaptor.create(SUBSCRIBE22);
                this.adaptor.addChild(root_0, SUBSCRIBE22_tree);
                this.pushFollow(SWQLSubParser.FOLLOW_path_in_subscribeEvents453);
                path23 = this.path();
                --this.state._fsp;
                this.adaptor.addChild(root_0, path23.getTree());
                int alt7 = 2;
                final int LA7_0 = this.input.LA(1);
                // 41 is WHERE; any other token ends the rule and is left for subscription() to
                // check against EOF.
                if (LA7_0 == 41) {
                    alt7 = 1;
                }
                switch (alt7) {
                    case 1:
                        this.pushFollow(SWQLSubParser.FOLLOW_whereClause_in_subscribeEvents455);
                        whereClause24 = this.whereClause();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, whereClause24.getTree());
                        break;
                }
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class whereClause_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Same rewrite as whenClause with WHERE as the root: WHERE x GT 3 becomes (WHERE (GT x 3)).
     */
    public final whereClause_return whereClause() throws RecognitionException {
        final whereClause_return retval = new whereClause_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token WHERE25 = null;
        ParserRuleReturnScope expression26 = null;
        Object WHERE25_tree = null;
        final RewriteRuleTokenStream stream_WHERE = new RewriteRuleTokenStream(this.adaptor, "token WHERE");
        final RewriteRuleSubtreeStream stream_expression = new RewriteRuleSubtreeStream(this.adaptor, "rule expression");
        try {
            try {
                WHERE25 = (Token) this.match(this.input, 41, SWQLSubParser.FOLLOW_WHERE_in_whereClause473);
                stream_WHERE.add(WHERE25);
                this.pushFollow(SWQLSubParser.FOLLOW_expression_in_whereClause475);
                expression26 = this.expression();
                --this.state._fsp;
                stream_expression.add(expression26.getTree());
                retval.tree = root_0;
                final RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(this.adaptor, "rule retval", (retval != null) ? retval.getTree() : null);
                root_0 = this.adaptor.nil();
                Object root_2 = this.adaptor.nil();
                root_2 = this.adaptor.becomeRoot(stream_WHERE.nextNode(), root_2);
                this.adaptor.addChild(root_2, stream_expression.nextTree());
                this.adaptor.addChild(root_0, root_2);
                retval.tree = root_0;
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class expression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Entry point for conditions, used by WHEN, WHERE and parenthesised sub-expressions; it
     * delegates straight to the loosest level. Binding runs from loosest to tightest as OR, AND,
     * NOT, the equality, IS NULL and CHANGES tests, the relational comparisons, then constants,
     * identifiers and parentheses.
     */
    public final expression_return expression() throws RecognitionException {
        final expression_return retval = new expression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        ParserRuleReturnScope logicalOrExpression27 = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                this.pushFollow(SWQLSubParser.FOLLOW_logicalOrExpression_in_expression500);
                logicalOrExpression27 = this.logicalOrExpression();
                --this.state._fsp;
                this.adaptor.addChild(root_0, logicalOrExpression27.getTree());
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class logicalOrExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses operands separated by OR into a left-associative tree. Each OR becomes the new root
     * over everything parsed so far, so a OR b OR c yields (OR (OR a b) c). With no OR present the
     * single operand's tree is returned unchanged.
     */
    public final logicalOrExpression_return logicalOrExpression() throws RecognitionException {
        final logicalOrExpression_return retval = new logicalOrExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token OR29 = null;
        ParserRuleReturnScope logicalAndExpression28 = null;
        ParserRuleReturnScope logicalAndExpression30 = null;
        Object OR29_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                this.pushFollow(SWQLSubParser.FOLLOW_logicalAndExpression_in_logicalOrExpression520);
                logicalAndExpression28 = this.logicalAndExpression();
                --this.state._fsp;
                this.adaptor.addChild(root_0, logicalAndExpression28.getTree());
                while (true) {
                    int alt8 = 2;
                    final int LA8_0 = this.input.LA(1);
                    // 33 is OR; any other token ends the loop and is left for the caller.
                    if (LA8_0 == 33) {
                        alt8 = 1;
                    }
                    switch (alt8) {
                        case 1:
                            OR29 = (Token) this.match(this.input, 33, SWQLSubParser.FOLLOW_OR_in_logicalOrExpression524);
                            OR29_tree = this.adaptor.create(OR29);
                            // becomeRoot makes the OR node the parent of the tree built so far,
                            // first unwrapping the nil list; on the first pass that list holds
                            // only the left operand.
                            root_0 = this.adaptor.becomeRoot(OR29_tree, root_0);
                            this.pushFollow(SWQLSubParser.FOLLOW_logicalAndExpression_in_logicalOrExpression527);
                            logicalAndExpression30 = this.logicalAndExpression();
                            --this.state._fsp;
                            this.adaptor.addChild(root_0, logicalAndExpression30.getTree());
                            continue;
                        default:
                            retval.stop = this.input.LT(-1);
                            retval.tree = this.adaptor.rulePostProcessing(root_0);
                            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
                            return retval;
                    }
                }
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class logicalAndExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Same loop as logicalOrExpression but on AND (type 4) and one level tighter, so a OR b AND c
     * groups as (OR a (AND b c)) and a AND b AND c as (AND (AND a b) c).
     */
    public final logicalAndExpression_return logicalAndExpression() throws RecognitionException {
        final logicalAndExpression_return retval = new logicalAndExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token AND32 = null;
        ParserRuleReturnScope negatedExpression31 = null;
        ParserRuleReturnScope negatedExpression33 = null;
        Object AND32_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                this.pushFollow(SWQLSubParser.FOLLOW_negatedExpression_in_logicalAndExpression550);
                negatedExpression31 = this.negatedExpression();
                --this.state._fsp;
                this.adaptor.addChild(root_0, negatedExpression31.getTree());
                while (true) {
                    int alt9 = 2;
                    final int LA9_0 = this.input.LA(1);
                    if (LA9_0 == 4) {
                        alt9 = 1;
                    }
                    switch (alt9) {
                        case 1:
                            AND32 = (Token) this.match(this.input, 4, SWQLSubParser.FOLLOW_AND_in_logicalAndExpression554);
                            AND32_tree = this.adaptor.create(AND32);
                            // The AND node takes the operand tree built so far as its first child,
                            // and the next operand is added as its second.
                            root_0 = this.adaptor.becomeRoot(AND32_tree, root_0);
                            this.pushFollow(SWQLSubParser.FOLLOW_negatedExpression_in_logicalAndExpression557);
                            negatedExpression33 = this.negatedExpression();
                            --this.state._fsp;
                            this.adaptor.addChild(root_0, negatedExpression33.getTree());
                            continue;
                        default:
                            retval.stop = this.input.LT(-1);
                            retval.tree = this.adaptor.rulePostProcessing(root_0);
                            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
                            return retval;
                    }
                }
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class negatedExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses any number of leading NOTs, each wrapping everything after it, so NOT NOT x gives
     * (NOT (NOT x)); without NOT it hands off to equalityExpression. The first token must be NOT,
     * IDENT, NULL, NUM_FLOAT, NUM_INT, OPEN or QUOTED_STRING, and anything else is reported from
     * here.
     */
    public final negatedExpression_return negatedExpression() throws RecognitionException {
        final negatedExpression_return retval = new negatedExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token NOT34 = null;
        ParserRuleReturnScope x = null;
        ParserRuleReturnScope equalityExpression35 = null;
        Object NOT34_tree = null;
        try {
            try {
                int alt10 = 2;
                final int LA10_0 = this.input.LA(1);
                if (LA10_0 == 27) {
                    alt10 = 1;
                } else {
                    // 27 is NOT; 14 is IDENT, the range 29 to 32 covers NULL, NUM_FLOAT, NUM_INT
                    // and OPEN, and 35 is QUOTED_STRING.
                    if (LA10_0 != 14 && (LA10_0 < 29 || LA10_0 > 32) && LA10_0 != 35) {
                        final NoViableAltException nvae = new NoViableAltException("", 10, 0, this.input);
                        throw nvae;
                    }
                    alt10 = 2;
                }
                switch (alt10) {
                    case 1:
                        root_0 = this.adaptor.nil();
                        NOT34 = (Token) this.match(this.input, 27, SWQLSubParser.FOLLOW_NOT_in_negatedExpression582);
                        NOT34_tree = this.adaptor.create(NOT34);
                        root_0 = this.adaptor.becomeRoot(NOT34_tree, root_0);
                        this.pushFollow(SWQLSubParser.FOLLOW_negatedExpression_in_negatedExpression587);
                        // The recursion consumes one NOT per level, so call depth grows with the
                        // number of consecutive NOTs.
                        x = this.negatedExpression();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, x.getTree());
                        break;
                    case 2:
                        root_0 = this.adaptor.nil();
                        this.pushFollow(SWQLSubParser.FOLLOW_equalityExpression_in_negatedExpression597);
                        equalityExpression35 = this.equalityExpression();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, equalityExpression35.getTree());
                        break;
                }
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class equalityExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses either a comparison or a change test. Constants and parentheses always start a
     * comparison. An IDENT is decided by the token after it: CHANGES makes it a change test such
     * as status CHANGES, while tokens that can end or continue a comparison keep it a comparison.
     * A comparison is one relationalExpression, optionally followed by IS [NOT] NULL or by EQ/NE
     * and a second relationalExpression, with the operator as root: a EQ 1 gives (EQ a 1) and a IS
     * NULL gives (IS_NULL a). Only one such operator is taken, so a second EQ or NE is left
     * unconsumed.
     */
    public final equalityExpression_return equalityExpression() throws RecognitionException {
        final equalityExpression_return retval = new equalityExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        ParserRuleReturnScope relationalExpression36 = null;
        ParserRuleReturnScope isNullOperator37 = null;
        ParserRuleReturnScope equalOperator38 = null;
        ParserRuleReturnScope relationalExpression39 = null;
        ParserRuleReturnScope changesExpression40 = null;
        try {
            try {
                int alt12 = 2;
                final int LA12_0 = this.input.LA(1);
                // 29 to 32 are NULL, NUM_FLOAT, NUM_INT and OPEN, and 35 is QUOTED_STRING; none of
                // these can start a change test.
                if ((LA12_0 >= 29 && LA12_0 <= 32) || LA12_0 == 35) {
                    alt12 = 1;
                } else {
                    if (LA12_0 != 14) {
                        final NoViableAltException nvae = new NoViableAltException("", 12, 0, this.input);
                        throw nvae;
                    }
                    final int LA12_2 = this.input.LA(2);
                    // Second-token types that keep an IDENT on the comparison path are end of
                    // input, AND, CLOSE, EQ, GE, GT, IS, LE, LT, NE, OR, RETROACTIVE and WITHIN.
                    // For x followed by GT this picks alternative 1.
                    if (LA12_2 == -1 || LA12_2 == 4 || LA12_2 == 6 || LA12_2 == 10 || (LA12_2 >= 12 && LA12_2 <= 13) || LA12_2 == 20 || (LA12_2 >= 23 && LA12_2 <= 24) || LA12_2 == 26 || LA12_2 == 33 || LA12_2 == 36 || LA12_2 == 42) {
                        alt12 = 1;
                    } else {
                        if (LA12_2 != 5) {
                            // Any other second token, such as DOT or COMMA, is reported against
                            // that token; as in subscription(), the mark and rewind leave the
                            // stream in place for recovery.
                            final int nvaeMark = this.input.mark();
                            try {
                                this.input.consume();
                                final NoViableAltException nvae2 = new NoViableAltException("", 12, 2, this.input);
                                throw nvae2;
                            } finally {
                                this.input.rewind(nvaeMark);
                            }
                        }
                        alt12 = 2;
                    }
                }
                switch (alt12) {
                    case 1:
                        root_0 = this.adaptor.nil();
                        this.pushFollow(SWQLSubParser.FOLLOW_relationalExpression_in_equalityExpression616);
                        relationalExpression36 = this.relationalExpression();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, relationalExpression36.getTree());
                        // alt11 stays 3 when neither IS (20) nor EQ or NE (10, 26) follows,
                        // leaving the bare relational expression as the result.
                        int alt11 = 3;
                        final int LA11_0 = this.input.LA(1);
                        if (LA11_0 == 20) {
                            alt11 = 1;
                        } else if (LA11_0 == 10 || LA11_0 == 26) {
                            alt11 = 2;
                        }
                        switch (alt11) {
                            case 1:
                                this.pushFollow(SWQLSubParser.FOLLOW_isNullOperator_in_equalityExpression631);
                                isNullOperator37 = this.isNullOperator();
                                --this.state._fsp;
                                // isNullOperator returns a single IS_NULL or IS_NOT_NULL node,
                                // which becomes the parent of the left operand; these tests take
                                // no right operand.
                                root_0 = this.adaptor.becomeRoot(isNullOperator37.getTree(), root_0);
                                break;
                            case 2:
                                this.pushFollow(SWQLSubParser.FOLLOW_equalOperator_in_equalityExpression646);
                                equalOperator38 = this.equalOperator();
                                --this.state._fsp;
                                // EQ or NE becomes the root with the left operand already beneath
                                // it, and the right operand is added next.
                                root_0 = this.adaptor.becomeRoot(equalOperator38.getTree(), root_0);
                                this.pushFollow(SWQLSubParser.FOLLOW_relationalExpression_in_equalityExpression649);
                                relationalExpression39 = this.relationalExpression();
                                --this.state._fsp;
                                this.adaptor.addChild(root_0, relationalExpression39.getTree());
                                break;
                        }
                        break;
                    case 2:
                        root_0 = this.adaptor.nil();
                        this.pushFollow(SWQLSubParser.FOLLOW_changesExpression_in_equalityExpression668);
                        // Reached only when IDENT was followed by CHANGES, so changesExpression's
                        // own CHANGES match succeeds on this path.
                        changesExpression40 = this.changesExpression();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, changesExpression40.getTree());
                        break;
                }
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class equalOperator_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Consumes one token that must be EQ (10) or NE (26) and returns it as a single node. Any
     * other token raises a MismatchedSetException before anything is consumed.
     */
    public final equalOperator_return equalOperator() throws RecognitionException {
        final equalOperator_return retval = new equalOperator_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token set41 = null;
        Object set41_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                // The token is captured before the check so the same object becomes the node once
                // it passes.
                set41 = this.input.LT(1);
                if (this.input.LA(1) != 10 && this.input.LA(1) != 26) {
                    final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                    throw mse;
                }
                this.input.consume();
                this.adaptor.addChild(root_0, this.adaptor.create(set41));
                // The set is tested by hand instead of through match(), so the flag that match()
                // would clear after a good token is cleared here. A correctly matched token ends
                // error-recovery mode, and later errors are reported again.
                this.state.errorRecovery = false;
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class isNullOperator_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Recognises IS NULL and IS NOT NULL, deciding between them by the token after IS. It replaces
     * the matched keywords with one imaginary node of type IS_NULL or IS_NOT_NULL, so tree
     * consumers see a single operator node instead of separate IS, NOT and NULL tokens.
     */
    public final isNullOperator_return isNullOperator() throws RecognitionException {
        final isNullOperator_return retval = new isNullOperator_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token IS42 = null;
        Token NULL43 = null;
        Token IS44 = null;
        Token NOT45 = null;
        Token NULL46 = null;
        Object IS42_tree = null;
        Object NULL43_tree = null;
        Object IS44_tree = null;
        Object NOT45_tree = null;
        Object NULL46_tree = null;
        final RewriteRuleTokenStream stream_NOT = new RewriteRuleTokenStream(this.adaptor, "token NOT");
        final RewriteRuleTokenStream stream_NULL = new RewriteRuleTokenStream(this.adaptor, "token NULL");
        final RewriteRuleTokenStream stream_IS = new RewriteRuleTokenStream(this.adaptor, "token IS");
        try {
            try {
                int alt13 = 2;
                final int LA13_0 = this.input.LA(1);
                if (LA13_0 == 20) {
                    final int LA13_2 = this.input.LA(2);
                    // 29 is NULL and 27 is NOT; IS followed by anything else, such as IS 5, is
                    // reported against that second token.
                    if (LA13_2 == 29) {
                        alt13 = 1;
                    } else {
                        if (LA13_2 != 27) {
                            final int nvaeMark = this.input.mark();
                            try {
                                this.input.consume();
                                final NoViableAltException nvae = new NoViableAltException("", 13, 1, this.input);
                                throw nvae;
                            } finally {
                                this.input.rewind(nvaeMark);
                            }
                        }
                        alt13 = 2;
                    }
                } else {
                    final NoViableAltException nvae2 = new NoViableAltException("", 13, 0, this.input);
                    throw nvae2;
                }
                switch (alt13) {
                    case 1:
                        IS42 = (Token) this.match(this.input, 20, SWQLSubParser.FOLLOW_IS_in_isNullOperator721);
                        stream_IS.add(IS42);
                        NULL43 = (Token) this.match(this.input, 29, SWQLSubParser.FOLLOW_NULL_in_isNullOperator723);
                        stream_NULL.add(NULL43);
                        retval.tree = root_0;
                        final RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(this.adaptor, "rule retval", (retval != null) ? retval.getTree() : null);
                        root_0 = this.adaptor.nil();
                        // The node is built from a type and text instead of an input token, so it
                        // carries no source position of its own; setTokenBoundaries below still
                        // records the token range it replaced.
                        this.adaptor.addChild(root_0, this.adaptor.create(22, "IS_NULL"));
                        retval.tree = root_0;
                        break;
                    case 2:
                        IS44 = (Token) this.match(this.input, 20, SWQLSubParser.FOLLOW_IS_in_isNullOperator737);
                        stream_IS.add(IS44);
                        NOT45 = (Token) this.match(this.input, 27, SWQLSubParser.FOLLOW_NOT_in_isNullOperator739);
                        stream_NOT.add(NOT45);
                        NULL46 = (Token) this.match(this.input, 29, SWQLSubParser.FOLLOW_NULL_in_isNullOperator741);
                        stream_NULL.add(NULL46);
                        retval.tree = root_0;
                        final RewriteRuleSubtreeStream stream_retval2 = new RewriteRuleSubtreeStream(this.adaptor, "rule retval", (retval != null) ? retval.getTree() : null);
                        root_0 = this.adaptor.nil();
                        this.adaptor.addChild(root_0, this.adaptor.create(21, "IS_NOT_NULL"));
                        retval.tree = root_0;
                        break;
                }
                retval.stop = this.input.LT(-1);
                // Unwraps the nil list so the caller receives the bare IS_NULL or IS_NOT_NULL node
                // to use as a root.
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class changesExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses an identifier followed by CHANGES and rewrites it so CHANGES is the root over the
     * identifier: status CHANGES gives (CHANGES status). The identifier is a single IDENT, so a
     * dotted path cannot be tested for changes here.
     */
    public final changesExpression_return changesExpression() throws RecognitionException {
        final changesExpression_return retval = new changesExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token CHANGES48 = null;
        ParserRuleReturnScope identifier47 = null;
        Object CHANGES48_tree = null;
        final RewriteRuleTokenStream stream_CHANGES = new RewriteRuleTokenStream(this.adaptor, "token CHANGES");
        final RewriteRuleSubtreeStream stream_identifier = new RewriteRuleSubtreeStream(this.adaptor, "rule identifier");
        try {
            try {
                this.pushFollow(SWQLSubParser.FOLLOW_identifier_in_changesExpression762);
                identifier47 = this.identifier();
                --this.state._fsp;
                stream_identifier.add(identifier47.getTree());
                CHANGES48 = (Token) this.match(this.input, 5, SWQLSubParser.FOLLOW_CHANGES_in_changesExpression764);
                stream_CHANGES.add(CHANGES48);
                retval.tree = root_0;
                final RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(this.adaptor, "rule retval", (retval != null) ? retval.getTree() : null);
                root_0 = this.adaptor.nil();
                Object root_2 = this.adaptor.nil();
                // The queued CHANGES token becomes the parent node, and the identifier tree
                // becomes its only child.
                root_2 = this.adaptor.becomeRoot(stream_CHANGES.nextNode(), root_2);
                this.adaptor.addChild(root_2, stream_identifier.nextTree());
                this.adaptor.addChild(root_0, root_2);
                retval.tree = root_0;
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class relationalExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses a primaryExpression, optionally followed by one of GE, GT, LE or LT (types 12, 13,
     * 23, 24) and a second primaryExpression, with the operator as root: age GE 18 gives (GE age
     * 18). Only one comparison is taken, so a second relational operator is left for the callers,
     * where nothing accepts it.
     */
    public final relationalExpression_return relationalExpression() throws RecognitionException {
        final relationalExpression_return retval = new relationalExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        ParserRuleReturnScope primaryExpression49 = null;
        ParserRuleReturnScope inequalityOperator50 = null;
        ParserRuleReturnScope primaryExpression51 = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                this.pushFollow(SWQLSubParser.FOLLOW_primaryExpression_in_relationalExpression795);
                primaryExpression49 = this.primaryExpression();
                --this.state._fsp;
                this.adaptor.addChild(root_0, primaryExpression49.getTree());
                int alt14 = 2;
                final int LA14_0 = this.input.LA(1);
                // The range tests cover exactly GE, GT, LE and LT; EQ and NE are left for
                // equalityExpression.
                if ((LA14_0 >= 12 && LA14_0 <= 13) || (LA14_0 >= 23 && LA14_0 <= 24)) {
                    alt14 = 1;
                }
                switch (alt14) {
                    case 1:
                        this.pushFollow(SWQLSubParser.FOLLOW_inequalityOperator_in_relationalExpression798);
                        inequalityOperator50 = this.inequalityOperator();
                        --this.state._fsp;
                        // inequalityOperator returns a single node, so becomeRoot places the left
                        // operand under it.
                        root_0 = this.adaptor.becomeRoot(inequalityOperator50.getTree(), root_0);
                        this.pushFollow(SWQLSubParser.FOLLOW_primaryExpression_in_relationalExpression801);
                        primaryExpression51 = this.primaryExpression();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, primaryExpression51.getTree());
                        break;
                }
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class inequalityOperator_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Consumes one token of type GE, GT, LE or LT and returns it as a node; any other type raises
     * MismatchedSetException before consuming. errorRecovery is cleared for the same reason as in
     * equalOperator.
     */
    public final inequalityOperator_return inequalityOperator() throws RecognitionException {
        final inequalityOperator_return retval = new inequalityOperator_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token set52 = null;
        Object set52_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                set52 = this.input.LT(1);
                // True when the type falls in neither 12..13 nor 23..24, which rejects it.
                if ((this.input.LA(1) < 12 || this.input.LA(1) > 13) && (this.input.LA(1) < 23 || this.input.LA(1) > 24)) {
                    final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                    throw mse;
                }
                this.input.consume();
                this.adaptor.addChild(root_0, this.adaptor.create(set52));
                this.state.errorRecovery = false;
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class primaryExpression_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses a constant, a single identifier or a parenthesised expression. Identifiers here are
     * bare IDENT tokens, so a dotted path such as a.b is not accepted inside a condition.
     */
    public final primaryExpression_return primaryExpression() throws RecognitionException {
        final primaryExpression_return retval = new primaryExpression_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token OPEN55 = null;
        Token CLOSE57 = null;
        ParserRuleReturnScope constant53 = null;
        ParserRuleReturnScope identifier54 = null;
        ParserRuleReturnScope expression56 = null;
        Object OPEN55_tree = null;
        Object CLOSE57_tree = null;
        try {
            try {
                int alt15 = 3;
                final int LA15_0 = this.input.LA(1);
                // 29 to 31 are NULL, NUM_FLOAT and NUM_INT, 35 is QUOTED_STRING, 14 is IDENT and
                // 32 is OPEN; any other first token is an error.
                if ((LA15_0 >= 29 && LA15_0 <= 31) || LA15_0 == 35) {
                    alt15 = 1;
                } else if (LA15_0 == 14) {
                    alt15 = 2;
                } else {
                    if (LA15_0 != 32) {
                        final NoViableAltException nvae = new NoViableAltException("", 15, 0, this.input);
                        throw nvae;
                    }
                    alt15 = 3;
                }
                switch (alt15) {
                    case 1:
                        root_0 = this.adaptor.nil();
                        this.pushFollow(SWQLSubParser.FOLLOW_constant_in_primaryExpression857);
                        constant53 = this.constant();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, constant53.getTree());
                        break;
                    case 2:
                        root_0 = this.adaptor.nil();
                        this.pushFollow(SWQLSubParser.FOLLOW_identifier_in_primaryExpression867);
                        identifier54 = this.identifier();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, identifier54.getTree());
                        break;
                    case 3:
                        root_0 = this.adaptor.nil();
                        // OPEN and CLOSE are matched but never added, so the parentheses vanish
                        // from the tree and only the grouping they forced survives: (a OR b) AND c
                        // gives (AND (OR a b) c).
                        OPEN55 = (Token) this.match(this.input, 32, SWQLSubParser.FOLLOW_OPEN_in_primaryExpression877);
                        this.pushFollow(SWQLSubParser.FOLLOW_expression_in_primaryExpression880);
                        expression56 = this.expression();
                        --this.state._fsp;
                        this.adaptor.addChild(root_0, expression56.getTree());
                        CLOSE57 = (Token) this.match(this.input, 6, SWQLSubParser.FOLLOW_CLOSE_in_primaryExpression882);
                        break;
                }
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class constant_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Accepts one literal token, NULL, NUM_FLOAT, NUM_INT or QUOTED_STRING, and returns it as a
     * single node with its text unconverted.
     */
    public final constant_return constant() throws RecognitionException {
        final constant_return retval = new constant_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token set58 = null;
        Object set58_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                set58 = this.input.LT(1);
                // True when the type is outside 29..31 and is not 35, which rejects it without
                // consuming.
                if ((this.input.LA(1) < 29 || this.input.LA(1) > 31) && this.input.LA(1) != 35) {
                    final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                    throw mse;
                }
                this.input.consume();
                this.adaptor.addChild(root_0, this.adaptor.create(set58));
                this.state.errorRecovery = false;
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class path_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Parses dot-separated identifiers into a left-nested DOT tree: a gives the node a, a.b gives
     * (DOT a b), and a.b.c gives (DOT (DOT a b) c). It is used only after SUBSCRIBE and after
     * SUBSCRIBE CHANGES TO; conditions call identifier directly.
     */
    public final path_return path() throws RecognitionException {
        final path_return retval = new path_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token DOT60 = null;
        ParserRuleReturnScope identifier59 = null;
        ParserRuleReturnScope identifier61 = null;
        Object DOT60_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                this.pushFollow(SWQLSubParser.FOLLOW_identifier_in_path952);
                identifier59 = this.identifier();
                --this.state._fsp;
                this.adaptor.addChild(root_0, identifier59.getTree());
                while (true) {
                    int alt16 = 2;
                    final int LA16_0 = this.input.LA(1);
                    // 9 is DOT; any other token ends the path.
                    if (LA16_0 == 9) {
                        alt16 = 1;
                    }
                    switch (alt16) {
                        case 1:
                            DOT60 = (Token) this.match(this.input, 9, SWQLSubParser.FOLLOW_DOT_in_path956);
                            DOT60_tree = this.adaptor.create(DOT60);
                            // Each new DOT takes the whole path so far as its left child, which
                            // produces the left nesting.
                            root_0 = this.adaptor.becomeRoot(DOT60_tree, root_0);
                            this.pushFollow(SWQLSubParser.FOLLOW_identifier_in_path959);
                            identifier61 = this.identifier();
                            --this.state._fsp;
                            this.adaptor.addChild(root_0, identifier61.getTree());
                            continue;
                        default:
                            retval.stop = this.input.LT(-1);
                            retval.tree = this.adaptor.rulePostProcessing(root_0);
                            this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
                            return retval;
                    }
                }
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    public static class identifier_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return this.tree;
        }
    }

    /**
     * Matches exactly one IDENT (type 14) and returns it as a node; every rule that names an
     * attribute or path segment goes through here.
     */
    public final identifier_return identifier() throws RecognitionException {
        final identifier_return retval = new identifier_return();
        retval.start = this.input.LT(1);
        Object root_0 = null;
        Token IDENT62 = null;
        Object IDENT62_tree = null;
        try {
            try {
                root_0 = this.adaptor.nil();
                IDENT62 = (Token) this.match(this.input, 14, SWQLSubParser.FOLLOW_IDENT_in_identifier981);
                IDENT62_tree = this.adaptor.create(IDENT62);
                this.adaptor.addChild(root_0, IDENT62_tree);
                retval.stop = this.input.LT(-1);
                retval.tree = this.adaptor.rulePostProcessing(root_0);
                this.adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);
            } catch (RecognitionException re) {
                this.reportError(re);
                this.recover(this.input, re);
                retval.tree = this.adaptor.errorNode(this.input, retval.start, this.input.LT(-1), re);
            }
        } catch (Throwable th) {
            throw th;
        }
        return retval;
    }

    /**
     * Follow sets, one per call site, named after the element and the rule it appears in. Bit n of
     * the long (value 1L << n) is set when a token of type n may come next, and bit 1, EOR in
     * tokenNames, marks that the enclosing rule may end there. pushFollow puts these on the
     * state's stack so recover() can skip ahead to a token that fits the current context.
     */
    public static final BitSet FOLLOW_subscribeChanges_in_subscription274 = new BitSet(new long[]{0L});
    public static final BitSet FOLLOW_EOF_in_subscription276 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_subscribeEvents_in_subscription284 = new BitSet(new long[]{0L});
    public static final BitSet FOLLOW_EOF_in_subscription286 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_SUBSCRIBE_in_subscribeChanges303 = new BitSet(new long[]{32L});
    public static final BitSet FOLLOW_CHANGES_in_subscribeChanges305 = new BitSet(new long[]{549755813888L});
    public static final BitSet FOLLOW_TO_in_subscribeChanges307 = new BitSet(new long[]{16384L});
    public static final BitSet FOLLOW_path_in_subscribeChanges309 = new BitSet(new long[]{5566278139906L});
    public static final BitSet FOLLOW_includeClause_in_subscribeChanges311 = new BitSet(new long[]{5566277615618L});
    public static final BitSet FOLLOW_whenClause_in_subscribeChanges314 = new BitSet(new long[]{4466765987842L});
    public static final BitSet FOLLOW_RETROACTIVE_in_subscribeChanges317 = new BitSet(new long[]{4398046511106L});
    public static final BitSet FOLLOW_withinClause_in_subscribeChanges320 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INCLUDE_in_includeClause370 = new BitSet(new long[]{16384L});
    public static final BitSet FOLLOW_identifier_in_includeClause372 = new BitSet(new long[]{130L});
    public static final BitSet FOLLOW_COMMA_in_includeClause376 = new BitSet(new long[]{16384L});
    public static final BitSet FOLLOW_identifier_in_includeClause379 = new BitSet(new long[]{130L});
    public static final BitSet FOLLOW_WHEN_in_whenClause403 = new BitSet(new long[]{42547036160L});
    public static final BitSet FOLLOW_expression_in_whenClause405 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WITHIN_in_withinClause430 = new BitSet(new long[]{2147483648L});
    public static final BitSet FOLLOW_NUM_INT_in_withinClause432 = new BitSet(new long[]{137438953472L});
    public static final BitSet FOLLOW_SECONDS_in_withinClause434 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_SUBSCRIBE_in_subscribeEvents451 = new BitSet(new long[]{16384L});
    public static final BitSet FOLLOW_path_in_subscribeEvents453 = new BitSet(new long[]{2199023255554L});
    public static final BitSet FOLLOW_whereClause_in_subscribeEvents455 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_WHERE_in_whereClause473 = new BitSet(new long[]{42547036160L});
    public static final BitSet FOLLOW_expression_in_whereClause475 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_logicalOrExpression_in_expression500 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_logicalAndExpression_in_logicalOrExpression520 = new BitSet(new long[]{8589934594L});
    public static final BitSet FOLLOW_OR_in_logicalOrExpression524 = new BitSet(new long[]{42547036160L});
    public static final BitSet FOLLOW_logicalAndExpression_in_logicalOrExpression527 = new BitSet(new long[]{8589934594L});
    public static final BitSet FOLLOW_negatedExpression_in_logicalAndExpression550 = new BitSet(new long[]{18L});
    public static final BitSet FOLLOW_AND_in_logicalAndExpression554 = new BitSet(new long[]{42547036160L});
    public static final BitSet FOLLOW_negatedExpression_in_logicalAndExpression557 = new BitSet(new long[]{18L});
    public static final BitSet FOLLOW_NOT_in_negatedExpression582 = new BitSet(new long[]{42547036160L});
    public static final BitSet FOLLOW_negatedExpression_in_negatedExpression587 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_equalityExpression_in_negatedExpression597 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_relationalExpression_in_equalityExpression616 = new BitSet(new long[]{68158466L});
    public static final BitSet FOLLOW_isNullOperator_in_equalityExpression631 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_equalOperator_in_equalityExpression646 = new BitSet(new long[]{42412818432L});
    public static final BitSet FOLLOW_relationalExpression_in_equalityExpression649 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_changesExpression_in_equalityExpression668 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_IS_in_isNullOperator721 = new BitSet(new long[]{536870912L});
    public static final BitSet FOLLOW_NULL_in_isNullOperator723 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_IS_in_isNullOperator737 = new BitSet(new long[]{134217728L});
    public static final BitSet FOLLOW_NOT_in_isNullOperator739 = new BitSet(new long[]{536870912L});
    public static final BitSet FOLLOW_NULL_in_isNullOperator741 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_identifier_in_changesExpression762 = new BitSet(new long[]{32L});
    public static final BitSet FOLLOW_CHANGES_in_changesExpression764 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_primaryExpression_in_relationalExpression795 = new BitSet(new long[]{25178114L});
    public static final BitSet FOLLOW_inequalityOperator_in_relationalExpression798 = new BitSet(new long[]{42412818432L});
    public static final BitSet FOLLOW_primaryExpression_in_relationalExpression801 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_constant_in_primaryExpression857 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_identifier_in_primaryExpression867 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_OPEN_in_primaryExpression877 = new BitSet(new long[]{42547036160L});
    /**
     * Used for the expression inside parentheses, where the next token has to be the closing
     * CLOSE.
     */
    public static final BitSet FOLLOW_expression_in_primaryExpression880 = new BitSet(new long[]{64L});
    public static final BitSet FOLLOW_CLOSE_in_primaryExpression882 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_identifier_in_path952 = new BitSet(new long[]{514L});
    public static final BitSet FOLLOW_DOT_in_path956 = new BitSet(new long[]{16384L});
    public static final BitSet FOLLOW_identifier_in_path959 = new BitSet(new long[]{514L});
    public static final BitSet FOLLOW_IDENT_in_identifier981 = new BitSet(new long[]{2L});
}
