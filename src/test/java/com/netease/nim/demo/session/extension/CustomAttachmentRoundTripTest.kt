/*
 * Four Robolectric tests of custom attachments. The first sends a name card and a red packet as
 * "me", logs in as the peer and reads both back from history. It then parses each attachment's
 * toJson output into an envelope with messageType and data, and reads data back through fromJson.
 * The other three feed CustomAttachParser raw JSON and check the content or type the parsed
 * attachment keeps when packed again, including titles given as objects.
 */
package com.netease.nim.demo.session.extension

import android.app.Application
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.library.config.AppConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A name card and a red packet are sent to a peer; the peer's history holds them, and each one's
 * JSON envelope carries its type and reads back into the same fields.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomAttachmentRoundTripTest {

    @Test
    fun nameCardAndRedPacketComeBackFromHistory() {
        // NimServer is reset first, so the history holds only the two messages sent here.
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.registerAccount("peer", "t2")
        NimServer.login(LoginInfo("me", "t1"))
        val service = NIMClient.getService(MsgService::class.java)

        val card = NameCardAttachment().apply {
            imCode = "u42"; name = "Li Lei"; avatar = "a.png"; company = "Acme"; companyId = "7"
        }
        val packet = RedPacketAttachment().apply {
            rpId = 9001L; rpTitle = "恭喜发财"; rpContent = "peer"; redPacketType = 2; targetImCode = "peer"
            headerUrl = "h"; bodyUrl = "b"; overlayUrl = ""
        }
        service.sendMessage(MessageBuilder.createCustomMessage("peer", SessionTypeEnum.P2P, card), false)
        service.sendMessage(MessageBuilder.createCustomMessage("peer", SessionTypeEnum.P2P, packet), false)

        // Logging in as the peer switches the current account, so the history is read from the
        // receiving side.
        NimServer.login(LoginInfo("peer", "t2"))
        // An anchor one minute in the future with QUERY_OLD and a limit of 10 returns every older
        // message, here both of the sent ones.
        val anchor = MessageBuilder.createEmptyMessage("me", SessionTypeEnum.P2P, System.currentTimeMillis() + 60_000)
        val history = service.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_OLD, 10, true)
        assertEquals(2, history.size)

        // The test expects the card, which was sent first, at index 0 and the packet at index 1.
        val cardEnvelope = JSON.parseObject(history[0].attachment.toJson(false))
        assertEquals(CustomAttachmentType.NameCard, cardEnvelope.getIntValue("messageType"))
        // fromJson reads only the envelope's data object; the messageType stays in the envelope.
        val cardBack = NameCardAttachment().apply { fromJson(cardEnvelope.getJSONObject("data")) }
        assertEquals(listOf("u42", "Li Lei", "a.png", "Acme", "7"),
            listOf(cardBack.imCode, cardBack.name, cardBack.avatar, cardBack.company, cardBack.companyId))

        val packetEnvelope = JSON.parseObject(history[1].attachment.toJson(false))
        assertEquals(CustomAttachmentType.RedPacket, packetEnvelope.getIntValue("messageType"))
        val packetBack = RedPacketAttachment().apply { fromJson(packetEnvelope.getJSONObject("data")) }
        assertEquals(9001L, packetBack.rpId.toLong())
        assertEquals("恭喜发财", packetBack.rpTitle)
        assertEquals(2, packetBack.redPacketType)
        assertEquals("peer", packetBack.targetImCode)
        assertEquals("h", packetBack.headerUrl)
    }

    @Test
    fun serviceNumberArticleAndSystemCardKeepTheirContentWhenPackedAgain() {
        val parser = CustomAttachParser()
        val article = parser.parse(
            """{"messageType":20,"data":{"entryList":[{"title":"Weekly report","displayOrder":1}]}}"""
        ) as ServiceNumAttachment
        val card = parser.parse(
            """{"messageType":26,"data":{"headTitle":"Approvals","title":{"text":"Leave approved"}}}"""
        ) as SysCardAttachment

        // Parsing the toJson output again must give the same attachment type with the same
        // content.
        val articleBack = parser.parse(article.toJson(false)) as ServiceNumAttachment
        // The article's content comes from its first entry's title.
        assertEquals("Weekly report", articleBack.content)
        val cardBack = parser.parse(card.toJson(false)) as SysCardAttachment
        assertEquals("Approvals", cardBack.sysCardMessageBean.headTitle)
        // The card keeps headTitle in its bean, and its content comes from title.text.
        assertEquals("Leave approved", cardBack.content)
    }

    @Test
    fun longTextWhoseTitleDoesNotParseStillPacks() {
        // The title is given as an object, yet the attachment still packs under the LongText type.
        val note = CustomAttachParser().parse("""{"messageType":63,"data":{"title":{"text":"Weekly notes"}}}""")
        assertEquals(CustomAttachmentType.LongText, JSON.parseObject(note.toJson(false)).getIntValue("messageType"))
    }

    @Test
    fun aiNoteWhoseTitleDoesNotParseGetsTheDefaultDigest() {
        // AppConfig is set up before parsing, which the other parser-only tests skip, because this
        // one reads the digest.
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        val note = CustomAttachParser().parse("""{"messageType":61,"data":{"title":{"text":"Plan"}}}""")
        // Without a usable title, the digest falls back to the default "[Ai note]Untitled note".
        assertEquals("[Ai note]Untitled note", (note as AINoteAttachment).digest)
    }
}
