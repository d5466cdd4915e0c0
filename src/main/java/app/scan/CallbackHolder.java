/*
 * Holds a mutable Action while implementing SqlStatement; it declares no methods of its own.
 */
package app.scan;

import app.callbacks.Action;
import app.db.SqlStatement;

public final class CallbackHolder implements SqlStatement {
    public Action action;
}
