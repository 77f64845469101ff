// Small replacement of outside code: listeners taken off something, to be put back by restore.
package thunderheadeng.gui;

public interface IListenerStripper {
  /** Adds the removed listeners back, in their old order. */
  void restore();
}
