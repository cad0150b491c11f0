/*
 * Carries the Interruptor that raised an interrupt and its signal text to listeners.
 */
package com.drasabex.event;

public class InterruptEvent
{

    public InterruptEvent(Interruptor source, String signal)
    {
        _source = source;
        // Stores a copy of the signal; a null signal throws NullPointerException here.
        _signal = new String(signal);
    }

    public Interruptor getSource()
    {
        return _source;
    }

    public String getSignal()
    {
        return _signal;
    }

    private Interruptor _source;
    private String _signal;
}
