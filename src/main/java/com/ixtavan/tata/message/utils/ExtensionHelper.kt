/*
 * Merges a map of keys into the current user's member extension in a NIM team. It queries the
 * user's own TeamMember and combines the passed map with that member's existing extension. It then
 * writes the result with updateMyMemberExtension. Both steps are asynchronous SDK callbacks, and
 * the write only happens after the query succeeds. On failure or exception the error is only
 * logged and nothing is written.
 */
package com.ixtavan.tata.message.utils

import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import kotlin.jvm.JvmStatic

object ExtensionHelper {
    /**
     * 查询自己的群成员扩展，与传入的扩展合并后更新
     */
    @JvmStatic
    fun addExtensionForMember(teamId: String, extension: Map<String, Any>?) {
        Blog.d("IMTabViewModel", "addExtensionForMember() called with: teamId = [$teamId]")
        // A null map returns before any SDK call.
        if (extension == null) {
            Blog.e("IMTabViewModel", "addExtensionForMember() extension == null")
            return
        }
        // Copying first keeps the caller's map untouched and puts the passed keys in place before
        // the member's keys are considered.
        val myMemberExtension = mutableMapOf<String, Any>()
        myMemberExtension.putAll(extension)
        NIMClient.getService(TeamService::class.java)
            .queryTeamMember(teamId, NimUIKit.getAccount())
            .setCallback(object : RequestCallback<TeamMember?> {
                override fun onSuccess(teamMember: TeamMember?) {
                    val extension = teamMember?.extension
                    if (extension != null && extension.isNotEmpty()) {
                        // Only keys the caller did not pass are taken from the member, so on a key
                        // clash the passed-in value wins over the member's current one.
                        for ((key, value) in extension) {
                            if (!myMemberExtension.containsKey(key)) myMemberExtension[key] = value
                        }
                    }
                    // Reached on every successful query, even when the member is null, in which
                    // case only the passed keys are sent.
                    updateMyMemberExtension(teamId, myMemberExtension)
                }

                override fun onFailed(code: Int) {
                    Blog.e("IMTabViewModel", "addExtensionForMember onFailed code:$code")
                }

                override fun onException(exception: Throwable?) {
                    Blog.e("IMTabViewModel", "addExtensionForMember onException exception:${exception?.message}")
                }

            })
    }

    private fun updateMyMemberExtension(teamId: String, myMemberExtension: MutableMap<String, Any>) {
        NIMClient.getService(TeamService::class.java)
            .updateMyMemberExtension(teamId, myMemberExtension)
            .setCallback(object : RequestCallbackWrapper<Void?>() {
                // The result code is only logged; the caller gets no result and nothing is
                // retried.
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                    Blog.i("IMTabViewModel", "updateMyMemberExtension: teamId = [$teamId] code:$code")

                }
            })
    }
}
