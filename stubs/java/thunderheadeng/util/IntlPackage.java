// Small replacement of outside code: localized strings from a resource bundle; a key with no entry
// reads back as itself.
package thunderheadeng.util;

import java.util.ResourceBundle;

public class IntlPackage {
  private final ResourceBundle d_bundle;

  public IntlPackage(String bundleBaseName) {
    d_bundle = ResourceBundle.getBundle(bundleBaseName);
  }

  public String getText(String key) {
    return d_bundle.containsKey(key) ? d_bundle.getString(key) : key;
  }
}
