/*
 * Abstract base for whole-query nodes such as ChangeSubscriptionQuery, which parse returns; it
 * adds no members to Expression.
 */
package com.telletix.data.subscriptionswql.ast;

public abstract class SubscriptionQuery extends Expression {
}
