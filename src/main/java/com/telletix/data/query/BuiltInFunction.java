/*
 * Registers the built-in query functions by name, each paired with a rule for its result type, and
 * builds the expression node for a call to one of them. The static functionMap is shared by every
 * instance. getFunctions turns each of its keys into a BuiltInFunction, getReturnType looks the
 * same name up again to find the type rule, and create matches that name against its own chain of
 * case-insensitive comparisons to pick the node class. A name added to the map therefore also
 * needs a matching branch in create, or create ends in UnsupportedOperationException for it. ToUtc
 * and ToLocal are the only pair given each other as inverse.
 */
package com.telletix.data.query;

import com.telletix.data.ArgumentException;
import com.telletix.data.ParserException;
import com.telletix.data.query.expressions.AbsFunctionExpression;
import com.telletix.data.query.expressions.ArrayContainsFunctionExpression;
import com.telletix.data.query.expressions.CeilingFunctionExpression;
import com.telletix.data.query.expressions.ConcatFunctionExpression;
import com.telletix.data.query.expressions.ConvertLocalToUtcExpression;
import com.telletix.data.query.expressions.ConvertUtcToLocalExpresion;
import com.telletix.data.query.expressions.DateDiffFunctionExpression;
import com.telletix.data.query.expressions.DateInterval;
import com.telletix.data.query.expressions.DatePart;
import com.telletix.data.query.expressions.DatePartFunctionExpression;
import com.telletix.data.query.expressions.DateTimeFunctionExpression;
import com.telletix.data.query.expressions.EscapeSwisUriValueFunctionExpression;
import com.telletix.data.query.expressions.FloorFunctionExpression;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.GetDateFunctionExpression;
import com.telletix.data.query.expressions.GetUtcDateFunctionExpression;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IExpressionFactory;
import com.telletix.data.query.expressions.IFunctionExpression;
import com.telletix.data.query.expressions.IsNullFunctionExpression;
import com.telletix.data.query.expressions.RoundFunctionExpression;
import com.telletix.data.query.expressions.ScalarExpression;
import com.telletix.data.query.expressions.SplitStringToArrayFunctionExpression;
import com.telletix.data.query.expressions.SubStringFunctionExpression;
import com.telletix.data.query.expressions.ToLowerFunctionExpression;
import com.telletix.data.query.expressions.ToStringFunctionExpression;
import com.telletix.data.query.expressions.ToUpperFunctionExpression;
import com.telletix.data.query.expressions.UriEqualsFunctionExpression;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Instances exist only through getFunctions, since both constructors are private. Each carries
 * just a name and an optional inverse name, and every one passes false as the third FunctionInfo
 * argument.
 */
public final class BuiltInFunction extends FunctionInfo {

    /**
     * Ordering by String.CASE_INSENSITIVE_ORDER makes lookups ignore case, so getReturnType finds
     * the GetDate entry whether the instance is named "getdate" or "GETDATE". Keys that differ
     * only in case would overwrite one another. The anonymous-subclass initializer fills the map
     * once when the class loads, and nothing in this class changes it afterwards.
     */
    private static final Map<String, FunctionReturnTypeEvaluator> functionMap = new TreeMap<String, FunctionReturnTypeEvaluator>(String.CASE_INSENSITIVE_ORDER) {
        {
            // The UTC and local time conversions and the current-date functions yield DateTime
            // whatever their arguments are.
            put("ToUtc", new FixedReturnTypeEvaluator(TypeInformation.DateTime));
            put("ToLocal", new FixedReturnTypeEvaluator(TypeInformation.DateTime));
            put("GetDate", new FixedReturnTypeEvaluator(TypeInformation.DateTime));
            put("GetUtcDate", new FixedReturnTypeEvaluator(TypeInformation.DateTime));
            put("DateTime", new FixedReturnTypeEvaluator(TypeInformation.DateTime));

            put("IsNull", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument

            put("Max", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            // Count yields Int32 and Avg yields Double regardless of argument type, unlike Max,
            // Min and Sum.
            put("Count", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Avg", new FixedReturnTypeEvaluator(TypeInformation.Double));
            put("Min", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            put("Abs", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            put("Sum", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            // The text functions yield String, and SplitStringToArray alone yields StringArray.
            put("toString", new FixedReturnTypeEvaluator(TypeInformation.String));
            put("toUpper", new FixedReturnTypeEvaluator(TypeInformation.String));
            put("toLower", new FixedReturnTypeEvaluator(TypeInformation.String));
            put("Concat", new FixedReturnTypeEvaluator(TypeInformation.String));
            put("SubString", new FixedReturnTypeEvaluator(TypeInformation.String));
            put("EscapeSWISUriValue", new FixedReturnTypeEvaluator(TypeInformation.String));
            put("SplitStringToArray", new FixedReturnTypeEvaluator(TypeInformation.StringArray));
            put("Floor", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            put("Round", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            put("Ceiling", new FirstArgumentReturnTypeEvaluator()); // return type according to first argument
            // Each ...Diff entry yields Int32, matching the DateDiffFunctionExpression that create
            // builds for it.
            put("YearDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("MonthDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("WeekDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("DayDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("HourDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("MinuteDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("SecondDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("MillisecondDiff", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            // The date-part extractors yield Int32. One key is spelled QuarterOfyear, and the
            // case-insensitive lookup still matches the "quarterofyear" test in create.
            put("Year", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("QuarterOfyear", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("DayOfYear", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Month", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Week", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("WeekDay", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Day", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Hour", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Minute", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Second", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("Millisecond", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            // UriEquals and ArrayContains report their result as Int32, not as a boolean type.
            put("UriEquals", new FixedReturnTypeEvaluator(TypeInformation.Int32));
            put("ArrayContains", new FixedReturnTypeEvaluator(TypeInformation.Int32));
        }
    };

    /**
     * Used for every name except ToUtc and ToLocal, leaving the inverse null.
     */
    private BuiltInFunction(String name) {
        super(name, null, false);
    }

    /**
     * Records inverse as the name of the paired function. Only getFunctionInfo calls this
     * constructor.
     */
    private BuiltInFunction(String name, String inverse) {
        super(name, inverse, false);
    }

    /**
     * Builds a new map on each call, so callers may change it without affecting functionMap or
     * later calls. Keys keep the spelling from functionMap, and lookup is again case-insensitive.
     * For example, asking for "touTC" returns the BuiltInFunction named "ToUtc" with inverse
     * "ToLocal".
     */
    public static Map<String, FunctionInfo> getFunctions() {
        Map<String, FunctionInfo> functions = new TreeMap<String, FunctionInfo>(String.CASE_INSENSITIVE_ORDER);
        for (String funcName : functionMap.keySet()) {
            functions.put(funcName, getFunctionInfo(funcName));
        }
        return functions;
    }

    /**
     * The name passed in becomes the function's name unchanged. The two checks tie ToUtc and
     * ToLocal to each other as inverses, and every other name gets none.
     */
    private static FunctionInfo getFunctionInfo(String functionName) {
        if (StringUtils.equalsIgnoreCase("ToUtc", functionName))
            return new BuiltInFunction(functionName, "ToLocal");

        if (StringUtils.equalsIgnoreCase("ToLocal", functionName))
            return new BuiltInFunction(functionName, "ToUtc");

        return new BuiltInFunction(functionName);
    }

    /**
     * Returns at the first comparison equal to getName() ignoring case; no two branches test the
     * same name, so at most one can match. Single-argument functions take IterableUtils.first and
     * ignore any further arguments. Multi-argument ones copy the arguments into an array and read
     * fixed positions, and this method does not check how many there are. resultType reaches only
     * IsNull, SplitStringToArray, Round, Floor, Abs and Ceiling; the other nodes are built without
     * it.
     */
    public IFunctionExpression create(IExpressionFactory factory, Iterable<? extends IExpression> arguments, TypeInformation resultType) {
        String funcName = getName();
        IExpression[] argExpressions;
        if (StringUtils.equalsIgnoreCase(funcName, "toutc")) {
            return new ConvertLocalToUtcExpression(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "tolocal")) {
            return new ConvertUtcToLocalExpresion(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "getdate")) {
            // GetDate and GetUtcDate reject any argument with ArgumentException, whereas DateTime
            // below takes its first argument.
            if (IterableUtils.any(arguments)) {
                throw new ArgumentException("GetDate function does not take any paramters");
            }
            return new GetDateFunctionExpression();
        }
        if (StringUtils.equalsIgnoreCase(funcName, "datetime")) {
            return new DateTimeFunctionExpression(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "getutcdate")) {
            if (IterableUtils.any(arguments)) {
                throw new ArgumentException("GetUtcDate function does not take any paramters");
            }

            return new GetUtcDateFunctionExpression();
        }
        if (StringUtils.equalsIgnoreCase(funcName, "isnull")) {
            // The second argument is the fallback expression. resultType comes from the caller,
            // and getReturnType reports the first argument's type for IsNull.
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new IsNullFunctionExpression(argExpressions[0], argExpressions[1], resultType);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "escapeswisurivalue")) {
            return new EscapeSwisUriValueFunctionExpression(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "tostring")) {
            return new ToStringFunctionExpression(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "toupper")) {
            return new ToUpperFunctionExpression(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "tolower")) {
            return new ToLowerFunctionExpression(IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "concat")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            // Concat receives the whole array, so any number of arguments reaches the node
            // unchanged.
            return new ConcatFunctionExpression(argExpressions);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "substring")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            // SubString reads exactly three positions: the string first, then the next two
            // arguments in order.
            return new SubStringFunctionExpression(argExpressions[0], argExpressions[1], argExpressions[2]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "splitstringtoarray")) {
            return new SplitStringToArrayFunctionExpression(IterableUtils.first(arguments), resultType);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "round")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);

            // Digits default to an Int32 scalar 0 when only one argument is given, so Round(x)
            // builds the same node as Round(x, 0). With two or more arguments the second is used
            // and any further ones are ignored.
            IExpression digits = (argExpressions.length == 1) ?
                    new ScalarExpression<>(Integer.valueOf(0), TypeInformation.Int32) :
                    argExpressions[1];
            return new RoundFunctionExpression(argExpressions[0], digits, resultType);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "floor")) {
            return new FloorFunctionExpression(IterableUtils.first(arguments), resultType);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "abs")) {
            return new AbsFunctionExpression(IterableUtils.first(arguments), resultType);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "ceiling")) {
            return new CeilingFunctionExpression(IterableUtils.first(arguments), resultType);
        }

        if (StringUtils.equalsIgnoreCase(funcName, "yeardiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            // Each ...Diff name fixes the DateInterval unit and passes the first two arguments in
            // their given order.
            return new DateDiffFunctionExpression(DateInterval.Year, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "monthdiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Month, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "weekdiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Week, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "daydiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Day, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "hourdiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Hour, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "minutediff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Minute, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "seconddiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Second, argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "milliseconddiff")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new DateDiffFunctionExpression(DateInterval.Millisecond, argExpressions[0], argExpressions[1]);
        }

        if (StringUtils.equalsIgnoreCase(funcName, "year")) {
            // Each date-part name fixes the DatePart that is extracted from the first argument.
            // QuarterOfyear maps to DatePart.Quarter.
            return new DatePartFunctionExpression(DatePart.Year, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "quarterofyear")) {
            return new DatePartFunctionExpression(DatePart.Quarter, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "dayofyear")) {
            return new DatePartFunctionExpression(DatePart.DayOfYear, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "month")) {
            return new DatePartFunctionExpression(DatePart.Month, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "week")) {
            return new DatePartFunctionExpression(DatePart.Week, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "weekday")) {
            return new DatePartFunctionExpression(DatePart.WeekDay, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "day")) {
            return new DatePartFunctionExpression(DatePart.Day, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "hour")) {
            return new DatePartFunctionExpression(DatePart.Hour, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "minute")) {
            return new DatePartFunctionExpression(DatePart.Minute, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "second")) {
            return new DatePartFunctionExpression(DatePart.Second, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "millisecond")) {
            return new DatePartFunctionExpression(DatePart.Millisecond, IterableUtils.first(arguments));
        }
        if (StringUtils.equalsIgnoreCase(funcName, "uriequals")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new UriEqualsFunctionExpression(argExpressions[0], argExpressions[1]);
        }
        if (StringUtils.equalsIgnoreCase(funcName, "arraycontains")) {
            argExpressions = IterableUtils.toArray(arguments, IExpression.class);
            return new ArrayContainsFunctionExpression(argExpressions[0], argExpressions[1]);
        }
        // Reached only when getName() matches none of the branches above.
        throw new UnsupportedOperationException(String.format("Unknown function '%s'", getName()));
    }

    /**
     * Looks the name up in functionMap ignoring case and lets that entry's evaluator decide.
     * getFunctions creates every instance from a map key, so the lookup finds an entry for each of
     * them. The name is passed on so that an evaluator can use it in error messages.
     */
    public TypeInformation getReturnType(Iterable<TypeInformation> argumentTypes) {
        return functionMap.get(getName()).evaluateReturnType(getName(), argumentTypes);
    }

    /**
     * Strategy for deriving a function's result type from its argument types. Each functionMap
     * value is one of the two subclasses below.
     */
    abstract static class FunctionReturnTypeEvaluator {
        public abstract TypeInformation evaluateReturnType(String functionName, Iterable<TypeInformation> arguments);
    }

    static class FixedReturnTypeEvaluator extends FunctionReturnTypeEvaluator {
        /**
         * The type returned for every call, set once per map entry.
         */
        final TypeInformation typeInformation;

        public FixedReturnTypeEvaluator(TypeInformation typeInformation) {
            this.typeInformation = typeInformation;
        }

        /**
         * Ignores the arguments entirely, so even an empty list yields the fixed type.
         */
        public TypeInformation evaluateReturnType(String functionName, Iterable<TypeInformation> arguments) {
            return typeInformation;
        }
    }

    // SWIS Builtin function's return type based on the first argument
    static class FirstArgumentReturnTypeEvaluator extends FunctionReturnTypeEvaluator {
        /**
         * Only the first element is read. For example, Round with argument types Double and Int32
         * yields Double. An empty list has no type to copy, so it raises ParserException naming
         * the function.
         */
        public TypeInformation evaluateReturnType(String functionName, Iterable<TypeInformation> arguments) {
            Iterator<TypeInformation> enumerator = arguments.iterator();
            if (!enumerator.hasNext()) {
                throw new ParserException(String.format("Expecting at least 1 argument for function %s", functionName));
            }
            return enumerator.next();
        }
    }
}
