/*
 * Completion event that Worker sends, with the worker as source and id 0.
 */
package com.drasabex.event;

import java.awt.AWTEvent;

public class WorkCompleteEvent extends AWTEvent
{

    public WorkCompleteEvent(Object source, int id)
    {
        super(source, id);
    }
}
