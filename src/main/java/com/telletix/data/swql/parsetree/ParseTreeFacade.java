package com.telletix.data.swql.parsetree;

import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.swql.ISwqlExpressionFactory;
import com.telletix.data.swql.ISwqlParser;
import com.telletix.data.swql.SWQLParser;
import com.telletix.data.swql.ast.SwqlExpressionFactory;

/**
 * Instances of the <code>ParseTreeFacade</code> class manage instantiations of <code>ISwqlParser</code> and <code>ISwqlExpressionFactory</code> implementations.
 */
public final class ParseTreeFacade
{
    /**
     * Serves as a factory, both simple and static, that returns an <code>ISwqlExpressionFactory</code> instance.
     *
     * @param catalog The data provider catalog used to resolve data provider alias usage.
     * @return A non-null <code>ISwqlExpressionFactory</code>.
     *
     * @see com.telletix.data.query.IDataProviderCatalog
     */
    public static ISwqlExpressionFactory makeSwqlExpressionFactory(IDataProviderCatalog catalog)
    {
        return new SwqlExpressionFactory(catalog);
    }

   /**
    * Serves as a factory, both simple and static, that returns an <code>ISwqlParser</code> instance.
    *
    * @return A non-null <code>ISwqlParser</code>.
    */
    public static ISwqlParser makeSwqlParser()
    {
        return new SWQLParser();
    }
}
