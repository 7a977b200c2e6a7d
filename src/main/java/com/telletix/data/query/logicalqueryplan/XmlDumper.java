/*
 * Serializes a logical query plan tree into XML through a StAX XMLStreamWriter by visiting each
 * node's op. `dump` asks the op to accept this visitor, which calls back the matching `visit`
 * overload with the node. Each overload opens an element named for the op and writes its
 * attributes, its outputs and any condition text. It then visits the child nodes and closes the
 * element, so the XML nesting mirrors the plan tree. Every overload catches its own
 * XMLStreamException and prints it.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.swql.ParseTreeDumper;
import com.telletix.data.swql.ast.SwqlExpression;

import java.io.StringWriter;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlDumper extends OpVisitor {

	/**
	 * Shared by every visit method; because children write into whatever element is still open,
	 * each method must close exactly the elements it opened.
	 */
	private XMLStreamWriter writer;

	public XmlDumper(XMLStreamWriter writer) {
		if (writer == null)
			throw new ArgumentNullException("writer");

		this.writer = writer;
	}

	public void dump(Node node) {
		node.getOp().accept(this, node);
	}

	/**
	 * Uses the default factory over an in-memory buffer and closes the writer after dumping so
	 * buffered text reaches the StringWriter. No start-document call is made, so the result has no
	 * XML declaration. On a stream or factory error the trace is printed and whatever text was
	 * already written is returned, possibly an empty string.
	 */
	static String dumpToString(Node node) {
		StringWriter stringWriter = new StringWriter();

		try {
			XMLStreamWriter writer = XMLOutputFactory.newFactory().createXMLStreamWriter(stringWriter);
			XmlDumper dumper = new XmlDumper(writer);
			dumper.dump(node);

			writer.close();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}

		return stringWriter.toString();
	}

	@Override
	void visit(SelectionOp op, Node node) {
		try {
			writer.writeStartElement("selectionOp");

			dumpOutputs(op);

			// The condition is rendered into a StringBuilder by ParseTreeDumper and written as
			// escaped character data, not as nested elements.
			writer.writeStartElement("condition");
			StringBuilder sb = new StringBuilder();
			com.telletix.data.query.swql.ParseTreeDumper dumper = new com.telletix.data.query.swql.ParseTreeDumper(
					sb);
			op.getCondition().accept(dumper);
			writer.writeCharacters(sb.toString());
			writer.writeEndElement();

			// Children go inside selectionOp, after the outputs and condition, so the input plan
			// appears nested under the filter.
			visitChildren(node);

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	void visit(UnionOp op, Node node) {
		try {
			writer.writeStartElement("unionOp");

			dumpOutputs(op);

			visitChildren(node);

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	void visit(ProjectionOp op, Node node) {
		try {
			writer.writeStartElement("projectionOp");

			dumpOutputs(op);

			visitChildren(node);

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	void visit(SubqueryOp subQueryOp, Node node) {
		try {
			writer.writeStartElement("subQueryOp");
			// The subquery's name becomes an attribute; its children are dispatched one by one
			// with accept, the same way dump handles the root.
			writer.writeAttribute("name", subQueryOp.getName());

			dumpOutputs(subQueryOp);

			for (Node child : node.getChildren()) {
				child.getOp().accept(this, child);
			}

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(ProductOp op, Node node) {
		try {
			writer.writeStartElement("productOp");

			dumpOutputs(op);

			for (Node child : node.getChildren()) {
				child.getOp().accept(this, child);
			}

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(QueryPlan exp, Node node) {
		try {
			writer.writeStartElement("queryPlan");
			visitChildren(node);
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(ScanOp rel, Node node) {
		try {
			// A scan is a leaf: the entity alias becomes the name, the table identity becomes the
			// type, and no children are visited.
			writer.writeStartElement("tableScan");
			writer.writeAttribute("name", rel.getEntityRef().getAlias());
			writer.writeAttribute("type", rel.getEntityRef().getTable().getIdentity());

			dumpOutputs(rel);

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(PassThroughScanOp rel, Node node) {
		try {
			// Pass-through scans record only the select statement's toString text, with no outputs
			// element.
			writer.writeStartElement("passThrough");
			writer.writeCharacters(rel.getSelectStatement().toString());
			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(InnerJoinOp joinOp, Node node) {
		try {
			writer.writeStartElement("joinOp");

			dumpOutputs(joinOp);

			writer.writeStartElement("condition");
			StringBuilder sb = new StringBuilder();
			com.telletix.data.query.swql.ParseTreeDumper dumper = new com.telletix.data.query.swql.ParseTreeDumper(
					sb);
			joinOp.getCondition().accept(dumper);
			writer.writeCharacters(sb.toString());
			writer.writeEndElement();

			// Only the first two children are written, first then second, so the left input always
			// precedes the right in the output.
			visitNode(node.getChildren().get(0));
			visitNode(node.getChildren().get(1));

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(LeftOuterJoinOp joinOp, Node node) {
		try {
			writer.writeStartElement("leftOuterJoinOp");

			dumpOutputs(joinOp);

			writer.writeStartElement("condition");
			StringBuilder sb = new StringBuilder();
			com.telletix.data.query.swql.ParseTreeDumper dumper = new com.telletix.data.query.swql.ParseTreeDumper(
					sb);
			joinOp.getCondition().accept(dumper);
			writer.writeCharacters(sb.toString());
			writer.writeEndElement();

			visitNode(node.getChildren().get(0));
			visitNode(node.getChildren().get(1));

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(SortOp sortOp, Node node) {
		try {
			writer.writeStartElement("sortOp");

			dumpOutputs(sortOp);

			writer.writeStartElement("columns");

			// Each sort key becomes a column element holding the expression's toString and ASC
			// when isAscending is true, otherwise DESC.
			for (SortKey sortKey : sortOp.getSortKeys()) {
				writer.writeStartElement("column");
				writer.writeAttribute("expr", sortKey.getExpression().toString());
				writer.writeAttribute("direction", sortKey.isAscending() ? "ASC" : "DESC");
				writer.writeEndElement();
			}
			writer.writeEndElement();

			// Only the first child is written as the sort's input.
			visitNode(node.getChildren().get(0));

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(GroupByOp groupByOp, Node node) {
		try {
			writer.writeStartElement("groupBy");

			dumpOutputs(groupByOp);

			writer.writeStartElement("columns");
			// Group keys are written in the order the op returns them, each as its expression's
			// toString.
			for (SwqlExpression key : groupByOp.getGroupByKeys()) {
				writer.writeStartElement("column");
				writer.writeAttribute("expr", key.toString());
				writer.writeEndElement();
			}
			writer.writeEndElement();

			visitNode(node.getChildren().get(0));

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(RowWindowOp rowWindowOp, Node node) {
		try {
			writer.writeStartElement("rowWindowOp");
			// Window bounds and the total-rows flag are written as attribute strings before the
			// outputs.
			writer.writeAttribute("fromRowNumber", rowWindowOp.getFromRowNumber().toString());
			writer.writeAttribute("toRowNumber", rowWindowOp.getToRowNumber().toString());
			writer.writeAttribute("withTotalRows", Boolean.toString(rowWindowOp.getWithTotalRows()));

			dumpOutputs(rowWindowOp);

			visitNode(node.getChildren().get(0));

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(RowPercentageOp rowPercentageOp, Node node) {
		try {
			writer.writeStartElement("rowPercentageOp");
			writer.writeAttribute("percentage", rowPercentageOp.getPercentage().toString());

			dumpOutputs(rowPercentageOp);

			visitNode(node.getChildren().get(0));

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visit(QuerySchemaEnumerationOp querySchemaEnumerationOp, Node node) {
		try {
			// Written as an empty element, with no outputs and no children visited.
			writer.writeStartElement("querySchemaEnumerationOp");

			writer.writeEndElement();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one output element per VarRef with its full name, type information and kind. An op
	 * with no outputs still gets an empty outputs element. Stream errors propagate to the calling
	 * visit method, which catches them.
	 */
	private void dumpOutputs(Op op) throws XMLStreamException {
		writer.writeStartElement("outputs");
		for (VarRef output : op.getOutputs()) {
			writer.writeStartElement("output");
			writer.writeAttribute("name", output.getFullName());
			writer.writeAttribute("type", output.getTypeInformation().toString());
			writer.writeAttribute("kind", output.getKind().toString());
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}
}
