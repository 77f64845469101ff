// Small replacement of outside code: a file chooser filter that accepts folders and files with one
// of its extensions.
package thunderheadeng.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExampleFileFilter extends FileFilter {
  private final String d_description;
  private final String[] d_extensions;

  public ExampleFileFilter(String extension, String description) {
    this(description, new String[] { extension });
  }

  public ExampleFileFilter(String description, String[] extensions) {
    d_description = description;
    d_extensions = extensions;
  }

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }
    String ext = FilenameManager.splitFilename(f.getName())[1];
    for (String e : d_extensions) {
      if (e.equalsIgnoreCase(ext)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getDescription() {
    return d_description + " (*." + String.join(", *.", d_extensions) + ")";
  }
}
