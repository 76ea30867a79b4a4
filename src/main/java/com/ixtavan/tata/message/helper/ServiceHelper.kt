/*
 * Follows or unfollows a service number and reports the outcome to an optional callback. With
 * opType 1, addOrCancelAttention sends the request at once. With any other opType it first shows a
 * confirmation dialog and sends only if the user confirms. followServiceNumber shows a loading
 * dialog and calls the repository. For opType 0 it deletes the local P2P session and its history
 * on the IO scheduler, then switches to the main thread to notify the callback and dismiss the
 * dialog. The subscription is added to the caller's CompositeDisposable, so clearing it abandons
 * the request.
 */
package com.ixtavan.tata.message.helper

import android.app.Activity
import com.ixtavan.tata.common.data.vo.FollowServiceNumberRequest
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.ChatApiRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

object ServiceHelper {

    fun addOrCancelAttention(
        context: Activity,
        serviceNumber: Long,
        opType: Int,
        sessionImCode: String,
        disposable: CompositeDisposable,
        addOrCancelAttentionInterface: AddOrCancelAttentionInterface?
    ) {
        // Only opType 1 skips the confirmation dialog.
        if (opType == 1) {
            followServiceNumber(context, serviceNumber, opType, sessionImCode, disposable,addOrCancelAttentionInterface)
            return
        }

        val title =
            context.getString(R.string.common_cancel_attention)
        val cancelText = context.getString(R.string.common_think_again)
        val messageText = "取消关注后，您将无法\n再收到此服务号发送的消息"
       // The confirm action sends the request. The cancel action is empty, so backing out neither
       // sends anything nor notifies the callback.
       DialogUtils.showSubmitDialog(
            context,
            null,
            messageText,
            title,
            cancelText,
            { _ ->
                followServiceNumber(context, serviceNumber, opType, sessionImCode, disposable,addOrCancelAttentionInterface)
            },
            { _ -> })
    }

    private fun followServiceNumber(
        context: Activity,
        serviceNumber: Long,
        opType: Int,
        sessionImCode: String,
        disposable: CompositeDisposable,
        addOrCancelAttentionInterface: AddOrCancelAttentionInterface?
    ) {
        // The loading dialog stays up for the whole request. It is dismissed in both the success
        // and the error branch.
        val promptDialog =
            DialogUtils.createPromptDialog(
                context,
                "", true, R.drawable.library_toast_loading
            )
        promptDialog.show()
        // observeOn(io) before map keeps the NIM deletions off the main thread. map discards the
        // response body, so "success" only means the request completed without error.
        ChatApiRepository.getInstance().followServiceNumber(
            FollowServiceNumberRequest(
                serviceNumber,
                opType
            )
        )
            .observeOn(Schedulers.io())
            .map { baseResponse ->
                if (opType == 0) {
                    // Runs only for opType 0, after the server call succeeds. If either SDK call
                    // throws, the error branch runs instead of onSuccess.
                    NIMClient.getService(MsgService::class.java)
                        .deleteRecentContact2(sessionImCode, SessionTypeEnum.P2P)
                    NIMClient.getService(MsgService::class.java)
                        .clearChattingHistory(sessionImCode, SessionTypeEnum.P2P)
                }
                return@map
            }
            .ioToMain()
            .subscribe({
                // The callback receives the same opType that was sent, so one listener can handle
                // both follow and unfollow.
                addOrCancelAttentionInterface?.onSuccess(opType)
                promptDialog.dismiss()
            }, { t ->
                promptDialog.dismiss()
                // The failure is reported to the callback, then the stack trace is printed and the
                // message is logged under a fixed tag.
                addOrCancelAttentionInterface?.onFailed()
                t.printStackTrace()
                Blog.e(
                    "ServiceNumberProfileActivity",
                    t.message.toString()
                )
            }).addTo(disposable)
    }
}
