/*
 * Mirrors a selection in a local ordered set. Select and deselect requests go to the owning
 * Session, which passes them to native code. The set itself changes only through selected,
 * deselected and synced, which Session calls when native selection events arrive or when it
 * resyncs.
 */
package results.nativebuffered.session;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import results.api.ISelection;

public class Selection implements ISelection {
  //
  // members
  //

  private final Set<Object> d_selectionSet = new LinkedHashSet<>();

  private final Session d_session;

  //
  // ctors
  //

  public Selection(Session session) {
    d_session = session;
  }

  //
  // interface implementations
  //

  @Override
  public void select(Object obj) {
    selectAll(Collections.singleton(obj));
  }

  @Override
  public void selectAll(Collection<?> objects) {
    // The local set is not touched here; it updates later, when Session reports the native change
    // back through selected.
    d_session.setSelected(objects, true);
  }

  @Override
  public void deselect(Object obj) {
    deselectAll(Collections.singleton(obj));
  }

  @Override
  public void deselectAll(Collection<?> objects) {
    d_session.setSelected(objects, false);
  }

  @Override
  public boolean isSelected(Object obj) {
    if (obj == null) {
      // A null argument asks whether nothing is selected, so it returns true only for an empty
      // selection.
      return isEmpty();
    }
    return d_selectionSet.contains(obj);
  }

  @Override
  public Set<?> getSelection() {
    // Returns the live backing set, so callers see later changes.
    return d_selectionSet;
  }

  @Override
  public <T> Collection<T> flatten(Class<T> aspectType) {
    return Collections.emptySet();
  }

  @Override
  public <T> Collection<T> flatten(Class<T> aspectType, Predicate<T> tester) {
    return Collections.emptySet();
  }

  //
  // other updates
  //

  /**
   * Adds the given objects to the selection.
   */
  protected void selected(Collection<Object> objects) {
    d_selectionSet.addAll(objects);
  }

  /**
   * Removes the given objects from the selection.
   */
  protected void deselected(Collection<Object> objects) {
    d_selectionSet.removeAll(objects);
  }

  /**
   * Replaces the selection with the given objects.
   */
  protected void synced(Collection<Object> objects) {
    // Clearing first makes the set's order follow the given list.
    d_selectionSet.clear();
    d_selectionSet.addAll(objects);
  }
}
