/*
 * Recovers a red packet that was paid for but whose chat message may not have gone out.
 * checkCachedRedPacket reads the stored RedPacketCreateCache, rejects invalid or expired entries,
 * then asks the server for the pay status. A paid packet is turned into an EnvelopeBean and a
 * custom IM message and sent; an unpaid one is checked once more after two seconds and then
 * dropped. The redPacketMessageSending flag keeps checks from overlapping and is reset by clear()
 * or by disposing the pending work, while createEnvelopeBean, createRedPacketMessage and
 * getEnvelopeBean need no cache.
 */
package com.netease.nim.demo.redpacket.manager

import android.content.Intent
import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.RedPacketApiRepository
import com.ixtavan.tata.message.data.vo.EnvelopeBean
import com.ixtavan.tata.message.data.vo.RedPacketCreateBean
import com.ixtavan.tata.message.data.vo.RedPacketInfoRequest
import com.netease.nim.demo.session.extension.RedPacketAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The model lives in the PreferencesStorage named here, and both clear() and the exists() test in
 * checkCachedRedPacket go through this storage.
 */
class RedPacketManager : BaseModelManager<RedPacketModel>(RedPacketModel::class.java,
    PreferencesStorage.getInstance("RedPacketManger")) {

    companion object {
        const val TAG = "CachedRedPacket"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an Int; it is compared against a Long
         * difference in checkCachedRedPacket.
         */
        private const val HOURS_24 = 24 * 60 * 60 * 1000

        @JvmStatic
        val instance: RedPacketManager by lazy {
            RedPacketManager()
        }
    }

    /**
     * Reads and writes go straight to the model, so assigning replaces the whole stored entry; a
     * writer must set redPacketCacheTime or a later resend fails the checks.
     */
    var redPacketCreateCache: RedPacketCreateCache
        get() = model.redPacketCreateCache
        set(value) {
            model.redPacketCreateCache = value
        }

    /**
     * Stops a second status check from starting while one is pending. Within this class clear()
     * resets it, as does cancelling the pending check.
     */
    var redPacketMessageSending = false
    /**
     * The two-second retry timer, kept so its own subscriber can dispose it once it fires.
     */
    private var disposableTimer: Disposable? = null

    /**
     * Resets the flag and removes the stored model, so the next checkCachedRedPacket returns at
     * the exists() test; runs on send, on final failure and on expiry.
     */
    fun clear() {
        Blog.v(TAG, "clear")
        redPacketMessageSending = false
        storage.clear(RedPacketModel::class.java)
    }

    // Resends the message of a cached, already paid red packet once its pay status is confirmed
    fun checkCachedRedPacket(mDisposable: CompositeDisposable) {
        if (!storage.exists(RedPacketModel::class.java)) {
            Blog.d(TAG, "No $TAG.")
            return
        }

        if (redPacketMessageSending) {
            Blog.d(TAG, "isSendingRedPacketMessage return")
            return
        }

        val bean = redPacketCreateCache.redPacketCreateBean
        // A zero pay order number, zero cache time, empty content or empty session ID each mean
        // the cache was never properly filled; the problem is logged and reported and no status
        // check starts.
        if (bean.payOrderNumber == 0L ||
            redPacketCreateCache.redPacketCacheTime == 0L ||
            redPacketCreateCache.redPacketContent.isEmpty() ||
            redPacketCreateCache.redPacketSessionId.isEmpty()
        ) {
            val msg = "缓存的红包参数校验不通过，补发的红包不再补发，number:${bean.number} payMoney:${bean.payMoney} " +
                    "payOrderNumber:${bean.payOrderNumber}" +
                    "redPacketContent:${redPacketCreateCache.redPacketContent}" +
                    "redPacketSessionId:${redPacketCreateCache.redPacketSessionId}"
            Blog.d(TAG, msg)
            CrashReport.postCatchedException(Exception(msg))
            return
        }

        // Example: cached at 86,400,000 ms and now 172,800,001 ms gives 86,400,001 > HOURS_24, so
        // the entry is discarded; a gap of exactly 24 hours still passes.
        if (System.currentTimeMillis() - redPacketCreateCache.redPacketCacheTime > HOURS_24) {
            val msg = "超过24小时，补发的红包不再补发，number:${bean.number} payMoney:${bean.payMoney} " +
                    "payOrderNumber:${bean.payOrderNumber}"
            CrashReport.postCatchedException(Exception(msg))
            Blog.d(TAG, msg)
            clear()
            return
        }

        // Set before the asynchronous check so that repeat calls return early until clear() runs
        // or the pending check is cancelled.
        redPacketMessageSending = true
        // true marks the first attempt, which allows one delayed retry while the packet is not yet
        // paid.
        checkRedPacketStatus(bean.number, true, mDisposable)
    }

    private fun checkRedPacketStatus(
        lingXiRedPacketNumber: Long,
        isFirstCheckRedPacketStatus: Boolean,
        mDisposable: CompositeDisposable
    ) {
        Blog.d(
            TAG, "checkRedPacketStatus lingXiRedPacketNumber:$lingXiRedPacketNumber " +
                    "isFirstCheckRedPacketStatus:$isFirstCheckRedPacketStatus"
        )

        // The dispose hook resets the flag if this request is cancelled, for example when the
        // caller clears mDisposable, so a later call can start again.
        val disposable = RedPacketApiRepository.instance
            .getGiftInfoAndStatus(RedPacketInfoRequest(lingXiRedPacketNumber))
            .doOnDispose { redPacketMessageSending = false }
            .subscribe({ (_, payStatus) ->
                Blog.d(TAG, "getGiftInfoAndStatus success pay status:$payStatus")
                // Example: statuses 0 then 0 give one retry and then clear(); 0 then 1 sends on
                // the retry; 1 at once sends right away.
                when {
                    payStatus == 1 -> {
                        sendRedPacketMessage()
                    }

                    isFirstCheckRedPacketStatus -> {
                        checkRedPacketStatusAfter2Seconds(lingXiRedPacketNumber, mDisposable)
                    }

                    else -> {
                        clear()
                    }
                }
            }, {
                // A failed request drops the cache instead of retrying.
                clear()
                Blog.e(TAG, "getGiftInfoAndStatus:${it.message}")
                it.printStackTrace()
            })
        // Tied to the caller's CompositeDisposable so the request ends with the caller's lifetime.
        mDisposable.add(disposable)
    }

    private fun checkRedPacketStatusAfter2Seconds(
        lingXiRedPacketNumber: Long,
        mDisposable: CompositeDisposable
    ) {
        Blog.d(TAG, "checkRedPacketStatusAfter2Seconds start lingXiRedPacketNumber:$lingXiRedPacketNumber")
        // Tells the timer's dispose hook whether the retry has begun; once it has, the new request
        // owns the flag, so disposing the timer must not reset it.
        var retryStarted = false
        disposableTimer = Observable.timer(2, TimeUnit.SECONDS)
            .doOnDispose { if (!retryStarted) redPacketMessageSending = false }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                retryStarted = true
                Blog.d(TAG, "checkRedPacketStatusAfter2Seconds end")
                checkRedPacketStatus(lingXiRedPacketNumber, false, mDisposable)
                // Disposing the fired timer runs its hook with retryStarted already true, so the
                // flag stays set for the running retry.
                disposableTimer?.run {
                    if (!disposableTimer!!.isDisposed) {
                        disposableTimer?.dispose()
                    }
                }
            }
        // Tracking the timer in the caller's container means a teardown within the two seconds
        // cancels the retry and, through the hook, resets the flag.
        disposableTimer?.let { mDisposable.add(it) }
    }

    private fun sendRedPacketMessage() {
        Blog.d(TAG, "sendRedPacketMessage")
        val redPacketMessage = createRedPacketMessage(
            makeEnvelopeBean(redPacketCreateCache.redPacketCreateBean), redPacketCreateCache.redPacketSessionId,
            redPacketCreateCache.redPacketSessionType
        )
        if (redPacketMessage == null) {
            Blog.d(TAG, "redPacketMessage == null")
        }
        redPacketMessage?.let {
            // Clearing before sending removes the cache and resets the flag, so a later check
            // cannot send the same packet twice.
            clear()
            MessageSender.getInstance().appendConfigAndSendMessage(redPacketMessage)
        }
    }

    /**
     * Builds a custom IM message whose RedPacketAttachment carries the envelope's ID, title,
     * recipient name, type, target code and cover URLs.
     */
    fun createRedPacketMessage(
        groupRpBean: EnvelopeBean,
        sessionId: String,
        sessionTypeEnum: SessionTypeEnum,
    ): IMMessage? {
        val attachment = RedPacketAttachment()
        attachment.rpId = groupRpBean.envelopesID
        attachment.rpTitle = groupRpBean.envelopeMessage
        attachment.rpContent = groupRpBean.targetSendToWhoName
        attachment.redPacketType = groupRpBean.envelopeType
        attachment.targetImCode = groupRpBean.targetImCode
        val config = CustomMessageConfig()
        config.enableHistory = false
        // The text content is the status bar string resource followed by the packet title.
        val content: String =
            NimUIKit.getContext().getString(R.string.nim_status_bar_redpacket_message) + attachment.rpTitle
        // A missing cover gives empty URL strings rather than null.
        attachment.headerUrl = groupRpBean.redPacketCover?.headerUrl ?: ""
        attachment.bodyUrl = groupRpBean.redPacketCover?.bodyUrl ?: ""
        attachment.overlayUrl = groupRpBean.redPacketCover?.overlayUrl ?: ""
        return MessageBuilder.createCustomMessage(
            sessionId,
            sessionTypeEnum,
            content,
            attachment,
            config
        )
    }

    /**
     * Fills an EnvelopeBean for the current account; the cover comes from RedPacketCoverManager by
     * type, so the exclusive type gets the exclusive cover, and an empty RedPacketCover is used
     * when none is chosen.
     */
    fun createEnvelopeBean(
        envelopesID: Long, envelopeMessage: String, envelopeType: Int, targetSendToWhoName: String,
        targetImCode: String
    ): EnvelopeBean {
        val groupRpBean = EnvelopeBean()
        groupRpBean.envelopesID = envelopesID
        groupRpBean.envelopeMessage = envelopeMessage
        groupRpBean.envelopeName = NimUIKit.getAccount()
        groupRpBean.envelopeType = envelopeType
        groupRpBean.targetSendToWhoName = targetSendToWhoName
        groupRpBean.targetImCode = targetImCode
        groupRpBean.redPacketCover =
            RedPacketCoverManager.instance.getCurrentCover(envelopeType) ?: RedPacketCover()
        return groupRpBean
    }

    /**
     * Returns null when the Intent has no "data" extra or when reading or casting it throws.
     */
    fun getEnvelopeBean(data: Intent): EnvelopeBean? {
        return if (data.hasExtra("data")) {
            try {
                data.getSerializableExtra("data") as EnvelopeBean?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
    }

    /**
     * Only the packet number comes from the request bean; text, type and recipient come from the
     * stored cache.
     */
    private fun makeEnvelopeBean(redPacketCreateBean: RedPacketCreateBean): EnvelopeBean {
        return createEnvelopeBean(
            redPacketCreateBean.number,
            redPacketCreateCache.redPacketContent,
            redPacketCreateCache.redPacketType,
            redPacketCreateCache.redPacketSendToWho,
            redPacketCreateCache.redPacketSendToWhoImCode
        )
    }
}
