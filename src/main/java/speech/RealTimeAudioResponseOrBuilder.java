/*
 * Read-only accessors for a streaming transcription response. Text fields come in String and
 * ByteString pairs, alongside an int sequence, a long end time, and boolean push-all and finished
 * flags.
 */
package speech;

public interface RealTimeAudioResponseOrBuilder extends com.google.protobuf.MessageOrBuilder {

    String getRequestId();

    com.google.protobuf.ByteString getRequestIdBytes();

    String getName();

    com.google.protobuf.ByteString getNameBytes();

    String getFixedSentences();

    com.google.protobuf.ByteString getFixedSentencesBytes();

    String getPendingSentence();

    com.google.protobuf.ByteString getPendingSentenceBytes();

    String getImCode();

    com.google.protobuf.ByteString getImCodeBytes();

    int getSequence();

    boolean getPushAll();

    long getEndTime();

    boolean getFinished();

    String getAvatar();

    com.google.protobuf.ByteString getAvatarBytes();
}
