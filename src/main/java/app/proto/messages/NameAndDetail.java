/*
 * Holds a name string (field 1) and a nested Detail message (field 2), and handles sizing, writing
 * and parsing in protocol buffer wire format through dynamicMethod. An empty name and a null
 * detail count as unset and are left off the wire. getDetail reports Detail.DEFAULT_INSTANCE for
 * an unset detail. A repeated field 2 in the input is merged into the Detail already read. The
 * frozen DEFAULT_INSTANCE from the static block seeds the parser and builders.
 */
package app.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import protolite.ExtensionRegistry;
import protolite.InputReader;
import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;

public final class NameAndDetail extends LiteMessage<NameAndDetail, NameAndDetail.Builder> implements LiteMessageOrBuilder {
    public static final NameAndDetail DEFAULT_INSTANCE;
    public static volatile LiteMessage.DefaultParser PARSER;
    /**
     * Null means unset. The raw field decides output, because getDetail never returns null.
     */
    public Detail detail;
    /**
     * Empty means unset. The field must not be null, since sizing, writing and visiting call
     * isEmpty on it.
     */
    public String name_ = "";

    static {
        NameAndDetail nameAndDetail = new NameAndDetail();
        DEFAULT_INSTANCE = nameAndDetail;
        nameAndDetail.makeImmutable();
    }

    @Override
    public final int getSerializedSize() {
        int cached = this.cachedSize;
        if (cached != -1) {
            return cached;
        }
        // Starts at the string's encoded size when a name is present, otherwise 0, and the nested
        // Detail is then added on top.
        int size;
        if (!this.name_.isEmpty()) {
            size = 0 + CodedOutputStream.computeStringSize(1, this.name_);
        } else {
            size = 0;
        }
        if (this.detail != null) {
            size += CodedOutputStream.Q(2, this.getDetail());
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws CodedOutputStream.OutOfSpaceException {
        // Writes happen in field order, under the same tests getSerializedSize uses, so the output
        // length matches the cached size.
        if (!this.name_.isEmpty()) {
            codedOutputStream.writeString(1, this.name_);
        }
        if (this.detail != null) {
            codedOutputStream.Y(2, this.getDetail());
        }
    }

    @Override
    public final Object dynamicMethod(LiteMessage.Operation method, Object firstArg, Object secondArg) {
        switch (method) {
            default:
                throw new UnsupportedOperationException();
            case GET_PARSER: {
                // The volatile read is repeated under the class lock, so only one parser is ever
                // stored.
                if (PARSER == null) {
                    Class<NameAndDetail> clazz = NameAndDetail.class;
                    synchronized (clazz) {
                        if (PARSER == null) {
                            PARSER = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                // Drops to the return of DEFAULT_INSTANCE after the switch.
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
                return new NameAndDetail();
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
                            // Tag 10 is (1 << 3) | 2, field 1 length-delimited, which carries the
                            // name string.
                            if(tag == 10) {
                                this.name_ = reader.readString();
                            } else if(tag == 18) {
                                LiteMessage.BaseBuilder builder = null;
                                // An earlier Detail is merged with the one just read, so repeated
                                // field-2 entries accumulate instead of the last one winning.
                                if (this.detail != null) {
                                    builder = this.detail.toBuilder();
                                }
                                this.detail = reader.readMessage(Detail.DEFAULT_INSTANCE.getParser(), registry);
                                if (builder != null) {
                                    builder.mergeFrom(this.detail);
                                    this.detail = (Detail) builder.buildPartial();
                                }
                            }
                            else if(reader.skipField(tag)) {
                            } else{
                                done = true;
                            }
                        }
                        else{
                            done = true;
                        }
                    }catch (InvalidProtocolBufferException e) {
                        // Both exception paths end as RuntimeException, and whatever was parsed
                        // before the error stays on this instance.
                        throw new RuntimeException(e);
                    }catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case VISIT: {
                LiteMessage.Visitor visitor = (LiteMessage.Visitor) firstArg;
                NameAndDetail other = (NameAndDetail) secondArg;
                // The set flags are the negated isEmpty results, so an empty name counts as unset
                // for the visitor.
                this.name_ = visitor.visitString(this.name_.isEmpty() ^ true, this.name_, other.name_.isEmpty() ^ true, other.name_);
                this.detail = visitor.visitMessage(this.detail, other.detail);
                return this;
            }
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Never null: an unset detail reads as Detail.DEFAULT_INSTANCE.
     */
    public final Detail getDetail() {
        Detail result;
        if(this.detail == null){
            result = Detail.DEFAULT_INSTANCE;
        }else {
            result = this.detail;
        }
        return result;
    }

    public static final class Builder extends LiteMessage.BaseBuilder<NameAndDetail, NameAndDetail.Builder> implements LiteMessageOrBuilder {
        public Builder() {
            // New builders copy from the frozen default on their first change.
            super(NameAndDetail.DEFAULT_INSTANCE);
        }
    }
}
