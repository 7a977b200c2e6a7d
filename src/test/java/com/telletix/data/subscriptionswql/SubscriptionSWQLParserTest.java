/*
 * Checks how SubscriptionSWQLParser.parse builds query objects. A query with a WHERE clause gives
 * an EventSubscriptionQuery and a query with CHANGES TO gives a ChangeSubscriptionQuery.
 * Conditions are compared as compact strings produced by tree, not node by node. The tests also
 * show that lexer, parser and tree walker errors all reach the caller as ParserException, and that
 * the generated lexer and parser agree on their token numbers.
 */
package com.telletix.data.subscriptionswql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.data.ParserException;
import com.telletix.data.subscriptionswql.ast.BinaryExpression;
import com.telletix.data.subscriptionswql.ast.ChangeSubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.ChangesExpression;
import com.telletix.data.subscriptionswql.ast.ConstantExpression;
import com.telletix.data.subscriptionswql.ast.EventSubscriptionQuery;
import com.telletix.data.subscriptionswql.ast.Expression;
import com.telletix.data.subscriptionswql.ast.PropertyExpression;
import com.telletix.data.subscriptionswql.grammar.SWQLSubLexer;
import com.telletix.data.subscriptionswql.grammar.SWQLSubParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.antlr.runtime.RecognitionException;
import org.junit.jupiter.api.Test;

class SubscriptionSWQLParserTest {

    @Test
    void parsesEventSubscription() {
        // The cast only holds because a SUBSCRIBE with WHERE yields an event query; any other
        // result fails here with ClassCastException.
        EventSubscriptionQuery query = (EventSubscriptionQuery) SubscriptionSWQLParser.parse(
                "SUBSCRIBE System.InstanceModified WHERE SourceInstanceType = 'Orion.Nodes' AND Status <> 1");
        assertEquals("System.InstanceModified", query.getIndicationType());
        // The string ' and the number 1 become distinct constant types, rendered by tree as a
        // quoted String and as "Integer 1".
        assertEquals("And(EqualTo([SourceInstanceType], 'Orion.Nodes'), NotEqualTo([Status], Integer 1))",
                tree(query.getCondition()));
    }

    @Test
    void parsesChangeSubscription() {
        ChangeSubscriptionQuery query = (ChangeSubscriptionQuery) SubscriptionSWQLParser.parse(
                "SUBSCRIBE CHANGES TO Orion.Nodes INCLUDE Caption, Status WHEN Status CHANGES AND Caption = 'x' "
                        + "RETROACTIVE WITHIN 30 SECONDS");
        assertEquals("Orion.Nodes", query.getEntityType());
        List<String> include = new ArrayList<>();
        // getIncludeProperties is read only by iteration, so it is copied into a list to compare
        // both order and contents.
        query.getIncludeProperties().forEach(include::add);
        assertEquals(List.of("Caption", "Status"), include);
        // WHEN Status CHANGES becomes a ChangesExpression holding only the property name, not a
        // property/constant comparison.
        assertEquals("And(Changes(Status), EqualTo([Caption], 'x'))", tree(query.getCondition()));
        assertTrue(query.isRetroactive());
        // WITHIN 30 SECONDS is turned into a Duration, read back through
        // getWithinClause().getMaxLatency().
        assertEquals(Duration.ofSeconds(30), query.getWithinClause().getMaxLatency());
    }

    @Test
    void parsesParenthesisedOrWithLowerCaseKeywordsBracketsAndEscapedQuote() {
        // Keywords are matched without regard to case, brackets are stripped from names, and the
        // doubled quote in 'it''s' is unescaped to a single quote.
        ChangeSubscriptionQuery query = (ChangeSubscriptionQuery) SubscriptionSWQLParser.parse(
                "subscribe changes to [Orion].Nodes when (Status = 1 or [Caption] = 'it''s') and Speed >= 2.5");
        assertEquals("Orion.Nodes", query.getEntityType());
        assertEquals("And(Or(EqualTo([Status], Integer 1), EqualTo([Caption], 'it's')), "
                + "GreaterThanOrEqualTo([Speed], Double 2.5))", tree(query.getCondition()));
        // Clauses that are left out come back as null, or false for RETROACTIVE, rather than as
        // empty values.
        assertNull(query.getIncludeProperties());
        assertFalse(query.isRetroactive());
        assertNull(query.getWithinClause());
    }

    @Test
    void syntaxErrorsReachTheCallerAsParserException() {
        // parser error (missing TO), recovered by the parser but still reported
        ParserException e = assertThrows(ParserException.class,
                () -> SubscriptionSWQLParser.parse("SUBSCRIBE CHANGES Orion.Nodes"));
        // The original RecognitionException is kept as the cause, so callers can still reach the
        // parser's own error details.
        assertTrue(e.getCause() instanceof RecognitionException);
        // lexer errors: unterminated string, unknown character
        assertThrows(ParserException.class, () -> SubscriptionSWQLParser.parse("SUBSCRIBE X WHERE a = 'b"));
        assertThrows(ParserException.class, () -> SubscriptionSWQLParser.parse("SUBSCRIBE X WHERE a = 1 #"));
        // tree walker errors: conditions it has no rule for are refused, not dropped
        for (String when : List.of("Note IS NULL", "NOT Qty = 1", "Qty = 1 AND Note IS NOT NULL")) {
            assertThrows(ParserException.class,
                    () -> SubscriptionSWQLParser.parse("SUBSCRIBE CHANGES TO Depot.Items WHEN " + when), when);
        }
    }

    @Test
    void lexerTokenTypesMatchTheCommittedParser() throws IllegalAccessException {
        Map<String, Integer> parserTokens = tokenTypes(SWQLSubParser.class);
        // The expected count is 41 because the lexer's token numbers run from AND=4 to WS=43, plus
        // EOF.
        assertEquals(41, parserTokens.size()); // EOF and AND=4 ... WS=43
        // If the lexer is generated from a grammar out of step with the committed parser, token
        // names or numbers differ and this comparison fails.
        assertEquals(parserTokens, tokenTypes(SWQLSubLexer.class));
    }

    /**
     * Collects each public int field by name. Values are read with a null target, so these fields
     * are expected to be static. A TreeMap keeps the names sorted.
     */
    private static Map<String, Integer> tokenTypes(Class<?> type) throws IllegalAccessException {
        Map<String, Integer> types = new TreeMap<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isPublic(field.getModifiers()) && field.getType() == int.class) {
                types.put(field.getName(), field.getInt(null));
            }
        }
        return types;
    }

    /**
     * Renders a condition as Operator(left, right), Changes(name), [property] or a constant. Any
     * other node type is taken to be a ConstantExpression and would fail the cast.
     */
    private static String tree(Expression e) {
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            return b.getOperator() + "(" + tree(b.getLeftOperand()) + ", " + tree(b.getRightOperand()) + ")";
        }
        if (e instanceof ChangesExpression) {
            return "Changes(" + ((ChangesExpression) e).getPropertyName() + ")";
        }
        if (e instanceof PropertyExpression) {
            return "[" + ((PropertyExpression) e).getPropertyName() + "]";
        }
        Object value = ((ConstantExpression) e).getValue();
        // Strings are quoted; other values are prefixed with their class name, so 2.5 becomes
        // "Double 2.5".
        return value instanceof String ? "'" + value + "'" : value.getClass().getSimpleName() + " " + value;
    }
}
