// Small replacement of outside code: an observer list; each added, removed or changed call is one
// batch that the observers read through getEvents while they are updated.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class Events {
  private final List<IEventObserver> d_observers = new ArrayList<>();
  private Collection<Object> d_changed = Collections.emptyList();
  private List<Object> d_keys = Collections.emptyList();

  public Collection<? extends IEventObserver> getObservers() {
    return d_observers;
  }

  public void addObserver(IEventObserver o) {
    d_observers.add(o);
  }

  public void removeObserver(IEventObserver o) {
    d_observers.remove(o);
  }

  public void added(Collection<Object> objs) {
    fire(Collections.emptyList(), new Object[0]);
  }

  public void removed(Collection<Object> objs) {
    fire(Collections.emptyList(), new Object[0]);
  }

  public void changed(Collection<Object> objs, Object... keys) {
    fire(objs, keys);
  }

  private void fire(Collection<Object> changed, Object[] keys) {
    Collection<Object> c = d_changed;
    List<Object> k = d_keys;
    d_changed = changed;
    d_keys = List.of(keys);
    try {
      for (IEventObserver o : new ArrayList<>(d_observers)) {
        o.update(this);
      }
    } finally {
      d_changed = c;
      d_keys = k;
    }
  }

  public IEventRecord getEvents(Class<?> cls) {
    Collection<Object> changed = theUtil.filter(d_changed, cls::isInstance);
    List<Object> keys = d_keys;
    return new IEventRecord() {
      @Override
      public boolean isChanged(Object obj, Object key) {
        return changed.contains(obj) && keys.contains(key);
      }

      @Override
      public Collection<Object> getChangedObjs(Object[] ks) {
        for (Object key : ks) {
          if (keys.contains(key)) {
            return new LinkedHashSet<>(changed);
          }
        }
        return Collections.emptySet();
      }
    };
  }
}
