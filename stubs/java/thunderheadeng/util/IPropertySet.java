// Small replacement of outside code: a set of typed properties that answers a key's default when unset.
package thunderheadeng.util;

import java.util.Objects;

public interface IPropertySet {
  <T> T get(TypedProp<T> key);

  <T> void set(TypedProp<T> key, T value);

  void remove(TypedProp<?> key);

  /** Stores the value, or drops the key when the value equals its default. */
  default <T> void setIfNotDefault(TypedProp<T> key, T value) {
    if (Objects.deepEquals(value, key.defVal)) {
      remove(key);
    } else {
      set(key, value);
    }
  }
}
