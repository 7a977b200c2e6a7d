package com.telletix.data.entity.schemamodel;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.util.ArgumentCheck;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccessControl extends SchemaElement implements IAccessControl {
	
	/// <summary>
	/// Gets whether or not access control is enabled, i.e. is present within the model descriptor.
	/// </summary>
	/// <value>True if access control is enabled; otherwise, false.</value>
	public boolean isEnabled() { return getInternalAccessControlElement().getEnabled(); }

	/// <summary>
	/// Gets the rules for the access control.
	/// </summary>
	/// <value>The rules.</value>
	public Iterable<IAccessControlRule> getAllowRules()
	{
		// Built once on first call and cached in _rules. The inner getAllowRules throws
		// InvalidOperationException when access control is disabled, so callers check isEnabled
		// first, as resolve does.
		if (_rules == null && getInternalAccessControlElement().getAllowRules() != null)
		{
			_rules = new ArrayList<IAccessControlRule>();
			for (SchemaElement.InternalBase b : getInternalAccessControlElement().getAllowRules())
			{
			    // The cast holds because the internal list only holds AccessControlRule.Internal
			    // items.
			    AccessControlRule.Internal rule = (AccessControlRule.Internal)b;
				_rules.add(rule.getOuterSchemaElement(this));
			}
		}
		return _rules;
	}
	
	/// <summary>
	/// Resolve external references in schema.
	/// </summary>
	/// <param name="context"></param>
	/// <remarks>References specified as qualified names are resolved to direct
	/// references.</remarks>
	public void resolve(ResolveContext context)
	{
		super.resolve(context);
		// Resolve each access control rule
		if (isEnabled())
		{
			// Reached only when enabled, since getAllowRules throws on a disabled descriptor.
			for (IAccessControlRule accessControlRule : getAllowRules())
			{
				((AccessControlRule)accessControlRule).resolve(context);
			}
		}
	}

	@Override
	public int allowRuleCount() {
		return 0;
	}

    public Internal getInternalAccessControlElement() { return (Internal) getInternalElement(); }
    
    AccessControl(SchemaElement parent, Internal internalElement) {
        super(parent, internalElement);
    }
    
    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

	private List<IAccessControlRule> _rules;

	static class Internal extends SchemaElement.Internal<AccessControl> {

		/**
		 * Stays null for a disabled instance; CheckIfDisabled keeps every reader from reaching it.
		 */
		private SchemaElementListInternal<AccessControlRule.Internal> _allowRules = null;
		private final boolean _enabled;

		/// <summary>
		/// Initializes a new instance of the <see cref="AccessControlDescriptor"/> class.
		/// </summary>
		Internal(boolean enabled) {
			this._enabled = enabled;
		}

		/// <summary>
		/// Initializes a new instance of the <see cref="AccessControlDescriptor"/> class.
		/// </summary>
		/// <param name="rules">The rules.</param>
		Internal(Iterable<AccessControlRule.Internal> rules) {
			// A rule list always means enabled, even when empty: an access control element with no
			// allow children enables access control with no rules.
			this(true);
			ArgumentCheck.notNull(rules, "rules");

			_allowRules = new SchemaElementListInternal<AccessControlRule.Internal>(rules);
		}

		/// <summary>
		/// Gets the number of elements in the collection.
		/// </summary>
		/// <returns>The number of elements.</returns>
		public int allowRuleCount() {
			CheckIfDisabled();
			return _allowRules.size();
		}

		/// <summary>
		/// Gets the rules.
		/// </summary>
		/// <value>The rules.</value>
		public SchemaElementListInternal<AccessControlRule.Internal>  getAllowRules()
		{
			CheckIfDisabled();
			return _allowRules;
		}

		/// <summary>
		/// Access control enabled.
		/// </summary>
		/// <value>
		///   <c>true</c> if [enabled]; otherwise, <c>false</c>.
		/// </value>
		public boolean getEnabled(){
			return _enabled;
		}

		/// <summary>
		/// Throws InvalidOperationException if the class is disabled in the metadata document
		/// </summary>
		private void CheckIfDisabled() {
			if (!getEnabled()) {
				throw new InvalidOperationException("The access control descriptor instanceof not enabled.");
			}
		}

		@Override
		public AccessControl getOuterSchemaElement(SchemaElement parent) {
			return new AccessControl(parent, this);
		}

		/// <summary>
		/// Reads the specified access control element.
		/// </summary>
		/// <param name="context">The context.</param>
		/// <param name="element">The access control element.</param>
		/// <returns>An enabled instance holding the allow rules of the element,
		/// or a disabled instance if the element is null</returns>
		static Internal Read(ParserContext context, Element element) {

			// An absent element gives a disabled descriptor, not an error.
			if (element == null) {
				return new Internal(false);
			}

			// getElementsByTagName matches allow elements at any depth, not only direct children.
			NodeList allows = element.getElementsByTagName("allow");
			List<AccessControlRule.Internal> rules = new ArrayList<AccessControlRule.Internal>(allows.getLength());
			for (int i = 0; i < allows.getLength(); ++i) {
				AccessControlRule.Internal rule = AccessControlRule.Internal.Read(context, (Element) allows.item(i));
				// A rule that failed to read comes back null after its error is recorded and is
				// dropped; the other rules still apply.
				if (rule != null) {
					rules.add(rule);
				}
			}
			return new Internal(rules);
		}

		
	}
	
}
