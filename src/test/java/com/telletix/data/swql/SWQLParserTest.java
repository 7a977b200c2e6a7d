/*
 * Checks the SWQL query parser from ParseTreeFacade. Each query is parsed, written out with
 * toString and compared with a canonical form. The written text is then reparsed with the static
 * SWQLParser.parseQuery to show that output is stable. Further tests check that the generated
 * parser and tree walker share token names and that malformed input throws ParserException.
 */
package com.telletix.data.swql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telletix.data.ParserException;
import com.telletix.data.swql.grammar.SWQLTreeWalker;
import com.telletix.data.swql.parsetree.ParseTreeFacade;

import org.junit.jupiter.api.Test;

class SWQLParserTest {

    /**
     * Each test instance builds its own parser through the facade.
     */
    private final ISwqlParser parser = ParseTreeFacade.makeSwqlParser();

    // parses, writes the expected SWQL, and the written text parses back to the same text
    private void assertParses(String query, String expected) {
        // The second assertion reparses the written text, so any output form the parser cannot
        // read back fails even when the first comparison passes.
        String written = parser.parse(query).toString();
        assertEquals(expected, written);
        assertEquals(written, SWQLParser.parseQuery(written).toString());
    }

    @Test
    void parsesQueriesAndWritesThemBack() {
        // Identifiers are bracketed, string literals gain an N prefix, and each comparison is
        // wrapped in parentheses; NOT is written before the parenthesised LIKE.
        assertParses("SELECT NodeID, Caption FROM Orion.Nodes WHERE Vendor IN ('Cisco','HP') AND NOT Caption LIKE 'x%'",
                """
                SELECT [NodeID], [Caption]
                FROM [Orion].[Nodes]
                WHERE (([Vendor] IN (N'Cisco', N'HP')) AND NOT ([Caption] LIKE N'x%'))""");
        // Table aliases are written with an explicit AS, while the paging WITH clauses are kept on
        // the ORDER BY line.
        assertParses("SELECT DISTINCT TOP 10 n.Caption AS C FROM Orion.Nodes n LEFT JOIN Orion.Interfaces i "
                        + "ON n.NodeID = i.NodeID ORDER BY n.Caption DESC WITH ROWS 1 TO 5 WITH TOTALROWS",
                """
                SELECT DISTINCT TOP 10 [n].[Caption] AS C
                FROM [Orion].[Nodes] AS n
                LEFT JOIN [Orion].[Interfaces] AS i ON ([n].[NodeID] = [i].[NodeID])
                ORDER BY [n].[Caption] DESC WITH ROWS 1 TO 5 WITH TOTALROWS""");
        // The \s keeps the trailing space the writer emits after RETURN XML Raw, which a text
        // block would otherwise strip.
        assertParses("SELECT Vendor, COUNT(NodeID) AS Cnt FROM Orion.Nodes GROUP BY Vendor HAVING COUNT(NodeID) > 1 "
                        + "RETURN XML RAW",
                """
                SELECT [Vendor], COUNT([NodeID]) AS Cnt
                FROM [Orion].[Nodes]
                GROUP BY [Vendor]
                HAVING (COUNT([NodeID]) > 1)
                RETURN XML Raw\s""");
        // The writer puts a space after CASE and after WITH LIMITATION 3, and writes the @id
        // parameter unchanged.
        assertParses("SELECT CASE WHEN Status = 1 THEN 'Up' ELSE 'Down' END AS S, ToUpper(Caption) AS U "
                        + "FROM Orion.Nodes WHERE NodeID = @id WITH LIMITATION 3",
                """
                SELECT CASE\s
                WHEN ([Status] = 1) THEN N'Up'
                ELSE N'Down'
                END AS S, ToUpper([Caption]) AS U
                FROM [Orion].[Nodes]
                WHERE ([NodeID] = @id)
                WITH LIMITATION 3\s""");
        // lower-case keywords, comments, a simple CASE, an escaped quote, a UNION with and without parentheses
        assertParses("select case Status when 1 then N'it''s' end -- comment\n from [Orion.Nodes] /* x */ "
                        + "union all select 2 from Orion.Volumes union (select 3 from Orion.Interfaces) order by 1",
                """
                SELECT CASE [Status]
                WHEN 1 THEN N'it''s'
                END
                FROM [Orion.Nodes]
                UNION ALL
                (
                SELECT 2
                FROM [Orion].[Volumes]
                )
                UNION
                (
                SELECT 3
                FROM [Orion].[Interfaces]
                )
                ORDER BY 1 ASC""");
        // A subquery in FROM is written on its own lines inside parentheses, with its alias after
        // AS; the IN subquery stays inline.
        assertParses("SELECT x.NodeID FROM (SELECT NodeID FROM Orion.Nodes WHERE Status IN (SELECT Status FROM Orion.StatusInfo)) x",
                """
                SELECT [x].[NodeID]
                FROM\s
                (SELECT [NodeID]
                FROM [Orion].[Nodes]
                WHERE ([Status] IN (SELECT [Status]
                FROM [Orion].[StatusInfo]))
                ) AS x""");

        // parseLogicalExpression parses a bare condition without a query and brackets each part of
        // a dotted name separately.
        assertEquals("(([n].[Status] = 1) OR ([n].[Caption] IS NULL))",
                parser.parseLogicalExpression("n.Status = 1 OR n.Caption IS NULL").toString());
    }

    @Test
    void parserTokenNumbersMatchTheTreeWalker() {
        // Both generated classes must number their tokens identically, or trees built by the
        // parser would be misread by the walker.
        assertArrayEquals(SWQLTreeWalker.tokenNames, com.telletix.data.swql.grammar.SWQLParser.tokenNames);
    }

    @Test
    void syntaxErrorsThrowParserException() {
        // One case for each failure: missing select list, unterminated string, stray token after
        // an alias, and extra text after a condition.
        assertThrows(ParserException.class, () -> parser.parse("SELECT FROM WHERE"));
        assertThrows(ParserException.class, () -> parser.parse("SELECT Caption FROM Orion.Nodes WHERE Caption = 'abc"));
        assertThrows(ParserException.class, () -> parser.parse("SELECT Caption FROM Orion.Nodes n x"));
        assertThrows(ParserException.class, () -> parser.parseLogicalExpression("Status = 1 Caption"));
    }
}
