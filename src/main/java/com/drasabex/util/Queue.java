/*
 * A first-in, first-out queue held in one Vector, with synchronized methods so threads share it
 * one call at a time. The push overloads append items and bully puts one at the head. pop, peek
 * and recycled_pop take from the head, and recycled_pop also moves that item to the tail.
 */
package com.drasabex.util;

import java.util.Enumeration;
import java.util.Vector;

public class Queue<E> {

    /**
     * Index 0 is the head. Each method re-creates the Vector when the field is null before using
     * it.
     */
    private Vector<E> daQueue = new Vector<>();

   public synchronized void push ( E input ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
      }
      daQueue.add( input );
   }

   /**
    * The whole batch is appended in order while this lock is held, so no other thread's items land
    * in its middle. A null Vector is ignored.
    */
   public synchronized void push ( Vector<E> input ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
      }
      if (input != null) {
         for ( E item : input) {
            push(item);
         }
      }
   }

   public synchronized void push ( Enumeration<E> input ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
      }
      if (input != null) {
         while (input.hasMoreElements()) {
            push(input.nextElement());
         }
      }
   }

   public synchronized void bully ( E input ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
      }
      daQueue.insertElementAt ( input, 0 );
   }

   /**
    * Returns null both for an empty queue and for a stored null element.
    */
   public synchronized E pop ( ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
         return null;
      } 
      if (daQueue.size() == 0) { return null; }
      return daQueue.remove ( 0 );
   }

   /**
    * Gives round-robin access: with [a, b, c] it returns a and leaves [b, c, a].
    */
   public synchronized E recycled_pop ( ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
         return null;
      } 
      if (daQueue.size() == 0) { return null; }
      E tmp_stuff =  daQueue.remove ( 0 );
      push(tmp_stuff);
      return tmp_stuff;
   }

   public synchronized E peek ( ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
         return null;
      } 
      if (daQueue.size() == 0) { return null; }
      return daQueue.elementAt( 0 ); 
   }

   /**
    * Returns a shallow copy, so later queue changes do not show in it, but the elements themselves
    * are shared.
    */
   public Vector<E> peruse ( ) {
      if (daQueue == null) {
         daQueue = new Vector ( );
      } 
      return  (Vector) daQueue.clone();
   }

   /**
    * Removes only the first element equal to input; if input is absent, the queue is unchanged.
    */
   public synchronized void removeObjectFromQueue (E input) {
      if (daQueue == null) {
         daQueue = new Vector ( );
      } 
      daQueue.removeElement(input);
   }

   /**
    * Hands out the backing Vector itself, so changes made through it alter this queue.
    */
   public synchronized Vector<E> peruseReal () {
      if (daQueue == null) {
         daQueue = new Vector ( );
      } 
      return daQueue;
   }

   public synchronized void reset () { daQueue = new Vector<> ( ); }

   public synchronized int size () {
      if (daQueue == null) {
         daQueue = new Vector ( );
      } 
      return daQueue.size(); 
   }

}
