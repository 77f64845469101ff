/*
 * Shows a dialog for choosing screenshot settings: an image size taken from a preset quality or
 * typed as a custom width and height, plus level-of-detail and view-when-finished flags. The
 * dialog holds one panel and passes load and save straight through to it. load copies the stored
 * size and flags into the controls, selects the preset whose size matches exactly (Custom
 * otherwise), and then syncs. Syncing shows the size row only for Custom and otherwise copies the
 * preset size into the fields, so save can always read the size from the fields.
 */
package results.nativebuffered.gui;

import static results.Intl.intl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.IntVR;
import thunderheadeng.util.TypedProp;

public class ScreenshotDlg extends guiDialog {
    private final ScreenshotPnl d_pnl;

    /**
     * curWindowSizeFn is not called here; the "Use window size" button calls it each time it is
     * pressed.
     */
    public ScreenshotDlg(final Window parent, final String name, final Supplier<Dimension> curWindowSizeFn) {
        super(parent, name, 9);
        d_pnl = new ScreenshotPnl(curWindowSizeFn);

        getDialogPane().setLayout(new BorderLayout());
        getDialogPane().add(d_pnl, BorderLayout.CENTER);
    }

    public void load(final IPropertySet props) {
        d_pnl.load(props);
    }

    public void save(final IPropertySet props) {
        d_pnl.save(props);
    }

    static public class ScreenshotPnl extends guiPanel {
        /**
         * The default is the HD 1080 preset size, so a property set with no stored size loads with
         * the HD 1080 preset selected.
         */
        public static final TypedProp<Dimension> SIZE = new TypedProp<>(0xF87FA, Quality.HD_1080.size);
        public static final TypedProp<Boolean> LOD = new TypedProp<>(0x43298F, false);
        public static final TypedProp<Boolean> VIEW_WHEN_FINISHED = new TypedProp<>(0x9983FA, true);

        private final guiComboBox<Quality> d_qualityCombo = new guiComboBox<>(Quality.values());
        private final ValueField<Integer> d_widthFld;
        private final ValueField<Integer> d_heightFld;
        private final guiCheckBox d_lodCB;
        private final guiCheckBox d_watchCB;

        public ScreenshotPnl(final Supplier<Dimension> curWindowSizeFn) {
            // Shows each entry's description, such as "HD 720 (1280x720)", instead of the enum
            // constant name; the cast holds because the combo is built only from Quality values.
            d_qualityCombo.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                        final boolean isSelected,
                        final boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    final Quality quality = (Quality) value;
                    setText(quality.description);
                    return this;
                }
            });

            // Both size fields are bounded below by 0 through IntVR.above, and six columns wide
            // through format.
            d_widthFld = format(ValueFields.intFld(IntVR.above(0, false)));
            d_heightFld = format(ValueFields.intFld(IntVR.above(0, false)));
            final JButton windowSizeBtn = new JButton(intl("Use window size"));
            // Overwrites both fields but leaves the combo as it is; the button sits in the
            // "quality" group, so it is only visible while Custom is selected.
            windowSizeBtn.addActionListener(e -> {
                final Dimension sz = curWindowSizeFn.get();
                d_widthFld.setValue(sz.width);
                d_heightFld.setValue(sz.height);
            });

            d_qualityCombo.addItemListener(e -> {
                // Combo boxes fire DESELECTED for the old item and SELECTED for the new one, so
                // returning on anything else syncs once per change.
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                syncQuality();
            });

            d_lodCB = new guiCheckBox(intl("Enabled Level of Detail"));
            d_watchCB = new guiCheckBox(intl("View screenshot when finished"));

            GridBagHelper helper = new GridBagHelper(this);
            helper.addRow(intl("Quality:"), d_qualityCombo, 0);
            // The group name must match the one passed to setGroupVisible in syncQuality, which
            // hides this row for every preset.
            helper.beginGroup("quality");
            helper.addRow(intl("Video Size:"), d_widthFld, "x", d_heightFld, intl("pixels"), windowSizeBtn);
            helper.endGroup();
            helper.addRow(d_lodCB, 0);
            helper.addRow(d_watchCB, 0);
            helper.finalizeRows();

            // Brings the size row's visibility and the field values into line with the initial
            // combo selection before any user input.
            sync();
        }

        private static <T> ValueField<T> format(final ValueField<T> f) {
            f.setColumns(6);
            return f;
        }

        private void sync() {
            syncQuality();
        }

        /**
         * For a preset, for example HD 720, the fields become 1280 and 720 and the row is hidden.
         * For CUSTOM, whose size is null, the fields keep whatever was typed or loaded.
         */
        private void syncQuality() {
            final Quality quality = (Quality) d_qualityCombo.getSelectedItem();
            final boolean qualityEnabled = quality == Quality.CUSTOM;
            setGroupVisible("quality", qualityEnabled);
            if (!qualityEnabled) {
                d_widthFld.setValue(quality.size.width);
                d_heightFld.setValue(quality.size.height);
            }
            repack();
        }

        /**
         * The window is repacked because hiding or showing the size row changes the panel's
         * preferred size. While the panel is being built it has no window ancestor yet, so this
         * does nothing.
         */
        private void repack() {
            final Window w = SwingUtilities.getWindowAncestor(this);
            if (w != null) {
                w.pack();
            }
        }

        /**
         * Sets the fields before the combo, so that selecting CUSTOM keeps the loaded size. Stored
         * 1000x800 gives CUSTOM with the row shown; stored 1280x720 gives HD 720. The closing sync
         * also covers the case where the selection did not change, which fires no item event.
         */
        public void load(final IPropertySet props) {
            final Dimension size = props.get(SIZE);
            d_widthFld.setValue(size.width);
            d_heightFld.setValue(size.height);
            d_lodCB.setSelected(props.get(LOD));
            d_watchCB.setSelected(props.get(VIEW_WHEN_FINISHED));
            final Quality quality = Quality.get(size.width, size.height);
            d_qualityCombo.setSelectedItem(quality);
            sync();
        }

        /**
         * Reads the size only from the fields; this matches the chosen preset because syncQuality
         * copies the preset size into them.
         */
        public void save(final IPropertySet props) {
            props.setIfNotDefault(SIZE, new Dimension(d_widthFld.getValue(), d_heightFld.getValue()));
            props.setIfNotDefault(LOD, d_lodCB.isSelected());
            props.setIfNotDefault(VIEW_WHEN_FINISHED, d_watchCB.isSelected());
        }

        /**
         * Entries are listed largest first, and the combo shows them in that order.
         */
        private enum Quality {
            UHD_4k(intl("4k UHD"), 3840, 2160), HD_1080(intl("HD 1080"), 1920, 1080), HD_720(intl("HD 720"),
                    1280, 720), SD_480(intl("SD 480"), 640, 480), CUSTOM(intl("Custom"));

            public final String description;
            public final Dimension size;

            Quality(final String description_, final int width, final int height) {
                // Appends the size to the label, so "SD 480" becomes "SD 480 (640x480)".
                description = String.format("%s (%dx%d)", description_, width, height);
                size = new Dimension(width, height);
            }

            Quality(final String description_) {
                description = description_;
                size = null;
            }

            /**
             * Needs an exact match on both sides: 1920x1080 gives HD_1080, while the swapped
             * 1080x1920 gives CUSTOM.
             */
            public static Quality get(final int width, final int height) {
                for (final Quality q : values()) {
                    // CUSTOM has no fixed size
                    if (q.size != null && q.size.width == width && q.size.height == height) {
                        return q;
                    }
                }
                return CUSTOM;
            }
        }
    }
}
