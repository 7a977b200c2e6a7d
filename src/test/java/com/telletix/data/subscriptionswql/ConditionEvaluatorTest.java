/*
 * Parses each condition inside a fixed SUBSCRIBE CHANGES statement, then evaluates its condition
 * against a shared map of property values.
 */
package com.telletix.data.subscriptionswql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.data.subscriptionswql.ast.ChangeSubscriptionQuery;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionEvaluatorTest {
    /**
     * Empty is present with a null value, while Missing is absent; the null tests tell the two
     * apart, since Empty = NULL holds but Missing = NULL does not.
     */
    private static final Map<String, Object> PROPERTIES = new HashMap<>();

    static {
        PROPERTIES.put("Status", 2);
        PROPERTIES.put("Speed", 2.5);
        PROPERTIES.put("Caption", "x");
        PROPERTIES.put("Empty", null);
    }

    @Test
    void answersComparisonsAndLogic() {
        assertTrue(evaluate("Status = 2"));
        assertFalse(evaluate("Status <> 2"));
        assertTrue(evaluate("Status < 3"));
        assertTrue(evaluate("Status <= 2"));
        assertFalse(evaluate("Status > 2"));
        assertFalse(evaluate("Speed >= 3.5"));
        assertFalse(evaluate("Status = 2 AND Caption = 'y'"));
        assertTrue(evaluate("Status = 1 OR Caption = 'x'"));
    }

    @Test
    void answersNullChangesAndMissingProperty() {
        assertTrue(evaluate("Empty = NULL"));
        assertFalse(evaluate("Caption = NULL"));
        assertFalse(evaluate("Missing = NULL"));
        assertTrue(evaluate("Missing <> 1 OR Status = 2"));
        // CHANGES holds for a property found in the map and fails for an absent one.
        assertTrue(evaluate("Status CHANGES"));
        assertFalse(evaluate("Missing CHANGES"));
    }

    private static boolean evaluate(String condition) {
        // The cast relies on a SUBSCRIBE CHANGES statement parsing to a ChangeSubscriptionQuery.
        ChangeSubscriptionQuery query = (ChangeSubscriptionQuery) SubscriptionSWQLParser.parse(
                "SUBSCRIBE CHANGES TO Orion.Nodes WHEN " + condition);
        return ConditionEvaluator.evaluate(query.getCondition(), PROPERTIES);
    }
}
