// Small replacement of outside code: a preference or property-set key, named by a String or an int.
package thunderheadeng.util;

public class TypedProp<T> extends RProp<T> {
  public TypedProp(String key, T defVal) {
    super(key, null, defVal);
  }

  public TypedProp(String key, Class<T> type) {
    super(key, type, null);
  }

  public TypedProp(int key, T defVal) {
    super(key, null, defVal);
  }

  public TypedProp(int key, Class<T> type) {
    super(key, type, null);
  }
}
