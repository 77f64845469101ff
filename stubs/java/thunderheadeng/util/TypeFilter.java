// Small replacement of outside code: accepts objects that are an instance of any of the given types.
package thunderheadeng.util;

import java.util.function.Predicate;

public class TypeFilter implements Predicate<Object> {
  private final Class<?>[] d_types;

  public TypeFilter(Class<?>... types) {
    d_types = types;
  }

  @Override
  public boolean test(Object o) {
    for (Class<?> t : d_types) {
      if (t.isInstance(o)) {
        return true;
      }
    }
    return false;
  }
}
