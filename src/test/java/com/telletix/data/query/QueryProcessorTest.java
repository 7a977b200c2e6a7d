/*
 * Runs SWQL text through QueryProcessor and checks each result as a list of strings: a header
 * line, then one '|'-joined line per row. Each query builds a new context from a schema resource
 * and makes it current before processing. The params map is read when that context is built, so
 * parameters must be stored before the query runs. The last context stays in a field, so a test
 * can check what a query left on it, such as total rows or limitation IDs.
 */
package com.telletix.data.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.data.ParserException;
import com.telletix.data.query.engine.QueryProcessor;
import com.telletix.data.swql.ReturnFormat;
import com.telletix.example.SwqlExample;

import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;

/**
 * Runs SWQL through QueryProcessor as a host does, with the example's Spring context, CSV provider
 * and catalog: once over the shipped example, then over the library schema in src/test/resources/query
 * (Lib.Item is abstract with Lib.Book and Lib.Disc in one table; Lib.Book adds a second table).
 */
class QueryProcessorTest {
    /**
     * Parameter values passed to createContext. JUnit's default per-method lifecycle gives each
     * test an empty map, and a name the SWQL refers to but the map lacks fails parsing.
     */
    private final Map<String, Object> params = new HashMap<>();
    /**
     * Replaced by every call to query; assertions read it right after the query whose side effects
     * they check.
     */
    private QueryExecutionContext context;

    /**
     * getResource returns null for a missing resource, so a wrong path fails here before any SWQL
     * is parsed; the reader comes back unread so callers can cast it or inspect metadata first.
     */
    private IQueryResultReader query(String schema, String swql) throws Exception {
        context = SwqlExample.createContext(Paths.get(QueryProcessorTest.class.getResource(schema).toURI()), params);
        QueryExecutionContext.setCurrent(context);
        return QueryProcessor.processQuery(swql, context);
    }

    /** The header line, then one line per row, values joined by '|'. */
    private static List<String> lines(IQueryResultReader reader) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // The header comes from getName, so aliases and hidden columns show up exactly as the
        // reader names them.
        for (int i = 0; i < reader.getFieldCount(); i++) {
            line.append(i > 0 ? "|" : "").append(reader.getName(i));
        }
        lines.add(line.toString());
        // Consumes the reader, so metadata checks have to happen before a reader is passed here.
        while (reader.moveNext()) {
            // Clears the builder once the header is stored, so one builder can be reused for every
            // row.
            line.setLength(0);
            for (int i = 0; i < reader.getFieldCount(); i++) {
                // DBNull.Value is matched by identity and printed as NULL; other values go through
                // append(Object), so a double prints as "21.0" while an int prints as "21".
                line.append(i > 0 ? "|" : "").append(reader.get(i) == DBNull.Value ? "NULL" : reader.get(i));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Shorthand for queries against the library schema.
     */
    private List<String> lib(String swql) throws Exception {
        return lines(query("/query/schema.xml", swql));
    }

    @Test
    void runsTheShippedExample() throws Exception {
        // edge-rtr has no interfaces but still yields one row with NULL, so navigating a
        // collection behaves as an outer join that adds one row per child.
        assertEquals(List.of("Caption|Interface", "core-rtr|Gi0/1", "core-rtr|Gi0/2", "db01|eth0", "edge-rtr|NULL", "web01|eth0", "web01|eth1"),
            lines(query("/example/schema.xml", "SELECT n.Caption, n.Interfaces.Name AS Interface FROM Example.Node n ORDER BY n.Caption")));
    }

    @Test
    void joinsNavigationAndInheritance() throws Exception {
        // The abstract base returns rows of both concrete types, and each Uri names the concrete
        // type, not Lib.Item.
        assertEquals(List.of("ItemID|Title|Uri", "100|Dune|swis://localhost/Example/Lib.Book/ItemID=100",
                "101|Emma|swis://localhost/Example/Lib.Book/ItemID=101", "200|Kind of Blue|swis://localhost/Example/Lib.Disc/ItemID=200",
                "201|Abbey Road|swis://localhost/Example/Lib.Disc/ItemID=201"),
            lib("SELECT ItemID, Title, Uri FROM Lib.Item ORDER BY ItemID"));
        // Pages lives in Lib.Book's second table; Emma has no row there, so Pages is NULL rather
        // than the row being dropped.
        assertEquals(List.of("Title|Pages", "Dune|612", "Emma|NULL"), lib("SELECT Title, Pages FROM Lib.Book"));
        assertEquals(List.of("Name|LoanID", "Bob|3", "Bob|4", "Cid|NULL"),
            lib("SELECT m.Name, l.LoanID FROM Lib.Member m LEFT JOIN Lib.Loan l ON l.MemberID = m.MemberID WHERE m.MemberID <> 1"));
        // A non-equality condition: only Bob's loans (MemberID 2) exceed Ann's ID 1, while Bob and
        // Cid match nothing and are kept with NULL.
        assertEquals(List.of("Name|LoanID", "Ann|3", "Ann|4", "Bob|NULL", "Cid|NULL"),
            lib("SELECT m.Name, l.LoanID FROM Lib.Member m LEFT JOIN Lib.Loan l ON l.MemberID > m.MemberID"));
        // With no ORDER BY, book rows (loans 1, 3, 4) come before the disc loan 2.
        assertEquals(List.of("LoanID|Title", "1|Dune", "3|Emma", "4|Dune", "2|Kind of Blue"),
            lib("SELECT l.LoanID, i.Title FROM Lib.Loan l INNER JOIN Lib.Item i ON i.ItemID = l.ItemID"));
        // Comma joins filtered in WHERE act as inner joins; joining Lib.Book drops loan 2, whose
        // item is a disc.
        assertEquals(List.of("Name|Title", "Ann|Dune", "Bob|Emma", "Bob|Dune"),
            lib("SELECT m.Name, i.Title FROM Lib.Member m, Lib.Loan l, Lib.Book i WHERE l.MemberID = m.MemberID AND i.ItemID = l.ItemID"));
        // A cross join with an empty subquery returns the header and no rows.
        assertEquals(List.of("Name"), lib("SELECT m.Name FROM Lib.Member m, (SELECT LoanID FROM Lib.Loan WHERE Days > 100) x"));
        assertEquals(List.of("Name|LoanID", "Ann|1", "Ann|2", "Bob|3", "Bob|4", "Cid|NULL"), lib("SELECT m.Name, m.Loans.LoanID FROM Lib.Member m"));
        // A loan's Uri is nested under its member's Uri through the Loans navigation.
        assertEquals(List.of("LoanID|Name|Uri", "3|Bob|swis://localhost/Example/Lib.Member/MemberID=2/Loans/LoanID=3"),
            lib("SELECT l.LoanID, l.Member.Name, l.Uri FROM Lib.Loan l WHERE l.LoanID = 3"));
    }

    @Test
    void uriConditionsSelectTheSameRowsAsKeys() throws Exception {
        assertEquals(List.of("LoanID", "3"), lib("SELECT LoanID FROM Lib.Loan WHERE Uri = 'swis://localhost/Example/Lib.Member/MemberID=2/Loans/LoanID=3'"));
        assertEquals(List.of("Title", "Kind of Blue"), lib("SELECT Title FROM Lib.Item WHERE Uri = 'swis://localhost/Example/Lib.Disc/ItemID=200'"));
        // The key 200 belongs to a disc, so a Book Uri with that key matches nothing; the type in
        // the Uri counts as well as the key.
        assertEquals(List.of("Title"), lib("SELECT Title FROM Lib.Item WHERE Uri = 'swis://localhost/Example/Lib.Book/ItemID=200'"));
    }

    @Test
    void aggregatesAndGrouping() throws Exception {
        // Member 1 has Days 14 and 7, giving SUM 21, AVG 10.5, MIN 7 and MAX 14; member 2 has 21
        // and NULL, so COUNT(*) is 2 but COUNT(Days) is 1 and AVG is 21.0.
        assertEquals(List.of("MemberID|C|CD|S|A|MI|MA", "1|2|2|21|10.5|7|14", "2|2|1|21|21.0|21|21"),
            lib("SELECT MemberID, COUNT(*) AS C, COUNT(Days) AS CD, SUM(Days) AS S, AVG(Days) AS A, MIN(Days) AS MI, MAX(Days) AS MA FROM Lib.Loan GROUP BY MemberID"));
        // Member 1's minimum is 7 and fails HAVING; member 2's minimum is 21 and passes.
        assertEquals(List.of("MemberID", "2"), lib("SELECT MemberID FROM Lib.Loan GROUP BY MemberID HAVING MIN(Days) > 10"));
        // Loan ItemIDs are 100, 200, 101 and 100, so 4 rows hold 3 distinct items.
        assertEquals(List.of("C|D", "4|3"), lib("SELECT COUNT(*) AS C, COUNT(DISTINCT ItemID) AS D FROM Lib.Loan"));
        // An aggregate over no rows still returns one row holding 0.
        assertEquals(List.of("C", "0"), lib("SELECT COUNT(*) AS C FROM Lib.Loan WHERE Days > 100"));
        // a base entity runs once per concrete type; a subquery gives one total over all of them
        assertEquals(List.of("C|S", "4|25.75"), lib("SELECT COUNT(*) AS C, SUM(x.Price) AS S FROM (SELECT Price FROM Lib.Item) x"));
    }

    @Test
    void orderingWindowsAndUnions() throws Exception {
        // Days descending gives 21, 14, 7 (loans 3, 1, 2); loan 4 has NULL Days and sorts last.
        assertEquals(List.of("LoanID", "3", "1", "2", "4"), lib("SELECT LoanID FROM Lib.Loan ORDER BY Days DESC, LoanID"));
        assertEquals(List.of("MemberID", "1", "2"), lib("SELECT DISTINCT MemberID FROM Lib.Loan"));
        assertEquals(List.of("LoanID", "4", "3"), lib("SELECT TOP 2 LoanID FROM Lib.Loan ORDER BY LoanID DESC"));
        // Four copies of 4 loans cross-join to 4^4 = 256 rows, and TOP 100 PERCENT keeps all of
        // them.
        assertEquals(List.of("C", "256"), lib("SELECT COUNT(*) AS C FROM (SELECT TOP 100 PERCENT a.LoanID, b.LoanID AS B, c.LoanID AS CC, d.LoanID AS D "
            + "FROM Lib.Loan a, Lib.Loan b, Lib.Loan c, Lib.Loan d) x"));
        // 50 percent of 4 rows is 2.
        assertEquals(List.of("LoanID", "1", "2"), lib("SELECT TOP 50 PERCENT LoanID FROM Lib.Loan ORDER BY LoanID"));
        // The row range is 1-based and inclusive; TOTALROWS stores the count before paging, 4 as a
        // long, under the TotalRows item.
        assertEquals(List.of("LoanID", "2", "3"), lib("SELECT LoanID FROM Lib.Loan ORDER BY LoanID WITH ROWS 2 TO 3 WITH TOTALROWS"));
        assertEquals(4L, context.getItems().get("TotalRows"));
        // An upper bound of Integer.MAX_VALUE stops at the last row and returns rows 3 and 4.
        assertEquals(List.of("LoanID", "3", "4"), lib("SELECT LoanID FROM Lib.Loan ORDER BY LoanID WITH ROWS 3 TO 2147483647 WITH TOTALROWS"));
        // UNION ALL keeps duplicates: the four loan ItemIDs, then the book IDs 100 and 101.
        assertEquals(List.of("ItemID", "100", "200", "101", "100", "100", "101"), lib("SELECT ItemID FROM Lib.Loan UNION ALL (SELECT ItemID FROM Lib.Book)"));
        // UNION removes duplicates and keeps first-seen order.
        assertEquals(List.of("ItemID", "100", "200", "101"), lib("SELECT ItemID FROM Lib.Loan UNION (SELECT ItemID FROM Lib.Book)"));
        assertEquals(List.of("T", "Dune", "Kind of Blue"), lib("SELECT x.T FROM (SELECT Title AS T FROM Lib.Item WHERE Price > 5) x ORDER BY x.T"));
        assertEquals(List.of("L|Name", "1|Ann", "3|Bob", "4|Bob"), lib("SELECT x.L, m.Name FROM (SELECT LoanID AS L, MemberID AS M FROM Lib.Loan) x "
            + "INNER JOIN Lib.Member m ON m.MemberID = x.M WHERE x.L = 1 OR m.Name = 'Bob' ORDER BY x.L"));
    }

    @Test
    void functionsAndNulls() throws Exception {
        // AND binds tighter than OR, so ItemID 201 qualifies through the IN branch alone.
        assertEquals(List.of("Title", "Dune", "Emma", "Abbey Road"),
            lib("SELECT Title FROM Lib.Item WHERE Title LIKE '%e%' AND NOT (Price > 10) OR ItemID IN (201)"));
        assertEquals(List.of("Title", "Abbey Road"), lib("SELECT Title FROM Lib.Item WHERE Price IS NULL"));
        // SubString starts at 1 ("Emma" gives "mma"); Round(4.25, 0) is 4.0, Ceiling is 5.0; a
        // NULL Price makes each numeric function NULL, IsNull replaces it with 0.5, and Concat
        // turns ItemID into text.
        assertEquals(List.of("U|L|S|T|R|F|C|A|N|CC", "EMMA|emma|mma|101|4.0|4.0|5.0|4.25|4.25|Emma#101",
                "ABBEY ROAD|abbey road|bbe|201|NULL|NULL|NULL|NULL|0.5|Abbey Road#201"),
            lib("SELECT ToUpper(Title) AS U, ToLower(Title) AS L, SubString(Title, 2, 3) AS S, ToString(ItemID) AS T, Round(Price, 0) AS R, "
                + "Floor(Price) AS F, Ceiling(Price) AS C, Abs(0 - Price) AS A, IsNull(Price, 0.5) AS N, Concat(Title, '#', ItemID) AS CC "
                + "FROM Lib.Item WHERE ItemID IN (101, 201)"));
        // For Days 14: 14*2+1 = 29 and 14/7 = 2. NULL Days makes the arithmetic NULL, and CASE
        // reaches the IS NULL branch because Days > 10 is not true.
        assertEquals(List.of("LoanID|X|M|D|K|W", "1|29|-14|2|long|Ann", "2|15|-7|1|short|Ann", "3|43|-21|3|long|other", "4|NULL|NULL|NULL|open|other"),
            lib("SELECT LoanID, Days * 2 + 1 AS X, -Days AS M, Days / 7 AS D, CASE WHEN Days > 10 THEN 'long' WHEN Days IS NULL THEN 'open' ELSE 'short' END AS K, "
                + "CASE MemberID WHEN 1 THEN 'Ann' ELSE 'other' END AS W FROM Lib.Loan"));
        // Cid has no Joined date, so Year, Month and DayDiff are all NULL.
        assertEquals(List.of("Name|Y|M|D", "Ann|2023|5|238", "Bob|2024|1|1", "Cid|NULL|NULL|NULL"),
            lib("SELECT Name, Year(Joined) AS Y, Month(Joined) AS M, DayDiff(Joined, DateTime('2024-01-03T12:00:00Z')) AS D FROM Lib.Member"));
        // Both integer divisions round to the nearest whole number: 7/2 gives 4 and 5000000003/2
        // gives 2500000002; the second value is beyond int range, so it is held as a long.
        assertEquals(List.of("I|L", "4|2500000002"), lib("SELECT TOP 1 7 / 2 AS I, 5000000003 / 2 AS L FROM Lib.Member"));
        assertEquals(List.of("LoanID|Fine", "3|2.25"), lib("SELECT LoanID, Fine FROM Lib.Loan WHERE Fine > 1"));
    }

    @Test
    void parameters() throws Exception {
        // Stored before lib builds the context that reads them.
        params.put("m", 1);
        params.put("d", 10);
        params.put("items", new int[] {100, 200});
        assertEquals(List.of("LoanID", "1"), lib("SELECT LoanID FROM Lib.Loan WHERE MemberID = @m AND Days > @d"));
        // An array parameter expands into the IN list: items 100 and 200 match loans 1, 2 and 4.
        assertEquals(List.of("LoanID", "1", "2", "4"), lib("SELECT LoanID FROM Lib.Loan WHERE ItemID IN @items"));
        assertEquals(List.of("LoanID", "3"), lib("SELECT LoanID FROM Lib.Loan WHERE ItemID NOT IN @items"));
        // An unbound parameter is rejected while parsing, not treated as NULL.
        assertThrows(ParserException.class, () -> lib("SELECT LoanID FROM Lib.Loan WHERE MemberID = @missing"));
    }

    @Test
    void withAndReturnOptions() throws Exception {
        // SCHEMAONLY returns one metadata row per selected column, with .NET type names, instead
        // of data.
        assertEquals(List.of("Index|Name|Alias|Type|DataType|Entity", "0|Title|Title|property|System.String|Lib.Book", "1|Pages|Pages|property|System.Int32|Lib.Book"),
            lib("SELECT Title, Pages FROM Lib.Book WITH SCHEMAONLY"));
        // Nested correlated subqueries add no columns; only the outer select list is described.
        assertEquals(List.of("Index|Name|Alias|Type|DataType|Entity", "0|Name|Name|property|System.String|Lib.Member"),
            lib("SELECT m.Name FROM Lib.Member m WHERE m.MemberID IN (SELECT l.MemberID FROM Lib.Loan l "
                + "WHERE l.ItemID IN (SELECT b.ItemID FROM Lib.Book b WHERE b.ItemID = l.ItemID)) WITH SCHEMAONLY"));

        assertEquals(List.of("LoanID", "1"), lib("SELECT LoanID FROM Lib.Loan WHERE LoanID = 1 WITH LIMITATION 7"));
        // The number given in WITH LIMITATION is recorded on the context.
        assertEquals(List.of(7), context.getLimitationIDs());

        IDetailedQueryResultReader reader = (IDetailedQueryResultReader) query("/query/schema.xml", "SELECT LoanID FROM Lib.Loan WITH QUERYPLAN");
        StringWriter plan = new StringWriter();
        XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(plan);
        // QUERYPLAN readers can write their operator tree as XML; flush comes before reading the
        // StringWriter because the stream writer may buffer.
        reader.dumpQueryPlan(xml);
        xml.flush();
        assertTrue(plan.toString().contains("ProviderScanOp"), plan.toString());

        // RETURN XML AUTO adds two hidden key columns after the selected ones, and their XML paths
        // are null; the metadata is read before lines consumes the rows.
        reader = (IDetailedQueryResultReader) query("/query/schema.xml", "SELECT m.Name, m.Loans.Days FROM Lib.Member m WHERE m.MemberID = 1 RETURN XML AUTO");
        assertEquals(ReturnFormat.Auto, reader.getReturnFormat());
        List<String> paths = new ArrayList<>();
        reader.getFieldMetadata().forEach(field -> paths.add(String.valueOf(field.getXmlPath())));
        assertEquals(List.of("m[EntityType=Lib.Member]/@Name", "m[EntityType=Lib.Member]/#Loans/Loan[EntityType=Lib.Loan]/@Days", "null", "null"), paths);
        assertEquals(List.of("Name|Days|T1.MemberID|T2._XmlKey2", "Ann|14|1|1", "Ann|7|1|2"), lines(reader));
    }

    @Test
    void deferredReaderAndErrors() throws Exception {
        context = SwqlExample.createContext(Paths.get(QueryProcessorTest.class.getResource("/query/schema.xml").toURI()), params);
        QueryExecutionContext.setCurrent(context);
        // The reader is created only when getReader is called; COUNT(*) is typed as a primitive
        // int.
        IQueryResult result = QueryProcessor.processQueryWithDeferredReaderCreation("SELECT COUNT(*) AS C FROM Lib.Member", context);
        IQueryResultReader reader = result.getReader();
        assertEquals(int.class, reader.getFieldType(0));
        assertEquals(List.of("C", "3"), lines(reader));

        // An unknown entity throws its own exception type, while unknown properties and functions
        // fail as parse errors.
        assertThrows(EntityNotFoundException.class, () -> lib("SELECT X FROM Lib.Nope"));
        assertThrows(ParserException.class, () -> lib("SELECT Nope FROM Lib.Member"));
        ParserException function = assertThrows(ParserException.class, () -> lib("SELECT Nope(Name) AS X FROM Lib.Member"));
        assertEquals("Unknown function 'Nope'", function.getMessage());
    }
}
