/*
 * Shows a missing-executable notification for one settings key on one host, reusing a matching one
 * if present. Within the shared change it finds payloads by settings key and keeps the one whose
 * host matches. If there is none, it creates a payload with host, key and title and passes it to
 * sharedNotification. Either way, the returned entity is the result.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import fleet.api.HostId
import fleet.common.notifications.sharedNotification
import fleet.common.settings.SettingsKey
import fleet.kernel.shared
import fleet.python.common.PythonMissingToolchainExecutableNotificationPayload
import fleet.schema.protocol.AbsoluteExistingFilePath
import fleet.util.singleOrNullOrThrow

internal class ShowMissingExecutableNotification(
  private val settingsKey: SettingsKey<AbsoluteExistingFilePath>,
  private val hostId: HostId,
  private val errorTitle: String,
) : (ChangeScope) -> Entity {
  override fun invoke(change: ChangeScope): Entity = change.shared {
    val existingNotification = PythonMissingToolchainExecutableNotificationPayload.settingsKeyAttr.entities(settingsKey.key)
      .singleOrNullOrThrow { it.hostId == hostId }

    // A reused notification keeps its old title, because errorTitle is written only into a newly
    // created payload.
    existingNotification ?: sharedNotification(new(PythonMissingToolchainExecutableNotificationPayload) {
      it[PythonMissingToolchainExecutableNotificationPayload.hostIdAttr] = hostId
      it[PythonMissingToolchainExecutableNotificationPayload.settingsKeyAttr] = settingsKey.key
      it[PythonMissingToolchainExecutableNotificationPayload.titleAttr] = errorTitle
    })
  }
}
