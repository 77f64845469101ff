// Small replacement of outside code: preferences kept in a properties file named by the host; each
// change is written at once so that it survives a restart.
package thunderheadeng.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Properties;

public class TeciProps implements IPropertySet {
  private final File d_file;
  private final Properties d_props = new Properties();

  public TeciProps(File file) {
    d_file = file;
    if (file.exists()) {
      try (FileReader in = new FileReader(file)) {
        d_props.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(TypedProp<T> key) {
    String s = d_props.getProperty(key.key.toString());
    if (s == null) {
      return key.defVal;
    }
    if (key.type == Integer.class) {
      return (T) Integer.valueOf(s);
    } else if (key.type == Double.class) {
      return (T) Double.valueOf(s);
    } else if (key.type == Boolean.class) {
      return (T) Boolean.valueOf(s);
    } else if (key.type == String.class) {
      return (T) s;
    }
    // other values are kept serialized
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
      return (T) in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      return key.defVal;
    }
  }

  @Override
  public <T> void set(TypedProp<T> key, T value) {
    String s = String.valueOf(value);
    if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(value);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      s = Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    d_props.setProperty(key.key.toString(), s);
    save();
  }

  @Override
  public void remove(TypedProp<?> key) {
    d_props.remove(key.key.toString());
    save();
  }

  private void save() {
    try (FileWriter out = new FileWriter(d_file)) {
      d_props.store(out, null);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
