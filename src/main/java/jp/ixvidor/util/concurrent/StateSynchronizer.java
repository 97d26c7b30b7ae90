/*
 * Coordinates threads around a shared enum state kept behind one monitor object. Threads can wait
 * for the state to enter a given set, change it when the current value matches, or lock it so
 * other threads cannot change it until they unlock. Every change and every unlock calls notifyAll,
 * so blocked threads wake and check their conditions again. A change goes through only when the
 * current state matches and there are either no lock holders or the caller is the sole holder.
 */
package jp.ixvidor.util.concurrent;

import java.util.LinkedList;

public class StateSynchronizer<State extends Enum<State>>
{
    // 変数
    private volatile State _state = null;
    /**
     * Holds one entry per successful lockState or tryLockState call, newest first. A thread that
     * locks twice appears twice, so it must unlock once before it can change the state itself,
     * because _isUnlock accepts only a single entry belonging to the caller.
     */
    private LinkedList<Thread> _lockThreads = new LinkedList<Thread>();
    private Object _sync = new Object();

    // アクセサ
    public StateSynchronizer(State state)
    {
        _state = state;
    }

    public State getState()
    {
        return _state;
    }

    public boolean isState(State... states)
    {
        synchronized(_sync)
        {
            return _isInState(states);
        }
    }

    /**
     * Blocks until the current state is one of states and no other thread holds a lock. It then
     * sets the new state and wakes all waiting threads so they can check their conditions again.
     */
    public void changeState(State state, State... states)
    {
        synchronized(_sync)
        {
            while(true)
            {
                try
                {
                    if(_isInState(states))
                    {
                        if(_isUnlock())
                        {
                            break;
                        }
                    }

                    _sync.wait();
                }
                catch(InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }

            _state = state;
            _sync.notifyAll();
        }
    }

    /**
     * Makes the same check as changeState, but returns false at once instead of waiting.
     */
    public boolean tryChangeState(State state, State... states)
    {
        synchronized(_sync)
        {
            if(_isInState(states))
            {
                if(_isUnlock())
                {
                    _state = state;
                    _sync.notifyAll();
                    return true;
                }
            }
        }

        return false;
    }

    public void waitState(State... states)
    {
        synchronized(_sync)
        {
            while(!_isInState(states))
            {
                try
                {
                    _sync.wait();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits only for the state to match, not for other lock holders, so several threads can hold
     * locks at the same time.
     */
    public void lockState(State... states)
    {
        synchronized(_sync)
        {
            while(!_isInState(states))
            {
                try
                {
                    _sync.wait();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            _lockThreads.addFirst(Thread.currentThread());
        }
    }

    public boolean tryLockState(State... states)
    {
        synchronized(_sync)
        {
            if(_isInState(states))
            {
                _lockThreads.addFirst(Thread.currentThread());
                return true;
            }
        }

        return false;
    }

    public void unlockState()
    {
        synchronized(_sync)
        {
            _lockThreads.remove(Thread.currentThread());
            _sync.notifyAll();
        }
    }

    // 内部処理
    private boolean _isInState(State... states)
    {
        // An empty list matches any state, so callers can leave out the states they require.
        if(states.length == 0)
        {
            return true;
        }

        for(Enum s : states)
        {
            if(s == _state) return true;
        }

        return false;
    }

    private boolean _isUnlock()
    {
        if(_lockThreads.isEmpty())
        {
            return true;
        }
        else if((_lockThreads.size() == 1) &&
                _lockThreads.contains(Thread.currentThread()))
        {
            return true;
        }

        return false;
    }
}
