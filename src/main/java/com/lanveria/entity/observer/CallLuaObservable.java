/*
 * Process-wide queue of pending Lua calls, locked on the single instance. register adds an
 * observer only if contains finds no equal one. notifyObservers runs each observer and then
 * removes it, so each queued call runs at most once per registration.
 */
package com.lanveria.entity.observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CallLuaObservable {
    private List<CallLuaObserver> mObservers  = new ArrayList<CallLuaObserver>();
    private static CallLuaObservable instance;
    
    private CallLuaObservable() {}
    
    public static CallLuaObservable getInstance() {
        if (instance == null) {
            instance = new CallLuaObservable();
        }
        return instance;
    }
    
    public synchronized void notifyObservers() {
        Iterator<CallLuaObserver> iterator = mObservers.iterator();
        while (iterator.hasNext()) {
            CallLuaObserver observer = iterator.next();
            // Removal comes after callLua, so an observer that throws stays queued along with the
            // ones after it.
            observer.callLua(this);
            iterator.remove();
        }
    }

    public void register(CallLuaObserver observer) {
        Objects.requireNonNull(observer, "observer == null");
        synchronized(this) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public synchronized void unregister(CallLuaObserver observer) {
        mObservers.remove(observer);
    }
}
