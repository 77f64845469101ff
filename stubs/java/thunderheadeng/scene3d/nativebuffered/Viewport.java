// Small replacement of outside code: a rectangle of a render surface, in pixels.
package thunderheadeng.scene3d.nativebuffered;

public class Viewport {
  private int d_x;
  private int d_y;
  private int d_w;
  private int d_h;

  public Viewport(int x, int y, int w, int h) {
    d_x = x;
    d_y = y;
    d_w = w;
    d_h = h;
  }

  public int x() {
    return d_x;
  }

  public int y() {
    return d_y;
  }

  public int w() {
    return d_w;
  }

  public int h() {
    return d_h;
  }

  /** Grows this viewport to the union of both; an empty one adds nothing. */
  public void add(Viewport o) {
    if (o.d_w <= 0 || o.d_h <= 0) {
      return;
    }
    if (d_w <= 0 || d_h <= 0) {
      d_x = o.d_x;
      d_y = o.d_y;
      d_w = o.d_w;
      d_h = o.d_h;
      return;
    }
    int x2 = Math.max(d_x + d_w, o.d_x + o.d_w);
    int y2 = Math.max(d_y + d_h, o.d_y + o.d_h);
    d_x = Math.min(d_x, o.d_x);
    d_y = Math.min(d_y, o.d_y);
    d_w = x2 - d_x;
    d_h = y2 - d_y;
  }

  @Override
  public String toString() {
    return "Viewport[" + d_x + "," + d_y + " " + d_w + "x" + d_h + "]";
  }
}
