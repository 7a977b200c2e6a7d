package com.telletix.data.query;

import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.ReturnFormat;

import javax.xml.stream.XMLStreamWriter;

/**
 * A query result reader that also exposes the schema, field metadata and query plan.
 */
public interface IDetailedQueryResultReader extends IQueryResultReader
{
	/**
	 * Gets the query schema.
	 * @return The query schema.
	 */
	IEntityReference getSchema();
	
	/**
	 * Dump the query plan to the Xml stream writer.
	 * @param xml The result updater.
	 */	
	void dumpQueryPlan(XMLStreamWriter xml);
	
	/**
	 * Get the result fields' metadata.
	 * @return The result fields' metadata.
	 */
	Iterable<FieldMetadata> getFieldMetadata();
	
	/**
	 * Get the return format.
	 * @return The return format.
	 */
	ReturnFormat getReturnFormat();
}
