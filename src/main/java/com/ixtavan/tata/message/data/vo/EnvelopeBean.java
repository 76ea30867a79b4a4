/*
 * Serializable value object for a red packet message: its id, message, name, numeric type, the
 * recipient's display name and IM account, and its cover, held in plain fields with unchecked
 * getters and setters.
 */
package com.ixtavan.tata.message.data.vo;

import com.ixtavan.tata.common.data.vo.RedPacketCover;

import java.io.Serializable;

/**
 * Java serialization of a non-null redPacketCover succeeds only if RedPacketCover is itself
 * Serializable.
 */
public class EnvelopeBean implements Serializable {

    /**
     * 红包ID
     */
    private Long envelopesID;
    /**
     * 红包消息
     */
    private String envelopeMessage;
    /**
     * 红包名称
     */
    private String envelopeName;

    /**
     * 红包 类型
     */
    private int envelopeType;

    /**
     * 发送给谁的名称
     */
    private String targetSendToWhoName;
    /**
     * 发送给谁的账号
     */
    private String targetImCode;
    /**
     * 红包 封面
     */
    private RedPacketCover redPacketCover;


    /**
     * envelopeType is a primitive int, so it reads 0 until set, while every other field starts as
     * null.
     */
    public int getEnvelopeType() {
        return envelopeType;
    }

    public void setEnvelopeType(int envelopeType) {
        this.envelopeType = envelopeType;
    }

    /**
     * The id is a boxed Long and may be null, so unboxing it into a long throws
     * NullPointerException.
     */
    public Long getEnvelopesID() {
        return envelopesID;
    }

    public void setEnvelopesID(Long envelopesID) {
        this.envelopesID = envelopesID;
    }

    public String getEnvelopeMessage() {
        return envelopeMessage;
    }

    public void setEnvelopeMessage(String envelopeMessage) {
        this.envelopeMessage = envelopeMessage;
    }

    public String getEnvelopeName() {
        return envelopeName;
    }

    public void setEnvelopeName(String envelopeName) {
        this.envelopeName = envelopeName;
    }

    public RedPacketCover getRedPacketCover() {
        return redPacketCover;
    }

    public void setRedPacketCover(RedPacketCover redPacketCover) {
        this.redPacketCover = redPacketCover;
    }

    public String getTargetSendToWhoName() {
        return targetSendToWhoName;
    }

    public void setTargetSendToWhoName(String targetSendToWhoName) {
        this.targetSendToWhoName = targetSendToWhoName;
    }

    public String getTargetImCode() {
        return targetImCode;
    }

    public void setTargetImCode(String targetImCode) {
        this.targetImCode = targetImCode;
    }

    @Override
    public String toString() {
        // The recipient name and account fields are left out of this string.
        return "EnvelopeBean{" +
                "envelopesID=" + envelopesID +
                ", envelopeMessage='" + envelopeMessage + '\'' +
                ", envelopeName='" + envelopeName + '\'' +
                ", envelopeType=" + envelopeType +
                ", redPacketCover=" + redPacketCover +
                '}';
    }
}
