/*
 * Creates or refreshes the error notification for one toolchain executable within a shared change,
 * keyed by the executable's file address. An existing payload is updated with the new title and
 * description. Otherwise a new payload is created and registered through sharedNotification. This
 * way a repeated call for the same executable updates one entity rather than adding a second.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import fleet.api.FileAddress
import fleet.common.notifications.sharedNotification
import fleet.kernel.shared
import fleet.python.common.PythonToolchainErrorNotificationPayload

internal class ShowToolchainErrorNotification(
  private val executable: FileAddress,
  private val title: String,
  private val desc: String,
) : (ChangeScope) -> PythonToolchainErrorNotificationPayload {
  override fun invoke(change: ChangeScope): PythonToolchainErrorNotificationPayload = change.shared {
    val existingNotification = PythonToolchainErrorNotificationPayload.executableAddressAttr.entity(executable)
    if (existingNotification != null) {
      existingNotification[PythonToolchainErrorNotificationPayload.titleAttr] = title
      existingNotification[PythonToolchainErrorNotificationPayload.descriptionAttr] = desc
      // Resetting this flag makes ErrorNotificationDismissedOrRetried report false again while the
      // entity still exists.
      existingNotification[PythonToolchainErrorNotificationPayload.waitingForRetryAttr] = false
      existingNotification
    }
    else {
      new(PythonToolchainErrorNotificationPayload) {
        it[PythonToolchainErrorNotificationPayload.titleAttr] = title
        it[PythonToolchainErrorNotificationPayload.descriptionAttr] = desc
        it[PythonToolchainErrorNotificationPayload.executableAddressAttr] = executable
        it[PythonToolchainErrorNotificationPayload.waitingForRetryAttr] = false
      }.also {
        sharedNotification(it)
      }
    }
  }
}
