package com.telletix.data.subscriptionswql;

import com.telletix.data.ParserException;
import com.telletix.data.subscriptionswql.ast.SubscriptionQuery;
import com.telletix.data.subscriptionswql.grammar.SWQLSubLexer;
import com.telletix.data.subscriptionswql.grammar.SWQLSubParser;
import com.telletix.data.subscriptionswql.grammar.SWQLSubTreeWalker;
import com.telletix.data.swql.antlr.CaseInsensitiveStringStream;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

public final class SubscriptionSWQLParser {

    public static SubscriptionQuery parse(String query) throws ParserException {
        try {
            SWQLSubParser parser = getParser(query);
            CommonTree tree = (CommonTree) parser.subscription().getTree();
            CommonTreeNodeStream stream = new CommonTreeNodeStream(tree);
            SWQLSubTreeWalker walker = new SWQLSubTreeWalker(stream);
            return walker.subscription();
        } catch (RecognitionException e) {
            throw new ParserException(e);
        }
    }

    private static SWQLSubParser getParser(String query) {
        SWQLSubLexer lexer = new SWQLSubLexer(new CaseInsensitiveStringStream(query));
        CommonTokenStream tokStream = new CommonTokenStream(lexer);
        return new SWQLSubParser(tokStream);
    }
}
