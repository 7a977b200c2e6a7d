package com.telletix.data.swql;

/** WITH QUERYPLAN clause */
public interface IWithQueryPlanClause extends IWithClause {
}
