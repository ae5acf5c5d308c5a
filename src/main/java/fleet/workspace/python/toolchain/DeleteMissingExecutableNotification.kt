/*
 * Deletes the given missing-executable notification payload in the shared part of a database
 * change, as a callable taking a ChangeScope.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.shared
import fleet.python.common.PythonMissingToolchainExecutableNotificationPayload

internal class DeleteMissingExecutableNotification(private val notification: PythonMissingToolchainExecutableNotificationPayload) : (ChangeScope) -> Unit {
  override operator fun invoke(change: ChangeScope) {
    change.shared { delete(notification) }
  }
}
