/*
 * Callback that derives a function's result type from the function's registration and its argument
 * types.
 */
package com.telletix.data.addons;

import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.util.TypeInformation;

public interface ReturnTypeEvaluator {
    TypeInformation evaluate(FunctionInfo functionInfo, Iterable<TypeInformation> argumentTypes);
}
