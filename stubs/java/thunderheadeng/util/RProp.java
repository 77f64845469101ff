// Small replacement of outside code: a read-only property key with its value type and default.
package thunderheadeng.util;

public class RProp<T> {
  public final Object key;
  public final Class<T> type;
  public final T defVal;

  @SuppressWarnings("unchecked")
  protected RProp(Object key, Class<T> type, T defVal) {
    this.key = key;
    this.type = type != null ? type : (Class<T>) defVal.getClass();
    this.defVal = defVal;
  }

  public RProp(int key, Class<T> type) {
    this(key, type, null);
  }

  public RProp(int key, T defVal) {
    this(key, null, defVal);
  }

  @Override
  public String toString() {
    return String.valueOf(key);
  }
}
