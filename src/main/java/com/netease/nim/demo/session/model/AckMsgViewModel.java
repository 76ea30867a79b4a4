/*
 * Exposes the receipt information of one team message as LiveData, taking it from one of two
 * repository sources depending on the team's extension settings.
 */
package com.netease.nim.demo.session.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;

public class AckMsgViewModel extends ViewModel {

  private LiveData<TeamMsgAckInfo>  teamMsgAckInfo;

  private AckModelRepository ackModelRepository;


  public void init(IMMessage message) {
    // Runs once per ViewModel: later calls return early and keep the first LiveData, even if they
    // pass a different message.
    if (teamMsgAckInfo != null) {
      return;
    }
    ackModelRepository = new AckModelRepository();
      TeamExtension teamExtension = TeamHelper.getTeamExtension(message.getSessionId());
      // A missing team extension counts as a normal team, so the default getMsgAckInfo source is
      // used.
      boolean isCustomReceiptTeam = teamExtension == null ? false : teamExtension.isCustomReceiptTeam();
      if (isCustomReceiptTeam) {
        teamMsgAckInfo = ackModelRepository.getMsgAckInfoFromLingxi(message);
      } else {
        teamMsgAckInfo = ackModelRepository.getMsgAckInfo(message);
      }
  }


  /**
   * Returns null until init has been called.
   */
  public LiveData<TeamMsgAckInfo> getTeamMsgAckInfo() {
    return teamMsgAckInfo;
  }

}
