/*
 * Turns a query string into a SubscriptionQuery in two passes: the ANTLR parser builds a tree from
 * the lexed tokens, then a tree walker turns that tree into AST nodes. Each pass runs through a
 * subclass that records the first recognition error it reports. After each pass, a recorded error
 * is raised as a ParserException, so a query with reported errors does not produce a result.
 */
package com.telletix.data.subscriptionswql;

import com.telletix.data.ParserException;
import com.telletix.data.subscriptionswql.ast.SubscriptionQuery;
import com.telletix.data.subscriptionswql.grammar.SWQLSubLexer;
import com.telletix.data.subscriptionswql.grammar.SWQLSubParser;
import com.telletix.data.subscriptionswql.grammar.SWQLSubTreeWalker;
import com.telletix.data.swql.antlr.CaseInsensitiveStringStream;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.TreeNodeStream;

public final class SubscriptionSWQLParser {

    public static SubscriptionQuery parse(String query) throws ParserException {
        try {
            ErrorKeepingParser parser = getParser(query);
            // The parser recovers and still returns a tree after errors, so the recorded error has
            // to be checked explicitly.
            CommonTree tree = (CommonTree) parser.subscription().getTree();
            if (parser.error != null) {
                // Rethrown here so the outer catch wraps it in a ParserException.
                throw parser.error;
            }
            CommonTreeNodeStream stream = new CommonTreeNodeStream(tree);
            ErrorKeepingWalker walker = new ErrorKeepingWalker(stream);
            SubscriptionQuery result = null;
            try {
                result = walker.subscription();
            } catch (RuntimeException e) {
                if (walker.error == null) {
                    throw e;
                }
            }
            if (walker.error != null) {
                // The message comes from the walker's own formatter, which uses the grammar's
                // token names.
                throw new ParserException(walker.getErrorMessage(walker.error, walker.getTokenNames()));
            }
            return result;
        } catch (RecognitionException e) {
            throw new ParserException(e);
        }
    }

    private static ErrorKeepingParser getParser(String query) {
        SWQLSubLexer lexer = new SWQLSubLexer(new CaseInsensitiveStringStream(query));
        CommonTokenStream tokStream = new CommonTokenStream(lexer);
        return new ErrorKeepingParser(tokStream);
    }

    // The parser recovers from syntax errors; its first one is kept so that parse throws it.
    private static final class ErrorKeepingParser extends SWQLSubParser {
        /**
         * Stays null until the first error; later errors are reported but not kept.
         */
        private RecognitionException error;

        ErrorKeepingParser(TokenStream input) {
            super(input);
        }

        @Override
        public void reportError(RecognitionException e) {
            // The inherited reporting still runs before the error is recorded.
            super.reportError(e);
            if (error == null) {
                error = e;
            }
        }
    }

    // The walker reports the nodes it has no rule for and goes on; its first error is kept the same way.
    private static final class ErrorKeepingWalker extends SWQLSubTreeWalker {
        /**
         * Null until the walker's first error; only that one is raised by parse.
         */
        private RecognitionException error;

        ErrorKeepingWalker(TreeNodeStream input) {
            super(input);
        }

        @Override
        public void reportError(RecognitionException e) {
            super.reportError(e);
            if (error == null) {
                error = e;
            }
        }
    }
}
