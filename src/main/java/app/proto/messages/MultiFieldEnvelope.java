/*
 * Wraps an int version (field 1), a nested IdDataMessage (field 2) and a nested ConversationGroup
 * (field 3), and sizes, writes and parses them in protocol buffer wire format through
 * dynamicMethod. Zero and null mark unset fields, which are skipped on output. The getters
 * substitute each nested type's DEFAULT_INSTANCE so they never return null. When a nested field
 * appears more than once in the input, the parser merges the new value into the old one instead of
 * replacing it. A static block creates the frozen DEFAULT_INSTANCE that the parser and builders
 * start from.
 */
package app.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import protolite.ExtensionRegistry;
import protolite.InputReader;
import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;

public final class MultiFieldEnvelope extends LiteMessage<MultiFieldEnvelope, MultiFieldEnvelope.Builder> implements LiteMessageOrBuilder {
    public static final MultiFieldEnvelope DEFAULT_INSTANCE;
    public static volatile LiteMessage.DefaultParser PARSER;
    /**
     * Null means unset. The raw field, not getExtra, decides whether field 3 is sized and written.
     */
    public ConversationGroup extra;
    /**
     * Null means unset. Only the raw field is checked on output, since getHeader substitutes
     * IdDataMessage.DEFAULT_INSTANCE.
     */
    public IdDataMessage header;
    public int version;

    static {
        MultiFieldEnvelope multiFieldEnvelope = new MultiFieldEnvelope();
        DEFAULT_INSTANCE = multiFieldEnvelope;
        multiFieldEnvelope.makeImmutable();
    }

    @Override
    public final int getSerializedSize() {
        // A stored value other than -1 is returned as is.
        int cached = this.cachedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        int version = this.version;
        // A zero version is the default and takes no bytes.
        if (version != 0) {
            size = 0 + CodedOutputStream.T(1, version);
        }
        if (this.header != null) {
            size += CodedOutputStream.Q(2, this.getHeader());
        }
        if (this.extra != null) {
            size += CodedOutputStream.Q(3, this.getExtra());
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws CodedOutputStream.OutOfSpaceException {
        int version = this.version;
        if (version != 0) {
            // Fields are written in ascending number order, 1 to 3, under the same conditions
            // getSerializedSize applies.
            codedOutputStream.a0(1, version);
        }
        if (this.header != null) {
            codedOutputStream.Y(2, this.getHeader());
        }
        if (this.extra != null) {
            codedOutputStream.Y(3, this.getExtra());
        }
    }

    @Override
    public final Object dynamicMethod(LiteMessage.Operation method, Object firstArg, Object secondArg) {
        switch (method) {
            default:
                throw new UnsupportedOperationException();
            case GET_PARSER: {
                // Checked twice, once without the lock and once under the class monitor, so one
                // parser is shared even when threads race here.
                if (PARSER == null) {
                    Class<MultiFieldEnvelope> clazz = MultiFieldEnvelope.class;
                    synchronized (clazz) {
                        if (PARSER == null) {
                            PARSER = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                // Leaves the switch and reaches the final return of DEFAULT_INSTANCE.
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
                return new MultiFieldEnvelope();
            }
            case MERGE_FROM_STREAM: {
                InputReader reader = (InputReader) firstArg;
                ExtensionRegistry registry = (ExtensionRegistry) secondArg;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = reader.readTag();
                        // A zero tag or an unskippable field ends the input
                        if (tag != 0) {
                            // Tag 8 is field 1 with varint wire type ((1 << 3) | 0).
                            if(tag == 8) {
                                this.version = reader.readInt();
                            }else if(tag == 18) {
                                LiteMessage.BaseBuilder headerBuilder = null;
                                // Reading field 2 again merges into the existing header through
                                // its builder, so earlier values survive unless the new entry
                                // overrides them.
                                if(this.header != null){
                                    headerBuilder = this.header.toBuilder();
                                }
                                this.header = reader.readMessage(IdDataMessage.DEFAULT_INSTANCE.getParser(), registry);
                                if (headerBuilder != null) {
                                    headerBuilder.mergeFrom(this.header);
                                    this.header = (IdDataMessage) headerBuilder.buildPartial();
                                }
                            }else {
                                // Tag 26 is (3 << 3) | 2, field 3 length-delimited.
                                if (tag == 26) {
                                    LiteMessage.BaseBuilder extraBuilder = null;
                                    if (this.extra != null) {
                                        // Same merge rule as the header: a second field-3 entry is
                                        // layered onto the first.
                                        extraBuilder = this.extra.toBuilder();
                                    }
                                    this.extra = reader.readMessage(ConversationGroup.DEFAULT_INSTANCE.getParser(),registry);
                                    if (extraBuilder != null) {
                                        extraBuilder.mergeFrom(this.extra);
                                        this.extra = (ConversationGroup) extraBuilder.buildPartial();
                                    }
                                } else if (reader.skipField(tag)) {
                                } else {
                                    done = true;
                                }
                            }
                        }else{
                            done = true;
                        }
                    }catch (InvalidProtocolBufferException e){
                        // Failures surface as unchecked exceptions, and fields read before the
                        // failure remain on this instance.
                        throw new RuntimeException(e);
                    }catch (IOException e){
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case VISIT: {
                LiteMessage.Visitor visitor = (LiteMessage.Visitor) firstArg;
                MultiFieldEnvelope other = (MultiFieldEnvelope) secondArg;
                int version = this.version;
                boolean versionSet = version != 0;
                int otherVersion = other.version;
                // Zero counts as unset on both sides, matching the serialization rule.
                this.version = visitor.visitInt(versionSet, version, otherVersion != 0, otherVersion);
                this.header = visitor.visitMessage(this.header, other.header);
                // Nested messages go to the visitor as raw fields, so null still means unset
                // there.
                this.extra = visitor.visitMessage(this.extra, other.extra);
                return this;
            }
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns IdDataMessage.DEFAULT_INSTANCE when unset, never null.
     */
    public final IdDataMessage getHeader() {
        IdDataMessage result;
        if(this.header == null){
            result = IdDataMessage.DEFAULT_INSTANCE;
        }else {
            result = this.header;
        }
        return result;
    }

    /**
     * Returns ConversationGroup.DEFAULT_INSTANCE when unset, never null.
     */
    public final ConversationGroup getExtra() {
        ConversationGroup result;
        if(this.extra == null){
            result = ConversationGroup.DEFAULT_INSTANCE;
        }else {
            result = this.extra;
        }
        return result;
    }

    public static final class Builder extends LiteMessage.BaseBuilder<MultiFieldEnvelope, MultiFieldEnvelope.Builder> implements LiteMessageOrBuilder {
        public Builder() {
            // Starts from the frozen default. It declares no setters of its own.
            super(MultiFieldEnvelope.DEFAULT_INSTANCE);
        }
    }
}
