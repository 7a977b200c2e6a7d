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

public final class SubscriptionSWQLParser {

    public static SubscriptionQuery parse(String query) throws ParserException {
        try {
            ErrorKeepingParser parser = getParser(query);
            CommonTree tree = (CommonTree) parser.subscription().getTree();
            if (parser.error != null) {
                throw parser.error;
            }
            CommonTreeNodeStream stream = new CommonTreeNodeStream(tree);
            SWQLSubTreeWalker walker = new SWQLSubTreeWalker(stream);
            return walker.subscription();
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
        private RecognitionException error;

        ErrorKeepingParser(TokenStream input) {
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
