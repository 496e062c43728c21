/*
 * Supplies the Context to use for a given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public interface ContextProvider {
    Context toContext(Activity activity);
}
