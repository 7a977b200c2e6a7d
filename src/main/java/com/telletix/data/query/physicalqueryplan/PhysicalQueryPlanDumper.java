/*
 * Serializes a physical query plan operator tree into XML through a caller-supplied StAX writer.
 * The public dump method writes one op element per operator: it adds a type attribute and then the
 * sections for the operator kinds it matches, such as selectors, group-by keys, sort keys or
 * row-window bounds. It then writes the field metadata and recurses into the children, so the
 * element nesting mirrors the tree. The dumper never starts or ends the XML document itself, so
 * the caller must do that and flush the writer.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.query.expressions.ExpressionDumper;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class PhysicalQueryPlanDumper
{
    private final XMLStreamWriter _writer;

    public PhysicalQueryPlanDumper(XMLStreamWriter writer)
    {
        _writer = writer;
    }

    /**
     * Opens an op element and closes it only after every nested section and child has been
     * written, so each call emits one well-formed subtree.
     */
    public void dump(OpBase op) throws XMLStreamException
    {
        _writer.writeStartElement("op");
        _writer.writeAttribute("type", op.getClass().getSimpleName());

        if (op instanceof ProjectOp)
        {
            dumpSelectors(((ProjectOp) op).getSelectors());
        }
        // The checks are independent ifs, not else-ifs, so an operator matching several types gets
        // every matching section.
        if (op instanceof CollatingProjectOp)
        {
            dumpGroupByKeys(((CollatingProjectOp) op).getGroupByKeys());
            // Collating sort keys reuse the quicksort key format, so both operator kinds produce
            // identical key elements.
            dumpQuickSortOpKeys(((CollatingProjectOp) op).getSortKeys());
        }
        if (op instanceof QuicksortOp)
        {
            dumpQuickSortOpKeys(((QuicksortOp) op).getSortKeys());
        }

        // These values become attributes of the op element, and StAX accepts attributes only while
        // that element's start tag is still open, before any nested element is begun.
        if (op instanceof RowPercentScanOp)
        {
            _writer.writeAttribute("topPercent", ((RowPercentScanOp)op).getPercentage().toString());
        }

        if (op instanceof RowWindowOp)
        {
            RowWindowOp rowWindowOp = (RowWindowOp)op;
            if (rowWindowOp != null)
            {
                _writer.writeAttribute("from", rowWindowOp.getFromRowNumber().toString());
                _writer.writeAttribute("to", rowWindowOp.getToRowNumber().toString());
                _writer.writeAttribute("withTotalRows", Boolean.toString(rowWindowOp.withTotalRows()));
            }
        }

        dumpFieldMetadata(op.getFieldMetadata());
        // Recursion depth equals the tree depth. A leaf operator still gets an empty children
        // element.
        dumpOps(op.getChildren());
        _writer.writeEndElement();
    }

    private void dumpQuickSortOpKeys(Iterable<SortKey> sortKeys)
            throws XMLStreamException
    {
        // An empty key list still produces an empty sortKeys element.
        _writer.writeStartElement("sortKeys");
        for (SortKey key : sortKeys)
        {
            _writer.writeStartElement("key");
            _writer.writeAttribute("expr", ExpressionDumper.dump(key.getExpression()));
            _writer.writeAttribute("ascending", key.isAscending() ? "true" : "false");
            _writer.writeEndElement();
        }
        _writer.writeEndElement();
    }

    private void dumpGroupByKeys(Iterable<Expression> list)
            throws XMLStreamException
    {
        _writer.writeStartElement("groupByKeys");
        for (Expression key : list)
        {
            _writer.writeStartElement("key");
            _writer.writeAttribute("expr", ExpressionDumper.dump(key));
            _writer.writeEndElement();
        }
        _writer.writeEndElement();
    }

    private void dumpSelectors(Iterable<Selector> selectors)
            throws XMLStreamException
    {
        _writer.writeStartElement("selectors");
        for (Selector selector : selectors)
        {
            _writer.writeStartElement("selector");
            _writer.writeAttribute("name", selector.getName());
            _writer.writeAttribute("type", selector.getTypeInformation().toString());
            _writer.writeAttribute("expression", ExpressionDumper.dump(selector.getExpression()));
            _writer.writeEndElement();
        }
        _writer.writeEndElement();
    }

    private void dumpOps(Iterable<OpBase> childOps)
            throws XMLStreamException
    {
        _writer.writeStartElement("children");
        for (OpBase child : childOps)
            dump(child);
        _writer.writeEndElement();
    }

    private void dumpFieldMetadata(Iterable<FieldMetadata> fieldMetadata)
            throws XMLStreamException
    {
        _writer.writeStartElement("metaData");
        for (FieldMetadata metadata : fieldMetadata)
        {
            _writer.writeStartElement("field");
            _writer.writeAttribute("name", metadata.getName());
            _writer.writeAttribute("type", metadata.getFieldType().toString());
            _writer.writeAttribute("ordinal", Integer.toString(metadata.getOrdinal()));
            // A field without an XML path simply omits the xmlPath attribute.
            if (metadata.getXmlPath() != null)
                _writer.writeAttribute("xmlPath", metadata.getXmlPath().toString());
            _writer.writeEndElement();
        }
        _writer.writeEndElement();
    }

}
