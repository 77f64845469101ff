// Small replacement of outside code: a file chooser that starts at a given path with given filters.
package thunderheadeng.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class guiFileChooser extends JFileChooser {
  /**
   * @param initialPath the file first selected (its folder is the current one); null or empty for
   *          none
   * @param filters the filters offered, the first one selected
   */
  public guiFileChooser(String initialPath, FileFilter... filters) {
    for (FileFilter f : filters) {
      addChoosableFileFilter(f);
    }
    if (filters.length > 0) {
      setFileFilter(filters[0]);
    }
    if (initialPath != null && !initialPath.isEmpty()) {
      File file = new File(initialPath).getAbsoluteFile();
      if (file.getParentFile() != null) {
        setCurrentDirectory(file.getParentFile());
      }
      setSelectedFile(file);
    }
  }
}
