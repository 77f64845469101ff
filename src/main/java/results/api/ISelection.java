/*
 * Defines a selection in which every bulk operation reduces to the abstract select and deselect of
 * single objects, and every query reads getSelection. Implementations supply those three methods
 * plus flatten. set replaces the selection by clearing it and then selecting the new objects.
 */
package results.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import thunderheadeng.util.IFilteredCollection;
import thunderheadeng.util.TypeFilter;
import thunderheadeng.util.theUtil;

public interface ISelection
{
    default void set(Object... objects)
        { set(Arrays.asList(objects)); }

    default void set(Collection<?> selectedObjects)
    {
        clear();
        selectAll(selectedObjects);
    }

    void select(Object object);

    default void select(Object... objects)
        { selectAll(Arrays.asList(objects)); }

    default void selectAll(Collection<?> objects)
    {
        for (Object object: objects)
        {
            select(object);
        }
    }

    void deselect(Object object);

    default void deselect(Object... objects)
        { deselectAll(Arrays.asList(objects)); }

    default void deselectAll(Collection<?> objects)
    {
        for (Object object: objects)
        {
            deselect(object);
        }
    }

    /**
     * Deselects a copy of the selection, so deselect may change the underlying set without
     * disturbing the loop.
     */
    default void clear()
        { deselectAll(new ArrayList<>(getSelection())); }

    default boolean isEmpty()
        { return getSelection().isEmpty(); }

    default boolean isSelected(Object object)
        { return getSelection().contains(object); }

    Set<?> getSelection();

    /**
     * @return all elements that are selected and also evaluate to true for the
     *  filter.
     */
    default IFilteredCollection<Object> getSelected(
        Predicate<Object> filter)
        { return theUtil.filter(getSelection(), filter); }

    /**
     * @return all elements that are selected and an instance of the filter
     *  class.
     */
    @SuppressWarnings("unchecked")
    default <T> IFilteredCollection<? extends T> getSelected(
        Class<T> type, Class<? extends T>... others)
        {
            // With no extra classes, elements are filtered by type. With exactly one, they are
            // filtered only by others[0]. With more, an element must be an instance of type and
            // also pass a TypeFilter built from others.
            if (others.length == 0)
            return theUtil.filter(getSelection(), type);
            if (others.length == 1)
            return theUtil.filter(getSelection(), others[0]);

            return getSelected(type, new TypeFilter(others));
        }

    default <T> IFilteredCollection<T> getSelected(
        Class<T> type, Predicate<? super T> filter)
        { return theUtil.filter(getSelection(), type, filter); }

    <T> Collection<T> flatten(Class<T> cls);
    <T> Collection<T> flatten(Class<T> cls, Predicate<T> filter);
}
