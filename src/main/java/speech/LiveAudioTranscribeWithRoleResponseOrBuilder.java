/*
 * Read-only accessors for a role-aware transcription response; each string field has both a String
 * and a ByteString getter, and the start and end times are read as long values.
 */
package speech;

public interface LiveAudioTranscribeWithRoleResponseOrBuilder extends com.google.protobuf.MessageOrBuilder {

    String getRequestId();

    com.google.protobuf.ByteString getRequestIdBytes();

    String getText();

    com.google.protobuf.ByteString getTextBytes();

    int getSpeakerId();

    long getStartTime();

    long getEndTime();

    boolean getIsFinalText();

    boolean getFinished();

    int getSequence();
}
