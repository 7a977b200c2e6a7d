package com.telletix.data.query.engine;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.XmlPathSegment;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IDetailedQueryResultReader;
import com.telletix.data.query.IToople;
import com.telletix.data.query.physicalqueryplan.OpBase;
import com.telletix.data.query.physicalqueryplan.PhysicalQueryPlanDumper;
import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.ReturnFormat;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.QueryExpr;
import com.telletix.data.util.TypeHelper;

import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Public interface for a query result reader.
 * 
 */
class TupleResultReader implements IDetailedQueryResultReader {
	private Iterator<IToople> enumerator;
	private final OpBase projectOp;
	private final EntityRef rootEntity;
	private final ReturnFormat returnFormat;
	private final QueryExpr query;

	private IToople currentTuple;

	TupleResultReader(OpBase projectOp, EntityRef rootEntity, ReturnFormat returnFormat, QueryExpr query) {
		if (projectOp == null) {
			throw new ArgumentNullException("projectOp");
		}
		if (rootEntity == null) {
			throw new ArgumentNullException("rootEntity");
		}
		if (query == null) {
			throw new ArgumentNullException("query");
		}
		this.projectOp = projectOp;
		this.rootEntity = rootEntity;
		this.returnFormat = returnFormat;
		this.query = query;
	}

	/**
	 * The GetFieldType method returns the System.Type of the specified field in
	 * the query result.
	 * 
	 * @param index
	 *            An Integer that indicates the field whose System.Type you want
	 *            to return.
	 * @return A Type representing the type of the field.
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.telletix.data.query.IQueryResultReader#getFieldType(java.lang.
	 * Integer)
	 */
	@Override
	public Class<?> getFieldType(int index) {
		return TypeHelper.getType(projectOp.getFieldMetadata().get(index).getFieldType());
	}

	/**
	 * The GetName method gets the name of the specified field in the query
	 * result.
	 * 
	 * @param index
	 *            An Integer that indicates the desired field.
	 * @return A String containing the name of the field.
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.telletix.data.query.IQueryResultReader#getName(java.lang.Integer)
	 */
	@Override
	public String getName(int index) {
		FieldMetadata metadata = projectOp.getFieldMetadata().get(index);
		if (metadata.getXmlPath() == null) {
			return metadata.getName();
		}
		List<XmlPathSegment> segments = metadata.getXmlPath().getSegments();
		return segments.get(segments.size() - 1).getName();
	}
	
	public void beginEnumeration() {
		enumerator = projectOp.iterator();
	}

	public boolean moveNext() {
		if (enumerator == null){
			beginEnumeration();
		}
		currentTuple = null;
		if (enumerator.hasNext()) {
			currentTuple = enumerator.next();
			return true;
		}
		return false;
	}

	public IToople getCurrent() {
		return currentTuple;
	}

	public int getFieldCount() {
		return projectOp.getFieldMetadata().size();
	}

	public int getFields() {
		return projectOp.getFieldMetadata().size();
	}

	public IQueryExpr getQuery() {
		return query;
	}

	public Object get(int index) {
		return currentTuple.get(index);
	}

	public Object get(String fieldName) {
		throw new UnsupportedOperationException();
	}

	public void close() {
		// Pass
	}
	
	public IEntityReference getSchema() {
		return rootEntity;
	}

	public boolean getFlatten() {
		return returnFormat == ReturnFormat.Raw;
	}

	public ReturnFormat getReturnFormat() {
		return returnFormat;
	}

	/**
	 * Dumps the QueryPlan for this ResultReader to the specified XmlTextWriter
	 * 
	 * @param writer
	 *            The XmlTextWriter to dump the QueryPlan to
	 */
	public void dumpQueryPlan(XMLStreamWriter writer) {
		try {
			new PhysicalQueryPlanDumper(writer).dump(projectOp);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}
	
	public Iterable<FieldMetadata> getFieldMetadata(){
		return projectOp.getFieldMetadata(); 
	}
}
