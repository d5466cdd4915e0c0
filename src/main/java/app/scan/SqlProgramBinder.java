/*
 * Each bind method and close switch on kind: with kind 0 the value goes into a List at the
 * column's position, otherwise the call goes straight to an SQLiteProgram. The constructor shown
 * always sets kind 1 with a program as target, so calls made through it reach SQLiteProgram.
 * Columns are 1-based, as SQLite bind indices are.
 */
package app.scan;

import android.database.sqlite.SQLiteProgram;

import java.util.List;

import app.db.SqlProgram;

/**
 * Binds arguments either into a list (kind 0) or directly to an SQLiteProgram.
 */
public class SqlProgramBinder implements SqlProgram {

    public final int kind;
    /**
     * A List in mode 0 and an SQLiteProgram otherwise; each method casts it according to kind.
     */
    public Object target;
    public SqlProgramBinder(SQLiteProgram target) {
        this.kind = 1;
        this.target = target;
    }


    @Override
    public final void bindNull(int column) {
        // List mode stores a null, which looks the same as the nulls used to pad unbound columns.
        switch (kind) {
            case 0:
                setArgument(column, null);
                return;
            default:
                ((SQLiteProgram)target).bindNull(column);
                return;
        }
    }

    @Override
    public final void bindDouble(int column, double value) {
        switch (kind) {
            case 0:
                setArgument(column, value);
                return;
            default:
                ((SQLiteProgram)target).bindDouble(column, value);
                return;
        }
    }

    // Stores the argument at the 1-based column, padding the list with nulls as needed
    public final void setArgument(int column, Object value) {
        // Example: column 3 on an empty list gives index 2; the loop adds nulls at sizes 0, 1 and
        // 2, then set fills index 2. A column already inside the list overwrites its entry, and
        // column 0 or less gives a negative index that set rejects.
        int index = column - 1;
        if (index >= ((List) target).size()) {
            for (int size = ((List) target).size(); size <= index; size++) {
                ((List) target).add(null);
            }
        }
        ((List) target).set(index, value);
    }

    @Override
    public final void bindLong(int column, long value) {
        switch (kind) {
            case 0:
                setArgument(column, value);
                return;
            default:
                ((SQLiteProgram)target).bindLong(column, value);
                return;
        }
    }

    @Override
    public final void bindBlob(int column, byte[] value) {
        switch (kind) {
            case 0:
                setArgument(column, value);
                return;
            default:
                ((SQLiteProgram)target).bindBlob(column, value);
                return;
        }
    }

    @Override
    public final void bindString(int column, String value) {
        switch (kind) {
            case 0:
                setArgument(column, value);
                return;
            default:
                ((SQLiteProgram)target).bindString(column, value);
                return;
        }
    }

    @Override
    public final void close() {
        // List mode holds no resource, so close does nothing there.
        switch (kind) {
            case 0:
                return;
            default:
                ((SQLiteProgram)target).close();
                return;
        }
    }
}
