// Small replacement of outside code: an array of values that the native side hands over.
package thunderheadeng.io.nativexfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeArrayInfo {
  private final Object[] d_items;

  public NativeArrayInfo(Object[] items) {
    d_items = items;
  }

  public Object[] toArray(NativeManager mgr) {
    return d_items.clone();
  }

  public List<Object> toList(NativeManager mgr) {
    return new ArrayList<>(Arrays.asList(d_items));
  }
}
