// Small replacement of outside code: a read-write property key.
package thunderheadeng.util;

public class RWProp<T> extends RProp<T> {
  public RWProp(int key, Class<T> type) {
    super(key, type);
  }

  public RWProp(int key, T defVal) {
    super(key, defVal);
  }
}
