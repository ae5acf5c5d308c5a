/*
 * A query giving the Host entity with the given host id, or null.
 */
package fleet.workspace.python.toolchain

import com.jetbrains.rhizomedb.entity
import fleet.api.HostId
import fleet.common.topology.Host

internal class HostQuery(private val hostId: HostId) : () -> Host? {
  override fun invoke(): Host? = Host.hostIdAttr.entity(hostId)
}
