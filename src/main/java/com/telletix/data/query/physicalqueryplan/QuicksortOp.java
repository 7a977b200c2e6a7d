/*
 * Sorts all rows of a single input operator in memory. iterator() drains the input, copies each
 * row, and sorts the copies with TupleComparer. TupleComparer checks the sort keys in order and
 * returns the first nonzero result. Field metadata comes from the first child. Each iterator()
 * call reads and sorts the whole input again.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IToople;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class QuicksortOp extends SingleInputOp {

  private final List<SortKey> sortKeys;
  private final TupleComparer comparer;

  QuicksortOp(OpBase input, List<SortKey> sortKeys) {
	  super( input );
	  this.sortKeys = sortKeys;
	  this.comparer = new TupleComparer( sortKeys );
  }

  Iterable<SortKey> getSortKeys() {
	  return sortKeys;
  }

  @Override
  public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
	  return super.getChildren().get(0).getFieldMetadata();
  }

  @Override
  public Iterator<IToople> iterator() {
	  // Instead of streaming with the provided iterator, copy all the rows and then sort
    List<IToople> tuples = new ArrayList<>(100);
    for( IToople tuple : super.getOp() )
    {
      // Each row is copied before it is kept, since it is held after the input iterator has moved
      // on.
      IToople clone = tuple.copy();
      tuples.add(clone);
    }

    if( tuples.size() == 0 )
      return tuples.iterator();
    
    // Collections.sort is stable, so rows that are equal on every key keep their input order.
    Collections.sort(tuples, comparer);
    
    return tuples.iterator();
  }
  
  static class TupleComparer implements Comparator<IToople> {

	  private final List<SortKey> sortKeys;

	  public TupleComparer(List<SortKey> sortKeys) {
		  this.sortKeys = sortKeys;
	  }

	  @SuppressWarnings("unchecked")
    @Override
	  public int compare(IToople x, IToople y) {
      int count = sortKeys.size();
      for( int i=0; i<count; i++ ){
        Object xval = sortKeys.get(i).getExpression().evaluate(x);
        Object yval = sortKeys.get(i).getExpression().evaluate(y);
        int rc;
        // DBNull sorts first when ascending and last when descending, and two DBNulls are equal;
        // ascending values 3, null, 1 become null, 1, 3.
        if( (xval == DBNull.Value) && (yval == DBNull.Value) ) {
          rc = 0;
        } else if( xval == DBNull.Value ) {
          rc = sortKeys.get(i).isAscending() ? -1 : 1;
        } else if( yval == DBNull.Value ) {
          rc = sortKeys.get(i).isAscending() ? 1 : -1;
        } else {
          // Only Comparable values are supported as sort targets
          rc = ((Comparable<Object>)xval).compareTo(yval);
          // A descending key flips the sign of compareTo.
          rc *= sortKeys.get(i).isAscending() ? 1 : -1;
        }

        // Later keys only break ties left by earlier ones.
        if( rc != 0 )
          return rc;
      }
      return 0;
	  }
  }
}
