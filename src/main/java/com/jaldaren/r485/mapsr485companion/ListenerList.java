/*
 * Holds listeners in insertion order and hands each one to a caller-supplied handler when an event
 * fires.
 */
package com.jaldaren.r485.mapsr485companion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListenerList<L> {
  private List<L> listenerList = new ArrayList<L>();

  public interface FireHandler<L> {
    void fireEvent(L listener);
  }

  public void add(L listener) {
    listenerList.add(listener);
  }

  public void fireEvent(FireHandler<L> fireHandler) {
    // Iterating a copy lets a handler add or remove listeners mid-fire; such changes take effect
    // on the next fireEvent.
    List<L> copy = new ArrayList<L>(listenerList);
    Iterator<L> iterator = copy.iterator();
    while (iterator.hasNext()) {
      fireHandler.fireEvent(iterator.next());
    }
  }

  public void remove(L listener) {
    listenerList.remove(listener);
  }

  public List<L> getListenerList() {
    return listenerList;
  }
}
