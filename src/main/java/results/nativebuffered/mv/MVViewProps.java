/*
 * Provides toolbar widgets for choosing how a results scene is drawn and for setting floor
 * separation and wall height, and binds them both ways to session properties. User edits are
 * written straight into the session; session change events come back through update into the sync
 * methods. Those methods strip the widgets' listeners while setting values, so a refresh is not
 * sent back to the session or replayed as an edit. The ViewMode enum pairs each combo choice with
 * a setter and a matcher over three draw flags. The widgets are built once in the constructor, and
 * the toolbar methods place these same instances.
 */
package results.nativebuffered.mv;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;

import results.Intl;
import results.api.UnitType;
import results.nativebuffered.Geometry;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.gui.IListenerStripper;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiToolBar;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.Pair;
import thunderheadeng.util.RWProp;

public class MVViewProps implements IEventObserver, IBindable {
        /**
         * Passed to animateFloors each time a floor separation edit is committed.
         */
        private static final double FLOOR_ANIMATE_TIME = 1.3;
        private final SessionMediator d_mediator;

        public MVViewProps(final SessionMediator mediator, final ResultsSceneView view) {
                d_mediator = mediator;

                // view mode combo box
                {
                        // Offers every ViewMode, in declaration order.
                        final guiComboBox<ViewMode> cmb = new guiComboBox<>(Arrays.asList(ViewMode.values()));
                        // Shows each mode with its localized description and icon rather than the
                        // enum name.
                        cmb.setRenderer(new DefaultListCellRenderer() {
                                @Override
                                public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                                        final ViewMode m = (ViewMode) value;
                                        setText(m.desc);
                                        setIcon(m.icon);
                                        return this;
                                }
                        });
                        cmb.addItemListener((e) -> {
                                // Swing fires DESELECTED for the old item and SELECTED for the new
                                // one on each change; acting only on SELECTED applies the mode
                                // once.
                                if (e.getStateChange() != ItemEvent.SELECTED)
                                        return;
                                ((ViewMode) cmb.getSelectedItem()).apply(d_mediator.getSession());
                        });
                        // Caps the size at the preferred size so the toolbar layout does not
                        // stretch the combo.
                        cmb.setMaximumSize(cmb.getPreferredSize());
                        d_viewCombo = cmb;
                }

                // Builds a length field shown in the user's length unit and limited to values
                // above zero meters; on commit it writes the value, converted to Geometry.LU, into
                // the given session property. An empty field stores Float.MAX_VALUE, which
                // syncFloorSettings turns back into an empty wall height field.
                final Function<RWProp, ValueField> udf = (p) -> {
                        final ValueField f = ValueFields.udFld(d_mediator.getUnit(UnitType.LENGTH), UnitDoubleVR.above(0.0, SI.METER, true));
                        f.setColumns(8);
                        f.setMaximumSize(f.getPreferredSize());
                        f.addValueCommitListener((ee) -> {
                                final UnitDouble ud = (UnitDouble) f.getValue();
                                final double v = ud == null ? Float.MAX_VALUE : ud.get(Geometry.LU);
                                d_mediator.getSession().set(p, v);
                                // Deferred with invokeLater so the text is selected after the
                                // current event has finished.
                                SwingUtilities.invokeLater(f::selectAll);
                        });
                        return f;
                };

                {
                        // Only wall height accepts an empty value, displayed as the localized
                        // "<full>" alias and stored as Float.MAX_VALUE.
                        d_wallHeightFld = udf.apply(Session.WALL_HEIGHT);
                        d_wallHeightFld.setNullAllowed(true);
                        ValueFields.getFormat(d_wallHeightFld).alias(null, Intl.intl("<full>"));
                }

                {
                        d_floorSepFld = udf.apply(Session.FLOOR_SEP);
                        // A second commit listener starts a floor animation on each committed
                        // separation.
                        d_floorSepFld.addValueCommitListener((e) -> view.animateFloors(FLOOR_ANIMATE_TIME));
                }

                // Loads the session's current draw flags and floor values into the widgets before
                // any event arrives.
                sync();
        }

        @Override
        protected void finalize() throws Throwable {
                // Removes this observer from the mediator's events on finalization.
                disconnect();
        }

        @Override
        public void connect() {
                d_mediator.getEvents().addObserver(this);
        }

        @Override
        public void disconnect() {
                d_mediator.getEvents().removeObserver(this);
        }

////////////////////////////////////////////////////////////////
// sync
////////////////////////////////////////////////////////////////

        private void sync() {
                syncViewMode();
                syncFloorSettings();
        }

        private void syncViewMode() {
                // Listeners are stripped so selecting the matching item does not fire the item
                // listener and write the same flags back to the session.
                final IListenerStripper s = guiUtil.stripListeners(d_viewCombo);
                final ViewMode m = ViewMode.find(d_mediator.getSession());
                // No mode matches a flag mix outside the five defined, for example wireframe on
                // with materials on; the combo then keeps its previous selection.
                if (m != null)
                        d_viewCombo.setSelectedItem(m);
                s.restore();
        }

        private void syncFloorSettings() {
                // For one field and property: strips the value-commit listeners, reads the session
                // value as a Double in Geometry.LU, sets the field and restores the listeners, so
                // neither the session write nor the floor animation fires.
                final BiConsumer<ValueField, RWProp> s = (f, p) -> {
                        final IListenerStripper s2 = guiUtil.stripListeners(f::addValueCommitListener, f::getValueCommitListeners, f::removeValueCommitListener);
                        final double d = (Double) d_mediator.getSession().get(p);
                        // Example: a wall height of Float.MAX_VALUE shows as an empty field with
                        // the "<full>" alias; floor separation is always wrapped as a UnitDouble,
                        // even at that value.
                        f.setValue(f == d_wallHeightFld && d == Float.MAX_VALUE ? null : new UnitDouble(d, Geometry.LU));
                        s2.restore();
                };
                s.accept(d_wallHeightFld, Session.WALL_HEIGHT);
                s.accept(d_floorSepFld, Session.FLOOR_SEP);
        }

////////////////////////////////////////////////////////////////
// createToolbar
////////////////////////////////////////////////////////////////

        public guiToolBar createViewPropsToolBar() {
                final guiToolBar bar = new guiToolBar();
                bar.add(new guiLabel(Intl.intl("View Mode:")));
                bar.addSpace(6);
                bar.add(d_viewCombo);
                return bar;
        }

        public guiToolBar createFloorSettingsToolBar() {
                final guiToolBar bar = new guiToolBar();
                bar.add(new guiLabel(Intl.intl("Floor Separation:")));
                bar.addSpace(6);
                bar.add(d_floorSepFld);
                bar.addSpace(6);
                bar.add(new guiLabel(Intl.intl("Wall Height:")));
                bar.addSpace(6);
                bar.add(d_wallHeightFld);
                return bar;
        }

////////////////////////////////////////////////////////////////
// events
////////////////////////////////////////////////////////////////

        @Override
        public void update(final Events e) {
                final IEventRecord ev = e.getEvents(Session.class);
                final Session s = d_mediator.getSession();
                // Attaching or detaching results refreshes every widget and returns, so the
                // narrower checks below are skipped for this batch.
                if (ev.isChanged(s, results.api.Events.PATHFINDER_RESULTS_ATTACHED)
                        || ev.isChanged(s, results.api.Events.PATHFINDER_RESULTS_DETACHED)
                ) {
                        sync();
                        return;
                }

                // A change to any draw flag can move the session to another ViewMode, or to none,
                // so the combo selection is recomputed.
                if (ev.isChanged(s, Session.DRAW_MATERIALS)
                        || ev.isChanged(s, Session.DRAW_OUTLINES)
                        || ev.isChanged(s, Session.DRAW_WIREFRAME)
                ) {
                        syncViewMode();
                        return;
                }

                // Both floor fields are refreshed together even when only one property changed.
                if (ev.isChanged(s, Session.FLOOR_SEP)
                        || ev.isChanged(s, Session.WALL_HEIGHT)
                ) {
                        syncFloorSettings();
                        return;
                }
        }

////////////////////////////////////////////////////////////////
// ViewMode
////////////////////////////////////////////////////////////////

        private enum ViewMode {
                /**
                 * Arguments to options are ordered wireframe, outline, materials, so this mode is
                 * materials only. Each constant uses a distinct flag combination, so at most one
                 * matches a session.
                 */
                MATERIALS(Intl.intl("Textured"), "merlin/icons/textures.png", options(false, false, true)),
                MATERIALS_OUTLINE(Intl.intl("Textured+Outlines"), "merlin/icons/textures.png", options(false, true, true)),
                NO_MATERIALS(Intl.intl("Colors Only"), "merlin/icons/shaded.png", options(false, false, false)),
                NO_MATERIALS_OUTLINE(Intl.intl("Colors+Outlines"), "merlin/icons/shaded.png", options(false, true, false)),
                /**
                 * Wireframe turns materials and outlines off.
                 */
                WIREFRAME(Intl.intl("Wireframe"), "merlin/icons/wireframe.png", options(true, false, false));

                public final String desc;
                public final Icon icon;
                public final Consumer<Session> apply;
                public final Predicate<Session> find;

                ViewMode(final String desc, final String icon, final Pair<Consumer<Session>, Predicate<Session>> c) {
                        // Loads the icon from a resource path and delegates to the Icon
                        // constructor.
                        this(desc, guiUtil.loadIcon(icon), c);
                }

                ViewMode(final String desc, final Icon icon, final Pair<Consumer<Session>, Predicate<Session>> c) {
                        this.desc = desc;
                        this.icon = icon;
                        // Splits the pair into the flag setter used by apply and the flag matcher
                        // used by find.
                        apply = c.v1;
                        find = c.v2;
                }

                public void apply(final Session s) {
                        apply.accept(s);
                }

                public static ViewMode find(final Session s) {
                        // Scans constants in declaration order and returns the one whose three
                        // flags all equal the session's, or null if none does.
                        for (final ViewMode m : values()) {
                                if (m.find.test(s))
                                        return m;
                        }
                        return null;
                }

                private static Pair<Consumer<Session>, Predicate<Session>> options(final boolean wireframe, final boolean outline, final boolean materials) {
                        // Writes all three flags, so applying a mode fully replaces the previous
                        // mode's settings.
                        final Consumer<Session> s = (ss) -> {
                                ss.set(Session.DRAW_WIREFRAME, wireframe);
                                ss.set(Session.DRAW_MATERIALS, materials);
                                ss.set(Session.DRAW_OUTLINES, outline);
                        };
                        // Matches only when all three flags equal this mode's values exactly.
                        final Predicate<Session> f = (ss) -> ss.get(Session.DRAW_MATERIALS) == materials && ss.get(Session.DRAW_OUTLINES) == outline && ss.get(Session.DRAW_WIREFRAME) == wireframe;
                        return new Pair<>(s, f);
                }
        }// end of ViewMode

////////////////////////////////////////////////////////////////
// fields
////////////////////////////////////////////////////////////////

        private final guiComboBox<ViewMode> d_viewCombo;
        private final ValueField<UnitDouble> d_wallHeightFld;
        private final ValueField<UnitDouble> d_floorSepFld;
}// end of class
