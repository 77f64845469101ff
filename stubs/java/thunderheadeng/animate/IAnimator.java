// Small replacement of outside code: something updated with its session.
package thunderheadeng.animate;

public interface IAnimator {
  /** Answers whether the animator is still running. */
  boolean update(IAnimSession session);
}
