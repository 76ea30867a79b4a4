/*
 * Mutable collector of details from one probe run, serialized into the JSON description for the
 * end-of-probe report. It records the step, an error, hex dumps of the bytes sent and received,
 * the received packet header, the TCP link and reason, and the login task id. Setters turn null
 * into an empty string, so every JSON value is a string.
 */
package com.netease.nimlib.push.tls;

import android.text.TextUtils;

import com.netease.nimlib.push.packet.PacketHeader;

import org.json.JSONObject;

public class TlsProbeDiagnostics {
    private String step = "";
    private String error = "";
    private String sendData = "";
    private String receivedData = "";
    private String receivedHeader = "";
    private String tcpLink = "";
    private String tcpFailedReason = "";
    private String loginTaskId = "";

    public void setStep(String step) {
        this.step = step == null ? "" : step;
    }

    public void setError(String error) {
        this.error = error == null ? "" : error;
    }

    public void setSendData(byte[] data) {
        sendData = toHexString(data);
    }

    public void setReceivedData(byte[] data) {
        receivedData = toHexString(data);
    }

    public void setReceivedHeader(PacketHeader packet) {
        if (packet == null) {
            receivedHeader = "";
            return;
        }
        // Ids are cast to int so they print as numbers. Example: service 2, command 3, res 200 and
        // serial 7 give "SID 2 CID 3 RES 200 SER 7".
        receivedHeader = "SID " + (int) packet.getServiceId()
                + " CID " + (int) packet.getCommandId()
                + " RES " + packet.getResCode()
                + " SER " + (int) packet.getSerialId();
    }

    public void setTcpResult(String tcpLink, String tcpFailedReason) {
        this.tcpLink = tcpLink == null ? "" : tcpLink;
        this.tcpFailedReason = tcpFailedReason == null ? "" : tcpFailedReason;
    }

    public void setLoginTaskId(String loginTaskId) {
        this.loginTaskId = loginTaskId == null ? "" : loginTaskId;
    }

    public String toJsonString(TlsProbeResult result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("step", step);
            // An explicitly set error wins; the result's message is used only for a failed result
            // when no error was set.
            jsonObject.put("error", result != null && !result.isSuccess() && TextUtils.isEmpty(error)
                    ? result.getMessage() : error);
            jsonObject.put("send_data", sendData);
            jsonObject.put("received_data", receivedData);
            jsonObject.put("received_header", receivedHeader);
            jsonObject.put("login_task_id", loginTaskId);
            jsonObject.put("tcp_link", tcpLink);
            jsonObject.put("tcp_failed_reason", tcpFailedReason);
            return jsonObject.toString();
        } catch (Throwable e) {
            // Text used if JSON building throws; it keeps only the step, task id, error and the
            // result's toString.
            return "TlsProbeDiagnostics{"
                    + "step='" + step + '\''
                    + ", loginTaskId='" + loginTaskId + '\''
                    + ", error='" + error + '\''
                    + ", result=" + result
                    + '}';
        }
    }

    private String toHexString(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        // Three characters per byte: two hex digits plus one separating space, the last space
        // being omitted.
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            // Masking with 0xFF maps the signed byte to 0..255, and values below 16 get a leading
            // zero. So bytes 0x0A and 0xFF render as "0A FF".
            int value = data[i] & 0xFF;
            if (value < 0x10) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(value).toUpperCase());
        }
        return builder.toString();
    }
}
