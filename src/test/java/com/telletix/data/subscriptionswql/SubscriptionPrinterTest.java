/*
 * Checks that SubscriptionPrinter turns parsed subscription queries back into text. Each case
 * feeds a query through SubscriptionSWQLParser.parse and compares the printer's output with an
 * exact string. The strings show the printer's conventions: clauses separated by CRLF, operators
 * written as words, and string constants written without quotes.
 */
package com.telletix.data.subscriptionswql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SubscriptionPrinterTest {

    @Test
    void printsParsedSubscriptions() {
        // The AND keyword prints as And, = prints as EqualTo, and 'x' prints as a bare x. INCLUDE,
        // WHEN, RETROACTIVE and WITHIN each start a new CRLF line.
        assertEquals("SUBSCRIBE CHANGES TO Orion.Nodes\r\nINCLUDE Caption, Status\r\n"
                        + "WHEN Status CHANGES And Caption EqualTo x\r\nRETROACTIVE\r\nWITHIN 30 SECONDS",
                SubscriptionPrinter.print(SubscriptionSWQLParser.parse("SUBSCRIBE CHANGES TO Orion.Nodes "
                        + "INCLUDE Caption, Status WHEN Status CHANGES AND Caption = 'x' RETROACTIVE WITHIN 30 SECONDS")));
        // An event subscription prints a space after the indication type before the CRLF, and <>
        // becomes NotEqualTo.
        assertEquals("SUBSCRIBE System.InstanceModified \r\nWHERE Status NotEqualTo NULL",
                SubscriptionPrinter.print(SubscriptionSWQLParser.parse(
                        "SUBSCRIBE System.InstanceModified WHERE Status <> NULL")));
        // The parentheses around the Or survive, so the printed text still groups Or inside the
        // And.
        assertEquals("SUBSCRIBE System.InstanceModified \r\nWHERE (Status EqualTo 1 Or Status EqualTo 2) And Caption EqualTo x",
                SubscriptionPrinter.print(SubscriptionSWQLParser.parse(
                        "SUBSCRIBE System.InstanceModified WHERE (Status = 1 OR Status = 2) AND Caption = 'x'")));
    }
}
