/*
 * Looks up localized strings in this package's message bundle, which is loaded once when the class
 * is initialized.
 */
package com.ca.intertest.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@SuppressWarnings({"nls", "javadoc"})
public class Messages {
  private static final String BUNDLE_NAME = "com.ca.intertest.ui.actions.messages"; //$NON-NLS-1$
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {}

  public static String getString(final String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key does not throw; it comes back wrapped in '!', so "abc" yields "!abc!".
      return '!' + key + '!';
    }
  }
}
