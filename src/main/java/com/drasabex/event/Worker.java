/*
 * Thread base class whose subclasses call fireWorkComplete to notify registered
 * WorkCompleteListeners, which run synchronously on the firing thread.
 */
package com.drasabex.event;

import java.util.Vector;

public abstract class Worker extends Thread
{

    public int getLastComplete()
    {
        return _lastComplete;
    }

    public Worker()
    {
        _lastComplete = 0;
        _workCompleteListeners = new Vector<>();
    }

    protected void fireWorkComplete()
    {
        // The list is protected and can be replaced by subclasses, so both null and empty mean
        // there is nothing to notify.
        if(_workCompleteListeners == null || _workCompleteListeners.size() < 1)
            return;
        for(int i = 0; i < _workCompleteListeners.size(); i++)
        {
            WorkCompleteListener currentListener = _workCompleteListeners.elementAt(i);
            // Each listener gets its own event object with id 0.
            currentListener.workComplete(new WorkCompleteEvent(this, 0));
        }

    }

    public boolean addWorkCompleteListener(WorkCompleteListener input)
    {
        return _workCompleteListeners.add(input);
    }

    public boolean removeWorkCompleteListener(WorkCompleteListener input)
    {
        return _workCompleteListeners.remove(input);
    }

    private int _lastComplete;
    protected Vector<WorkCompleteListener> _workCompleteListeners;
}
