package com.lanveria.entity.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CallLuaObservableTest {
    @Test
    public void queuedCallsReplayOnceInOrder() {
        List<String> replayed = new ArrayList<>();
        CallLuaObserver first = observable -> replayed.add("first");
        CallLuaObserver second = observable -> replayed.add("second");
        CallLuaObservable queue = CallLuaObservable.getInstance();
        queue.register(first);
        queue.register(second);
        queue.register(first);

        queue.notifyObservers();
        queue.notifyObservers();

        assertEquals(List.of("first", "second"), replayed);
    }
}
