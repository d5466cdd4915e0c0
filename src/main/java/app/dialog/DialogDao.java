package app.dialog;

import android.graphics.Typeface;

import androidx.lifecycle.LiveData;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import ia.a_2;
import ja.e_2;
import ka.c_2;
import kotlinx.serialization.SerializationException;
import app.journeys.store.l_2;
import u9.q_2;

/**
 * The element readers below check the descriptor for null and then call the matching single-value
 * reader, ignoring the index. Any value type not overridden throws SerializationException.
 */
public abstract class DialogDao implements c_2, ka.a_2 {
    @Override
    public Object p(e_2 descriptor, int index, a_2 deserializer, Object value) {
        l_2.k(descriptor, "descriptor");
        l_2.k(deserializer, "deserializer");
        // l() returns true in this class, so unless a subclass overrides it this always decodes
        // through v, and the A() branch that returns null is never reached.
        if (deserializer.getDescriptor().h() || l()) {
            return v(deserializer);
        }
        A();
        return null;
    }

    @Override
    public abstract short B();

    @Override
    public String C() {
        // unsupportedValue always throws, so the "throw null" after it is never executed.
        unsupportedValue();
        throw null;
    }

    @Override
    public float D() {
        unsupportedValue();
        throw null;
    }

    @Override
    public long E(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return h();
    }

    @Override
    public double F() {
        unsupportedValue();
        throw null;
    }

    public abstract List findByOwners(List owners, String owner) throws SSLPeerUnverifiedException;

    /**
     * The message names the concrete class, so the error shows which subclass lacked the reader.
     */
    public Object unsupportedValue() {
        throw new SerializationException(q_2.a(getClass()) + " can't retrieve untyped values");
    }

    @Override
    public abstract long h();

    @Override
    public boolean k() {
        unsupportedValue();
        throw null;
    }

    @Override
    public boolean l() {
        return true;
    }

    @Override
    public char o() {
        unsupportedValue();
        throw null;
    }

    @Override
    public void r() {
    }

    @Override
    public int s(e_2 enumDescriptor) {
        l_2.k(enumDescriptor, "enumDescriptor");
        unsupportedValue();
        throw null;
    }

    /**
     * Inline values and nested structures are read by this same object, not by a new decoder.
     */
    @Override
    public c_2 t(e_2 inlineDescriptor) {
        l_2.k(inlineDescriptor, "inlineDescriptor");
        return this;
    }

    @Override
    public double u(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return F();
    }

    @Override
    public Object v(a_2 deserializer) {
        return ka.c_2.a_2.a(this, deserializer);
    }

    @Override
    public int w(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return y();
    }

    @Override
    public abstract int y();

    @Override
    public abstract byte z();

    public abstract void delete(Dialog2 dialog);

    public abstract Dialog2 findById(String dialogId);

    public abstract List getAll();

    public abstract LiveData observeById(String dialogId);

    public abstract LiveData observeAnnouncement();

    public abstract LiveData observeRegular();

    public abstract LiveData observeAll();

    public abstract void setUnreadCount(int dialogId);

    public abstract void applyTypeface(Typeface typeface, boolean z);

    public abstract void insert(Dialog2 dialog);

    public abstract void update(Dialog2 dialog);

    @Override
    public void A() {
    }

    @Override
    public void a(e_2 descriptor) {
        l_2.k(descriptor, "descriptor");
    }

    @Override
    public ka.a_2 d(e_2 descriptor) {
        l_2.k(descriptor, "descriptor");
        return this;
    }

    @Override
    public Object e(e_2 descriptor, int index, a_2 deserializer, Object value) {
        l_2.k(descriptor, "descriptor");
        l_2.k(deserializer, "deserializer");
        return v(deserializer);
    }

    @Override
    public short f(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return B();
    }

    @Override
    public char g(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return o();
    }

    @Override
    public float i(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return D();
    }

    @Override
    public String j(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return C();
    }

    @Override
    public byte m(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return z();
    }

    @Override
    public boolean n(e_2 descriptor, int index) {
        l_2.k(descriptor, "descriptor");
        return k();
    }
}
