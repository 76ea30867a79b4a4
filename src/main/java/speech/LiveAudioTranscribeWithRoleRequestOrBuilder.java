/*
 * Read-only accessors for a role-aware streaming request: Begin and End come as messages or as
 * their OrBuilder views, audio comes as raw bytes, and the case getter reports which of these the
 * request carries.
 */
package speech;

public interface LiveAudioTranscribeWithRoleRequestOrBuilder extends com.google.protobuf.MessageOrBuilder {

    LiveAudioTranscribeWithRoleRequest.Begin getBegin();

    LiveAudioTranscribeWithRoleRequest.BeginOrBuilder getBeginOrBuilder();

    com.google.protobuf.ByteString getAudio();

    LiveAudioTranscribeWithRoleRequest.End getEnd();

    LiveAudioTranscribeWithRoleRequest.EndOrBuilder getEndOrBuilder();

    boolean hasBegin();

    boolean hasEnd();

    LiveAudioTranscribeWithRoleRequest.LiveAudioTranscribeWithRoleRequestCase getLiveAudioTranscribeWithRoleRequestCase();
}
