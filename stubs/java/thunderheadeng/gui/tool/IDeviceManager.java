// Small replacement of outside code: the input devices of the tool manager; only the type is used.
package thunderheadeng.gui.tool;

public interface IDeviceManager {
}
