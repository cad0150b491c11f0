/*
 * Keeps a list of InterruptListener objects and broadcasts an InterruptEvent to each of them when
 * fireInterrupt is called with a source and signal.
 */
package com.drasabex.event;

import java.util.Vector;

import net.dclausen.util.SignalInterceptor;

public abstract class Interruptor extends SignalInterceptor
{

    public Interruptor()
    {
        _listeners = new Vector<>();
    }

    public void addInterruptListener(InterruptListener input)
    {
        if(_listeners == null)
            _listeners = new Vector<>();
        // Duplicates are kept, so a listener added twice is notified twice, and one removal drops
        // only one occurrence.
        _listeners.addElement(input);
    }

    public boolean removeInterruptListener(InterruptListener input)
    {
        if(_listeners == null)
        {
            _listeners = new Vector<>();
            return false;
        } else
        {
            return _listeners.removeElement(input);
        }
    }

    public void fireInterrupt(Interruptor source, String signal)
    {
        if(_listeners == null)
        {
            _listeners = new Vector<>();
            return;
        }
        // The size is re-read on each pass, so listeners added during dispatch are also called.
        for(int i = 0; i < _listeners.size(); i++)
            _listeners.elementAt(i).interrupt(new InterruptEvent(source, signal));

    }

    private Vector<InterruptListener> _listeners;
}
