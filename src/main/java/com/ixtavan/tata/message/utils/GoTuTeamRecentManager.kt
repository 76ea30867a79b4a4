/*
 * Holds an in-memory replacement RecentContact for each contact id, built from the contact and its
 * newest message. createGoTuRecentContact fills the map and the two getters read it, falling back
 * when no entry exists.
 */
package com.ixtavan.tata.message.utils

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

import java.util.LinkedHashMap

object GoTuTeamRecentManager {
    /**
     * Keyed by contactId; a later create for the same id overwrites the earlier entry.
     */
    private val allTeamMemberRecentContacts: MutableMap<String, GoTuTeamRecentContact> =
        LinkedHashMap()

    @JvmStatic
    fun getLastMsgTime(contact: RecentContact): Long {
        if (allTeamMemberRecentContacts.isNotEmpty()) {
            val goTuTeamRecentContact = allTeamMemberRecentContacts[contact.contactId]
            if (goTuTeamRecentContact != null) {
                return goTuTeamRecentContact.time
            }
        }
        return 0L
    }

    @JvmStatic
    fun createGoTuRecentContact(newestMsg: IMMessage, contact: RecentContact) {
        allTeamMemberRecentContacts[contact.contactId] = GoTuTeamRecentContact(contact, newestMsg)
    }

    @JvmStatic
    fun getGoTuRecentContact(contact: RecentContact): RecentContact {
        return allTeamMemberRecentContacts[contact.contactId] ?: contact
    }
}
