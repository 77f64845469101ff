// Small replacement of outside code: the colors of a view; nothing is read from it here.
package thunderheadeng.gui.colorscheme;

public class ColorMgr {
  public ColorMgr() {
  }
}
