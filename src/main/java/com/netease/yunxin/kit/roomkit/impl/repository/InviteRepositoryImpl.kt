/*
 * Exposes the room invitation and call requests on `remote` as suspend functions, each of which
 * switches to Dispatchers.IO, sends the request and returns whatever the remote call returns.
 * Credentials come from the AuthorizationProvider passed in, to which the class delegates, so
 * appKey and authorization are read each time a request runs. The methods prefixed with app, plus
 * rejectInvite and callOutRoomSystem, send authorization without appKey. Requests that need a body
 * build a string-keyed map, and the rest pass the identifiers directly.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.api.model.NERoomSystemDevice
import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Interface delegation forwards AuthorizationProvider members to the constructor argument, which
 * is also exposed as the overriding property.
 */
internal class InviteRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    InviteRepository, AuthorizationProvider by authorizationProvider {

  override suspend fun callByNumber(
      roomUuid: String,
      phoneNumber: String,
      countryCode: String,
      name: String?
  ) =
      withContext(Dispatchers.IO) {
        // A null name is sent as an empty string, so the name key is always present in the body.
        remote.callByNumber(
            appKey,
            authorization,
            roomUuid,
            mapOf(
                "phoneNumber" to phoneNumber,
                "countryCode" to countryCode,
                "name" to (name ?: ""))) // 默认留空
      }

  override suspend fun callByUserUuids(roomUuid: String, userUuids: List<String>) =
      withContext(Dispatchers.IO) {
        // The whole list goes under one key, and an empty list is forwarded unchanged.
        remote.callByUserUuids(
            appKey,
            authorization,
            roomUuid,
            mapOf("userUuids" to userUuids))
      }

  override suspend fun appCallByUserUuids(roomUuid: String, userUuids: List<String>) =
      withContext(Dispatchers.IO) {
        remote.appCallByUserUuids(
            authorization,
            roomUuid,
            mapOf("userUuids" to userUuids))
      }

  override suspend fun callByUserUuid(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) {
        remote.callByUserUuid(appKey, authorization, roomUuid, userUuid)
      }

  override suspend fun appCallByUserUuid(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) { remote.appCallByUserUuid(authorization, roomUuid, userUuid) }

  override suspend fun removeCall(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) { remote.removeCall(appKey, authorization, roomUuid, userUuid) }

  override suspend fun appRemoveCall(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) { remote.appRemoveCall(authorization, roomUuid, userUuid) }

  override suspend fun cancelCall(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) { remote.cancelCall(appKey, authorization, roomUuid, userUuid) }

  override suspend fun appCancelCall(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) { remote.appCancelCall(authorization, roomUuid, userUuid) }

  override suspend fun hangUpCall(roomUuid: String, userUuid: String) =
      withContext(Dispatchers.IO) { remote.hangUpCall(appKey, authorization, roomUuid, userUuid) }

  override suspend fun rejectInvite(roomUuid: String) =
      withContext(Dispatchers.IO) { remote.rejectInvite(authorization, roomUuid) }

  override suspend fun callOutRoomSystem(roomUuid: String, device: NERoomSystemDevice) =
      withContext(Dispatchers.IO) {
        // The protocol is sent as its value field, the address under the deviceAddr key, and a
        // null device name as an empty string.
        remote.callOutRoomSystem(
            authorization,
            roomUuid,
            mapOf(
                "protocol" to device.protocol.value,
                "deviceAddr" to device.deviceAddress,
                "name" to (device.name ?: "")))
      }
}
