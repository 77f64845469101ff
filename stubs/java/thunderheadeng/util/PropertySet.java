// Small replacement of outside code: an in-memory property set.
package thunderheadeng.util;

import java.util.HashMap;
import java.util.Map;

public class PropertySet implements IPropertySet {
  private final Map<Object, Object> d_values = new HashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(TypedProp<T> key) {
    return d_values.containsKey(key.key) ? (T) d_values.get(key.key) : key.defVal;
  }

  @Override
  public <T> void set(TypedProp<T> key, T value) {
    d_values.put(key.key, value);
  }

  @Override
  public void remove(TypedProp<?> key) {
    d_values.remove(key.key);
  }
}
