/*
 * Keeps one room member's state and turns every change of it into a typed event through the
 * inherited notifyPropertyChanged. Most fields are delegated to ObservableState, whose callback
 * receives the old and new value and builds the matching event. Two values are derived rather than
 * set directly. isInRtcChannel is recomputed from the server-side and client-side flags.
 * isAudioConnected is recomputed from the "audioDisconnected" member property whenever the
 * property holder reports a change. Assigning stateInfo copies its invite fields onto the member
 * and emits app and SIP invite events.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.common.utils.removeWhen
import com.netease.yunxin.kit.roomkit.api.NEClientType
import com.netease.yunxin.kit.roomkit.impl.utils.MemberUtil
import com.netease.yunxin.kit.roomkit.impl.utils.ObservableState
import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeRegistry
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Constructor parameters without val or var only seed the observable delegates below, so changing
 * a value later goes through the property and raises its event.
 */
open class RoomMemberImpl(
  val userUuid: String,
  var rtcUid: String?,
  userName: String,
  avatar: String? = null,
  role: RoomRole,
  isAudioOn: Boolean = false,
  isVideoOn: Boolean = false,
  isInRtcChannelOnServerSide: Boolean = false,
  isInChatroom: Boolean = false,
  isSharingScreen: Boolean = false,
  isSharingSystemAudio: Boolean = false,
  isSharingWhiteboard: Boolean = false,
  chatMute: MemberMuteInfo = MemberMuteInfo(),
  audioMute: MemberMuteInfo = MemberMuteInfo(),
  videoMute: MemberMuteInfo = MemberMuteInfo(),
  open val isInWaitingRoom: Boolean = false,
  properties: Map<String, NERoomPropertyValue>? = null,
  override val clientType: NEClientType = NEClientType.UNKNOWN,
  ext: String?,
  override var nameOperator: String? = null,
  override var isInSIPInviting: Boolean = false,
  override var isInAppInviting: Boolean = false,
  override var inviteState: NERoomMemberInviteState = NERoomMemberInviteState.UNKNOWN
) :
  PropertyChangeRegistry<MemberPropertyChangeEvent>(), RoomMemberStatesHolder {

  companion object {
    private const val TAG = "RoomMember"
  }

  override val uuid: String = userUuid
  /**
   * The event carries nameOperator as it is at the moment of the change, so set nameOperator
   * before assigning name.
   */
  override var name: String by
    ObservableState(userName) { old, new ->
      notifyPropertyChanged(UserNameChange(this, old, new, nameOperator))
    }

  override var avatar: String? = avatar

  override var role: RoomRole by ObservableState(role) { old, new ->
    notifyPropertyChanged(RoleChange(this, old, new))
  }

  /**
   * The operator is looked up in audioStateOperatorRecord with the new value as key, so a switch
   * to on and a switch to off can report different operators.
   */
  override var isAudioOn: Boolean by ObservableState(isAudioOn) { old, new ->
    notifyPropertyChanged(
      AudioStateChange(
        this,
        old,
        new,
        audioStateOperatorRecord[new],
      )
    )
  }

  override val audioStateOperatorRecord = OperatorRecord()

  override var isVideoOn: Boolean by ObservableState(isVideoOn) { old, new ->
    notifyPropertyChanged(
      VideoStateChange(
        this,
        old,
        new,
        videoStateOperatorRecord[new],
      )
    )
  }

  override var ext: String? by ObservableState(ext) { old, new ->
    notifyPropertyChanged(MemberExtChange(this, old, new))
  }

  override val videoStateOperatorRecord = OperatorRecord()

  /**
   * Both channel flags feed updateIsInRtcChannelState instead of raising their own events; only
   * the combined isInRtcChannel notifies listeners.
   */
  override var isInRtcChannelOnServerSide: Boolean by ObservableState(isInRtcChannelOnServerSide) { old, new ->
    RoomLog.i(
      toShortString(),
      "member rtc channel state changed on server side: $old -> $new"
    )
    updateIsInRtcChannelState()
  }
  override var isInRtcChannelOnClientSide: Boolean by ObservableState(false) { old, new ->
    RoomLog.i(
      toShortString(),
      "member rtc channel state changed on client side: $old -> $new"
    )
    updateIsInRtcChannelState()
  }

  /**
   * Starts false and is corrected by the init block once both source flags exist.
   */
  override var isInRtcChannel: Boolean by ObservableState(false) { old, new ->
    notifyPropertyChanged(RtcInOutStateChange(this, old, new))
  }

  /**
   * A null new value gives an event whose mute, duration, notifyExt and operator fields are all
   * null.
   */
  final override var chatMute: MemberMuteInfo? by
    ObservableState(chatMute) { old, new ->
      RoomLog.i(TAG, "chatMute: this:$this,$old -> $new")
      notifyPropertyChanged(
        ChatBanStateChange(
          this,
          old?.mute,
          new?.mute,
          new?.duration,
          new?.notifyExt,
          new?.operatorUserUuid
        )
      )
    }

  final override var audioMute: MemberMuteInfo? by
    ObservableState(audioMute) { old, new ->
      RoomLog.i(TAG, "audioMute: this:$this,$old -> $new")
      notifyPropertyChanged(
        AudioBanStateChange(
          this,
          old?.mute,
          new?.mute,
          new?.duration,
          new?.notifyExt,
          new?.operatorUserUuid
        )
      )
    }

  final override var videoMute: MemberMuteInfo? by
    ObservableState(videoMute) { old, new ->
      RoomLog.i(TAG, "videoMute: this:$this,$old -> $new")
      notifyPropertyChanged(
        VideoBanStateChange(
          this,
          old?.mute,
          new?.mute,
          new?.duration,
          new?.notifyExt,
          new?.operatorUserUuid
        )
      )
    }

  /**
   * Kotlin runs initializers in declaration order, so this block has to stay below the delegates
   * it reads. For example, server side true and client side false at construction gives
   * isInRtcChannel = false.
   */
  init {
    updateIsInRtcChannelState()
  }

  override var isInChatroom: Boolean by ObservableState(isInChatroom) { old, new ->
    notifyPropertyChanged(
      ChatroomInOutStateChange(
        this,
        old,
        new
      )
    )
  }

  override var isSharingScreen: Boolean by ObservableState(isSharingScreen) { old, new ->
    notifyPropertyChanged(
      ScreenShareStateChange(
        this,
        old,
        new,
        screenShareStateOperatorRecord[new]
      )
    )
  }

  /**
   * Uses the same screenShareStateOperatorRecord as isSharingScreen, so one operator entry serves
   * both screen and system audio events.
   */
  override var isSharingSystemAudio: Boolean by
    ObservableState(
      initValue = isSharingSystemAudio
    ) { old, new ->
      notifyPropertyChanged(
        SystemAudioShareStateChange(
          this,
          old,
          new,
          screenShareStateOperatorRecord[new]
        )
      )
    }

  override val screenShareStateOperatorRecord = OperatorRecord()

  override var isSharingWhiteboard: Boolean by
    ObservableState(
      initValue = isSharingWhiteboard
    ) { old, new ->
      notifyPropertyChanged(
        WhiteboardShareStateChange(
          this,
          old,
          new,
          whiteboardShareStateOperatorRecord[new]
        )
      )
    }

  override val whiteboardShareStateOperatorRecord = OperatorRecord()

  /**
   * On every property change the audio-connected state is recomputed first, even when the filtered
   * detail ends up empty.
   */
  override val propertyHolder =
    PropertyHolder(properties) { old, new, detail ->
      updateAudioStates()
      // Internal properties are kept out of the change event
      val predicate: (String) -> Boolean = { it == "audioDisconnected" }
      detail.added.removeWhen(predicate)
      detail.removed.removeWhen(predicate)
      detail.updated.removeWhen(predicate)
      // After the internal key is filtered out, an event is sent only if detail still reports a
      // change.
      if (detail.hasChange) {
        notifyPropertyChanged(MemberPropertyChange(this, old, new, detail))
      }
    }

  /**
   * Flattens each NERoomPropertyValue to its string value and builds a new map on every read.
   */
  override val properties: Map<String, String>
    get() = propertyHolder.value.mapValues { it.value.value }

  /**
   * Reads propertyHolder during construction, so it must stay declared after propertyHolder.
   */
  override var isAudioConnected: Boolean by ObservableState(computeAudioConnected()) { old, new ->
    notifyPropertyChanged(AudioConnectedChange(this, old, new))
  }

  /**
   * A null new value does nothing, and the invite fields keep their last values. A null old value
   * compares as not inviting with UNKNOWN state.
   */
  override var stateInfo: MemberStateInfo? by ObservableState(null) { old, new ->
    val oldIsAppInviting: Boolean = old?.isInAppInviting ?: false
    val oldIsSIPInviting: Boolean = old?.isInSIPInviting ?: false
    val oldInviteState: NERoomMemberInviteState =
      old?.inviteState ?: NERoomMemberInviteState.UNKNOWN
    if (new != null) {
        // The fields are copied before the events are sent, so listeners that read the member
        // already see the new invite state.
        isInSIPInviting = new.isInSIPInviting
        isInAppInviting = new.isInAppInviting
        inviteState = new.inviteState
      // A change of inviteState alone raises both this event and the SIP one below. For example,
      // old null and new (app false, SIP false, a state other than UNKNOWN) fires both events.
      if(oldIsAppInviting != new.isInAppInviting || oldInviteState != new.inviteState){
        notifyPropertyChanged(
          MemberAppInviteStateChange(
            this,
            oldIsAppInviting to oldInviteState,
            new.isInAppInviting to new.inviteState,
            new.operator
          )
        )
      }
      if(oldIsSIPInviting != new.isInSIPInviting || oldInviteState != new.inviteState){
        notifyPropertyChanged(
          MemberSIPInviteStateChange(
            this,
            oldIsSIPInviting to oldInviteState,
            new.isInSIPInviting to new.inviteState,
            new.operator
          )
        )
      }
    }
  }

  /**
   * The ban getters pass the current mute record, which may be null, to MemberUtil.
   */
  override fun isChatBanned(): Boolean = MemberUtil.getBannedState(chatMute)

  override fun getChatBanExpireTime(): Long = MemberUtil.getBannedExpireTime(chatMute)

  override fun getTempChatBannedDuration(): Long = MemberUtil.getBannedDuration(chatMute)

  override fun isAudioBanned(): Boolean = MemberUtil.getBannedState(audioMute)

  override fun getAudioBanExpireTime(): Long = MemberUtil.getBannedExpireTime(audioMute)

  override fun getTempAudioBannedDuration(): Long = MemberUtil.getBannedDuration(audioMute)

  override fun isVideoBanned(): Boolean = MemberUtil.getBannedState(videoMute)

  override fun getVideoBanExpireTime(): Long = MemberUtil.getBannedExpireTime(videoMute)

  override fun getTempVideoBannedDuration(): Long = MemberUtil.getBannedDuration(videoMute)

  private fun updateIsInRtcChannelState() {
    // True only while the server and the client both report the member in the RTC channel.
    isInRtcChannel = isInRtcChannelOnServerSide && isInRtcChannelOnClientSide
  }

  fun editor() = RoomMemberStatesEditor(this)

  private fun updateAudioStates() {
    // Also runs when the filtered property change is empty, so a change to audioDisconnected alone
    // still updates this flag. A value of "1" gives false, and a missing key or "0" gives true.
    isAudioConnected = computeAudioConnected()
  }

  // Audio counts as connected unless the member property marks it disconnected
  private fun computeAudioConnected(): Boolean =
    propertyHolder.value["audioDisconnected"]?.value != "1"

  /**
   * Used as the log tag in the RTC channel callbacks above.
   */
  fun toShortString() = "RoomMember($uuid, $name)"
}
