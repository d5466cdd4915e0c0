package app.dialog;

import android.graphics.Path;

import androidx.lifecycle.LiveData;

import na.p_2;
import app.journeys.store.l_2;

import com.google.protobuf.CodedOutputStream;

import java.util.List;

/**
 * Methods i, t and w cast this to p_2, so every concrete subclass must also implement p_2 or those
 * calls throw ClassCastException.
 */
public abstract class BaseEncoder implements ka.d_2, ka.b_2 {
    @Override
    public ka.b_2 i(ja.e_2 descriptor) {
        l_2.k(descriptor, "descriptor");
        return ((p_2) this).d(descriptor);
    }

    @Override
    public abstract void n(boolean value);

    @Override
    public void C(ja.e_2 descriptor, int index, boolean value) {
        l_2.k(descriptor, "descriptor");
        // Every element write in this class has the same order: encodeElementIndex first, then the
        // writer for the value's type.
        encodeElementIndex(descriptor, index);
        n(value);
    }

    @Override
    public abstract void m(byte value);

    @Override
    public void s(ja.e_2 descriptor, int index, byte value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        m(value);
    }

    /**
     * A char has no writer of its own; it goes through D as a one-character string.
     */
    @Override
    public void t(ja.e_2 descriptor, int index, char value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        ((p_2) this).D(String.valueOf(value));
    }

    @Override
    public abstract void j(double value);

    @Override
    public void f(ja.e_2 descriptor, int index, double value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        j(value);
    }

    public abstract void encodeElementIndex(ja.e_2 descriptor, int index);

    @Override
    public abstract void u(float value);

    @Override
    public void o(ja.e_2 descriptor, int index, float value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        u(value);
    }

    @Override
    public abstract void p(int value);

    @Override
    public void r(ja.e_2 descriptor, int index, int value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        p(value);
    }

    @Override
    public abstract void v(long value);

    @Override
    public void q(ja.e_2 descriptor, int index, long value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        v(value);
    }

    @Override
    public void w(ja.e_2 descriptor, int index, ia.f_2 serializer, Object value) {
        l_2.k(descriptor, "descriptor");
        l_2.k(serializer, "serializer");
        encodeElementIndex(descriptor, index);
        // If the serializer's descriptor reports h(), the value goes to g even when null.
        // Otherwise a null goes to h(), and only non-null values reach g.
        if (serializer.getDescriptor().h()) {
            ((p_2) this).g(serializer, value);
        } else if (value == null) {
            ((p_2) this).h();
        } else {
            ((p_2) this).g(serializer, value);
        }
    }

    @Override
    public void y(ja.e_2 descriptor, int index, ia.f_2 serializer, Object value) {
        l_2.k(descriptor, "descriptor");
        l_2.k(serializer, "serializer");
        // Unlike w, there is no null branch; the value always goes straight to g.
        encodeElementIndex(descriptor, index);
        g(serializer, value);
    }

    @Override
    public abstract void k(short value);

    @Override
    public void e(ja.e_2 descriptor, int index, short value) {
        l_2.k(descriptor, "descriptor");
        encodeElementIndex(descriptor, index);
        k(value);
    }

    @Override
    public void l(ja.e_2 descriptor, String value) {
        l_2.k(descriptor, "descriptor");
        l_2.k(value, "value");
        // The element index is always 0 here, whichever descriptor is passed.
        encodeElementIndex(descriptor, 0);
        D(value);
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    @Override
    public void z() {
    }

    @Override
    public abstract void D(String value);

    @Override
    public abstract void g(ia.f_2 serializer, Object value);

    public abstract int countDialogUsers(String userId);

    public abstract void deleteDialogUser(DialogUserEntity dialogUserEntity);

    public abstract List<Participant2> getDialogUsers(String dialogId);

    public abstract LiveData<List<Participant2>> observeDialogUsers(String dialogId);

    public abstract Path getPath(float startX, float startY, float endX, float endY);

    public abstract void insertDialogUser(DialogUserEntity dialogUserEntity);

    public abstract void insertDialogUsers(List<DialogUserEntity> list);

    /**
     * CodedOutputStream.OutOfSpaceException is checked, so callers must catch or declare it.
     */
    public abstract void writeBytes(byte[] value, int offset, int length) throws CodedOutputStream.OutOfSpaceException;
}
