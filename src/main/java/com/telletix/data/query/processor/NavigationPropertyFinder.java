package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// Helper class for finding navigation properties.
/// </summary>
class NavigationPropertyFinder extends DefaultSwqlExpressionVisitor
{
    private List<EntityExpression> navigationProperties = new ArrayList<EntityExpression>();

    /// <summary>
    /// Initializes a new instance of the <see cref="NavigationPropertyFinder"/> class.
    /// </summary>
    private NavigationPropertyFinder()
    {
    }

    /// <summary>
    /// Gets found navigation properties.
    /// </summary>
    /// <value>The navigation properties.</value>
    List<EntityExpression> getNavigationProperties()
    {
        return navigationProperties;
    }

    /// <summary>
    /// Finds navigation properties in the AST that has the specified root.
    /// </summary>
    /// <param name="root">The root of the AST to be searched for navigation properties.</param>
    /// <returns>Enumeration of found navigation properties.</returns>
    /// <exception cref="ArgumentNullException">Thrown when <paramref name="root"/> is <see langword="null"/></exception>
    static List<EntityExpression> FindNavigationProperties(SwqlExpression root)
    {
        if (root == null)
        {
            throw new ArgumentNullException("root");
        }

        NavigationPropertyFinder finder = new NavigationPropertyFinder();
        root.accept(finder);
        return finder.getNavigationProperties();
    }

    // Overridden members

    /// <summary>
    /// Arrives at <see cref="EntityExpression"/> during search.
    /// </summary>
    /// <param name="entity">The <see cref="EntityExpression"/> that has been visited.</param>
    @Override
    public void visit(EntityExpression entity)
    {
        if (entity.getNavigationPropertyRef() != null)
        {
            navigationProperties.add(entity);
        }
    }

    /// <summary>
    /// Arrives at <see cref="SelectStatement"/> during search. We don't search sub-queries.
    /// </summary>
    /// <param name="statement">The <see cref="SelectStatement"/> that has been visited.</param>
    @Override
    public void visit(SelectStatement statement)
    {
    }
}
