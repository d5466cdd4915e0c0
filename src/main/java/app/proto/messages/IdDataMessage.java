/*
 * Holds three fields, an int kind (field 1), a nested Header (field 2) and a byte payload (field
 * 3), and converts them to and from protocol buffer wire format through the protolite LiteMessage
 * base. getSerializedSize and writeTo visit the same fields under the same conditions. A field
 * left at its default (zero kind, null header, empty data) is neither counted nor written.
 * Parsing, field merging, builder creation and parser lookup all go through dynamicMethod, which
 * switches on the requested operation. The static block builds one immutable DEFAULT_INSTANCE. It
 * is the template for the parser and for new builders, and the fallback getHeader returns when no
 * header is set.
 */
package app.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import protolite.ByteData;
import protolite.ExtensionRegistry;
import protolite.InputReader;
import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;

public final class IdDataMessage extends LiteMessage<IdDataMessage, IdDataMessage.Builder> implements LiteMessageOrBuilder {
    public static final IdDataMessage DEFAULT_INSTANCE;
    public static volatile LiteMessage.DefaultParser PARSER;
    /**
     * Starts as ByteData.EMPTY rather than null, because the size and write paths call isEmpty on
     * it directly.
     */
    public ByteData data = ByteData.EMPTY;
    /**
     * Null means unset. Size, write and visit read this raw field rather than getHeader, since
     * getHeader never returns null and would make an unset header look present.
     */
    public Header header;
    public int kind;

    static {
        IdDataMessage idDataMessage = new IdDataMessage();
        DEFAULT_INSTANCE = idDataMessage;
        // Frozen before any parser or builder can use it as a template.
        idDataMessage.makeImmutable();
    }

    @Override
    public final int getSerializedSize() {
        // A cachedSize of -1 means no size has been computed yet. Any other value is returned
        // without walking the fields again.
        int cached = this.cachedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        int kind = this.kind;
        // Zero is the default for kind and is skipped, so a message with only defaults sizes to 0
        // bytes.
        if (kind != 0) {
            size = 0 + CodedOutputStream.T(1, kind);
        }
        if (this.header != null) {
            size += CodedOutputStream.Q(2, this.getHeader());
        }
        if (!this.data.isEmpty()) {
            size += CodedOutputStream.O(3, this.data);
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws CodedOutputStream.OutOfSpaceException {
        int kind = this.kind;
        // Same zero test as getSerializedSize, so the written bytes match the size reported for
        // them.
        if (kind != 0) {
            codedOutputStream.a0(1, kind);
        }
        if (this.header != null) {
            codedOutputStream.Y(2, this.getHeader());
        }
        if (!this.data.isEmpty()) {
            codedOutputStream.W(3, this.data);
        }
    }

    @Override
    public final Object dynamicMethod(LiteMessage.Operation method, Object firstArg, Object secondArg) {
        switch (method) {
            default:
                throw new UnsupportedOperationException();
            case GET_PARSER: {
                // Double-checked creation: the volatile field is read once without a lock, then
                // again under the class monitor, so racing threads publish a single parser.
                if (PARSER == null) {
                    Class<IdDataMessage> clazz = IdDataMessage.class;
                    synchronized (clazz) {
                        if (PARSER == null) {
                            PARSER = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                // Falls out of the switch to the final return of DEFAULT_INSTANCE.
                break;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case NEW_MUTABLE_INSTANCE: {
                return new IdDataMessage();
            }
            case MERGE_FROM_STREAM: {
                InputReader reader = (InputReader) firstArg;
                ExtensionRegistry registry = (ExtensionRegistry) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is (field number << 3) | wire type. So 8 is field 1 as a varint,
                        // 18 = (2 << 3) | 2 is field 2 length-delimited, and 26 = (3 << 3) | 2 is
                        // field 3 length-delimited.
                        int tag = reader.readTag();
                        // A zero tag or an unskippable field ends the input
                        if (tag != 0) {
                            if(tag == 8) {
                                this.kind = reader.readInt();
                            }else if(tag == 18) {
                                LiteMessage.BaseBuilder headerBuilder = null;
                                // When field 2 was already read, the new Header is merged into a
                                // builder of the old one. A repeated field 2 therefore combines
                                // with the earlier value instead of replacing it.
                                if (this.header != null) {
                                    headerBuilder = this.header.toBuilder();
                                }
                                this.header = reader.readMessage(Header.DEFAULT_INSTANCE.getParser(), registry);
                                if (headerBuilder != null) {
                                    headerBuilder.mergeFrom(this.header);
                                    this.header = (Header) headerBuilder.buildPartial();
                                }
                            }else if(tag == 26) {
                                this.data = reader.readBytes();
                            }else if(reader.skipField(tag)) {
                            } else{
                                done = true;
                            }
                        }else{
                            done = true;
                        }
                    }catch (InvalidProtocolBufferException e) {
                        // Parse errors leave dynamicMethod as unchecked RuntimeExceptions. Any
                        // fields read before the failure stay set on this instance.
                        throw new RuntimeException(e);
                    }catch (IOException e) {
                        // A plain IOException is first turned into an
                        // InvalidProtocolBufferException with the same message, so both failure
                        // kinds reach callers as the same wrapped type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case VISIT: {
                LiteMessage.Visitor visitor = (LiteMessage.Visitor) firstArg;
                IdDataMessage other = (IdDataMessage) secondArg;
                int kind = this.kind;
                boolean kindSet = kind != 0;
                int otherKind = other.kind;
                // The visitor gets a set flag for each side, with zero counted as unset, the same
                // rule the size and write code use.
                this.kind = visitor.visitInt(kindSet, kind, otherKind != 0, otherKind);
                this.header = visitor.visitMessage(this.header, other.header);
                boolean dataSet = this.data != ByteData.EMPTY;
                ByteData otherData = other.data;
                this.data = visitor.visitBytes(dataSet, this.data, otherData != ByteData.EMPTY, otherData);
                // VISIT changes this instance in place and returns it.
                return this;
            }
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Never returns null: an unset header reads as Header.DEFAULT_INSTANCE.
     */
    public final Header getHeader() {
        Header result;
        if(this.header == null){
            result = Header.DEFAULT_INSTANCE;
        }else {
            result = this.header;
        }
        return result;
    }

    public static final class Builder extends LiteMessage.BaseBuilder<IdDataMessage, IdDataMessage.Builder> implements LiteMessageOrBuilder {
        public Builder() {
            // Every builder starts from the shared immutable default instance.
            super(IdDataMessage.DEFAULT_INSTANCE);
        }
    }
}
