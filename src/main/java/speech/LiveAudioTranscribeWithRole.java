/*
 * Holds the protobuf schema for a transcription stream that also reports speakers. It has a
 * request message with nested Begin and End types, and a response whose fields include a speaker
 * id, start and end times, a final-text flag and a sequence number. A static initializer builds
 * the file descriptor from embedded serialized data and resolves all four message descriptors,
 * attaching an accessor table to each. The request descriptor is resolved before its nested types
 * because their lookups go through it. All descriptor state is static and is set once, when the
 * class is first initialized.
 */
package speech;

/**
 * Protobuf Outer classname for speech
 */
public final class LiveAudioTranscribeWithRole {

    private LiveAudioTranscribeWithRole() {
    }

    static final com.google.protobuf.Descriptors.Descriptor internal_static_LiveAudioTranscribeWithRoleResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_LiveAudioTranscribeWithRoleResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_LiveAudioTranscribeWithRoleRequest_Begin_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_LiveAudioTranscribeWithRoleRequest_Begin_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_LiveAudioTranscribeWithRoleRequest_End_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_LiveAudioTranscribeWithRoleRequest_End_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_LiveAudioTranscribeWithRoleRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_LiveAudioTranscribeWithRoleRequest_fieldAccessorTable;

    /**
     * Delegates to the lite overload, whose body is empty, so no extensions are added.
     */
    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
        registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Returns the descriptor built in the static initializer; the internal message descriptors
     * held by this class are taken from its message types.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\'Proto/liveAudioTranscribeWithRole.proto\"" +
                        "\232\002\n\"LiveAudioTranscribeWithRoleRequest\022:\n\005b" +
                        "egin\030\001 \001(\0132).LiveAudioTranscribeWithRoleRe" +
                        "quest.BeginH\000\022\017\n\005audio\030\002 \001(\014H\000\0226\n\003end\030\003 \001" +
                        "(\0132\'.LiveAudioTranscribeWithRoleRequest.E" +
                        "ndH\000\0320\n\005Begin\022\022\n\nrequest_id\030\001 \001(\t\022\023\n\013doc" +
                        "ument_id\030\002 \001(\t\032\027\n\003End\022\020\n\010finished\030\001 \001(\010B$" +
                        "\n\"LiveAudioTranscribeWithRoleRequest\"\274\001\n" +
                        "#LiveAudioTranscribeWithRoleResponse\022\022\n\n" +
                        "request_id\030\001 \001(\t\022\014\n\004text\030\002 \001(\t\022\022\n\nspeake" +
                        "r_id\030\003 \001(\005\022\022\n\nstart_time\030\004 \001(\003\022\020\n\010end_tim" +
                        "e\030\005 \001(\003\022\025\n\ris_final_text\030\006 \001(\010\022\020\n\010finishe" +
                        "d\030\007 \001(\010\022\020\n\010sequence\030\010 \001(\005B\n\n\006speechP\001b\006pr" +
                        "oto3"};
        // No dependencies are passed, so the schema must be self-contained; any failure while
        // building is rethrown as an ExceptionInInitializerError during class initialization.
        descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[0]);
        // Index 0 is the request and index 1 the response, following their order in the schema.
        internal_static_LiveAudioTranscribeWithRoleRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        // The oneof name comes after the three field names and here equals the message name; that
        // is why the case enum declared in LiveAudioTranscribeWithRoleRequestOrBuilder is called
        // LiveAudioTranscribeWithRoleRequestCase.
        internal_static_LiveAudioTranscribeWithRoleRequest_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_LiveAudioTranscribeWithRoleRequest_descriptor,
                new String[]{"Begin", "Audio", "End", "LiveAudioTranscribeWithRoleRequest",});
        // Begin is first among the request's nested types and has two fields, request id and
        // document id, so its table holds two names.
        internal_static_LiveAudioTranscribeWithRoleRequest_Begin_descriptor = internal_static_LiveAudioTranscribeWithRoleRequest_descriptor.getNestedTypes().get(0);
        internal_static_LiveAudioTranscribeWithRoleRequest_Begin_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_LiveAudioTranscribeWithRoleRequest_Begin_descriptor,
                new String[]{"RequestId", "DocumentId",});
        // End is the second nested type and has the single Finished field.
        internal_static_LiveAudioTranscribeWithRoleRequest_End_descriptor = internal_static_LiveAudioTranscribeWithRoleRequest_descriptor.getNestedTypes().get(1);
        internal_static_LiveAudioTranscribeWithRoleRequest_End_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_LiveAudioTranscribeWithRoleRequest_End_descriptor,
                new String[]{"Finished",});
        // The eight names follow the order of the response fields. Their accessor types are
        // declared in LiveAudioTranscribeWithRoleResponseOrBuilder: long for StartTime and
        // EndTime, and int for SpeakerId and Sequence.
        internal_static_LiveAudioTranscribeWithRoleResponse_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_LiveAudioTranscribeWithRoleResponse_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_LiveAudioTranscribeWithRoleResponse_descriptor,
                new String[]{"RequestId", "Text", "SpeakerId", "StartTime", "EndTime", "IsFinalText", "Finished", "Sequence",});
    }
}
