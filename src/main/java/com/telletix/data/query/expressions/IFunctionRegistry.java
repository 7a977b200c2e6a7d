/*
 * Declares a registry of function descriptions kept per data provider. It looks functions up by
 * name, with or without a provider, and infers a return type from argument types. It also builds
 * function expression nodes from a name and arguments, with an optional explicit result type.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IDataProvider;
import com.telletix.data.util.TypeInformation;

public interface IFunctionRegistry {
    void registerFunctions(IDataProvider provider, Iterable<? extends FunctionInfo> functions);

    void registerFunction(IDataProvider provider, FunctionInfo functionInfo);

    FunctionInfo getFunction(String name);

    FunctionInfo getFunction(IDataProvider provider, String name);

    TypeInformation getFunctionReturnType(String name, Iterable<TypeInformation> argumentTypes);

    IFunctionExpression makeFunction(String name, Iterable<? extends IExpression> arguments);

    IFunctionExpression makeFunction(String name, Iterable<? extends IExpression> arguments, TypeInformation type);
}
