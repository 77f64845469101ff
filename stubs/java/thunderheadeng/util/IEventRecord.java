// Small replacement of outside code: the changes of one event batch, for objects of one class.
package thunderheadeng.util;

import java.util.Collection;

public interface IEventRecord {
  /** True when the object was changed under the key. */
  boolean isChanged(Object obj, Object key);

  /** The objects changed under any of the keys. */
  Collection<Object> getChangedObjs(Object[] keys);
}
