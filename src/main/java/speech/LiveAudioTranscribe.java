/*
 * Holds the protobuf schema for a streaming transcription exchange: a request message with two
 * nested message types, and a response message. The static initializer builds the file descriptor
 * from embedded serialized data, then resolves the top-level request, its nested types and the
 * response, attaching a field accessor table to each. The nested lookups read the request
 * descriptor, so it must be assigned first. The fields are declared in a different order from the
 * one in which they are assigned, which does not matter because all of them are set in the one
 * initializer.
 */
package speech;

public final class LiveAudioTranscribe {

    private LiveAudioTranscribe() {
    }

    static final com.google.protobuf.Descriptors.Descriptor internal_static_RealTimeAudioResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_RealTimeAudioResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_RealTimeAudioRequest_Begin_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_RealTimeAudioRequest_Begin_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_RealTimeAudioRequest_End_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_RealTimeAudioRequest_End_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_RealTimeAudioRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_RealTimeAudioRequest_fieldAccessorTable;

    /**
     * Widens to the lite registry and delegates to an overload with an empty body, so nothing is
     * registered.
     */
    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
        registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    /**
     * Returns the file descriptor built once during class initialization; the internal descriptor
     * fields are all taken from it.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\031liveAudioTranscribe.proto\"\214\002\n\024RealTimeAu" +
                        "dioRequest\022,\n\005begin\030\001 \001(\0132\033.RealTimeAudio" +
                        "Request.BeginH\000\022\017\n\005audio\030\002 \001(\014H\000\022(\n\003end\030" +
                        "\003 \001(\0132\031.RealTimeAudioRequest.EndH\000\032a\n\005Beg" +
                        "in\022\024\n\faudio_format\030\001 \001(\t\022\037\n\027need_partial_" +
                        "hypothesis\030\002 \001(\010\022\022\n\nrequest_id\030\003 \001(\t\022\r\n\005" +
                        "token\030\004 \001(\t\032\027\n\003End\022\020\n\010finished\030\001 \001(\010B\017\n\rS" +
                        "treamRequest\"y\n\025RealTimeAudioResponse\022\022\n" +
                        "\nrequest_id\030\001 \001(\t\022\014\n\004code\030\002 \001(\005\022\027\n\017fixed" +
                        "_sentences\030\003 \001(\t\022\030\n\020pending_sentence\030\004 \001" +
                        "(\t\022\013\n\003msg\030\005 \001(\tB\n\n\006speechP\001b\006proto3"};
        // No other proto files are passed as dependencies; an exception while parsing the embedded
        // data becomes an ExceptionInInitializerError, and every later use of the class fails.
        descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[0]);
        // Top-level messages are fetched by position, with the request first and the response
        // second.
        internal_static_RealTimeAudioRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        // The first three names are fields. The last, StreamRequest, names the oneof whose active
        // member RealTimeAudioRequestOrBuilder reports through getStreamRequestCase, because oneof
        // names follow the field names in this table.
        internal_static_RealTimeAudioRequest_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_RealTimeAudioRequest_descriptor,
                new String[]{"Begin", "Audio", "End", "StreamRequest",});
        // Nested types are indexed within the request descriptor, not through the file's
        // getMessageTypes, so Begin is at position 0 and End at position 1.
        internal_static_RealTimeAudioRequest_Begin_descriptor = internal_static_RealTimeAudioRequest_descriptor.getNestedTypes().get(0);
        internal_static_RealTimeAudioRequest_Begin_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_RealTimeAudioRequest_Begin_descriptor,
                new String[]{"AudioFormat", "NeedPartialHypothesis", "RequestId", "Token",});
        // End carries a single field, so its table has one name.
        internal_static_RealTimeAudioRequest_End_descriptor = internal_static_RealTimeAudioRequest_descriptor.getNestedTypes().get(1);
        internal_static_RealTimeAudioRequest_End_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_RealTimeAudioRequest_End_descriptor,
                new String[]{"Finished",});
        // These five names must match both the order of the response fields in the descriptor and
        // the accessor methods of the response message class.
        internal_static_RealTimeAudioResponse_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_RealTimeAudioResponse_fieldAccessorTable =
                new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_RealTimeAudioResponse_descriptor,
                new String[]{"RequestId", "Code", "FixedSentences", "PendingSentence", "Msg",});
    }
}
