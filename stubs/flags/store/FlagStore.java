// Stand-in for the flag store (not served here): one-time flags kept in the app's preferences.
// The scope is not part of the key, so mark(tag) marks the tag for every scope.
package flags.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class FlagStore {

  private static SharedPreferences prefs;

  private FlagStore() {
  }

  /** Called once with the app's context; before it, nothing is marked and marks are dropped. */
  public static void init(Context context) {
    prefs = context.getApplicationContext().getSharedPreferences("flag_store", Context.MODE_PRIVATE);
  }

  public static boolean isMarked(int scope, String tag) {
    return prefs != null && prefs.getBoolean(tag, false);
  }

  public static void mark(String tag) {
    if (prefs != null) {
      prefs.edit().putBoolean(tag, true).apply();
    }
  }
}
