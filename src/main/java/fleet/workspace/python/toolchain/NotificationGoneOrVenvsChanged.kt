package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.exists
import fleet.common.fs.SharedProjectRootEntity
import fleet.workspace.python.VenvEntity

// True once the notification is gone or the venvs of the project root no longer match the given set.
internal class NotificationGoneOrVenvsChanged(
  private val notification: Entity,
  private val projectRoot: SharedProjectRootEntity,
  private val venvs: Set<VenvEntity>,
) : () -> Boolean {
  /**
   * Set comparison, so a venv added or removed wakes the wait, but not a reordering.
   */
  override fun invoke(): Boolean = !notification.exists() || (VenvEntity.projectRootAddressAttr.entities(projectRoot.fileAddress) != venvs)
}
