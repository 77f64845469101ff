// Small replacement of outside code: a collection holding the elements of another that pass a filter.
package thunderheadeng.util;

import java.util.Collection;

public interface IFilteredCollection<T> extends Collection<T> {
}
