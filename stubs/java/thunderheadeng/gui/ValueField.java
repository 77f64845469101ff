// Small replacement of outside code: a text field holding one typed value, checked against a
// range. Enter, or leaving the field with changed text, commits a valid value to the listeners;
// an invalid text is not committed (a beep) and stays for the user to fix.
package thunderheadeng.gui;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import thunderheadeng.util.Pair;

public class ValueField<T> extends guiFormattedFld {
  /**
   * Turns values into text and back and tells the valid ones. Empty text is the null value; an
   * alias shows a value as a given text and reads that text back as the value.
   */
  public static class Format<T> {
    private final Function<String, T> d_parse;
    private final Function<T, String> d_format;
    private final Predicate<T> d_valid;
    private final String d_range;
    private final List<Pair<Object, String>> d_aliases = new ArrayList<>();

    /**
     * @param parse reads a trimmed, non-empty text; throws IllegalArgumentException when it is
     *          not a value
     * @param range the allowed values, for messages
     */
    public Format(Function<String, T> parse, Function<T, String> format, Predicate<T> valid, String range) {
      d_parse = parse;
      d_format = format;
      d_valid = valid;
      d_range = range;
    }

    public Format<T> alias(Object value, String text) {
      d_aliases.add(new Pair<>(value, text));
      return this;
    }

    public String toText(T value) {
      for (Pair<Object, String> a : d_aliases) {
        if (Objects.equals(a.v1, value)) {
          return a.v2;
        }
      }
      return value == null ? "" : d_format.apply(value);
    }

    @SuppressWarnings("unchecked")
    public T fromText(String text) {
      String t = text.trim();
      for (Pair<Object, String> a : d_aliases) {
        if (a.v2.trim().equals(t)) {
          return (T) a.v1;
        }
      }
      return t.isEmpty() ? null : d_parse.apply(t);
    }

    public boolean isValid(T value) {
      return d_valid.test(value);
    }

    public String getRange() {
      return d_range;
    }
  }

  private final Format<T> d_format;
  private boolean d_nullAllowed;
  /** The text of the last value set or committed. */
  private String d_lastText = "";

  public ValueField(Format<T> format) {
    d_format = format;
    addActionListener(e -> commit());
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        if (!e.isTemporary() && !getText().equals(d_lastText)) {
          commit();
        }
      }
    });
  }

  public Format<T> getFormat() {
    return d_format;
  }

  public void setNullAllowed(boolean allowed) {
    d_nullAllowed = allowed;
  }

  /** The value of the text (null when empty); the last valid value when the text is not valid. */
  public T getValue() {
    try {
      return d_format.fromText(getText());
    } catch (IllegalArgumentException e) {
      try {
        return d_format.fromText(d_lastText);
      } catch (IllegalArgumentException e2) {
        return null;
      }
    }
  }

  public void setValue(T value) {
    d_lastText = d_format.toText(value);
    setText(d_lastText);
  }

  /** True when the text reads as a value in the range, or as null when null is allowed. */
  public boolean isValueValid() {
    return getInvalidMessage() == null;
  }

  /** Why the text is not valid, naming the allowed values; null when it is valid. */
  public String getInvalidMessage() {
    T v;
    try {
      v = d_format.fromText(getText());
    } catch (IllegalArgumentException e) {
      return "\"" + getText().trim() + "\" is not a valid value. Allowed: " + d_format.getRange();
    }
    if (v == null) {
      return d_nullAllowed ? null : "A value is required. Allowed: " + d_format.getRange();
    }
    return d_format.isValid(v) ? null : "The value is out of range. Allowed: " + d_format.getRange();
  }

  private void commit() {
    if (!isValueValid()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    T v = d_format.fromText(getText());
    setValue(v);
    fireValueCommitted(v);
  }
}
