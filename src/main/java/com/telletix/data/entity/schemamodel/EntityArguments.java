/*
 * Holds an entity's argument list. Internal.Read collects an Internal for each argument child of
 * an arguments XML element. The outer EntityArguments wraps that Internal and builds a dictionary
 * of outer EntityArgument elements the first time they are requested. That dictionary is cached in
 * _arguments and iterated read-only through the IEntityArgument interface.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class EntityArguments extends SchemaElement implements IEntityArguments {

	/// <summary>
	/// Gets the number of arguments in the collection.
	/// </summary>
	public int count() { return getInternalArgumentsElement().getArgumentCount(); }

	/// <summary>
	/// Gets the arguments.
	/// </summary>
	/// <value>The arguments.</value>
	public ISchemaElementLookup<EntityArgument> getArguments()
	{
		// Builds the dictionary only on a call where count is above zero. With zero arguments it
		// stays null and null is returned, so callers should check count first.
		if (_arguments == null && count() > 0)
		{
			_arguments = new SchemaElementDictionary<EntityArgument>();
			for (EntityArgument.Internal a : getInternalArgumentsElement().getArguments())
			{
				// Each internal argument is wrapped with this element as its parent.
				_arguments.add(a.getOuterSchemaElement(this));
			}
		}
		return _arguments;
	}

	/**
	 *  Constructor.
	 * @param parent Schema parent element
	 * @param internalElement Element node from XML mapping file 
	 */
	public EntityArguments(SchemaElement parent, Internal internalElement) {
		super(parent, internalElement);
	}

	  /// <summary>
    /// Gets the internal element for this element
    /// </summary>
    /// <value>The internal arguments element</value>
    public Internal getInternalArgumentsElement()
    {
        return (Internal)getInternalElement();
    }
    
	@Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

	/**
	 * Lazily filled cache of outer arguments, null until getArguments runs with a non-empty list.
	 */
	private SchemaElementDictionary<EntityArgument> _arguments;

	public static class Internal extends SchemaElement.Internal<EntityArguments> {

		private final SchemaElementListInternal<EntityArgument.Internal> _arguments;

		public Internal() {
			// No list is kept here, so getArgumentCount reports 0 and getArguments returns null.
			_arguments = null;
		}

		public Internal(Iterable<EntityArgument.Internal> arguments) {
			_arguments = new SchemaElementListInternal<EntityArgument.Internal>(arguments);
		}

		/// <summary>
		/// Gets the number of arguments in the collection.
		/// </summary>
		public int getArgumentCount()
		{
			if (_arguments == null)
			{
				return 0;
			}
			return _arguments.size();
		}

		/// <summary>
		/// Gets the arguments.
		/// </summary>
		/// <value>The arguments.</value>
		public SchemaElementListInternal<EntityArgument.Internal> getArguments() { return _arguments; }

		public EntityArguments getOuterSchemaElement(SchemaElement parent) {
			return new EntityArguments(parent, this);
		}

		static Internal Read(ParserContext context, Element element) {
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");

			verifyElement(element, "arguments");

			List<EntityArgument.Internal> arguments = new ArrayList<EntityArgument.Internal>();
			// Argument children are parsed in the order XmlUtils.getElements returns them, and
			// that order is kept in the list.
			for (Element a : XmlUtils.getElements(element, "argument")) {
				arguments.add(EntityArgument.Internal.Read(context, a));
			}

			return new EntityArguments.Internal(arguments);
		}
	}

	@Override
	public Iterator<IEntityArgument> iterator() {
		// Returns an empty iterator when there are no arguments, because getArguments would return
		// null in that case.
		if(count() == 0 ){
			return Collections.<IEntityArgument>emptyList().iterator();
		}
		final Iterator<EntityArgument> it = getArguments().iterator();
		// Adapts the EntityArgument iterator to IEntityArgument and rejects remove, so the cached
		// dictionary cannot be changed through iteration.
		return new Iterator<IEntityArgument>(){

			@Override
			public boolean hasNext() { return it.hasNext(); }

			@Override
			public IEntityArgument next() { return it.next(); }

			@Override
			public void remove() { throw new UnsupportedOperationException();}
			
		};

	}

}
