package com.telletix.data.swql.antlr;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * A string stream that hands the lexer lower-case characters, so that keywords match in any case.
 * Token text is taken from the original string and keeps its case.
 */
public class CaseInsensitiveStringStream extends ANTLRStringStream {
    public CaseInsensitiveStringStream(String input) {
        super(input);
    }

    @Override
    public int LA(int i) {
        int c = super.LA(i);
        if (c == CharStream.EOF) {
            return c;
        }
        return Character.toLowerCase(c);
    }
}
