/*
 * Finds tool executables and runs actions with them, turning failures into notifications.
 * toolExecutableFlow runs a FindToolExecutable search for each value of the host's path setting.
 * executeSafe reruns its action while its error notification is retried.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.api.FileSystem
import fleet.api.HostId
import fleet.api.exists
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.common.topology.Host
import fleet.kernel.change
import fleet.kernel.query
import fleet.kernel.waitFor
import fleet.schema.protocol.AbsoluteExistingFilePath
import fleet.workspace.python.VenvEntity
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest

internal val logger = KotlinLogging.logger {}

fun toolExecutableFlow(
  settingsKey: SettingsKey<AbsoluteExistingFilePath>,
  projectRoot: SharedProjectRootEntity,
  executableName: String,
  hostId: HostId,
  errorTitle: String,
): Flow<FileAddress> = channelFlow {
  val find = FindToolExecutable(settingsKey, this, projectRoot, executableName, hostId, errorTitle)
  // collectLatest cancels the running search when the setting changes; coroutineScope gives find a
  // scope that ends with that search.
  query(ToolPathSettingQuery(hostId, settingsKey)).collectLatest { coroutineScope { find(this, it.path) } }
}

suspend fun <T> executeSafe(executable: FileAddress, title: String, action: suspend () -> T): T? {
  while (true) {
    try {
      return action()
    }
    catch (e: Exception) {
      // Cancellation is rethrown, so cancelling the caller ends the loop instead of raising a
      // notification.
      if (e is CancellationException) throw e
      val notification = change(ShowToolchainErrorNotification(executable, title, e.message ?: e.toString()))
      waitFor(ErrorNotificationDismissedOrRetried(notification))
      // A retried notification still exists, so the loop runs the action again; a dismissed one is
      // gone, so null is returned.
      if (!notification.exists()) return null
    }
  }
}

/**
 * Searches this JVM's own PATH in order and returns the first regular executable file; only the
 * host id comes from host.
 */
internal fun findExecutableOnPath(host: Host, name: String): FileAddress? =
  System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, name) }
    .firstOrNull { it.isFile && it.canExecute() }?.let { FileAddress(host.hostId, it.path) }

/**
 * Takes the first venv, in set order, whose bin holds a file of that name, checking only that the
 * file exists.
 */
internal fun findExecutableInVenvs(fs: FileSystem, venvs: Set<VenvEntity>, name: String): FileAddress? =
  venvs.map { it.address.copy(path = "${it.address.path}/bin/$name") }.firstOrNull { fs.exists(it.path) }
