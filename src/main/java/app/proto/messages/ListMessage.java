/*
 * Carries a text string (field 1) and a repeated list of ListItem messages (field 2), and sizes,
 * writes and parses them in protocol buffer wire format through the LiteMessage dispatch in
 * dynamicMethod. The items list carries a mutable flag. MAKE_IMMUTABLE clears it, and both the
 * stream parser and Builder.addItems swap a frozen list for a mutable copy before adding. Because
 * of that, the shared empty list and the frozen DEFAULT_INSTANCE are never appended to. Builders
 * start from DEFAULT_INSTANCE and call copyOnWrite before each setter touches their instance.
 */
package app.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

import protolite.AbstractProtoList;
import protolite.ExtensionRegistry;
import protolite.InputReader;
import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;
import protolite.ProtoArrayList;
import protolite.ProtoInternal;
import protolite.ProtoMessage;

public final class ListMessage extends LiteMessage<ListMessage, ListMessage.Builder> implements LiteMessageOrBuilder {
    public static final ListMessage DEFAULT_INSTANCE;
    public static volatile LiteMessage.DefaultParser PARSER;
    /**
     * Starts as the shared ProtoArrayList.EMPTY, cast to the element type. The size and write
     * loops cast it back to ProtoArrayList, so any list stored here must be one at runtime or
     * those loops throw ClassCastException.
     */
    public ProtoInternal.ProtoList<ListItem> items = (ProtoInternal.ProtoList<ListItem>) (ProtoInternal.ProtoList) ProtoArrayList.EMPTY;
    /**
     * Empty means unset. The field must not be null, because sizing, writing and visiting all call
     * isEmpty on it.
     */
    public String text = "";

    static {
        ListMessage listMessage = new ListMessage();
        DEFAULT_INSTANCE = listMessage;
        listMessage.makeImmutable();
    }

    @Override
    public final int getSerializedSize() {
        int cached = this.cachedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        if (!this.text.isEmpty()) {
            size = 0 + CodedOutputStream.computeStringSize(1, this.text);
        }
        // Each item adds its own field-2 entry, so n items put field 2 on the wire n times, and an
        // empty list adds 0 bytes.
        for(int i = 0; i < ((ProtoArrayList) this.items).size(); ++i) {
            size += CodedOutputStream.Q(2, (ProtoMessage) ((ProtoArrayList) this.items).get(i));
        }
        this.cachedSize = size;
        return size;
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws CodedOutputStream.OutOfSpaceException {
        if (!this.text.isEmpty()) {
            codedOutputStream.writeString(1, this.text);
        }
        // Items are written in list order, with the same loop bounds as the size loop, so the two
        // stay in step.
        for(int i = 0; i < ((ProtoArrayList) this.items).size(); ++i) {
            codedOutputStream.Y(2, (ProtoMessage) ((ProtoArrayList) this.items).get(i));
        }
    }

    @Override
    public final Object dynamicMethod(LiteMessage.Operation method, Object firstArg, Object secondArg) {
        switch (method) {
            default:
                throw new UnsupportedOperationException();
            case GET_PARSER: {
                if (PARSER == null) {
                    Class<ListMessage> clazz = ListMessage.class;
                    synchronized (clazz) {
                        if (PARSER == null) {
                            PARSER = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                break;
            }
            case MAKE_IMMUTABLE: {
                ((AbstractProtoList)this.items).mutable = false;
                return null;
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case NEW_MUTABLE_INSTANCE: {
                return new ListMessage();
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
                            if(tag == 10) {
                                this.text = reader.readString();
                            }else if(tag == 18) {
                                // Only the first field-2 entry on a frozen list pays for a copy.
                                // For example, three entries parsed into the default list make one
                                // copy and then three appends.
                                boolean mutable = ((AbstractProtoList) this.items).mutable;
                                if (!mutable) {
                                    this.items = LiteMessage.mutableCopy(this.items);
                                }
                                ((AbstractProtoList) this.items).add(reader.readMessage(ListItem.DEFAULT_INSTANCE.getParser(), registry));
                            }else if(reader.skipField(tag)) {
                            } else{
                                done = true;
                            }
                        }else{
                            done = true;
                        }
                    }catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    }catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case VISIT: {
                LiteMessage.Visitor visitor = (LiteMessage.Visitor) firstArg;
                ListMessage other = (ListMessage) secondArg;
                // isEmpty() ^ true is the negation, true for a non-empty string, and it is passed
                // as that side's set flag.
                this.text = visitor.visitString(this.text.isEmpty() ^ true, this.text, other.text.isEmpty() ^ true, other.text);
                this.items = visitor.visitList(this.items, other.items);
                return this;
            }
        }
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        // The builder comes from the frozen default, so the first setter call works on its own
        // copy of the list or text.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static final class Builder extends LiteMessage.BaseBuilder<ListMessage, ListMessage.Builder> implements LiteMessageOrBuilder {
        public Builder() {
            super(ListMessage.DEFAULT_INSTANCE);
        }

        public final Builder addItems(ListItem listItem) {
            // copyOnWrite runs before this.instance is read, so the change lands on whatever
            // instance that call leaves in place.
            this.copyOnWrite();
            ListMessage listMesseage = this.instance;
            Objects.requireNonNull(listMesseage);
            // Same frozen-list rule as the stream parser: copy once, then append to the copy.
            boolean mutable = ((AbstractProtoList) listMesseage.items).mutable;
            if (!mutable) {
                ProtoInternal.ProtoList<ListItem> current = listMesseage.items;
                listMesseage.items = LiteMessage.mutableCopy(current);
            }
            ((AbstractProtoList) listMesseage.items).add(listItem);
            return this;
        }

        /**
         * The string is stored as given. It must be non-null, since sizing and writing later call
         * isEmpty on it.
         */
        public final Builder setText(String string) {
            this.copyOnWrite();
            ListMessage listMesseage = this.instance;
            Objects.requireNonNull(listMesseage);
            listMesseage.text = string;
            return this;
        }
    }
}
