package com.telletix.data.entity.schemamodel;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Element;

class AccessControlRule  extends SchemaElement implements IAccessControlRule 
{
    
    /**
     * Constructor.
     *
     * @param parent Schema parent element
     * @param internalElement Internal element
     */
    public AccessControlRule(SchemaElement parent, Internal internalElement) {
        super(parent, internalElement);
    }
    

    /// <summary>
    /// Gets the set of operations that this rule allows to be performed.
    /// </summary>
    /// <value>The operations.</value>
    public EnumSet<AccessControlOperation> getOperations() { return getInternalRuleElement().getOperations(); }

    /// <summary>
    /// Gets the right that qualifies this rule.
    /// </summary>
    /// <value>The right that qualifies this rule, or null if none is set.</value>
    public String getRight() { return getInternalRuleElement().getRight(); }
    
    Internal getInternalRuleElement() { return (Internal)getInternalElement(); }

    /**
     * A null right means the rule is not limited to one right, shown as "<all>".
     */
    String getDisplayRight(){ return getRight()==null ? "<all>" : getRight(); }


    public static class TranslateOperationResult {
        EnumSet<AccessControlOperation> operations;
        Character[] unrecognized;

        public TranslateOperationResult(EnumSet<AccessControlOperation> operations, Character[] unrecognized) {
            this.operations = operations;
            this.unrecognized = unrecognized;
        }
    }
    /// <summary>
    /// Translates the operations.
    /// </summary>
    /// <param name="operation">The string representing the operations allowed by the rule.</param>
    /// <returns>An instance of <see cref="TranslateOperationResult"/> that wraps the operations/unrecognized
    /// values in the incoming string.</returns>
    static TranslateOperationResult TranslateOperations(String operation){
        // Letters are matched without regard to case, whitespace is skipped and repeats collapse
        // into the set. Example: "R u x r" gives {Read, Update} with 'x' unrecognized.
        EnumSet<AccessControlOperation> result = EnumSet.noneOf(AccessControlOperation.class);
        // Stays null until the first unknown character, so a null unrecognized array means none
        // were found; an empty input gives an empty set and null.
        List <Character> unrecognizedChars = null;
        
        for (int i = 0; i < operation.length(); i++) {
                char operationChar = operation.charAt(i);

                // expected operations:
                //	r = read
                //	i = invoke
                //	c = create
                //	u = update
                //	d = delete

                if (Character.isWhitespace(operationChar)) {
                    // skip it
                    continue;
                }
                switch (operationChar) {
                case 'R':
                case 'r':
                    result.add(AccessControlOperation.Read);
                    continue;
                case 'I':
                case 'i':
                    result.add(AccessControlOperation.Invoke);
                    continue;
                case 'C':
                case 'c':
                    result.add(AccessControlOperation.Create);
                    continue;
                case 'U':
                case 'u':
                    result.add(AccessControlOperation.Update);
                    continue;
                case 'D':
                case 'd':
                    result.add(AccessControlOperation.Delete);
                    continue;
                default:
                    // any others values are collected as unrecognized
                    if (unrecognizedChars == null) {
                        // preallocate to save time.
                        unrecognizedChars = new ArrayList<Character>(operation.length());
                    }
                    unrecognizedChars.add(operationChar);
                    break;
                }
            }

            Character[] unrecognized = unrecognizedChars != null ? IterableUtils.toArray(unrecognizedChars, Character.class) : null;

            return new TranslateOperationResult(result, unrecognized);
    }

    /// <summary>
    /// Translates the operations back into a string format.
    /// </summary>
    /// <param name="operations">The operations.</param>
    /// <returns>A string representation of the incoming operations.</returns>
    static String TranslateOperations(EnumSet<AccessControlOperation> operations){
        // Output order is always c, r, u, d, i whatever the input order, and five fits every
        // operation. Example: parsing "dr" and writing it back gives "rd".
        StringBuilder result = new StringBuilder(5);
        if (operations.contains(AccessControlOperation.Create))
            result.append('c');
        if (operations.contains(AccessControlOperation.Read))
            result.append('r');
        if (operations.contains(AccessControlOperation.Update))
            result.append('u');
        if (operations.contains(AccessControlOperation.Delete))
            result.append('d');
        if (operations.contains(AccessControlOperation.Invoke))
            result.append('i');
        return result.toString();
    }

    @Override
    public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
        return visitor.Visit(this);
    }

    /**
     * Internal representation of AccessControlRule.
     */
    public static class Internal extends SchemaElement.Internal<AccessControlRule>
    {
        private final EnumSet<AccessControlOperation> _operations;
        private  String _right;

        /**
         * Creates internal rule
         * @param operations the allowed operations
         */
        Internal(EnumSet<AccessControlOperation> operations)  {
            // Read checks for an empty set first and records a schema error, so input parsed from
            // a document does not reach this throw.
            if (operations.isEmpty())
            {
                throw new ArgumentOutOfRangeException("operations" ,"Set of operations is required.");
            }       
            // The set is kept as given and getOperations returns that same instance.
            _operations = operations;
        }

        /**
         * Internal Constructor
         * @param operations operations for AccessControlRule 
         * @param right right for AccessControlRule
         */
        Internal(EnumSet<AccessControlOperation> operations, String right){
            
            this(operations);
            // A null right stays null; otherwise surrounding whitespace is trimmed.
            if (null != right )
            {
                _right = right.trim();
            }
        }

        /// <summary>
        /// Gets the right that qualifies this rule.
        /// </summary>
        /// <value>The right that qualifies this rule, or null if none is set.</value>
        public String getRight() {
            return _right;
        }
       

        /// <summary>
        /// Gets the set of operations that this rule allows to be performed.
        /// </summary>
        /// <value>The operations.</value>
        public EnumSet<AccessControlOperation> getOperations() { return _operations; }

        /// <inheritdoc/>
        public AccessControlRule getOuterSchemaElement(SchemaElement parent)  {
            return new AccessControlRule(parent, this);
        }

        static AccessControlRule.Internal Read(ParserContext context, Element element) {
            ArgumentCheck.notNull(context, "context");
            ArgumentCheck.notNull(element, "element");

            verifyElement(element, "allow");

            // the operations attribute is required
            String operationValues = explicitAttribute(element, "operations", null);
            // A missing operations attribute records an error and returns null, which
            // AccessControl.Internal.Read drops.
            if (operationValues == null)
            {
                context.MissingAttribute(element, "operations");
                return null;
            }

            // construct the operations from the value specified in at model descriptor
            TranslateOperationResult translated = TranslateOperations(operationValues);
            
            // Unknown letters are reported, but the rule is still built from the known ones.
            // Example: "rx" gives a Read rule plus the error "Operations 'x' not known."
            if(translated.unrecognized != null && translated.unrecognized.length > 0){
                StringBuilder buffer = new StringBuilder();
                for (Character c : translated.unrecognized) {
                    buffer.append(c.charValue());
                }
                context.AddError(ErrorCode.IgnoredConstruct, SchemaErrorSeverity.Error, String.format ("Operations '%s' not known.", buffer));
            }

            // With no known letter at all, a second error is recorded and no rule is built.
            if (translated.operations.isEmpty())
            {
                context.AddError(ErrorCode.IgnoredConstruct, SchemaErrorSeverity.Error, "Set of operations is required.");
                return null;
            }

            // the right is optional
            String  rights = attribute(element, "right", null);
            return new Internal(translated.operations, rights);
        }
    }
}
