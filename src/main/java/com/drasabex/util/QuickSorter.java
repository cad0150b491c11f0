package com.drasabex.util;

import java.util.Vector;

/** ****************************************
 *                   QuickSorter
 * <D> QuickSorter is a class to do quick
 *  sorts on objects passed in </D>
 * 
 *****************************************/

public class QuickSorter <E> {

	Vector<E> _objs;

	/**
	 * Elements must be Comparable. Any exception from compareTo, such as a cast failure or a null
	 * first argument, ends the JVM with status -1.
	 */
	@SuppressWarnings("rawtypes")
	private int compare(E one, E two) {
		int _val = -1;
		try {
			_val = ((Comparable)one).compareTo(two);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		return _val;
	}

	/** ******************************
	 *               QuickSorter
	 * <D> Usage:  QuickSorter q_q = new QuickSorter(passed_in_vector);
	 *             Vector my_sorted_vector = q_q.sort();
	 *   -Important: the objects in the vector mustimplement
	 *   the Comparable interface</D>
	 *****************************/
	public QuickSorter(Vector<E> obs) {
		// The clone is shallow: sorting reorders the copy but leaves the caller's Vector order
		// unchanged, and the elements themselves are shared.
		try {
			// If obs is null this throws and the catch block takes over
			_objs = (Vector<E>) obs.clone();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Fall back to an empty Vector
			_objs = new Vector<E>();
		}
	}

	public QuickSorter(E[] obs) {
		this._objs = new Vector<E>();
		for (E tmp_obj : obs) {
			_objs.add(tmp_obj);
		}
	}

	@SuppressWarnings({ "rawtypes", "static-access" })
	private void do_sort(int low, int high) {

		if (high <= low) {
			return;
		}

		// The first element of the range is the pivot for this partition.
		E pivot = _objs.elementAt(low);

		int i = low, k = high + 1;

		// i can run past high when every element is below the pivot; elementAt then throws, and
		// the empty catch ends that scan. k stops at the pivot because it does not compare greater
		// than itself.
		while (true) {
			// At the start of this loop i is pointint at the pivot element
			// though i will walk up the array looking for larger stuff
			try{
				while (compare(_objs.elementAt(++i),pivot) < 0);
			}
			catch (Exception e) {}
			// This critical section finds right elements to swap
			try{
				while (compare(_objs.elementAt(--k),pivot) > 0);
			}
			catch (Exception e) {}
			// All right, lets make sure there is no inversion
			if (i >= k) {
				break;
			}
			// No inversion, so swap the elements
			E temp = _objs.elementAt(i);
			_objs.setElementAt(_objs.elementAt(k),i);
			_objs.setElementAt(temp, k);
		}

		// Before: [ p  apples~greater]
		// After:  [apples~greater p]

		_objs.setElementAt(_objs.elementAt(k),low);
		// The pivot lands at k, with elements no greater than it on the left and no smaller on the
		// right.
		_objs.setElementAt(pivot,k);

		// Now there are two new arrays we are going to sort

		do_sort ( low, i - 1 );

		do_sort ( i, high );

	}//EO:do_sort 


	/** ************************************
	 *                    sort
	 * <D> Pre-cond:  Must call quicker contrsuctor
	 *     Post-cond: returns be Vector with sorted data
	 *        If _objs is null, NULL is returned
	 * </D>
	 *************************************/
	@SuppressWarnings("rawtypes")
	public Vector<E> sort( ) {

		if (_objs == null) { return null; }
		if (_objs.size() > 1) {
		  // Two elements are handled directly. When they are out of order a new Vector is returned
		  // instead of _objs.
		  if ( _objs.size() == 2 ) {
			int comp = compare(_objs.elementAt(0),_objs.elementAt(1));
			if (comp <= 0) {
			   return _objs; }
			// If we get this far, then we need to reverse
			else {
			   Vector<E> retval = new Vector<E> ();
			   retval.add(_objs.elementAt(1));
			   retval.add(_objs.elementAt(0));
			   return retval;
			}
		  }
		  do_sort( 0,_objs.size( ) - 1 );
		}
			
		return _objs;
	}

}
