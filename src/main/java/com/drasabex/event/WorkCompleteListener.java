/*
 * Callback that Worker.fireWorkComplete invokes on the thread that fires it.
 */
package com.drasabex.event;

import java.util.EventListener;

public interface WorkCompleteListener extends EventListener
{

    public abstract void workComplete(WorkCompleteEvent workcompleteevent);
}
