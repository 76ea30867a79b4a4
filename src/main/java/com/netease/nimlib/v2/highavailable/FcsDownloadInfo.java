/*
 * A file-storage download task that adds a room client id to the shared download base. The manager
 * groups tracked downloads by this id, and uses it to choose the room id when storage has to be
 * re-initialised.
 */
package com.netease.nimlib.v2.highavailable;

import com.netease.nimlib.biz.fcs.FcsDownloadBase;
import com.netease.nimlib.net.transfer.download.RequestParams;
import com.netease.nimlib.v2.download.FcsDownloadable;

public class FcsDownloadInfo extends FcsDownloadBase implements FcsDownloadable {
    private int roomClientId;

    public FcsDownloadInfo(String url, String downloadTaskId, RequestParams requestParams) {
        super(url, downloadTaskId, requestParams);
    }

    @Override
    public int getRoomClientId() {
        return roomClientId;
    }

    @Override
    public void setRoomClientId(int roomClientId) {
        this.roomClientId = roomClientId;
    }

    @Override
    public void setDownloadTaskId(String downloadTaskId) {
        super.setDownloadTaskId(downloadTaskId);
    }
}
