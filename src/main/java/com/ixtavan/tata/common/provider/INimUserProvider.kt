/*
 * Service interface for looking up IM teams and users as session beans.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.library.base.GenericCallback
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nimlib.sdk.team.model.Team

interface INimUserProvider : IProvider {
    /**
     * Returns at once and may be null, while both getUserInfo overloads answer through callbacks.
     */
    fun getTeamInfo(teamId: String?): Team?
    fun getUserInfo(imCode: String, callback: GenericCallback<SessionListBean?>?)
    /**
     * Batch overload; the callback's list may be null.
     */
    fun getUserInfo(imCodes: List<String>, callback: GenericCallback<List<SessionListBean>?>?)
}
