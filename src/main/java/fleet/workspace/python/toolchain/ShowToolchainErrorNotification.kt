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
    val existingToolchain = PythonToolchainErrorNotificationPayload.executableAddressAttr.entity(executable)
    if (existingToolchain != null) {
      existingToolchain[PythonToolchainErrorNotificationPayload.titleAttr] = title
      existingToolchain[PythonToolchainErrorNotificationPayload.descriptionAttr] = desc
      existingToolchain[PythonToolchainErrorNotificationPayload.waitingForRetryAttr] = false
      existingToolchain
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
