/*
 * Read-only accessors for a streaming request. Audio has no has-method, unlike Begin and End, so
 * getStreamRequestCase is the way to tell which member is set.
 */
package speech;

public interface RealTimeAudioRequestOrBuilder extends com.google.protobuf.MessageOrBuilder {

    RealTimeAudioRequest.Begin getBegin();

    RealTimeAudioRequest.BeginOrBuilder getBeginOrBuilder();

    com.google.protobuf.ByteString getAudio();

    RealTimeAudioRequest.End getEnd();

    RealTimeAudioRequest.EndOrBuilder getEndOrBuilder();

    boolean hasBegin();

    boolean hasEnd();

    RealTimeAudioRequest.StreamRequestCase getStreamRequestCase();
}
