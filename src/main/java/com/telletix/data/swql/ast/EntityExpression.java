/*
 * Represents a member reference in a SWQL expression tree, optionally qualified by an entity name,
 * with optional property and navigation-property references. The many constructors funnel into two
 * full ones. One builds from a qualified name plus an optional separate member; the other copies
 * an existing expression while replacing selected parts. Rendering, full-name and entity-match
 * logic all read the _entity/_member pair fixed at construction. accept hands the node to a
 * visitor through double dispatch.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IEntityExpression;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.IQualifiedName;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class EntityExpression extends SwqlExpression implements IEntityExpression
{
    /**
     * Never null after construction: every constructor path falls back to
     * QualifiedName.getEmpty(), and that empty value marks the member as unqualified.
     */
    private final IQualifiedName _entity;
    private final String _member;

    private final PropertyRef propertyRef;
    private final NavigationPropertyRef navigationPropertyRef;

    public EntityExpression(IQualifiedName qualifiedName)
    {        
        // Each shorter constructor forwards to the six-argument one, passing null for the parts it
        // omits.
        this(qualifiedName, null, null, null, null, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, ProcessingState state)
    {        
        this(qualifiedName, null, null, state, null, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, String member)
    {        
        this(qualifiedName, member, null, null, null, null);
    }
             
    public EntityExpression(IQualifiedName qualifiedName, String member, TypeInformation type)
    {        
        this(qualifiedName, member, type, null, null, null);
    }
    
    public EntityExpression(IQualifiedName qualifiedName, String member, TypeInformation type, ProcessingState state)
    {
        this(qualifiedName, member, type, state, null, null);
    }

    
    public EntityExpression(IQualifiedName qualifiedName, String member, TypeInformation type, ProcessingState state, PropertyRef propertyRef)
    {        
        this(qualifiedName, member, type, state, propertyRef, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, PropertyRef propertyRef)
    {       
        this(qualifiedName, null, null, null,  propertyRef, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, String member, PropertyRef propertyRef)
    {        
        this(qualifiedName, member, null, null, propertyRef, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, String member, TypeInformation type, PropertyRef propertyRef)
    {        
        this(qualifiedName, member, type, null,  propertyRef, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, String member,   PropertyRef propertyRef, NavigationPropertyRef navigationPropertyRef)
    {
        this(qualifiedName, member, null, null, propertyRef, navigationPropertyRef);
    }

    public EntityExpression(IQualifiedName qualifiedName, String member,    NavigationPropertyRef navigationPropertyRef)
    {
        this(qualifiedName, member, null, null, null, navigationPropertyRef);
    }   

    public EntityExpression(IQualifiedName qualifiedName, TypeInformation type, PropertyRef propertyRef)
    {        
        this(qualifiedName, null, type, null, propertyRef, null);
    }

    public EntityExpression(IQualifiedName qualifiedName, String member, TypeInformation type, ProcessingState state, PropertyRef propertyRef, NavigationPropertyRef navigationPropertyRef)
    {
         super(ExpressionKind.Entity, type, state);

        if (type == null) {
            type = TypeInformation.getDefault();
        }
            // With no member given, the qualified name is split. Its prefix becomes the entity and
            // its name the member, so a name with prefix Orders and name Id gives entity Orders
            // and member Id. A null prefix yields the empty entity. qualifiedName must be non-null
            // on this path because getFullName is called on it.
            if (StringUtils.isBlank(member))
            {
                ArgumentCheck.notNullOrEmpty(qualifiedName.getFullName(), "qualifiedName");
                _entity = qualifiedName.getPrefix() != null?qualifiedName.getPrefix():QualifiedName.getEmpty();
                _member = qualifiedName.getName();
            }
            else
            {
                // With an explicit member, the whole qualified name is the entity, and a null name
                // falls back to the empty entity.
                _entity = qualifiedName != null?qualifiedName:QualifiedName.getEmpty();
                _member = member;
            }

            this.propertyRef = propertyRef;
            this.navigationPropertyRef = navigationPropertyRef;
            
    }


    public EntityExpression(EntityExpression other)
    {          
        this(other, null, null, null, null);
    }
    

    public EntityExpression(EntityExpression other, ProcessingState state)
    {         
        this(other, state, null, null, null);
    }


    public EntityExpression(EntityExpression other, PropertyRef newPropertyRef)
    {        
        this(other, null, newPropertyRef,null, null);
    }

    public EntityExpression(EntityExpression other, TypeInformation type)
    {
        this(other, null, null,null,  type);
    }

    
    public EntityExpression(EntityExpression other, ProcessingState state, PropertyRef newPropertyRef)
    {        
        this(other, state, newPropertyRef, null, null);
    }

        
    public EntityExpression(EntityExpression other, ProcessingState state, PropertyRef newPropertyRef, NavigationPropertyRef newNavPropertyRef)
    {        
        this(other, state, newPropertyRef, newNavPropertyRef, null);
    }

    public EntityExpression(EntityExpression other,     NavigationPropertyRef newNavPropertyRef)
    {        
        this(other, null, null, newNavPropertyRef, null);
    }

    
    public EntityExpression(EntityExpression other, ProcessingState state, 
                            PropertyRef newPropertyRef, 
                            NavigationPropertyRef newNavPropertyRef, TypeInformation type)
    {
        // A type replaces the copied one only if it is non-null and not the same instance as
        // TypeInformation.getDefault(), compared by reference; otherwise the source's result type
        // is kept. A null state likewise keeps the source's processing state.
        super(ExpressionKind.Entity, 
             type != null && type != TypeInformation.getDefault() ? type: other.getResultType(), 
             state != null? state: other.getProcessingState());
        if (type == null) {
            type = TypeInformation.getDefault();
        }

         _entity = other._entity != null? other._entity: QualifiedName.getEmpty();
         _member = other._member;

         // Null means keep the source's reference, so this constructor can replace a property or
         // navigation reference but never clear one.
         this.propertyRef = newPropertyRef != null? newPropertyRef: other.propertyRef;
         this.navigationPropertyRef = newNavPropertyRef != null? newNavPropertyRef: other.navigationPropertyRef;
        
    }
    

    @Override
    public IQualifiedName getQualifiedEntity()
    {
        return _entity;
    }

    @Override
    public String getEntity()
    {
        return _entity.getFullName();
    }

    @Override
    public boolean isEntityDefined()
    {
        // Compares with equals against the empty name, so any entity equal to it counts as
        // undefined, even a different instance.
        return !_entity.equals(QualifiedName.getEmpty());
    }

    @Override
    public String getMember()
    {
        return _member;
    }

    @Override
    public String getFullName()    {
        // For entity Orders and member Id this gives Orders.Id; without an entity it gives only
        // Id.
        if (isEntityDefined())
            return _entity.getFullName() + "." + _member;

        return _member;
    }

    @Override
    public IPropertyReference getPropertyReference()
    {
        return propertyRef;
    }

    public PropertyRef getPropertyRef()
    {
        return propertyRef;
    }

    public NavigationPropertyRef getNavigationPropertyRef()
    {
        return navigationPropertyRef;
    }

    @Override
    public void writeTo(Writer writer) throws IOException
    {
        if (isEntityDefined())
        {
            // The entity goes in brackets through its string conversion, followed by a dot. The
            // member always follows in brackets, so an unqualified member prints only [Id].
            writer.write("[" + getQualifiedEntity() + "].");
        }
        writer.write("[" + getMember() + "]");
    }

    @Override
    public boolean referencesEntity(String path)
    {
        // Only the entity part is matched, ignoring case. The member plays no part, so any member
        // of entity Orders matches the path orders.
        return StringUtils.equalsIgnoreCase(getQualifiedEntity().getFullName(), path);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        final EntityExpression expr = obj instanceof EntityExpression ? (EntityExpression)obj : null;
        // If parameter cannot be cast to EntityExpression return false.
        if (expr == null)
            return false;

        if (expr.getQualifiedEntity() == null)
            return false;
        // The two references are compared by identity, not equals, so equal but distinct
        // PropertyRef objects make the expressions unequal. super.equals covers the state held by
        // the base class.
        return super.equals(expr)
                && getQualifiedEntity().equals(expr.getQualifiedEntity())
                && _member.equals(expr._member)
                && propertyRef == expr.propertyRef
                && navigationPropertyRef == expr.navigationPropertyRef;
    }

    @Override
    public int hashCode()
    {
        int result = _entity != null ? _entity.hashCode() : 0;
        // Multiplication binds tighter than XOR, so each step is (397 * result) ^ next. With
        // entity hash 1 and member hash 2, this gives 397 ^ 2 = 399. A null propertyRef then adds
        // 0, giving 397 * 399 = 158403.
        result = 397 * result ^ (_member != null ? _member.hashCode() : 0);
        result = 397 * result ^ (propertyRef != null ? propertyRef.hashCode() : 0);
        result = 397 * result ^ (navigationPropertyRef != null ? navigationPropertyRef.hashCode() : 0);
        return result;
    }


    @Override
    public void accept(ISwqlExpressionVisitor visitor)
   {
       // A null visitor is rejected with ArgumentNullException before dispatch. Otherwise the
       // visitor's EntityExpression overload is chosen here, which lets visitors tell node kinds
       // apart.
       if (visitor == null)
           throw new ArgumentNullException("visitor");

       visitor.visit(this);
   }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor)
   {
       // Same null check as above; the visitor's result is returned unchanged.
       if (visitor == null)
           throw new ArgumentNullException("visitor");

       return visitor.visit(this);
   }
}
