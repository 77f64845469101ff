// Small replacement of outside code: collection helpers.
package thunderheadeng.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

public class theUtil {
  private static class Filtered<T> extends ArrayList<T> implements IFilteredCollection<T> {
  }

  public static <T> IFilteredCollection<T> filter(Collection<? extends T> c, Predicate<? super T> test) {
    Filtered<T> out = new Filtered<>();
    for (T t : c) {
      if (test.test(t)) {
        out.add(t);
      }
    }
    return out;
  }

  public static <T> IFilteredCollection<T> filter(Collection<?> c, Class<T> type) {
    return filter(c, type, t -> true);
  }

  public static <T> IFilteredCollection<T> filter(Collection<?> c, Class<T> type, Predicate<? super T> test) {
    Filtered<T> out = new Filtered<>();
    for (Object o : c) {
      if (type.isInstance(o) && test.test(type.cast(o))) {
        out.add(type.cast(o));
      }
    }
    return out;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Collection<?> c, Class<T> type) {
    return c.toArray((T[]) Array.newInstance(type, c.size()));
  }
}
