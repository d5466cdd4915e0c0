/*
 * Pairs two nested messages, FirstPart in field 1 and SecondPart in field 2, both
 * length-delimited, and converts them to and from protocol buffer wire format through
 * dynamicMethod. There is no scalar field, so an envelope with both parts null sizes to 0 and
 * writes nothing. Getters fall back to each part's DEFAULT_INSTANCE and never return null. The
 * parser merges a repeated part into the earlier one instead of replacing it. A frozen
 * DEFAULT_INSTANCE from the static block is the template for the parser and for builders.
 */
package app.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import protolite.ExtensionRegistry;
import protolite.InputReader;
import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;

public final class PairEnvelope extends LiteMessage<PairEnvelope, PairEnvelope.Builder> implements LiteMessageOrBuilder {
    public static final PairEnvelope DEFAULT_INSTANCE;
    public static volatile LiteMessage.DefaultParser PARSER;
    /**
     * Null means unset, and the raw field, not getFirst, controls whether field 1 is emitted.
     */
    public FirstPart first;
    /**
     * Null means unset, and the raw field, not getSecond, controls whether field 2 is emitted.
     */
    public SecondPart second;

    static {
        PairEnvelope pairEnvelope = new PairEnvelope();
        DEFAULT_INSTANCE = pairEnvelope;
        pairEnvelope.makeImmutable();
    }

    @Override
    public final int getSerializedSize() {
        // -1 means the size has not been computed yet. Any other value is returned unchanged.
        int cached = this.cachedSize;
        if (cached != -1) {
            return cached;
        }
        // Stays 0 when both parts are null, since only non-null parts add their field's bytes.
        int size = 0;
        if(this.first != null){
            size += CodedOutputStream.Q(1, this.getFirst());
        }

        if(this.second != null){
            size += CodedOutputStream.Q(2, this.getSecond());
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws CodedOutputStream.OutOfSpaceException {
        // Field 1 is written before field 2, the same order and conditions as the size
        // computation.
        if(this.first != null){
            codedOutputStream.Y(1, this.getFirst());
        }

        if(this.second != null){
            codedOutputStream.Y(2, this.getSecond());
        }
    }

    @Override
    public final Object dynamicMethod(LiteMessage.Operation method, Object firstArg, Object secondArg) {
        switch (method) {
            default:
                throw new UnsupportedOperationException();
            case GET_PARSER: {
                // The volatile field is re-checked inside the class monitor, so concurrent first
                // calls still yield one parser.
                if (PARSER == null) {
                    Class<PairEnvelope> clazz = PairEnvelope.class;
                    synchronized (clazz) {
                        if (PARSER == null) {
                            PARSER = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                // Breaks out to the shared return of DEFAULT_INSTANCE.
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
                return new PairEnvelope();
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
                            // Tag 10 is (1 << 3) | 2, field 1 length-delimited.
                            if(tag == 10) {
                                LiteMessage.BaseBuilder firstBuilder = null;
                                // When a FirstPart already exists, the new one is merged onto it
                                // through a builder rather than replacing it.
                                if(this.first != null){
                                    firstBuilder = this.first.toBuilder();
                                }
                                this.first = reader.readMessage(FirstPart.DEFAULT_INSTANCE.getParser(), registry);
                                if (firstBuilder != null) {
                                    firstBuilder.mergeFrom(this.first);
                                    this.first = (FirstPart) firstBuilder.buildPartial();
                                }
                            } else {
                                // Tag 18 is (2 << 3) | 2, field 2 length-delimited.
                                if (tag == 18) {
                                    LiteMessage.BaseBuilder secondBuilder = null;
                                    // Same merge-on-repeat rule as field 1, applied to SecondPart.
                                    if(this.second != null){
                                        secondBuilder = this.second.toBuilder();
                                    }
                                    this.second = reader.readMessage(SecondPart.DEFAULT_INSTANCE.getParser(),registry);
                                    if (secondBuilder != null) {
                                        secondBuilder.mergeFrom(this.second);
                                        this.second = (SecondPart) secondBuilder.buildPartial();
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
                        // Errors become unchecked exceptions, and a part parsed before the failure
                        // stays on this instance.
                        throw new RuntimeException(e);
                    }catch (IOException e){
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case VISIT: {
                LiteMessage.Visitor visitor = (LiteMessage.Visitor) firstArg;
                PairEnvelope other = (PairEnvelope) secondArg;
                // The visitor sees raw fields, so a null part is passed as unset.
                this.first = visitor.visitMessage(this.first, other.first);
                this.second = visitor.visitMessage(this.second, other.second);
                return this;
            }
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns FirstPart.DEFAULT_INSTANCE when unset, never null.
     */
    public final FirstPart getFirst() {
        FirstPart result;
        if(this.first == null){
            result = FirstPart.DEFAULT_INSTANCE;
        }else {
            result = this.first;
        }
        return result;
    }

    /**
     * Returns SecondPart.DEFAULT_INSTANCE when unset, never null.
     */
    public final SecondPart getSecond() {
        SecondPart result;
        if(this.second == null){
            result = SecondPart.DEFAULT_INSTANCE;
        }else {
            result = this.second;
        }
        return result;
    }

    public static final class Builder extends LiteMessage.BaseBuilder<PairEnvelope, PairEnvelope.Builder> implements LiteMessageOrBuilder {
        public Builder() {
            // Starts from the frozen default instance.
            super(PairEnvelope.DEFAULT_INSTANCE);
        }
    }
}
