/*
 * Holds a mutable Action that ScanResultTask performs for kind 0; it declares no methods.
 */
package app.scan;

import app.callbacks.Action;
import app.db.SqlDatabase;

public final class ActionHolder implements SqlDatabase {
   public Action action;
}
