/*
 * Defines the protobuf message TransactionValue, which has three int64 fields, five bytes fields
 * and two enum fields (Opcode and VmType). It provides an immutable message class, a mutable
 * Builder and one shared PARSER. Data comes in either through the parseFrom family, which routes
 * to PARSER and then to the private stream-reading constructor, or through Builder setters
 * followed by build or buildPartial, which copy the builder's fields into a new message. Data goes
 * out through writeTo and getSerializedSize, which skip any field still at its proto3 default. The
 * outer class's static initializer builds the file descriptor and field accessor table that
 * reflection, the enum descriptors and getDescriptor all read, so it must finish before any
 * descriptor is used.
 */
package cn.dralatia.sdk.rpc.Transaction.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holder class with a private constructor. Outside code cannot create it; it only groups the
 * message type, its descriptor and the registration hooks.
 */
public final class TransactionValueProto {
    private TransactionValueProto() {}

    /**
     * This file declares no extensions, so registration leaves the registry unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {}

    /**
     * The full-registry overload forwards to the lite overload, so both entry points behave the
     * same.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    /**
     * Read-only view shared by the immutable message and its Builder, so code can read all ten
     * fields from either one without knowing which it holds. Each enum field has two getters: the
     * raw int, which keeps numbers outside the known constants, and the typed enum.
     */
    public interface TransactionValueOrBuilder extends
            // @@protoc_insertion_point(interface_extends:types.TransactionValue)
            MessageOrBuilder {

        /**
         * <code>int64 price = 1;</code>
         */
        long getPrice();

        /**
         * <code>int64 gasLimit = 2;</code>
         */
        long getGasLimit();

        /**
         * <code>int64 amount = 3;</code>
         */
        long getAmount();

        /**
         * <code>bytes payload = 4;</code>
         */
        ByteString getPayload();

        /**
         * <code>bytes encryptedAmount = 5;</code>
         */
        ByteString getEncryptedAmount();

        /**
         * <code>bytes homomorphicAmount = 6;</code>
         */
        ByteString getHomomorphicAmount();

        /**
         * <code>bytes homomorphicBalance = 7;</code>
         */
        ByteString getHomomorphicBalance();

        /**
         * <code>.types.TransactionValue.Opcode op = 8;</code>
         */
        int getOpValue();

        /**
         * <code>.types.TransactionValue.Opcode op = 8;</code>
         */
        TransactionValue.Opcode getOp();

        /**
         * <code>bytes extra = 9;</code>
         */
        ByteString getExtra();

        /**
         * <code>.types.TransactionValue.VmType vmType = 10;</code>
         */
        int getVmTypeValue();

        /**
         * <code>.types.TransactionValue.VmType vmType = 10;</code>
         */
        TransactionValue.VmType getVmType();
    }

    /**
     * Protobuf type {@code types.TransactionValue}
     */
    public static final class TransactionValue extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:types.TransactionValue)
            TransactionValueOrBuilder {
        private static final long serialVersionUID = 0L;

        // Use TransactionValue.newBuilder() to construct.
        private TransactionValue(GeneratedMessageV3.Builder<?> builder) {
            // Builder path: the superclass records builder state, and Builder.buildPartial copies
            // the field values in afterwards.
            super(builder);
        }

        /**
         * Sets every field to its proto3 default (zero or the empty ByteString). This constructor
         * produces DEFAULT_INSTANCE and is the starting point of parsing, so any field absent from
         * the input keeps this value.
         */
        private TransactionValue() {
            price_ = 0L;
            gasLimit_ = 0L;
            amount_ = 0L;
            payload_ = ByteString.EMPTY;
            encryptedAmount_ = ByteString.EMPTY;
            homomorphicAmount_ = ByteString.EMPTY;
            homomorphicBalance_ = ByteString.EMPTY;
            op_ = 0;
            extra_ = ByteString.EMPTY;
            vmType_ = 0;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            // Unknown fields read during parsing are kept here so that writeTo passes them through
            // when the message is serialized again.
            return this.unknownFields;
        }

        private TransactionValue(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            // The registry is passed on to unknown-field parsing, so a null registry is rejected
            // up front rather than failing partway through the stream.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            int mutable_bitField0_ = 0;
            // Unknown fields are collected into a local builder and installed in the finally
            // block.
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                // Reads tags until the end of input (tag 0) or an end-group tag. Each tag is the
                // field number shifted left three bits, OR'd with the wire type.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 at the end of the stream or limit, which ends the loop
                        // normally.
                        case 0:
                            done = true;
                            continue;
                        // Tag 8 = field 1 << 3 | wire type 0 (varint), which is price. If a field
                        // appears more than once, the last value read wins.
                        case 8: {

                            price_ = input.readInt64();
                            continue;
                        }
                        // Tag 16 = field 2 << 3 | 0, a varint for gasLimit; tag 24 below is field
                        // 3 in the same way.
                        case 16: {

                            gasLimit_ = input.readInt64();
                            continue;
                        }
                        case 24: {

                            amount_ = input.readInt64();
                            continue;
                        }
                        // Tag 34 = field 4 << 3 | wire type 2 (length-delimited), which is the
                        // payload bytes. Tags 42, 50, 58 and 74 follow the same pattern for fields
                        // 5, 6, 7 and 9.
                        case 34: {

                            payload_ = input.readBytes();
                            continue;
                        }
                        case 42: {

                            encryptedAmount_ = input.readBytes();
                            continue;
                        }
                        case 50: {

                            homomorphicAmount_ = input.readBytes();
                            continue;
                        }
                        case 58: {

                            homomorphicBalance_ = input.readBytes();
                            continue;
                        }
                        // Tag 64 = field 8, a varint enum. The raw number is stored without
                        // checking it against Opcode. An unlisted value such as 7 survives:
                        // getOpValue reads it back as 7 and getOp as UNRECOGNIZED.
                        case 64: {
                            int rawValue = input.readEnum();

                            op_ = rawValue;
                            continue;
                        }
                        case 74: {

                            extra_ = input.readBytes();
                            continue;
                        }
                        // Tag 80 = field 10, stored raw in the same way for VmType.
                        case 80: {
                            int rawValue = input.readEnum();

                            vmType_ = rawValue;
                            continue;
                        }
                        // Any other tag (a field number this message lacks, or a known number with
                        // an unexpected wire type) is stored in unknownFields. The helper returns
                        // false on an end-group tag, which stops the loop.
                        default: {
                            if (!parseUnknownFieldProto3(
                                    input,
                                    unknownFields,
                                    extensionRegistry,
                                    tag)) {
                                done = true;
                            }
                            continue;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message so callers such as Builder.mergeFrom can
                // recover what was read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Plain I/O failures are wrapped, so this constructor only throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even an unfinished message carries the
                // unknown fields read so far.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            // Reads a static field of the outer class, so it depends on that class's static
            // initializer having run; referencing the outer class triggers it.
            return TransactionValueProto.internal_static_types_TransactionValue_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // The accessor table binds lazily on first use, linking the camel-case names from the
            // outer initializer to this class's getters and the Builder's setters.
            return TransactionValueProto.internal_static_types_TransactionValue_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            TransactionValue.class,
                            TransactionValue.Builder.class);
        }

        /**
         * Protobuf enum {@code types.TransactionValue.Opcode}
         */
        public enum Opcode
                implements ProtocolMessageEnum {

            /**
             * <code>NORMAL = 0;</code>
             */
            NORMAL(0),

            /**
             * <code>UPDATE = 1;</code>
             */
            UPDATE(1),

            /**
             * <code>FREEZE = 2;</code>
             */
            FREEZE(2),

            /**
             * <code>UNFREEZE = 3;</code>
             */
            UNFREEZE(3),

            /**
             * <code>SKIPVM = 4;</code>
             */
            SKIPVM(4),

            /**
             * <code>ARCHIVE = 100;</code>
             */
            ARCHIVE(100),
            /**
             * Returned by getOp when the stored number matches none of the constants above. It has
             * no wire number, so calling getNumber on it throws.
             */
            UNRECOGNIZED(-1),
            ;

            /**
             * <code>NORMAL = 0;</code>
             */
            public static final int NORMAL_VALUE = 0;

            /**
             * <code>UPDATE = 1;</code>
             */
            public static final int UPDATE_VALUE = 1;

            /**
             * <code>FREEZE = 2;</code>
             */
            public static final int FREEZE_VALUE = 2;

            /**
             * <code>UNFREEZE = 3;</code>
             */
            public static final int UNFREEZE_VALUE = 3;

            /**
             * <code>SKIPVM = 4;</code>
             */
            public static final int SKIPVM_VALUE = 4;

            /**
             * <code>ARCHIVE = 100;</code>
             */
            public static final int ARCHIVE_VALUE = 100;


            @Override
            public final int getNumber() {
                // The -1 carried by UNRECOGNIZED is only a placeholder, so asking for its wire
                // number is rejected instead of letting -1 be written.
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Opcode valueOf(int value) {
                // getOp calls this alias. It returns null for unlisted numbers, and getOp turns
                // that null into UNRECOGNIZED.
                return forNumber(value);
            }

            public static Opcode forNumber(int value) {
                // Maps a wire number to its constant. The numbers are not contiguous (ARCHIVE is
                // 100), so this is a switch rather than an array index. Unlisted numbers, such as
                // 5 or 99, give null.
                switch (value) {
                    case 0: return NORMAL;
                    case 1: return UPDATE;
                    case 2: return FREEZE;
                    case 3: return UNFREEZE;
                    case 4: return SKIPVM;
                    case 100: return ARCHIVE;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<Opcode>
            internalGetValueMap() {
                return internalValueMap;
            }

            /**
             * Lookup adapter the protobuf runtime uses to resolve enum numbers. It delegates to
             * forNumber, so it also returns null for unknown numbers.
             */
            private static final Internal.EnumLiteMap<
                    Opcode> internalValueMap =
                    new Internal.EnumLiteMap<Opcode>() {
                        @Override
                        public Opcode findValueByNumber(int number) {
                            return Opcode.forNumber(number);
                        }
                    };

            @Override
            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                // Uses ordinal() as the index into the descriptor's value list. This requires the
                // constants to be declared in the same order as the descriptor's values; for
                // example, ARCHIVE has ordinal 5 but wire number 100.
                return getDescriptor().getValues().get(ordinal());
            }

            @Override
            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor
            getDescriptor() {
                // Opcode is taken as the first enum type inside TransactionValue's descriptor
                // (index 0); VmType uses index 1.
                return TransactionValue.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Cached copy of values(), so valueOf(descriptor) indexes into it without cloning the
             * array on every call.
             */
            private static final Opcode[] VALUES = values();

            public static Opcode valueOf(
                    Descriptors.EnumValueDescriptor desc) {
                // Identity check: a value descriptor belonging to any other enum type is rejected.
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                // An index of -1 is mapped to UNRECOGNIZED.
                if (desc.getIndex() == -1) {
                    return UNRECOGNIZED;
                }
                // Indexes by position in the descriptor, not by wire number. ARCHIVE's descriptor
                // index 5 maps to VALUES[5], whereas forNumber needs 100.
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private Opcode(int value) {
                this.value = value;
            }

            // @@protoc_insertion_point(enum_scope:types.TransactionValue.Opcode)
        }

        /**
         * Protobuf enum {@code types.TransactionValue.VmType}
         */
        public enum VmType
                implements ProtocolMessageEnum {

            /**
             * <code>EVM = 0;</code>
             */
            EVM(0),

            /**
             * <code>JVM = 1;</code>
             */
            JVM(1),
            /**
             * Same role as Opcode.UNRECOGNIZED: stands for any stored vmType other than 0 or 1.
             */
            UNRECOGNIZED(-1),
            ;

            /**
             * <code>EVM = 0;</code>
             */
            public static final int EVM_VALUE = 0;

            /**
             * <code>JVM = 1;</code>
             */
            public static final int JVM_VALUE = 1;


            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static VmType valueOf(int value) {
                return forNumber(value);
            }

            public static VmType forNumber(int value) {
                // Only 0 and 1 are known. For example, 2 returns null, and the typed getters then
                // fall back to UNRECOGNIZED.
                switch (value) {
                    case 0: return EVM;
                    case 1: return JVM;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<VmType>
            internalGetValueMap() {
                return internalValueMap;
            }

            private static final Internal.EnumLiteMap<
                    VmType> internalValueMap =
                    new Internal.EnumLiteMap<VmType>() {
                        @Override
                        public VmType findValueByNumber(int number) {
                            return VmType.forNumber(number);
                        }
                    };

            @Override
            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            @Override
            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            public static final Descriptors.EnumDescriptor
            getDescriptor() {
                // Second enum type in the message descriptor, matching the index-0 lookup used by
                // Opcode.
                return TransactionValue.getDescriptor().getEnumTypes().get(1);
            }

            private static final VmType[] VALUES = values();

            public static VmType valueOf(
                    Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                if (desc.getIndex() == -1) {
                    return UNRECOGNIZED;
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private VmType(int value) {
                this.value = value;
            }

            // @@protoc_insertion_point(enum_scope:types.TransactionValue.VmType)
        }

        /**
         * Each *_FIELD_NUMBER constant gives the wire field number that writeTo, getSerializedSize
         * and hashCode use. The private field beside it holds the decoded value.
         */
        public static final int PRICE_FIELD_NUMBER = 1;
        private long price_;

        /**
         * <code>int64 price = 1;</code>
         */
        public long getPrice() {
            return price_;
        }

        public static final int GASLIMIT_FIELD_NUMBER = 2;
        private long gasLimit_;

        /**
         * <code>int64 gasLimit = 2;</code>
         */
        public long getGasLimit() {
            return gasLimit_;
        }

        public static final int AMOUNT_FIELD_NUMBER = 3;
        private long amount_;

        /**
         * <code>int64 amount = 3;</code>
         */
        public long getAmount() {
            return amount_;
        }

        public static final int PAYLOAD_FIELD_NUMBER = 4;
        /**
         * Bytes fields are never null here. The constructors start them at ByteString.EMPTY,
         * parsing stores what readBytes returns, and the Builder setters reject null.
         */
        private ByteString payload_;

        /**
         * <code>bytes payload = 4;</code>
         */
        public ByteString getPayload() {
            return payload_;
        }

        public static final int ENCRYPTEDAMOUNT_FIELD_NUMBER = 5;
        private ByteString encryptedAmount_;

        /**
         * <code>bytes encryptedAmount = 5;</code>
         */
        public ByteString getEncryptedAmount() {
            return encryptedAmount_;
        }

        public static final int HOMOMORPHICAMOUNT_FIELD_NUMBER = 6;
        private ByteString homomorphicAmount_;

        /**
         * <code>bytes homomorphicAmount = 6;</code>
         */
        public ByteString getHomomorphicAmount() {
            return homomorphicAmount_;
        }

        public static final int HOMOMORPHICBALANCE_FIELD_NUMBER = 7;
        private ByteString homomorphicBalance_;

        /**
         * <code>bytes homomorphicBalance = 7;</code>
         */
        public ByteString getHomomorphicBalance() {
            return homomorphicBalance_;
        }

        public static final int OP_FIELD_NUMBER = 8;
        /**
         * Held as the raw wire number, so unknown opcodes round-trip unchanged.
         */
        private int op_;

        /**
         * <code>.types.TransactionValue.Opcode op = 8;</code>
         */
        public int getOpValue() {
            return op_;
        }

        /**
         * <code>.types.TransactionValue.Opcode op = 8;</code>
         */
        public Opcode getOp() {
            // Converts the raw number, turning a null from the lookup into UNRECOGNIZED so callers
            // never receive null.
            Opcode result = Opcode.valueOf(op_);
            return result == null ? Opcode.UNRECOGNIZED : result;
        }

        public static final int EXTRA_FIELD_NUMBER = 9;
        private ByteString extra_;

        /**
         * <code>bytes extra = 9;</code>
         */
        public ByteString getExtra() {
            return extra_;
        }

        public static final int VMTYPE_FIELD_NUMBER = 10;
        private int vmType_;

        /**
         * <code>.types.TransactionValue.VmType vmType = 10;</code>
         */
        public int getVmTypeValue() {
            return vmType_;
        }

        /**
         * <code>.types.TransactionValue.VmType vmType = 10;</code>
         */
        public VmType getVmType() {
            // Same fallback as getOp: a stored 5 reads back as UNRECOGNIZED, while getVmTypeValue
            // still returns 5.
            VmType result = VmType.valueOf(vmType_);
            return result == null ? VmType.UNRECOGNIZED : result;
        }

        /**
         * Cached result of isInitialized, where -1 means not yet checked and 1 means true. This
         * message has no required fields, so the first call stores 1 and every call returns true.
         */
        private byte memoizedIsInitialized = -1;
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in ascending field-number order and omits any field at its proto3 default
         * (0, empty bytes, NORMAL, EVM). A default instance therefore writes nothing except its
         * unknown fields. The skip conditions must stay identical to those in getSerializedSize,
         * or the precomputed size will not match the bytes written.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (price_ != 0L) {
                output.writeInt64(1, price_);
            }
            if (gasLimit_ != 0L) {
                output.writeInt64(2, gasLimit_);
            }
            if (amount_ != 0L) {
                output.writeInt64(3, amount_);
            }
            if (!payload_.isEmpty()) {
                output.writeBytes(4, payload_);
            }
            if (!encryptedAmount_.isEmpty()) {
                output.writeBytes(5, encryptedAmount_);
            }
            if (!homomorphicAmount_.isEmpty()) {
                output.writeBytes(6, homomorphicAmount_);
            }
            if (!homomorphicBalance_.isEmpty()) {
                output.writeBytes(7, homomorphicBalance_);
            }
            // Compares the raw number with NORMAL's number 0, so an unknown opcode such as 7 is
            // still written.
            if (op_ != Opcode.NORMAL.getNumber()) {
                output.writeEnum(8, op_);
            }
            if (!extra_.isEmpty()) {
                output.writeBytes(9, extra_);
            }
            if (vmType_ != VmType.EVM.getNumber()) {
                output.writeEnum(10, vmType_);
            }
            // Unknown fields go last, preserving fields this class did not recognize when the
            // message is serialized again.
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // memoizedSize starts at -1 (not yet computed). The message is immutable, so the first
            // computed size stays valid.
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (price_ != 0L) {
                // Each field size includes its tag. For example, price 1 takes one tag byte plus
                // one varint byte, 2 bytes in total, while a negative int64 always takes ten
                // varint bytes.
                size += CodedOutputStream
                        .computeInt64Size(1, price_);
            }
            if (gasLimit_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(2, gasLimit_);
            }
            if (amount_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(3, amount_);
            }
            if (!payload_.isEmpty()) {
                // Bytes size = tag + length varint + data, so a 3-byte payload costs 1 + 1 + 3 = 5
                // bytes.
                size += CodedOutputStream
                        .computeBytesSize(4, payload_);
            }
            if (!encryptedAmount_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(5, encryptedAmount_);
            }
            if (!homomorphicAmount_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(6, homomorphicAmount_);
            }
            if (!homomorphicBalance_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(7, homomorphicBalance_);
            }
            if (op_ != Opcode.NORMAL.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(8, op_);
            }
            if (!extra_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(9, extra_);
            }
            if (vmType_ != VmType.EVM.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(10, vmType_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            // The same reference skips the field-by-field comparison.
            if (obj == this) {
                return true;
            }
            // Objects of other types are handed to the superclass comparison.
            if (!(obj instanceof TransactionValue)) {
                return super.equals(obj);
            }
            TransactionValue other = (TransactionValue) obj;

            // Compares every field plus unknownFields. Enums compare raw numbers, so two messages
            // holding different unknown opcodes are unequal even though both getOp calls return
            // UNRECOGNIZED.
            boolean result = true;
            result = result && (getPrice()
                    == other.getPrice());
            result = result && (getGasLimit()
                    == other.getGasLimit());
            result = result && (getAmount()
                    == other.getAmount());
            result = result && getPayload()
                    .equals(other.getPayload());
            result = result && getEncryptedAmount()
                    .equals(other.getEncryptedAmount());
            result = result && getHomomorphicAmount()
                    .equals(other.getHomomorphicAmount());
            result = result && getHomomorphicBalance()
                    .equals(other.getHomomorphicBalance());
            result = result && op_ == other.op_;
            result = result && getExtra()
                    .equals(other.getExtra());
            result = result && vmType_ == other.vmType_;
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            // 0 marks the hash as not yet computed. The result is cached because the message never
            // changes after construction.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Mixes in the descriptor, then for each field its number (times 37) and its value
            // (times 53), and finally the unknown fields (times 29). Int overflow simply wraps.
            // Enums add their raw number, which keeps hashCode consistent with equals.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + PRICE_FIELD_NUMBER;
            // Internal.hashLong folds the 64-bit value into an int so it can join the running
            // hash.
            hash = (53 * hash) + Internal.hashLong(
                    getPrice());
            hash = (37 * hash) + GASLIMIT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getGasLimit());
            hash = (37 * hash) + AMOUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getAmount());
            hash = (37 * hash) + PAYLOAD_FIELD_NUMBER;
            hash = (53 * hash) + getPayload().hashCode();
            hash = (37 * hash) + ENCRYPTEDAMOUNT_FIELD_NUMBER;
            hash = (53 * hash) + getEncryptedAmount().hashCode();
            hash = (37 * hash) + HOMOMORPHICAMOUNT_FIELD_NUMBER;
            hash = (53 * hash) + getHomomorphicAmount().hashCode();
            hash = (37 * hash) + HOMOMORPHICBALANCE_FIELD_NUMBER;
            hash = (53 * hash) + getHomomorphicBalance().hashCode();
            hash = (37 * hash) + OP_FIELD_NUMBER;
            hash = (53 * hash) + op_;
            hash = (37 * hash) + EXTRA_FIELD_NUMBER;
            hash = (53 * hash) + getExtra().hashCode();
            hash = (37 * hash) + VMTYPE_FIELD_NUMBER;
            hash = (53 * hash) + vmType_;
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Every parseFrom and parseDelimitedFrom overload delegates to PARSER, which builds the
         * message through the private stream constructor. The byte-based inputs throw
         * InvalidProtocolBufferException on malformed data.
         */
        public static TransactionValue parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TransactionValue parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TransactionValue parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TransactionValue parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TransactionValue parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TransactionValue parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TransactionValue parseFrom(InputStream input)
                throws IOException {
            // Stream overloads go through parseWithIOException, so underlying I/O failures reach
            // the caller as IOException.
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static TransactionValue parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TransactionValue parseDelimitedFrom(InputStream input)
                throws IOException {
            // The delimited form first reads a varint length prefix and then parses exactly that
            // many bytes, which lets several messages share one stream.
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static TransactionValue parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TransactionValue parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static TransactionValue parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }
        public static Builder newBuilder() {
            // Starting from DEFAULT_INSTANCE makes toBuilder return a fresh, empty Builder without
            // running a merge.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(TransactionValue prototype) {
            // Copies the prototype's non-default fields and unknown fields into a new Builder.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            // The default instance has nothing to copy, so the merge is skipped for it.
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            // Parented builder used when this message sits inside another builder; its onChanged
            // calls then notify the parent.
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code types.TransactionValue}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:types.TransactionValue)
                TransactionValueOrBuilder {
            /**
             * The Builder keeps its own mutable copy of each field, starting at the same defaults
             * as the message. Setters change that copy, and buildPartial snapshots it into a new
             * immutable message. The descriptor methods here return the same shared objects as the
             * message class.
             */
            public static final Descriptors.Descriptor
            getDescriptor() {
                return TransactionValueProto.internal_static_types_TransactionValue_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return TransactionValueProto.internal_static_types_TransactionValue_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                TransactionValue.class,
                                TransactionValue.Builder.class);
            }

            // Construct using TransactionValue.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                if (TransactionValue.alwaysUseFieldBuilders) {
                }
            }
            @Override
            public Builder clear() {
                // Resets the superclass state, including unknown fields, and then sets each field
                // back to the same default used by the message's no-argument constructor.
                super.clear();
                price_ = 0L;

                gasLimit_ = 0L;

                amount_ = 0L;

                payload_ = ByteString.EMPTY;

                encryptedAmount_ = ByteString.EMPTY;

                homomorphicAmount_ = ByteString.EMPTY;

                homomorphicBalance_ = ByteString.EMPTY;

                op_ = 0;

                extra_ = ByteString.EMPTY;

                vmType_ = 0;

                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return TransactionValueProto.internal_static_types_TransactionValue_descriptor;
            }

            @Override
            public TransactionValue getDefaultInstanceForType() {
                return TransactionValue.getDefaultInstance();
            }

            @Override
            public TransactionValue build() {
                // isInitialized on this type always returns true, so build behaves like
                // buildPartial here.
                TransactionValue result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public TransactionValue buildPartial() {
                // Fields are copied one by one. ByteString values are immutable, so the builder
                // and the new message can share the same instances.
                TransactionValue result = new TransactionValue(this);
                result.price_ = price_;
                result.gasLimit_ = gasLimit_;
                result.amount_ = amount_;
                result.payload_ = payload_;
                result.encryptedAmount_ = encryptedAmount_;
                result.homomorphicAmount_ = homomorphicAmount_;
                result.homomorphicBalance_ = homomorphicBalance_;
                result.op_ = op_;
                result.extra_ = extra_;
                result.vmType_ = vmType_;
                // onBuilt tells the superclass that a message has been produced from the current
                // state.
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }
            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                // These overrides only narrow the return type to Builder for chaining; the
                // superclass does the descriptor-based work.
                return (Builder) super.setField(field, value);
            }
            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }
            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }
            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }
            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }
            @Override
            public Builder mergeFrom(Message other) {
                // Messages of the same type take the typed path below; anything else goes through
                // the descriptor-driven superclass merge.
                if (other instanceof TransactionValue) {
                    return mergeFrom((TransactionValue)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(TransactionValue other) {
                // Merging the shared default instance would change nothing, so the method returns
                // early.
                if (other == TransactionValue.getDefaultInstance()) {
                    return this;
                }
                // proto3 merge rule: only fields that differ from their default overwrite this
                // builder. For example, merging a message whose price is 0 keeps the builder's
                // current price.
                if (other.getPrice() != 0L) {
                    setPrice(other.getPrice());
                }
                if (other.getGasLimit() != 0L) {
                    setGasLimit(other.getGasLimit());
                }
                if (other.getAmount() != 0L) {
                    setAmount(other.getAmount());
                }
                // A payload that is the shared EMPTY instance is skipped; any other value replaces
                // the builder's payload. The bytes fields below use the same test.
                if (other.getPayload() != ByteString.EMPTY) {
                    setPayload(other.getPayload());
                }
                if (other.getEncryptedAmount() != ByteString.EMPTY) {
                    setEncryptedAmount(other.getEncryptedAmount());
                }
                if (other.getHomomorphicAmount() != ByteString.EMPTY) {
                    setHomomorphicAmount(other.getHomomorphicAmount());
                }
                if (other.getHomomorphicBalance() != ByteString.EMPTY) {
                    setHomomorphicBalance(other.getHomomorphicBalance());
                }
                // Raw numbers are copied through setOpValue, so unknown opcodes carry over
                // unchanged.
                if (other.op_ != 0) {
                    setOpValue(other.getOpValue());
                }
                if (other.getExtra() != ByteString.EMPTY) {
                    setExtra(other.getExtra());
                }
                if (other.vmType_ != 0) {
                    setVmTypeValue(other.getVmTypeValue());
                }
                // Unknown fields are merged rather than replaced, and onChanged runs once for the
                // whole merge.
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                TransactionValue parsedMessage = null;
                try {
                    // parsePartialFrom builds a complete message from the stream, and the finally
                    // block merges it into this builder.
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // On a parse error, the fields read before the error are still merged into
                    // this builder. The exception is then rethrown, unwrapped to its IOException
                    // cause when it has one.
                    parsedMessage = (TransactionValue) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private long price_ ;
            @Override
            public long getPrice() {
                return price_;
            }

            /**
             * Setters store the value, call onChanged so a parent builder sees the edit, and
             * return this for chaining. The int64 setters accept any long, including negative
             * values.
             */
            public Builder setPrice(long value) {

                price_ = value;
                onChanged();
                return this;
            }

            /**
             * Clear methods reset the field to its default and still call onChanged, just like a
             * setter.
             */
            public Builder clearPrice() {

                price_ = 0L;
                onChanged();
                return this;
            }

            private long gasLimit_ ;
            @Override
            public long getGasLimit() {
                return gasLimit_;
            }

            public Builder setGasLimit(long value) {

                gasLimit_ = value;
                onChanged();
                return this;
            }

            public Builder clearGasLimit() {

                gasLimit_ = 0L;
                onChanged();
                return this;
            }

            private long amount_ ;
            @Override
            public long getAmount() {
                return amount_;
            }

            public Builder setAmount(long value) {

                amount_ = value;
                onChanged();
                return this;
            }

            public Builder clearAmount() {

                amount_ = 0L;
                onChanged();
                return this;
            }

            private ByteString payload_ = ByteString.EMPTY;
            @Override
            public ByteString getPayload() {
                return payload_;
            }

            public Builder setPayload(ByteString value) {
                // Null is rejected because bytes fields must always hold a ByteString; to empty
                // the field, use clearPayload.
                if (value == null) {
                    throw new NullPointerException();
                }

                payload_ = value;
                onChanged();
                return this;
            }

            public Builder clearPayload() {

                // Restores the default instance's value, which that instance's constructor set to
                // ByteString.EMPTY.
                payload_ = getDefaultInstance().getPayload();
                onChanged();
                return this;
            }

            private ByteString encryptedAmount_ = ByteString.EMPTY;
            @Override
            public ByteString getEncryptedAmount() {
                return encryptedAmount_;
            }

            public Builder setEncryptedAmount(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                encryptedAmount_ = value;
                onChanged();
                return this;
            }

            public Builder clearEncryptedAmount() {

                encryptedAmount_ = getDefaultInstance().getEncryptedAmount();
                onChanged();
                return this;
            }

            private ByteString homomorphicAmount_ = ByteString.EMPTY;
            @Override
            public ByteString getHomomorphicAmount() {
                return homomorphicAmount_;
            }

            public Builder setHomomorphicAmount(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                homomorphicAmount_ = value;
                onChanged();
                return this;
            }

            public Builder clearHomomorphicAmount() {

                homomorphicAmount_ = getDefaultInstance().getHomomorphicAmount();
                onChanged();
                return this;
            }

            private ByteString homomorphicBalance_ = ByteString.EMPTY;
            @Override
            public ByteString getHomomorphicBalance() {
                return homomorphicBalance_;
            }

            public Builder setHomomorphicBalance(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                homomorphicBalance_ = value;
                onChanged();
                return this;
            }

            public Builder clearHomomorphicBalance() {

                homomorphicBalance_ = getDefaultInstance().getHomomorphicBalance();
                onChanged();
                return this;
            }

            private int op_ = 0;
            @Override
            public int getOpValue() {
                return op_;
            }

            /**
             * Accepts any int without checking it against Opcode, which lets unknown opcodes be
             * set and preserved.
             */
            public Builder setOpValue(int value) {

                op_ = value;
                onChanged();
                return this;
            }

            @Override
            public Opcode getOp() {
                Opcode result = Opcode.valueOf(op_);
                return result == null ? Opcode.UNRECOGNIZED : result;
            }

            public Builder setOp(Opcode value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                // Passing UNRECOGNIZED makes getNumber throw IllegalArgumentException, so this
                // method can set only the listed opcodes.
                op_ = value.getNumber();
                onChanged();
                return this;
            }

            public Builder clearOp() {

                // 0 is NORMAL, the default that writeTo omits.
                op_ = 0;
                onChanged();
                return this;
            }

            private ByteString extra_ = ByteString.EMPTY;
            @Override
            public ByteString getExtra() {
                return extra_;
            }

            public Builder setExtra(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                extra_ = value;
                onChanged();
                return this;
            }

            public Builder clearExtra() {

                extra_ = getDefaultInstance().getExtra();
                onChanged();
                return this;
            }

            private int vmType_ = 0;
            @Override
            public int getVmTypeValue() {
                return vmType_;
            }

            /**
             * Like setOpValue, this keeps any int exactly as given.
             */
            public Builder setVmTypeValue(int value) {

                vmType_ = value;
                onChanged();
                return this;
            }

            @Override
            public VmType getVmType() {
                VmType result = VmType.valueOf(vmType_);
                return result == null ? VmType.UNRECOGNIZED : result;
            }

            public Builder setVmType(VmType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                // UNRECOGNIZED is refused here too, through the exception thrown by getNumber.
                vmType_ = value.getNumber();
                onChanged();
                return this;
            }

            public Builder clearVmType() {

                vmType_ = 0;
                onChanged();
                return this;
            }
            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                // Routes through the superclass's proto3 variant of the unknown-field setter.
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                // Adds to the existing unknown fields instead of replacing them;
                // Builder.mergeFrom(TransactionValue) relies on this.
                return super.mergeUnknownFields(unknownFields);
            }


            // @@protoc_insertion_point(builder_scope:types.TransactionValue)
        }

        // @@protoc_insertion_point(class_scope:types.TransactionValue)
        private static final TransactionValue DEFAULT_INSTANCE;
        static {
            // Shared message with every field at its default. getDefaultInstance returns it,
            // newBuilder starts from it, and mergeFrom compares against it by reference.
            DEFAULT_INSTANCE = new TransactionValue();
        }

        public static TransactionValue getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static final Parser<TransactionValue>
                PARSER = new AbstractParser<TransactionValue>() {
            @Override
            public TransactionValue parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new TransactionValue(input, extensionRegistry);
            }
        };

        /**
         * Exposes the same shared PARSER that getParserForType returns.
         */
        public static Parser<TransactionValue> parser() {
            return PARSER;
        }

        @Override
        public Parser<TransactionValue> getParserForType() {
            return PARSER;
        }

        @Override
        public TransactionValue getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Both are assigned once in the static initializer below and read by the descriptor methods of
     * the message and the Builder.
     */
    private static final Descriptors.Descriptor
            internal_static_types_TransactionValue_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_types_TransactionValue_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    /**
     * Assigned through the assigner callback during static initialization rather than directly.
     */
    private static  Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized descriptor of the .proto file, split across string literals. At class load it
        // becomes the FileDescriptor that all reflection and enum descriptor lookups use.
        String[] descriptorData = {
                "\n\021transaction.proto\022\005types\"\200\003\n\020Transact" +
                        "ionValue\022\r\n\005price\030\001 \001(\003\022\020\n\010gasLimit\030\002 \001(\003" +
                        "\022\016\n\006amount\030\003 \001(\003\022\017\n\007payload\030\004 \001(\014\022\027\n\017enc" +
                        "ryptedAmount\030\005 \001(\014\022\031\n\021homomorphicAmount" +
                        "\030\006 \001(\014\022\032\n\022homomorphicBalance\030\007 \001(\014\022*\n\002op" +
                        "\030\010 \001(\0162\036.types.TransactionValue.Opcode\022\r" +
                        "\n\005extra\030\t \001(\014\022.\n\006vmType\030\n \001(\0162\036.types.Tr" +
                        "ansactionValue.VmType\"S\n\006Opcode\022\n\n\006NORMA" +
                        "L\020\000\022\n\n\006UPDATE\020\001\022\n\n\006FREEZE\020\002\022\014\n\010UNFREEZE\020" +
                        "\003\022\n\n\006SKIPVM\020\004\022\013\n\007ARCHIVE\020d\"\032\n\006VmType\022\007\n\003E" +
                        "VM\020\000\022\007\n\003JVM\020\001B>\n%cn.dralatia.sdk.rpc.Tr" +
                        "ansaction.protoB\025TransactionValueProtob\006" +
                        "proto3"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        // Captures the built FileDescriptor. Returning null means no extension
                        // registry needs to be filled.
                        descriptor = root;
                        return null;
                    }
                };
        // Builds the file descriptor with no dependency files (the empty array) and hands it to
        // the assigner above.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[] {
                        }, assigner);
        // TransactionValue is taken as the first message type in the file, hence index 0.
        internal_static_types_TransactionValue_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The camel-case names must match each field's accessors, in field order. For example,
        // "Price" resolves to getPrice and setPrice, so renaming an accessor without updating this
        // list breaks reflection-based access.
        internal_static_types_TransactionValue_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_types_TransactionValue_descriptor,
                new String[] { "Price", "GasLimit", "Amount", "Payload", "EncryptedAmount", "HomomorphicAmount", "HomomorphicBalance", "Op", "Extra", "VmType", });
    }

    // @@protoc_insertion_point(outer_class_scope)
}
