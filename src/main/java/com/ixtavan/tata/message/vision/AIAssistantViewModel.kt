/*
 * Backs a chat screen for one fixed peer-to-peer session. It keeps an in-memory messageList and
 * reports changes through LiveData fields, which carry either a result object or a single number:
 * a count of appended messages or the index of a changed one. Messages enter through initMessage,
 * loadOldMessage, sendMessage and two MessageService observers, which are registered in init and
 * unregistered in onCleared; both observers drop traffic from other sessions. Commands and actions
 * fetched from the repository are cached in commandList and actionList, and isCommand checks text
 * against them and the personal setting skills so that outgoing slash-commands can be tagged.
 */
package com.ixtavan.tata.message.vision

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.exec
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.MessageService
import com.ixtavan.tata.message.vision.model.Action
import com.ixtavan.tata.message.vision.model.Command
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.ixtavan.tata.message.vision.util.VisionManager
import com.ixtavan.tata.message.vision.util.VisionMessageHelper
import com.ixtavan.tata.message.vision.viewholder.AiMessageViewHolderHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class AIAssistantViewModel : BaseViewModel(), IMessageSender {
    // 会话 id
    val sessionType = SessionTypeEnum.P2P
    /**
     * Read once when the view model is created; every filter, load and send pairs this id with the
     * P2P sessionType.
     */
    val sessionId = VisionManager.getInstance().sessionId

    private val messageLoader =
        NewMessageLoader(sessionId, sessionType)

    /**
     * Ordered oldest first: history pages are inserted at index 0 and new messages appended at the
     * end, so an index posted to updateMessageLiveData refers to this list as it is at that
     * moment.
     */
    val messageList: MutableList<IMMessage> = mutableListOf()

    var initMessageLiveData: MutableLiveData<InitMessageResult> = MutableLiveData()
    var loadOldMessageLiveData: MutableLiveData<LoadOldMessageResult> = MutableLiveData()
    /**
     * Carries how many messages were just appended to the end of messageList, e.g. the size of an
     * incoming batch, or 1 after sendMessage.
     */
    var addMessageLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Carries the index of a single entry in messageList that changed in place.
     */
    var updateMessageLiveData: MutableLiveData<Int> = MutableLiveData()

    val repo = VisionRepo.INSTANCE
    /**
     * Empty until a repository fetch succeeds; while it is empty, getCommands goes to the
     * repository instead of filtering locally.
     */
    var commandList: List<Command> = listOf()
    var actionList: List<Action> = listOf()

    private val messageStatusObserver = Observer<IMMessage> {
        if (it.isMyMessage()) {
            onMessageStatusChange(it)
        }

    }
    private val incomingMessageObserver: Observer<List<IMMessage>> = Observer {
        onMessageIncoming(it)
    }

    init {
        registerObservers(true)
    }

    override fun onCleared() {
        super.onCleared()
        registerObservers(false)
    }


    fun onGPSStatusChange() {

    }

    /**
     * Once the cache is filled, filtering is local, by substring of text or description; e.g. the
     * query "" matches every cached command. Before that, the repository result for this query
     * becomes the cache, and later calls filter only that list.
     */
    fun getCommands(queryWord: String): Observable<List<Command>> {
        return if (commandList.isNotEmpty()) {
            Observable
                .just(commandList.filter {
                    it.commandText.contains(queryWord) || it.commandDesc.contains(queryWord)
                })
        } else {
            repo.getCommands(queryWord)
                .ioToMain()
                .doOnNext {
                    commandList = it
                }
        }
    }

    fun requestPermission(fragment: Fragment) {

    }

    fun getActions(): Observable<List<Action>> {
        return repo.getActions()
            .ioToMain()
            .doOnNext {
                actionList = it
            }
    }

    /**
     * lastIndex is taken before the append, so it names the last received message already in the
     * list, not a new one; e.g. with received messages at 2 and 5 and an incoming batch of 3, the
     * view gets 3 on addMessageLiveData and then 5 on updateMessageLiveData.
     */
    private fun onMessageIncoming(messages: List<IMMessage>) {
        val filter = messages.filter { it.isMyMessage() }
        if (filter.isEmpty()) return
        val lastIndex = messageList.indexOfLast {
            MessageHelper.isReceivedMessage(it)
        }


        messageList.addAll(filter)
        addMessageLiveData.value = filter.size

        if (lastIndex != -1) {
            updateMessageLiveData.value = lastIndex
        }
    }

    /**
     * Register and unregister must use the same observer instances, which is why they are held in
     * fields; init passes true and onCleared passes false.
     */
    fun registerObservers(register: Boolean) {
        MessageService.getInstance().observeMsgStatus(messageStatusObserver, register)
        MessageService.getInstance().observeReceiveMessage(incomingMessageObserver, register)
    }


    fun initMessage() {

        // An empty message with time 0 serves as the load anchor when no real message exists yet.
        val emptyMessage = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0L)
        messageLoader.loadMessage(emptyMessage, object : MessageLoadCallback {
            override fun onSuccess(messages: List<IMMessage>) {
                Blog.d("VISION_TAG", "loadMessage onSuccess() messages = [${messages.size}]")
                // Clearing before adding makes this a full reload, so calling initMessage again
                // replaces the list instead of duplicating it.
                messageList.clear()
                messageList.addAll(messages)
                initMessageLiveData.value = InitMessageResult(MessageLoadStatus.SUCCESS)
            }

            override fun onFailed(code: Int, exception: Throwable?) {
                Blog.d(
                    "VISION_TAG",
                    "loadMessage onFailed() code = [$code], exception = [$exception]"
                )
                messageList.clear()
                initMessageLiveData.value = InitMessageResult(MessageLoadStatus.FAILED)
            }

        })
    }

    /**
     * Starts the command fetch with an empty query, reports the entry path through repo.enter, and
     * loads history at once. Alongside, it compares the remote session time with the cached one;
     * on a mismatch it clears chat history and runs initMessage a second time, which replaces the
     * list.
     */
    fun initData(enterPath: Int) {
        // 获取 ai 用户信息
        NimUIKit.getUserInfoProvider().getUserInfo(sessionId)
        getCommands("").ioToMain().doOnNext {
            commandList = it
        }.exec(mDispose)
        repo.enter(enterPath).subscribeOn(Schedulers.io()).exec()

        val cacheSessionTime = VisionManager.getInstance().personalSetting.sessionTime
        val personalSetting = VisionManager.getInstance().getRemotePersonalSetting()
        personalSetting.subscribe({
            if (it.sessionTime != cacheSessionTime) {
                VisionManager.getInstance().clearChatHistory()
                // 时间对不上了，清除历史
                initMessage()
            }
        }, {
            it.printStackTrace()
        }).addTo(mDispose)

        initMessage()
    }


    /**
     * 解析 text 中是否有命令
     */
    private fun checkCommand(text: String): String? {
        // Only text starting with "/" can be a command. The token runs up to the first space, e.g.
        // "/weather Paris" yields "/weather" and "/help" yields itself, and it is returned only if
        // isCommand recognises it.
        if (!text.startsWith("/")) {
            return null
        }
        val spaceIndex = text.indexOf(" ")
        val command =
            text.substring(0, if (spaceIndex == -1) text.length else spaceIndex)
        if (isCommand(command)) {
            return command
        }
        return null
    }

    /**
     * 加载历史消息
     */
    fun loadOldMessage() {
        // The oldest loaded message anchors the next older page; with an empty list the empty
        // placeholder is used, as in initMessage.
        val message: IMMessage
        if (messageList.isEmpty()) {
            message = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0)
        } else {
            val first = messageList.first()
            message = first
        }
        messageLoader.loadMessage(message, object : MessageLoadCallback {
            override fun onSuccess(messages: List<IMMessage>) {
                Blog.d("VISION_TAG", "getOldMessage messages = [${messages.size}]")
                // Older messages go to the front, so every existing index shifts by messages.size,
                // the count reported in LoadOldMessageResult.
                messageList.addAll(0, messages)
                loadOldMessageLiveData.value =
                    LoadOldMessageResult(
                        MessageLoadStatus.SUCCESS,
                        messages.size
                    )
            }

            override fun onFailed(code: Int, exception: Throwable?) {
                loadOldMessageLiveData.value =
                    LoadOldMessageResult(MessageLoadStatus.FAILED, 0)
                Blog.d("VISION_TAG", " getOldMessage onFailed() code = [$code], exception = [$exception]")
            }
        })
    }

    /**
     * 发送消息
     */
    override fun sendMessage(text: String, source: Int, payload: String?) {
        val message =
            MessageBuilder.createTextMessage(sessionId, sessionType, text);
        // Reuses any existing extension map, adds querySource and the optional payload, and tags a
        // recognised command; the map is then assigned back before sending.
        val remoteExtension = message.remoteExtension ?: HashMap()
        remoteExtension["querySource"] = source
        if (payload != null) {
            remoteExtension["payload"] = payload
        }
        val command = checkCommand(text)
        if (command != null) {
            VisionMessageHelper.setCommand2MessageExtension(command, remoteExtension)
        }

        message.remoteExtension = remoteExtension
        VisionMessageHelper.sendMessage(message, false)

        // Added locally right after the send call; later status changes for it arrive through
        // messageStatusObserver and are matched by uuid.
        addMessage(message)
    }

    private fun addMessage(message: IMMessage) {
        messageList.add(message)
        addMessageLiveData.value = 1
    }

    /**
     * 是否是命令
     */
    fun isCommand(command: String): Boolean {
        // Text counts as a command if any of the three sources contains it; a null skill list
        // counts as no match.
        val commandMatch = commandList.lastOrNull { it.commandText == command }
        val actionMatch = actionList.lastOrNull { it.actionText == command }
        val skillMatch = VisionManager.getInstance().personalSetting.skill
            ?.lastOrNull { it.commandText == command }
        return commandMatch != null || skillMatch != null || actionMatch != null
    }

    /**
     * 是否是我的消息
     */
    private fun IMMessage.isMyMessage(): Boolean {
        // The right-hand sessionType and sessionId are the view model's, reached through the
        // qualified this, not the message's own.
        return this.sessionType == this@AIAssistantViewModel.sessionType &&
                this.sessionId == this@AIAssistantViewModel.sessionId
    }

    /**
     * 处理消息状态改变
     */
    private fun onMessageStatusChange(message: IMMessage) {
        // Finds the stored copy by uuid, since the status callback may deliver a different object
        // for the same message.
        val index = messageList.indexOfFirst {
            it.uuid == message.uuid
        }
        if (index >= 0 && index < messageList.size) {
            val curMessage = messageList[index]
            // When the callback object compares equal to the stored one, no fields are copied, but
            // the row is still refreshed below.
            if (curMessage != message) {
                // 消息状态已经改变，同步状态到 data
                if (curMessage.status !== MsgStatusEnum.read) {
                    curMessage.setStatus(message.status)
                }
                if (curMessage.attachStatus !== AttachStatusEnum.transferred) {
                    curMessage.setAttachStatus(message.attachStatus)
                    if (curMessage.msgType === MsgTypeEnum.audio
                        || curMessage.msgType === MsgTypeEnum.avchat
                    ) {
                        curMessage.setAttachment(message.attachment)
                    }
                }
            }
            updateMessageLiveData.value = index
        }

    }

    fun doAction(url: String, context: Context) {
        helper.doAction(url, context)
    }

    private val helper = AiMessageViewHolderHelper(this, repo)

}
