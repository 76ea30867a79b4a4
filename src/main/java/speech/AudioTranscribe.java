/*
 * Holds the protobuf schema for an audio request message and an audio response message. A static
 * initializer rebuilds the file descriptor from embedded serialized data, looks up both message
 * descriptors, and pairs each with a field accessor table. The package-private descriptor and
 * table fields are set only there, so they hold values once this class has been initialized, which
 * the first use of any of its static members triggers.
 */
package speech;

public final class AudioTranscribe {

    private AudioTranscribe() {
    }

    static final com.google.protobuf.Descriptors.Descriptor internal_static_AudioRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_AudioRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_AudioResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_AudioResponse_fieldAccessorTable;

    /**
     * Casts the full registry to its lite supertype and delegates; the lite overload has an empty
     * body, so neither call adds anything to the registry.
     */
    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
        registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Returns the descriptor assigned in the static initializer; that block runs before any static
     * method can be called, so after normal class loading the result is not null.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\025audioTranscribe.proto\"|\n\014AudioRequest\022\022\n\n" +
                        "request_id\030\001 \001(\t\022\021\n\taudio_url\030\002 \001(\t\022\024\n\f" +
                        "audio_format\030\003 \001(\t\022\020\n\010duration\030\004 \001(\005\022\016\n\006" +
                        "msg_id\030\005 \001(\t\022\r\n\005token\030\006 \001(\t\"\224\001\n\rAudioRes" +
                        "ponse\022\022\n\nrequest_id\030\001 \001(\t\022\027\n\017fixed_senten" +
                        "ces\030\002 \003(\t\022\030\n\020pending_sentence\030\003 \001(\t\022\014\n\004co" +
                        "de\030\004 \001(\005\022\021\n\tcompleted\030\005 \001(\010\022\013\n\003msg\030\006 \001(\t\022" +
                        "\016\n\006msg_id\030\007 \001(\tB\n\n\006speechP\001b\006proto3"};
        // The empty dependency array means the schema imports no other proto files; any exception
        // thrown while building surfaces as an ExceptionInInitializerError, and the class cannot
        // be used afterwards.
        descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[0]);
        // Message types are indexed in declaration order, so index 0 is the request and index 1
        // the response; reordering the messages in the schema would swap these lookups.
        internal_static_AudioRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        // The camel-case names are matched to the message class accessor methods and must follow
        // the order of the fields in the descriptor; a misspelled or misplaced name breaks
        // accessor lookup when the table is first used.
        internal_static_AudioRequest_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_AudioRequest_descriptor,
                new String[]{"RequestId", "AudioUrl", "AudioFormat", "Duration", "MsgId", "Token",});
        // Same pairing for the second message type, whose seven names must stay in step with the
        // response fields in the same way.
        internal_static_AudioResponse_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_AudioResponse_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_AudioResponse_descriptor,
                new String[]{"RequestId", "FixedSentences", "PendingSentence", "Code", "Completed", "Msg", "MsgId",});
    }
}
