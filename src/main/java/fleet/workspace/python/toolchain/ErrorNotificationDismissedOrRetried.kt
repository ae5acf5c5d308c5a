/*
 * Condition that holds once the error notification entity no longer exists or has been flagged as
 * waiting for retry.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.exists
import fleet.python.common.PythonToolchainErrorNotificationPayload

internal class ErrorNotificationDismissedOrRetried(private val notification: PythonToolchainErrorNotificationPayload) : () -> Boolean {
  override operator fun invoke() = !notification.exists() || notification.waitingForRetry
}
