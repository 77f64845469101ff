/*
 * Builds a movie-export dialog whose single panel edits the compressor, output size, frame rate,
 * speed, time range and two options. load fills the panel from an IPropertySet and save writes it
 * back. The quality preset is never stored; load re-derives it by matching size and frame rate
 * against the Quality presets. Choosing a preset hides the size and frame rate rows and overwrites
 * them, while Custom shows them for editing.
 */
package results.nativebuffered.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import results.Intl;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.HTMLBtn;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.video.VideoCompressorDlg;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.IntVR;
import thunderheadeng.util.TypedProp;
import thunderheadeng.video.IVideoCompressor;
import thunderheadeng.video.IVideoCompressors;

public class MovieDlg extends guiDialog
{
    private final MoviePnl d_pnl;

    public MovieDlg(
        Window owner, String caption,
        IVideoCompressors.Type compressorType, List<IVideoCompressor> compressors,
        Supplier<Dimension> dimensions,
        IUnitSrc units, UnitDouble tMin, UnitDouble tMax)
    {
        super (owner, caption, 9);
        d_pnl = new MoviePnl(
            compressorType,compressors,dimensions,units,tMin,tMax);

        getDialogPane().setLayout(new BorderLayout());
        getDialogPane().add(d_pnl,BorderLayout.CENTER);
    }

    public void load(IPropertySet props)
        { d_pnl.load(props); }

    public void save(IPropertySet props)
        { d_pnl.save(props); }

    /**
     * Rounds up to the next multiple of 4 unless x already is one. For example, 1918 gives (479 +
     * 1) * 4 = 1920, while 1920 stays 1920.
     */
    private static int roundNearestMultipleOf4(int x)
        { return (x % 4) == 0 ? x : ((x / 4) + 1) * 4; }

    public static class MoviePnl extends guiPanel
    {
        /**
         * Frames per second: the dimensionless unit, labelled with the localized word for frames,
         * divided by seconds. Frame rates are stored and read in this unit.
         */
        private static final Unit FPS_UNIT =
            Unit.ONE.label(
                Intl.intl("frames")).divide(SI.SECOND);

        /**
         * Typed properties under which load reads and save writes each setting of the panel.
         */
        public static final TypedProp<IVideoCompressor> COMPRESSOR =
            new TypedProp<>(0x97F8A,IVideoCompressor.class);

        public static final TypedProp<Dimension> SIZE =
            new TypedProp<>(0xF87FA,Quality.HD_1080p30.size);

        public static final TypedProp<UnitDouble> FRAMERATE =
            new TypedProp<>(0xA9874B,new UnitDouble(30.,FPS_UNIT));

        public static final TypedProp<Double> SPEED =
            new TypedProp<>(0x112347F,1.);

        public static final TypedProp<UnitDouble[]> TRANGE =
            new TypedProp<>(
                0x97BAAAF,
                new UnitDouble[]{
                    new UnitDouble(0.,SI.SECOND),
                    new UnitDouble(0.,SI.SECOND) });

        public static final TypedProp<Boolean> LOD =
            new TypedProp<>(0x43298F,false);

        public static final TypedProp<Boolean> WATCH_WHEN_FINISHED =
            new TypedProp<>(0x9983FA,true);


        private final List<IVideoCompressor> d_compressors;

        private final HTMLBtn           d_compressorBtn;
        private final guiComboBox<Quality>    d_qualityCombo;
        private final ValueField<Integer>   d_widthFld;
        private final ValueField<Integer>   d_heightFld;
        private final ValueField<Double>    d_frameRateFld;
        private final ValueField<Double>    d_speedFld;

        private final ValueField<UnitDouble>    d_tmin;
        private final ValueField<UnitDouble>    d_tmax;
        private final guiCheckBox            d_lodCB;
        private final guiCheckBox            d_watchCB;

        /**
         * The currently chosen compressor; null means none, which validateData rejects. It is
         * replaced by the chooser dialog and by load, and shown on d_compressorBtn by
         * syncCompressor.
         */
        private IVideoCompressor d_compressor;


        public MoviePnl(
            IVideoCompressors.Type compressorType, final List<IVideoCompressor> compressors,
            final Supplier<Dimension> dimensions,
            IUnitSrc units, UnitDouble tMin, UnitDouble tMax)
        {
            // Starts with the first listed compressor, or null when the list is empty.
            d_compressor =
                compressors.isEmpty() ? null : compressors.iterator().next();
            d_compressors = compressors;
            d_compressorBtn = new HTMLBtn("");
            // Opens the chooser preloaded with the current compressor. Only when doModal returns 1
            // does the result replace d_compressor, mark the panel modified and refresh the button
            // text.
            d_compressorBtn.addActionListener(e ->
                {
                    VideoCompressorDlg d = new VideoCompressorDlg(
                        SwingUtilities.getWindowAncestor(this),
                        Intl.intl("Choose Video Compressor"),
                        compressorType, compressors, true);
                    d.load(d_compressor);
                    if (d.doModal() == 1)
                    {
                        d_compressor = d.save();
                        setModified(true);
                        syncCompressor();
                    }
                });

            d_qualityCombo = new guiComboBox<>(Quality.values());
            // Shows each Quality by its description, so presets read like 1080p 30fps (1920x1080)
            // and Custom shows its localized name alone, instead of the enum constant name.
            d_qualityCombo.setRenderer(new DefaultListCellRenderer()
                {
                    public Component getListCellRendererComponent(
                        JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus)
                    {
                        super.getListCellRendererComponent(
                            list, value, index, isSelected, cellHasFocus);
                        setText(((Quality) value).description);
                        return this;
                    }
                });

            d_widthFld = format(ValueFields.intFld(IntVR.above(0,false)));
            d_heightFld = format(ValueFields.intFld(IntVR.above(0,false)));
            JButton useWindowSize = new JButton(Intl.intl("Use window size"));
            // Copies the supplier's current dimensions into the size fields. The button sits in
            // the quality group, so it is shown only while Custom is selected, when no preset
            // overwrites the fields.
            useWindowSize.addActionListener(e ->
                {
                    Dimension d = dimensions.get();
                    d_widthFld.setValue(d.width);
                    d_heightFld.setValue(d.height);
                });
            d_frameRateFld = format(
                ValueFields.doubleFld(DoubleVR.above(0.,false)));

            // A change of selection fires DESELECTED for the old item and SELECTED for the new
            // one. Only the latter runs syncQuality, so each change syncs once.
            d_qualityCombo.addItemListener(e ->
                {
                    if (e.getStateChange() != ItemEvent.SELECTED)
                        return;

                    syncQuality();
                });

            d_speedFld = format(
                ValueFields.doubleFld(DoubleVR.above(0.,false)));

            // Both ends are limited to the range between the given tMin and tMax; their order is
            // checked only in validateData.
            d_tmin = format(
                ValueFields.udFld(
                    units,
                    UnitDoubleVR.between(tMin,tMax,true,true)));
            d_tmax = format(
                ValueFields.udFld(
                    units,
                    UnitDoubleVR.between(tMin,tMax,true,true)));
            d_lodCB = new guiCheckBox(Intl.intl("Enabled Level of Detail"));
            d_watchCB = new guiCheckBox(Intl.intl("Watch movie when finished"));

            GridBagHelper h = new GridBagHelper(this);

            h.addRow(Intl.intl("Compressor:"),      d_compressorBtn,0);
            h.addRow(Intl.intl("Quality:"),         d_qualityCombo,0);
            // The rows between beginGroup and endGroup form the quality group, which syncQuality
            // shows only for Custom.
            h.beginGroup("quality");
            h.addRow(
                Intl.intl("Video Size:"),
                d_widthFld,"x",d_heightFld,
                Intl.intl("pixels"),
                useWindowSize);

            h.addRow(
                Intl.intl("Framerate:"),
                d_frameRateFld,Intl.intl("frames/second"),
                0);
            h.endGroup();

            h.addRow(Intl.intl("Speed:"),           d_speedFld,"X",0);

            h.addRow(Intl.intl("Time Range:"),      d_tmin,Intl.intl("to"),
                                                    d_tmax);

            h.addRow(d_lodCB,                       0);
            h.addRow(d_watchCB,                     0);

            h.finalizeRows();

            // Sets the initial group visibility and button text to match the combo selection and
            // d_compressor.
            sync();
        }

        private static <T> ValueField<T> format(ValueField<T> fld)
            { fld.setColumns(6); return fld; }

        private void sync()
        {
            syncQuality();
            syncCompressor();
        }

        /**
         * For a preset, hides the size and frame rate rows and writes the preset's values into
         * them; for example, HD_720p30 sets 1280, 720 and 30. For Custom, shows the rows and keeps
         * the values they already hold. Either way, it then repacks the window to fit.
         */
        private void syncQuality()
        {
            Quality q = (Quality) d_qualityCombo.getSelectedItem();
            boolean isCustom = (q == Quality.CUSTOM);

            setGroupVisible("quality",isCustom);

            if (!isCustom)
            {
                d_widthFld.setValue(q.size.width);
                d_heightFld.setValue(q.size.height);
                d_frameRateFld.setValue(
                    q.framerate.get(Unit.ONE.divide(SI.SECOND)));
            }

            repack();
        }

        /**
         * Resizes the enclosing window to its preferred size. The null check covers calls made
         * before the panel is inside a window, as in MovieDlg's constructor, which builds the
         * panel before adding it.
         */
        private void repack()
        {
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w != null)
                w.pack();
        }

        /**
         * Repacks after setting the text because the button's width can change with it.
         */
        private void syncCompressor()
        {
            String title;
            if (d_compressor != null)
                title = d_compressor.get(IVideoCompressor.DESCRIPTION);
            else
                title = Intl.intl("<none>");

            d_compressorBtn.setText(title);
            repack();
        }

        /**
         * Fills every field and d_compressor from props, then selects the Quality that matches the
         * loaded size and frame rate, then syncs. Setting the combo may run syncQuality through
         * the item listener; for a matching preset, this writes back the same values.
         */
        public void load(IPropertySet props)
        {
            d_compressor = props.get(COMPRESSOR);

            Dimension size = props.get(SIZE);
            d_widthFld.setValue(size.width);
            d_heightFld.setValue(size.height);

            UnitDouble fr = props.get(FRAMERATE);
            d_frameRateFld.setValue(fr.get(FPS_UNIT));

            UnitDouble[] rng = props.get(TRANGE);
            d_tmin.setValue(rng[0]);
            d_tmax.setValue(rng[1]);

            d_lodCB.setSelected(props.get(LOD));
            d_watchCB.setSelected(props.get(WATCH_WHEN_FINISHED));
            d_speedFld.setValue(props.get(SPEED));


            // Because the preset is not stored, it is recovered here. For example, 1920x1080 at 30
            // frames per second selects HD_1080p30, while 1920x1080 at 25 selects CUSTOM and
            // leaves the fields editable.
            Quality quality = Quality.get(size.width,size.height,fr);
            d_qualityCombo.setSelectedItem(quality);

            sync();
        }

        /**
         * Writes each field under the same property that load reads. The quality selection is not
         * written, because load derives it from size and frame rate.
         */
        public void save(IPropertySet props)
        {
            props.setIfNotDefault(COMPRESSOR,d_compressor);

            props.setIfNotDefault(
                SIZE,
                new Dimension(
                    d_widthFld.getValue(),
                    d_heightFld.getValue()));

            props.setIfNotDefault(
                FRAMERATE,
                new UnitDouble(d_frameRateFld.getValue(),FPS_UNIT));

            props.setIfNotDefault(
                TRANGE,
                new UnitDouble[]{ d_tmin.getValue(), d_tmax.getValue() });

            props.setIfNotDefault(
                LOD, d_lodCB.isSelected());

            props.setIfNotDefault(
                WATCH_WHEN_FINISHED, d_watchCB.isSelected());

            props.setIfNotDefault(
                SPEED, d_speedFld.getValue());
        }

        /**
         * Checks, in order: the base panel checks, that a compressor is chosen, that the start
         * time is before the end time, and, for Custom, that width and height are divisible by 4.
         * Each failure returns false and shows a message only when allowDialogs is set. The size
         * check may also change the field values.
         */
        public boolean validateData(boolean allowDialogs, boolean focus)
        {
            if (!super.validateData(allowDialogs,focus))
                return false;

            if (d_compressor == null)
            {
                if (allowDialogs)
                {
                    JOptionPane.showMessageDialog(
                        SwingUtilities.getWindowAncestor(this),
                        Intl.intl("A compressor must be selected."),
                        Intl.intl("No Compressor Selected"),
                        JOptionPane.ERROR_MESSAGE);
                }
                return false;
            }

            UnitDouble tmin = d_tmin.getValue();
            UnitDouble tmax = d_tmax.getValue();
            // ge with zero tolerance makes equal start and end times fail as well; for example, 5
            // s to 5 s is rejected.
            if (tmin.ge(tmax,0.))
            {
                if (allowDialogs)
                {
                    JOptionPane.showMessageDialog(
                        SwingUtilities.getWindowAncestor(this),
                        Intl.intl("The start time must be less than the end time."),
                        Intl.intl("Time Range Invalid"),
                        JOptionPane.ERROR_MESSAGE);
                }
                if (focus) d_tmin.requestFocus();
                return false;
            }

            // Only Custom sizes are checked, because every preset width and height is already a
            // multiple of 4.
            if (d_qualityCombo.getSelectedItem() == Quality.CUSTOM)
            {
                int w = d_widthFld.getValue();
                int h = d_heightFld.getValue();
                if ((w % 4) != 0 || (h % 4) != 0)
                {
                    int yn;
                    if (allowDialogs)
                    {
                        yn = JOptionPane.showConfirmDialog(
                            SwingUtilities.getWindowAncestor(this),
                            Intl.intl(
                                "Some compressors require that the video width and/or height be a\n"+
                                "multiple of 4. Do you want the width and height to be rounded up\n"+
                                "to the nearest multiple of 4?"),
                            Intl.intl("Possible Size Incompatibility"),
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    }
                    else
                    {
                        // Without dialogs, focus decides. true rounds the size up as if Yes were
                        // chosen, false keeps it as if No were chosen, and neither stops
                        // validation.
                        yn = focus ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
                    }

                    // Anything other than Yes or No, such as Cancel or closing, stops validation.
                    if (yn == JOptionPane.YES_OPTION)
                    {
                        // For example, a custom 1366x767 becomes 1368x768, and the fields are
                        // updated before validation succeeds.
                        w = roundNearestMultipleOf4(w);
                        h = roundNearestMultipleOf4(h);
                        d_widthFld.setValue(w);
                        d_heightFld.setValue(h);
                        System.out.printf("Setting resolution to %d x %d%n",w,h);
                    }
                    else if (yn != JOptionPane.NO_OPTION)
                    {
                        return false;
                    }
                }
            }

            return true;
        }


        /**
         * Output presets, each with a description, a size and a frame rate, plus CUSTOM, which has
         * neither size nor frame rate. Declaration order sets both the combo order and the search
         * order of get.
         */
        private static enum Quality
        {
            UHD_4kp60(Intl.intl("4k UHD 60fps"), 3840,2160,60.),
            UHD_4kp30(Intl.intl("4k UHD 30fps"), 3840,2160,30.),
            UHD_4kp24(Intl.intl("4k UHD 24fps"), 3840,2160,24.),
            HD_1080p60(Intl.intl("1080p 60fps"),  1920,1080,60.),
            HD_1080p30(Intl.intl("1080p 30fps"),  1920,1080,30.),
            HD_1080p24(Intl.intl("1080p 24fps"),  1920,1080,24.),
            HD_720p60(Intl.intl("720p 60fps"),   1280, 720,60.),
            HD_720p30(Intl.intl("720p 30fps"),   1280, 720,30.),
            HD_720p24(Intl.intl("720p 24fps"),   1280, 720,24.),
            SD_480p60(Intl.intl("480p 60fps"),    640, 480,60.),
            SD_480p30(Intl.intl("480p 30fps"),    640, 480,30.),
            SD_480p24(Intl.intl("480p 24fps"),    640, 480,24.),
            CUSTOM(Intl.intl("Custom"));

            public final String description;
            public final Dimension size;
            public final UnitDouble framerate;

            /**
             * Builds the displayed text as the name plus the size, for example 720p 60fps
             * (1280x720), and stores the frame rate in FPS_UNIT.
             */
            private Quality(String name, int w,int h, double framerateVal)
            {
                this.description = String.format(
                    "%s (%dx%d)",name,w,h);
                this.size = new Dimension(w,h);
                this.framerate = new UnitDouble(framerateVal,FPS_UNIT);
            }

            /**
             * Used only by CUSTOM. size and framerate are null, so any code reading them must
             * first rule out CUSTOM, as syncQuality and get do.
             */
            private Quality(String description)
            {
                this.description = description;
                this.size = null;
                this.framerate = null;
            }

            /**
             * Returns the first preset in declaration order whose size matches exactly and whose
             * frame rate is within 1e-9, or CUSTOM when none matches. No two presets share both
             * size and frame rate, so the order never changes the result.
             */
            public static Quality
            get(int w, int h, UnitDouble framerate)
            {
                for (Quality q: values())
                {
                    // CUSTOM has no size or framerate
                    if (q.size != null &&
                        q.size.width == w && q.size.height == h &&
                        q.framerate.epsilonEquals(framerate,1.e-9))
                    {
                        return q;
                    }
                }
                return CUSTOM;
            }
        }
    }
}
