/*
 * Callback that Interruptor.fireInterrupt calls once per registration, each time with a fresh
 * event.
 */
package com.drasabex.event;

public interface InterruptListener
{

    public abstract void interrupt(InterruptEvent interruptevent);
}
