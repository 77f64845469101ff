// Small replacement of outside code: an on/off action. Its toggle buttons share one button model;
// a change of the model (a click) calls setSelected, and setSelected reaches the consumer through
// a property change listener that the action puts on itself (Action.SELECTED_KEY), so removing the
// action's property change listeners selects it without calling the consumer.
package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class BooleanAction extends AbstractAction {
  private final JToggleButton.ToggleButtonModel d_model = new JToggleButton.ToggleButtonModel();

  public BooleanAction(String name, boolean selected, Icon icon, Consumer<Boolean> onChange) {
    super(name, icon);
    d_model.setSelected(selected);
    putValue(SELECTED_KEY, selected);
    addPropertyChangeListener(e -> {
      if (SELECTED_KEY.equals(e.getPropertyName())) {
        onChange.accept(Boolean.TRUE.equals(e.getNewValue()));
      }
    });
    d_model.addItemListener(e -> setSelected(d_model.isSelected()));
  }

  /** Sets the shared model (and so the buttons), then the SELECTED_KEY value. */
  public void setSelected(boolean selected) {
    d_model.setSelected(selected);
    // In a button group the model may refuse to be deselected; the value follows the model.
    putValue(SELECTED_KEY, d_model.isSelected());
  }

  /** The model that every toggle button made for this action uses. */
  public JToggleButton.ToggleButtonModel getModel() {
    return d_model;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The selection changes through the shared model.
  }
}
