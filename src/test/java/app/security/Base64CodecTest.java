package app.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encoded preference store reads back what it wrote, and treats undecodable values as absent. */
@RunWith(RobolectricTestRunner.class)
public class Base64CodecTest {
    @Test
    public void valuesRoundTripAndGarbageDecodesToNull() {
        assertEquals("anna@example.com", Base64Codec.decodeString(Base64Codec.encodeString("anna@example.com")));
        byte[] id = {0x01, 0x2C};
        assertArrayEquals(id, Base64Codec.decodeBytes(Base64Codec.encode(id)));
        assertNull(Base64Codec.decodeBytes("not base64!"));
    }
}
