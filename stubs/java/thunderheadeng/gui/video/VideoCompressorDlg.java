// Small replacement of outside code: a dialog to choose a video compressor and edit the settings
// it supports.
package thunderheadeng.gui.video;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.IntVR;
import thunderheadeng.video.IVideoCompressor;
import thunderheadeng.video.IVideoCompressors;

public class VideoCompressorDlg extends guiDialog {
  private static final Unit BITS_PER_SECOND = Unit.ONE.label("bits").divide(SI.SECOND);

  private final guiPanel d_panel = new guiPanel();
  private final guiComboBox<IVideoCompressor> d_combo;
  private final ValueField<UnitDouble> d_quality = ValueFields.udFld(() -> Unit.ONE,
      UnitDoubleVR.between(new UnitDouble(0, Unit.ONE), new UnitDouble(1, Unit.ONE), true, true));
  private final ValueField<UnitDouble> d_datarate = ValueFields.udFld(() -> BITS_PER_SECOND,
      UnitDoubleVR.above(0, BITS_PER_SECOND, false));
  private final ValueField<Integer> d_keyframe = ValueFields.intFld(IntVR.above(0, true));

  /** The type and the last flag are not used. */
  public VideoCompressorDlg(Window owner, String title, IVideoCompressors.Type type, List<IVideoCompressor> comps,
      boolean unused) {
    super(owner, title, 9);
    d_combo = new guiComboBox<>(comps);
    d_combo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setText(value == null ? "" : ((IVideoCompressor) value).get(IVideoCompressor.DESCRIPTION));
        return this;
      }
    });
    d_combo.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        syncFields();
      }
    });
    d_quality.setColumns(6);
    d_datarate.setColumns(12);
    d_keyframe.setColumns(6);

    GridBagHelper h = new GridBagHelper(d_panel);
    h.addRow("Compressor:", d_combo, 0);
    h.beginGroup("quality");
    h.addRow("Quality (0 to 1):", d_quality, 0);
    h.endGroup();
    h.beginGroup("datarate");
    h.addRow("Data rate:", d_datarate, 0);
    h.endGroup();
    h.beginGroup("keyframe");
    h.addRow("Key frame interval:", d_keyframe, "frames", 0);
    h.endGroup();
    h.finalizeRows();

    getDialogPane().setLayout(new BorderLayout());
    getDialogPane().add(d_panel, BorderLayout.CENTER);
    syncFields();
  }

  /** Selects the compressor and shows its settings. */
  public void load(IVideoCompressor comp) {
    if (comp != null) {
      d_combo.setSelectedItem(comp);
    }
    syncFields();
  }

  /** Writes the settings into the chosen compressor and answers it (null when there is none). */
  public IVideoCompressor save() {
    IVideoCompressor c = (IVideoCompressor) d_combo.getSelectedItem();
    if (c == null) {
      return null;
    }
    if (c.isSupported(IVideoCompressor.QUALITY) && d_quality.getValue() != null) {
      c.set(IVideoCompressor.QUALITY, d_quality.getValue());
    }
    if (c.isSupported(IVideoCompressor.DATARATE) && d_datarate.getValue() != null) {
      c.set(IVideoCompressor.DATARATE, d_datarate.getValue());
    }
    if (c.isSupported(IVideoCompressor.KEYFRAME_INTERVAL) && d_keyframe.getValue() != null) {
      c.set(IVideoCompressor.KEYFRAME_INTERVAL, d_keyframe.getValue());
    }
    return c;
  }

  private void syncFields() {
    IVideoCompressor c = (IVideoCompressor) d_combo.getSelectedItem();
    boolean quality = c != null && c.isSupported(IVideoCompressor.QUALITY);
    boolean datarate = c != null && c.isSupported(IVideoCompressor.DATARATE);
    boolean keyframe = c != null && c.isSupported(IVideoCompressor.KEYFRAME_INTERVAL);
    d_panel.setGroupVisible("quality", quality);
    d_panel.setGroupVisible("datarate", datarate);
    d_panel.setGroupVisible("keyframe", keyframe);
    d_quality.setValue(quality ? c.get(IVideoCompressor.QUALITY) : null);
    d_datarate.setValue(datarate ? c.get(IVideoCompressor.DATARATE) : null);
    d_keyframe.setValue(keyframe ? c.get(IVideoCompressor.KEYFRAME_INTERVAL) : null);
    if (isDisplayable()) {
      pack();
    }
  }
}
