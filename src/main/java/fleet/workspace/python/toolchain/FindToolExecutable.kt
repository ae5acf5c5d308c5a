/*
 * Finds a tool executable on a host and sends the first address found to the channel, then
 * returns. A non-blank settings value that parses and exists on the host is used first; otherwise
 * PATH and then the project root's venvs are searched. Success deletes the matching
 * missing-executable notification, if there is one, before sending. Failure creates a notification
 * and suspends until the waitFor condition holds, then searches again.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.api.exists
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.common.topology.parseToFileAddress
import fleet.kernel.change
import fleet.kernel.waitFor
import fleet.kernel.waitForNotNull
import fleet.python.common.PythonMissingToolchainExecutableNotificationPayload
import fleet.schema.protocol.AbsoluteExistingFilePath
import fleet.util.singleOrNullOrThrow
import fleet.workspace.python.VenvEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive

/**
 * Invoked as a suspend function with a scope and the raw settings string.
 */
internal class FindToolExecutable(
  private val settingsKey: SettingsKey<AbsoluteExistingFilePath>,
  private val channel: ProducerScope<FileAddress>,
  private val projectRoot: SharedProjectRootEntity,
  private val executableName: String,
  private val hostId: HostId,
  private val errorTitle: String,
) : suspend (CoroutineScope, String) -> Unit {

  override suspend fun invoke(scope: CoroutineScope, fromSettings: String) {
    // Suspends until HostQuery yields a non-null host.
    val host = waitForNotNull(HostQuery(hostId))

    // An explicitly configured path wins if it parses and exists on the host.
    val executable = fromSettings.takeIf { !it.isBlank() }?.let {
      // A parse failure is only logged and gives null, so the lookup falls through to the PATH and
      // venv search.
      host.fs.parseToFileAddress(it)
        .onFailure { e -> logger.warn(e) { "Failed to parse path from settings $fromSettings" } }
        .getOrNull()
    }?.let { address ->
      if (host.fs.exists(address.path)) address else null
    }

    if (executable != null) {
      // singleOrNullOrThrow throws if more than one notification for this settings key matches
      // this host.
      entities(PythonMissingToolchainExecutableNotificationPayload.settingsKeyAttr, settingsKey.key)
        .singleOrNullOrThrow { it.hostId == hostId }
        ?.let { change(DeleteMissingExecutableNotification(it)) }
      channel.send(executable)
      return
    }

    // Otherwise search PATH and the project's venvs; when nothing is found, show a notification
    // and wait until something changes before searching again.
    while (true) {
      // Checked once per round, so a cancelled scope ends the loop without sending.
      if (!scope.isActive) return
      // This venv snapshot is also passed to the wait below, so the wait is tied to the venvs just
      // searched.
      val venvs = entities(VenvEntity.projectRootAddressAttr, projectRoot.fileAddress)
      // PATH wins; venvs are searched only when PATH gives null.
      val fromPath = findExecutableOnPath(host, executableName)
                     ?: findExecutableInVenvs(host.fs, venvs, executableName)
      if (fromPath != null) {
        entities(PythonMissingToolchainExecutableNotificationPayload.settingsKeyAttr, settingsKey.key)
          .singleOrNullOrThrow { it.hostId == hostId }
          ?.let { change(DeleteMissingExecutableNotification(it)) }
        channel.send(fromPath)
        return
      }
      val notification: Entity = change(ShowMissingExecutableNotification(settingsKey, hostId, errorTitle))
      // After the wait, the loop searches again.
      waitFor(NotificationGoneOrVenvsChanged(notification, projectRoot, venvs))
    }
  }
}
