/*
 * Rewrites a SELECT statement by running it through a fixed sequence of steps built by a factory,
 * and returns the rewritten statement together with the state object those steps share. The static
 * process method checks every argument for null and then builds a single-use instance, whose
 * processInternal drives the loop. Each step receives the previous step's output. When a step sets
 * the restart flag on the shared state, the loop starts over from that step's output with a copy
 * of the state and newly built steps. A static flag switches the optional pre- and post-condition
 * checks for every instance at once.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.ILimitationProvider;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.Pair;

import java.security.Principal;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PreProcessor {

    /**
     * These fields keep the arguments of one process call, which getSteps passes on to the
     * factory.
     */
    private SelectStatement statement;
    private ISchema schema;
    private IDataProviderCatalog catalog;
    private IPreProcessorStepFactory stepsFactory;
    private ILimitationProvider limitationProvider;
    private Principal identity;
    private IAccessControlResolver accessControlResolver;

    private PreProcessor(SelectStatement statement,
                         ISchema schema,
                         IDataProviderCatalog catalog,
                         IPreProcessorStepFactory stepsFactory,
                         ILimitationProvider limitationProvider,
                         Principal identity,
                         IAccessControlResolver accessControlResolver) {
        this.statement = statement;
        this.schema = schema;
        this.catalog = catalog;
        this.stepsFactory = stepsFactory;
        this.limitationProvider = limitationProvider;
        this.identity = identity;
        this.accessControlResolver = accessControlResolver;
    }

    /**
     * Null checks run in parameter order, so the exception names the first null argument. The Pair
     * holds the output of the last step of the final pass and the state object used in that pass.
     */
    public static Pair<SelectStatement, PreProcessorState> process(SelectStatement statement,
                                                                   ISchema schema,
                                                                   IDataProviderCatalog catalog,
                                                                   IPreProcessorStepFactory stepsFactory,
                                                                   ILimitationProvider limitationProvider,
                                                                   Principal identity,
                                                                   IAccessControlResolver accessControlResolver) {
        if (statement == null) {
            throw new ArgumentNullException("statement");
        }
        if (schema == null) {
            throw new ArgumentNullException("schema");
        }
        if (catalog == null) {
            throw new ArgumentNullException("catalog");
        }
        if (stepsFactory == null) {
            throw new ArgumentNullException("stepsFactory");
        }
        if (limitationProvider == null) {
            throw new ArgumentNullException("limitationProvider");
        }
        if (identity == null) {
            throw new ArgumentNullException("identity");
        }
        if (accessControlResolver == null) {
            throw new ArgumentNullException("accessControlResolver");
        }

        PreProcessor processor = new PreProcessor(statement,
                schema,
                catalog,
                stepsFactory,
                limitationProvider,
                identity,
                accessControlResolver);

        return processor.processInternal();
    }

    private Pair<SelectStatement, PreProcessorState> processInternal() {
        // Each pass starts from originalStatement; after a restart it holds the statement that
        // triggered the restart, so the new pass does not begin from the caller's input again.
        SelectStatement originalStatement = statement;
        PreProcessorState preProcessorState = new PreProcessorState();

        SelectStatement processedStatement = null;
        boolean goAroundAgain;
        do {
            processedStatement = originalStatement;
            goAroundAgain = false;

            // getSteps runs again at the start of every pass, so the steps are rebuilt and bound
            // to the state object current for that pass.
            for (IPreProcessorStep step : getSteps(preProcessorState)) {
                if (getCheckPreAndPostConditions()) {
                    step.checkPreConditions(processedStatement);
                }
                processedStatement = step.process(processedStatement);
                dumpExpression(String.format("After %s:", step.getClass().getName()), processedStatement);
                // The restart flag is read right after process and before the post-condition
                // check, so the restarting step's post-conditions are not checked. For example, if
                // the fifth step sets the flag, the second pass runs all twelve steps, starting
                // with the first, on the fifth step's output.
                if (preProcessorState.getRestart()) {
                    log.debug("Restarting query processing.");
                    originalStatement = processedStatement;
                    // The copy comes from PreProcessorState's copy constructor, which decides what
                    // carries over; the do-while ends only after a pass in which no step is seen
                    // with the flag set.
                    preProcessorState = makeCleanCopy(preProcessorState);
                    goAroundAgain = true;
                    break;
                }
                if (getCheckPreAndPostConditions()) {
                    step.checkPostConditions(processedStatement);
                }
            }
        }
        while (goAroundAgain);

        return new Pair(processedStatement, preProcessorState);
    }

    /**
     * The value is static, so it applies to all PreProcessor use in the process; it starts as
     * false.
     */
    public static boolean getCheckPreAndPostConditions() {
        return CheckPreAndPostConditions;
    }

    public static void setCheckPreAndPostConditions(boolean value) {
        CheckPreAndPostConditions = value;
    }

    private static PreProcessorState makeCleanCopy(PreProcessorState predicates) {
        return new PreProcessorState(predicates);
    }

    /**
     * Order matters because each step consumes the previous step's output: semantic checking runs
     * first and storage translation runs last, twelve steps in all, each given the same state
     * object.
     */
    private Iterable<IPreProcessorStep> getSteps(PreProcessorState preProcessorState) {
        return Arrays.asList(stepsFactory.makeSemanticChecker(preProcessorState, schema),
                stepsFactory.makeUriConditionOptimizer(preProcessorState, schema),
                stepsFactory.makeNavigationPropertyExpander(preProcessorState, schema),
                stepsFactory.makeXmlSerializerSupport(preProcessorState),
                stepsFactory.makeInheritanceExpander(preProcessorState, accessControlResolver),
                stepsFactory.makeAccessControlChecker(preProcessorState, schema, accessControlResolver),
                stepsFactory.makeUriPropertyExpander(preProcessorState, schema, catalog),
                stepsFactory.makeAncestorDisplayNamesPropertyExpander(preProcessorState, schema),
                stepsFactory.makeAncestorDetailsUrlsPropertyExpander(preProcessorState, schema),
                stepsFactory.makeTypeValidator(preProcessorState, catalog),
                stepsFactory.makeLimitationApplicator(preProcessorState, schema, limitationProvider, identity),
                stepsFactory.makeStorageTranslator(preProcessorState, schema, catalog));
    }

    /**
     * Logs the title, the statement's toString and a blank line, all at debug level.
     */
    private static void dumpExpression(String title, SwqlExpression swql) {
        log.debug(title);
        log.debug(swql.toString());
        log.debug("");
    }

    private static final Logger log = LoggerFactory.getLogger(PreProcessor.class);
    private static boolean CheckPreAndPostConditions = false;
}
