// Small replacement of outside code: a status message. Nothing here sets its text, so it stays
// empty.
package thunderheadeng.gui;

public class guiStatusMessage {
  public guiStatusMessage() {
  }
}
