// Small replacement of outside code: what the cursor tools may ask of the view that hosts them.
package thunderheadeng.scene3d.navtools;

import java.awt.Component;

import org.jscience.physics.units.Unit;

import thunderheadeng.animate.IAnimSession;
import thunderheadeng.gui.colorscheme.ColorMgr;
import thunderheadeng.gui.guiStatusMessage;
import thunderheadeng.gui.tool.IDeviceManager;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.picking.GeomPicker;

public interface IToolController {
  Component getRenderComp();

  ModelScene[] getToolScenes();

  ColorMgr getColors();

  guiStatusMessage getStatusMessage();

  GeomPicker getSnapper();

  Unit[] getLengthUnits();

  IAnimSession getAnimSession();

  IDeviceManager getDevices();
}
