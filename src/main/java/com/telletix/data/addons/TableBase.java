package com.telletix.data.addons;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchemaFactory;
import com.telletix.data.query.IToople;
import com.telletix.data.query.IToopleFactory;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.swql.IStorageEntityReference;

import java.util.List;

/**
 * Base object for data provider implementations to derive from.
 *
 */
public abstract class TableBase {
	protected final ISchemaFactory schemaFactory;

	protected TableBase(ISchemaFactory schemaFactory) {
		this.schemaFactory = schemaFactory;
	}

	public abstract String getEntityName();

	/**
	 * Returns the list of columns or physical properties that are exposed by the data source implementation.
	 * @return the list of properties for the scan.
	 */
	public List<IProperty> getColumns() {
		throw new UnsupportedOperationException("Not expecting to retrieve properties");
	}	

	/**
	 * Creates a table scan from the list of properties object extracted from the query expression
	 * @param toopleFactory the IToopleFactory object used to generate the scan
	 * @param entityRef the IStorageEntityReference of the table for the scan
	 * @param properties the list of properties object referenced in the query
	 * @return the list of tooples produced by the scan
	 */
	public List<IToople> createTableScan(IToopleFactory toopleFactory, IStorageEntityReference entityRef, Iterable<IProperty> properties)
	{
		throw new UnsupportedOperationException("Not expecting to create a scan table");
	}

	/**
	 * Creates a filtered table scan from the list of properties object extracted from the query expression and the filter predicate from the WHERE clause
	 * targeting a specific table entity
	 * @param toopleFactory the IToopleFactory object used to generate the scan
	 * @param entityRef the IStorageEntityReference of the table for the scan
	 * @param properties the list of properties object referenced in the query
	 * @param filter the filter predicate to refine the scan
	 * @return the list of tooples matching the filter
	 */
	public List<IToople> createFilteredRelation(IToopleFactory toopleFactory, IStorageEntityReference entityRef, Iterable<IProperty> properties, IExpression filter)
	{
		throw new UnsupportedOperationException("Not expecting to create a filtered relation");
	}

	/**
	 * Indicates if the implementers wants to add a filter on the table being scan
	 * @return a bool set to true if the data source supports filtering
	 */	
	public boolean supportsFilters()
	{
		return false;
	}

	/**
	 * Indicates if the implementers support pass-through.
	 * @return a bool set to true if the data source supports pass-through
	 */	
	public boolean supportsPassthrough()
	{
		return false;
	}

	/**
	 * Creates a property based on the typeName requested
	 * @param name the name of the property to add
	 * @param typeName the type name of the property
	 * @return a IProperty object of the requested type
	 */
	protected IProperty createProperty(String name, String typeName) {
		return schemaFactory.createProperty(name, typeName);
	}
}
