/*
 * Holds one real-time transcription response as an immutable protobuf message with ten scalar
 * fields: six strings, two booleans, an int and a long. Instances come from two paths. PARSER runs
 * the stream constructor, which reads the wire format tag by tag. Builder collects values, and
 * buildPartial copies them into a new instance. writeTo and getSerializedSize walk the fields in
 * the same order and skip any field still at its default, so an all-default message encodes to no
 * bytes apart from its unknown fields. String fields hold either a String or a UTF-8 ByteString,
 * converted on demand and cached back into the same field.
 */
package speech;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Immutable from the caller's view. The only internal writes are the String/ByteString
 * representation swaps in the accessors and the memoized size, hash and initialization values.
 */
public final class RealTimeAudioResponse extends GeneratedMessageV3 implements RealTimeAudioResponseOrBuilder {
    /**
     * Field numbers as they appear on the wire. Each parse case below is the tag (number << 3) |
     * wire type, so field 7, a length-delimited string of wire type 2, arrives as 7 << 3 | 2 = 58.
     */
    public static final int AVATAR_FIELD_NUMBER = 7;
    public static final int END_TIME_FIELD_NUMBER = 9;
    public static final int FINISHED_FIELD_NUMBER = 4;
    public static final int FIXED_SENTENCES_FIELD_NUMBER = 2;
    public static final int IM_CODE_FIELD_NUMBER = 10;
    public static final int NAME_FIELD_NUMBER = 8;
    public static final int PENDING_SENTENCE_FIELD_NUMBER = 3;
    public static final int PUSH_ALL_FIELD_NUMBER = 6;
    public static final int REQUEST_ID_FIELD_NUMBER = 1;
    public static final int SEQUENCE_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0;
    /**
     * Every field is at its default: empty strings, false, 0. Returned by getDefaultInstance, used
     * as the starting point for newBuilder, and compared by identity in toBuilder and
     * Builder.mergeFrom to skip needless copying.
     */
    private static final RealTimeAudioResponse DEFAULT_INSTANCE = new RealTimeAudioResponse();
    /**
     * Each parse builds a fresh instance through the stream constructor. The parseFrom wrappers of
     * AbstractParser then check isInitialized, which always passes for this type.
     */
    private static final Parser<RealTimeAudioResponse> PARSER = new AbstractParser<RealTimeAudioResponse>() {
        public RealTimeAudioResponse parsePartialFrom(
                CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new RealTimeAudioResponse(input, extensionRegistry);
        }
    };
    /**
     * Tri-state cache for isInitialized: -1 not yet computed, 1 true, 0 false. Only 1 is ever
     * stored here.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds a String or a ByteString, never null. It is volatile so that a representation swap
     * made by one accessor is published whole to other threads that read the field.
     */
    private volatile Object requestId_;
    private volatile Object fixedSentences_;
    private volatile Object pendingSentence_;
    /**
     * Primitive fields start at the Java defaults false, 0 and 0L, which are also the protobuf
     * defaults skipped on output.
     */
    private boolean finished_;
    private int sequence_;
    private boolean pushAll_;
    private volatile Object avatar_;
    private volatile Object name_;
    private long endTime_;
    private volatile Object imCode_;

    /**
     * Used only by buildPartial, which assigns every field right after this call.
     */
    private RealTimeAudioResponse(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Setting each string to "" means no string getter can see null on a message that was never
     * assigned a value.
     */
    private RealTimeAudioResponse() {
        requestId_ = "";
        fixedSentences_ = "";
        pendingSentence_ = "";
        avatar_ = "";
        name_ = "";
        imCode_ = "";
    }

    /**
     * Supplies the base class with a fresh empty instance of this exact type.
     */
    @Override
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        return new RealTimeAudioResponse();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }

    /**
     * Decodes one message from the stream. Fields not present keep the defaults set by this(). A
     * field seen twice keeps the last value read, because each case simply overwrites it.
     */
    private RealTimeAudioResponse(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected up front, even though this message declares no extensions.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // readTag returns 0 at end of input or at the end of a length-limited submessage,
                // which ends the loop through case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). readStringRequireUtf8
                    // throws InvalidProtocolBufferException on malformed UTF-8, so a bad request
                    // id aborts the whole parse.
                    case 10: {
                        String s = input.readStringRequireUtf8();
                        requestId_ = s;
                        break;
                    }
                    case 18: {
                        String s = input.readStringRequireUtf8();
                        fixedSentences_ = s;
                        break;
                    }
                    case 26: {
                        String s = input.readStringRequireUtf8();
                        pendingSentence_ = s;
                        break;
                    }
                    // Tag 32 is field 4 with varint wire type (4 << 3 | 0). Any nonzero varint
                    // reads as true.
                    case 32: {
                        finished_ = input.readBool();
                        break;
                    }
                    // Tag 40 is field 5 as a varint. A negative int32 arrives as a 10-byte
                    // sign-extended varint and is truncated back to 32 bits.
                    case 40: {
                        sequence_ = input.readInt32();
                        break;
                    }
                    case 48: {
                        pushAll_ = input.readBool();
                        break;
                    }
                    case 58: {
                        String s = input.readStringRequireUtf8();
                        avatar_ = s;
                        break;
                    }
                    case 66: {
                        String s = input.readStringRequireUtf8();
                        name_ = s;
                        break;
                    }
                    // Tag 72 is field 9, read as a full 64-bit varint.
                    case 72: {
                        endTime_ = input.readInt64();
                        break;
                    }
                    case 82: {
                        String s = input.readStringRequireUtf8();
                        imCode_ = s;
                        break;
                    }
                    // Unrecognized tags are kept in unknownFields so they survive a round trip.
                    // parseUnknownField returns false on an end-group tag, which also stops the
                    // loop.
                    default: {
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so a caller such as Builder.mergeFrom can still
            // recover the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped so that every parse error surfaces as
            // InvalidProtocolBufferException carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message has a built,
            // immutable unknown-field set rather than a null one.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * The message schema held in a static field of LiveAudioTranscribe; used by reflection and by
     * hashCode.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return LiveAudioTranscribe.internal_static_RealTimeAudioResponse_descriptor;
    }

    /**
     * Binds the descriptor's fields to this class and its Builder for reflective get and set. The
     * ensure call initializes the table on first use.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return LiveAudioTranscribe.internal_static_RealTimeAudioResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        speech.RealTimeAudioResponse.class, speech.RealTimeAudioResponse.Builder.class);
    }

    /**
     * Returns the cached String if present. Otherwise it decodes the UTF-8 ByteString once and
     * stores the String back, so later calls skip the decoding. Parsed messages already hold
     * Strings here.
     */
    public String getRequestId() {
        Object ref = requestId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            requestId_ = s;
            return s;
        }
    }

    /**
     * Inverse of getRequestId: encodes the String once and caches the ByteString in its place.
     * Calls that alternate between the two getters re-convert each time, because only one form is
     * kept.
     */
    public ByteString
    getRequestIdBytes() {
        Object ref = requestId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            requestId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Same lazy String/ByteString caching as getRequestId, applied to fixedSentences_.
     */
    public String getFixedSentences() {
        Object ref = fixedSentences_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            fixedSentences_ = s;
            return s;
        }
    }

    /**
     * Encodes to UTF-8 and caches, as getRequestIdBytes does. writeTo and getSerializedSize call
     * this, which leaves the field in ByteString form after serialization.
     */
    public ByteString
    getFixedSentencesBytes() {
        Object ref = fixedSentences_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            fixedSentences_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Same caching scheme as getRequestId, for pendingSentence_.
     */
    public String getPendingSentence() {
        Object ref = pendingSentence_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            pendingSentence_ = s;
            return s;
        }
    }

    public ByteString
    getPendingSentenceBytes() {
        Object ref = pendingSentence_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            pendingSentence_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public boolean getFinished() {
        return finished_;
    }

    public int getSequence() {
        return sequence_;
    }

    public boolean getPushAll() {
        return pushAll_;
    }

    /**
     * Same caching scheme as getRequestId, for avatar_.
     */
    public String getAvatar() {
        Object ref = avatar_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            avatar_ = s;
            return s;
        }
    }

    public ByteString
    getAvatarBytes() {
        Object ref = avatar_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            avatar_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Same caching scheme as getRequestId, for name_.
     */
    public String getName() {
        Object ref = name_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            name_ = s;
            return s;
        }
    }

    public ByteString
    getNameBytes() {
        Object ref = name_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            name_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public long getEndTime() {
        return endTime_;
    }

    /**
     * Same caching scheme as getRequestId, for imCode_.
     */
    public String getImCode() {
        Object ref = imCode_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            imCode_ = s;
            return s;
        }
    }

    public ByteString
    getImCodeBytes() {
        Object ref = imCode_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            imCode_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * The message has no required fields, so the first call stores 1 and every call returns true.
     * The cache only avoids repeating that decision.
     */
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
     * Writes fields in ascending field-number order and skips defaults, so an empty string, false
     * or 0 is indistinguishable on the wire from a field never set. The *Bytes() emptiness checks
     * also convert each string to a ByteString, which writeString then emits directly.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (!getRequestIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, requestId_);
        }
        if (!getFixedSentencesBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, fixedSentences_);
        }
        if (!getPendingSentenceBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, pendingSentence_);
        }
        if (finished_ != false) {
            output.writeBool(4, finished_);
        }
        // A negative sequence is written as a 10-byte sign-extended varint, while small positive
        // values take one byte.
        if (sequence_ != 0) {
            output.writeInt32(5, sequence_);
        }
        if (pushAll_ != false) {
            output.writeBool(6, pushAll_);
        }
        if (!getAvatarBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, avatar_);
        }
        if (!getNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, name_);
        }
        // endTime_ is written only when nonzero. For example, 1000 takes one tag byte plus a
        // 2-byte varint, 3 bytes in total.
        if (endTime_ != 0L) {
            output.writeInt64(9, endTime_);
        }
        if (!getImCodeBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 10, imCode_);
        }
        // Unknown fields kept from parsing are appended last, so data from newer schemas passes
        // through unchanged.
        unknownFields.writeTo(output);
    }

    /**
     * Must apply exactly the same skip conditions as writeTo. Length-delimited framing relies on
     * this total matching the bytes actually written. memoizedSize of -1 means not yet computed,
     * and the cache is valid because field values never change after construction.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Example: requestId "abc" alone costs 1 tag byte + 1 length byte + 3 data bytes = 5, and
        // adding finished=true adds 2 more for a total of 7.
        if (!getRequestIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, requestId_);
        }
        if (!getFixedSentencesBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, fixedSentences_);
        }
        if (!getPendingSentenceBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, pendingSentence_);
        }
        if (finished_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(4, finished_);
        }
        if (sequence_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, sequence_);
        }
        if (pushAll_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(6, pushAll_);
        }
        if (!getAvatarBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, avatar_);
        }
        if (!getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, name_);
        }
        if (endTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(9, endTime_);
        }
        if (!getImCodeBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(10, imCode_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares decoded String values, so two messages are equal whichever representation each
     * currently caches. Unknown fields also take part, so messages that differ only in
     * unrecognized data are unequal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // An object of another type is handed to the base class comparison instead of being
        // rejected here.
        if (!(obj instanceof speech.RealTimeAudioResponse)) {
            return super.equals(obj);
        }
        speech.RealTimeAudioResponse other = (speech.RealTimeAudioResponse) obj;

        if (!getRequestId()
                .equals(other.getRequestId())) {
            return false;
        }
        if (!getFixedSentences()
                .equals(other.getFixedSentences())) {
            return false;
        }
        if (!getPendingSentence()
                .equals(other.getPendingSentence())) {
            return false;
        }
        if (getFinished()
                != other.getFinished()) {
            return false;
        }
        if (getSequence()
                != other.getSequence()) {
            return false;
        }
        if (getPushAll()
                != other.getPushAll()) {
            return false;
        }
        if (!getAvatar()
                .equals(other.getAvatar())) {
            return false;
        }
        if (!getName()
                .equals(other.getName())) {
            return false;
        }
        if (getEndTime()
                != other.getEndTime()) {
            return false;
        }
        if (!getImCode()
                .equals(other.getImCode())) {
            return false;
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    /**
     * memoizedHashCode of 0 means not yet computed. The hash mixes the descriptor, then each field
     * number followed by that field's value, so equal values in different fields still change the
     * result.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + REQUEST_ID_FIELD_NUMBER;
        hash = (53 * hash) + getRequestId().hashCode();
        hash = (37 * hash) + FIXED_SENTENCES_FIELD_NUMBER;
        hash = (53 * hash) + getFixedSentences().hashCode();
        hash = (37 * hash) + PENDING_SENTENCE_FIELD_NUMBER;
        hash = (53 * hash) + getPendingSentence().hashCode();
        hash = (37 * hash) + FINISHED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getFinished());
        hash = (37 * hash) + SEQUENCE_FIELD_NUMBER;
        hash = (53 * hash) + getSequence();
        hash = (37 * hash) + PUSH_ALL_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getPushAll());
        hash = (37 * hash) + AVATAR_FIELD_NUMBER;
        hash = (53 * hash) + getAvatar().hashCode();
        hash = (37 * hash) + NAME_FIELD_NUMBER;
        hash = (53 * hash) + getName().hashCode();
        hash = (37 * hash) + END_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getEndTime());
        hash = (37 * hash) + IM_CODE_FIELD_NUMBER;
        hash = (53 * hash) + getImCode().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom overload delegates to PARSER and throws InvalidProtocolBufferException on
     * malformed bytes, including invalid UTF-8 in any string field.
     */
    public static speech.RealTimeAudioResponse parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static speech.RealTimeAudioResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants let the underlying IOException through rather than wrapping it.
     */
    public static speech.RealTimeAudioResponse parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, which allows several
     * messages to share one stream. At a clean end of stream it returns null instead of throwing.
     */
    public static speech.RealTimeAudioResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static speech.RealTimeAudioResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static speech.RealTimeAudioResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public speech.RealTimeAudioResponse.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * An empty builder, because the default instance takes the shortcut in toBuilder.
     */
    public static speech.RealTimeAudioResponse.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and then copies only the prototype's non-default fields, following the rules of
     * Builder.mergeFrom.
     */
    public static speech.RealTimeAudioResponse.Builder newBuilder(speech.RealTimeAudioResponse prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance skips the merge, since merging it would copy nothing.
     */
    @Override
    public speech.RealTimeAudioResponse.Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new speech.RealTimeAudioResponse.Builder() : new speech.RealTimeAudioResponse.Builder().mergeFrom(this);
    }

    /**
     * A builder with a parent reports its changes upward through onChanged when it is nested in
     * another builder.
     */
    @Override
    protected speech.RealTimeAudioResponse.Builder newBuilderForType(
            BuilderParent parent) {
        speech.RealTimeAudioResponse.Builder builder = new speech.RealTimeAudioResponse.Builder(parent);
        return builder;
    }

    public static speech.RealTimeAudioResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<speech.RealTimeAudioResponse> parser() {
        return PARSER;
    }

    @Override
    public Parser<speech.RealTimeAudioResponse> getParserForType() {
        return PARSER;
    }

    @Override
    public speech.RealTimeAudioResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart of the message with the same ten fields. Setters return this for
     * chaining, and build copies the current values into a new immutable message.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<speech.RealTimeAudioResponse.Builder> implements speech.RealTimeAudioResponseOrBuilder {
        /**
         * String fields start as "" to match the message defaults and, like the message, hold
         * either a String or a validated UTF-8 ByteString.
         */
        private Object requestId_ = "";
        private Object fixedSentences_ = "";
        private Object pendingSentence_ = "";
        private boolean finished_;
        private int sequence_;
        private boolean pushAll_;
        private Object avatar_ = "";
        private Object name_ = "";
        private long endTime_;
        private Object imCode_ = "";

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return LiveAudioTranscribe.internal_static_RealTimeAudioResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return LiveAudioTranscribe.internal_static_RealTimeAudioResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            speech.RealTimeAudioResponse.class, speech.RealTimeAudioResponse.Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (speech.RealTimeAudioResponse.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets every field to the same default the message constructor uses, after the base
         * class clears its own state.
         */
        @Override
        public speech.RealTimeAudioResponse.Builder clear() {
            super.clear();
            requestId_ = "";

            fixedSentences_ = "";

            pendingSentence_ = "";

            finished_ = false;

            sequence_ = 0;

            pushAll_ = false;

            avatar_ = "";

            name_ = "";

            endTime_ = 0L;

            imCode_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return LiveAudioTranscribe.internal_static_RealTimeAudioResponse_descriptor;
        }

        @Override
        public speech.RealTimeAudioResponse getDefaultInstanceForType() {
            return speech.RealTimeAudioResponse.getDefaultInstance();
        }

        /**
         * isInitialized on the result is always true for this type, so this behaves like
         * buildPartial and never throws here.
         */
        @Override
        public speech.RealTimeAudioResponse build() {
            speech.RealTimeAudioResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies field references rather than contents. This is harmless because String and
         * ByteString are immutable and the builder's setters replace references instead of
         * changing them, so later builder edits cannot reach the built message.
         */
        @Override
        public speech.RealTimeAudioResponse buildPartial() {
            speech.RealTimeAudioResponse result = new speech.RealTimeAudioResponse(this);
            result.requestId_ = requestId_;
            result.fixedSentences_ = fixedSentences_;
            result.pendingSentence_ = pendingSentence_;
            result.finished_ = finished_;
            result.sequence_ = sequence_;
            result.pushAll_ = pushAll_;
            result.avatar_ = avatar_;
            result.name_ = name_;
            result.endTime_ = endTime_;
            result.imCode_ = imCode_;
            onBuilt();
            return result;
        }

        @Override
        public speech.RealTimeAudioResponse.Builder clone() {
            return super.clone();
        }

        /**
         * These overrides only narrow the return type to this Builder and pass straight to the
         * reflective base implementations.
         */
        @Override
        public speech.RealTimeAudioResponse.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public speech.RealTimeAudioResponse.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public speech.RealTimeAudioResponse.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public speech.RealTimeAudioResponse.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public speech.RealTimeAudioResponse.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Takes the typed fast path when the source is this message type, and uses the base
         * class's reflective field-by-field merge otherwise.
         */
        @Override
        public speech.RealTimeAudioResponse.Builder mergeFrom(Message other) {
            if (other instanceof speech.RealTimeAudioResponse) {
                return mergeFrom((speech.RealTimeAudioResponse) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Copies only the non-default fields of other, so a merge can set values but never clear
         * them. For example, a builder with sequence 5 keeps 5 when other has 0 and becomes 7 when
         * other has 7; finished=false in other never resets true.
         */
        public speech.RealTimeAudioResponse.Builder mergeFrom(speech.RealTimeAudioResponse other) {
            if (other == speech.RealTimeAudioResponse.getDefaultInstance()) {
                return this;
            }
            if (!other.getRequestId().isEmpty()) {
                // Copies the raw field object, keeping whichever String or ByteString form other
                // currently holds without converting it.
                requestId_ = other.requestId_;
                onChanged();
            }
            if (!other.getFixedSentences().isEmpty()) {
                fixedSentences_ = other.fixedSentences_;
                onChanged();
            }
            if (!other.getPendingSentence().isEmpty()) {
                pendingSentence_ = other.pendingSentence_;
                onChanged();
            }
            if (other.getFinished() != false) {
                setFinished(other.getFinished());
            }
            if (other.getSequence() != 0) {
                setSequence(other.getSequence());
            }
            if (other.getPushAll() != false) {
                setPushAll(other.getPushAll());
            }
            if (!other.getAvatar().isEmpty()) {
                avatar_ = other.avatar_;
                onChanged();
            }
            if (!other.getName().isEmpty()) {
                name_ = other.name_;
                onChanged();
            }
            if (other.getEndTime() != 0L) {
                setEndTime(other.getEndTime());
            }
            if (!other.getImCode().isEmpty()) {
                imCode_ = other.imCode_;
                onChanged();
            }
            // Unknown fields are merged, not replaced, so data from both sources is kept.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * If parsing fails, the finally block still merges the fields decoded before the error, so
         * the builder keeps that partial data while the exception propagates. unwrapIOException
         * rethrows the original IOException when the failure came from the stream itself.
         */
        @Override
        public speech.RealTimeAudioResponse.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            speech.RealTimeAudioResponse parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (speech.RealTimeAudioResponse) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Same lazy decoding and caching as the message getter, with the branches ordered the
         * other way around.
         */
        public String getRequestId() {
            Object ref = requestId_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                requestId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getRequestIdBytes() {
            Object ref = requestId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                requestId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null so the field can never hold a value the getters cannot cast. Any String is
         * accepted, including "", which makes the field count as unset on output.
         */
        public speech.RealTimeAudioResponse.Builder setRequestId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            requestId_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores "", the value the default instance holds, which is then omitted from
         * serialization.
         */
        public speech.RealTimeAudioResponse.Builder clearRequestId() {

            requestId_ = getDefaultInstance().getRequestId();
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 rejects bytes that are not valid UTF-8. This keeps getRequestId's
         * decoding lossless and ensures serialized output always parses back, since the parser
         * demands valid UTF-8.
         */
        public speech.RealTimeAudioResponse.Builder setRequestIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            requestId_ = value;
            onChanged();
            return this;
        }

        public String getFixedSentences() {
            Object ref = fixedSentences_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                fixedSentences_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getFixedSentencesBytes() {
            Object ref = fixedSentences_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                fixedSentences_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Null is rejected, as in setRequestId.
         */
        public speech.RealTimeAudioResponse.Builder setFixedSentences(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            fixedSentences_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearFixedSentences() {

            fixedSentences_ = getDefaultInstance().getFixedSentences();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 before storing, for the same reason as setRequestIdBytes.
         */
        public speech.RealTimeAudioResponse.Builder setFixedSentencesBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            fixedSentences_ = value;
            onChanged();
            return this;
        }

        public String getPendingSentence() {
            Object ref = pendingSentence_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                pendingSentence_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getPendingSentenceBytes() {
            Object ref = pendingSentence_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                pendingSentence_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public speech.RealTimeAudioResponse.Builder setPendingSentence(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            pendingSentence_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearPendingSentence() {

            pendingSentence_ = getDefaultInstance().getPendingSentence();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 before storing, for the same reason as setRequestIdBytes.
         */
        public speech.RealTimeAudioResponse.Builder setPendingSentenceBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            pendingSentence_ = value;
            onChanged();
            return this;
        }

        public boolean getFinished() {
            return finished_;
        }

        /**
         * Setting false has the same wire effect as clearFinished, since false is never written.
         */
        public speech.RealTimeAudioResponse.Builder setFinished(boolean value) {

            finished_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearFinished() {

            finished_ = false;
            onChanged();
            return this;
        }

        public int getSequence() {
            return sequence_;
        }

        /**
         * Any int is accepted. Negative values are legal but cost 10 bytes on the wire, and 0 is
         * omitted entirely.
         */
        public speech.RealTimeAudioResponse.Builder setSequence(int value) {

            sequence_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearSequence() {

            sequence_ = 0;
            onChanged();
            return this;
        }

        public boolean getPushAll() {
            return pushAll_;
        }

        /**
         * Setting false is equivalent on the wire to clearPushAll, since false is never written.
         */
        public speech.RealTimeAudioResponse.Builder setPushAll(boolean value) {

            pushAll_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearPushAll() {

            pushAll_ = false;
            onChanged();
            return this;
        }

        public String getAvatar() {
            Object ref = avatar_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                avatar_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getAvatarBytes() {
            Object ref = avatar_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                avatar_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public speech.RealTimeAudioResponse.Builder setAvatar(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            avatar_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearAvatar() {

            avatar_ = getDefaultInstance().getAvatar();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 before storing, for the same reason as setRequestIdBytes.
         */
        public speech.RealTimeAudioResponse.Builder setAvatarBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            avatar_ = value;
            onChanged();
            return this;
        }

        public String getName() {
            Object ref = name_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                name_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                name_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public speech.RealTimeAudioResponse.Builder setName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            name_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearName() {

            name_ = getDefaultInstance().getName();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 before storing, for the same reason as setRequestIdBytes.
         */
        public speech.RealTimeAudioResponse.Builder setNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            name_ = value;
            onChanged();
            return this;
        }

        public long getEndTime() {
            return endTime_;
        }

        /**
         * A value of 0 is indistinguishable from unset once serialized, because writeTo skips it.
         */
        public speech.RealTimeAudioResponse.Builder setEndTime(long value) {

            endTime_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearEndTime() {

            endTime_ = 0L;
            onChanged();
            return this;
        }

        public String getImCode() {
            Object ref = imCode_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                imCode_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getImCodeBytes() {
            Object ref = imCode_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                imCode_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public speech.RealTimeAudioResponse.Builder setImCode(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            imCode_ = value;
            onChanged();
            return this;
        }

        public speech.RealTimeAudioResponse.Builder clearImCode() {

            imCode_ = getDefaultInstance().getImCode();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 before storing, for the same reason as setRequestIdBytes.
         */
        public speech.RealTimeAudioResponse.Builder setImCodeBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            imCode_ = value;
            onChanged();
            return this;
        }

        /**
         * Replaces the whole unknown-field set, whereas mergeUnknownFields below combines the new
         * set with the existing one. Both are final so subclasses of the base builder cannot
         * change this behavior.
         */
        @Override
        public final speech.RealTimeAudioResponse.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final speech.RealTimeAudioResponse.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }
}
