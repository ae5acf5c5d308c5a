/*
 * A virtual environment: its directory, whose bin findExecutableInVenvs searches for tools, and
 * its project root's address.
 */
package fleet.workspace.python

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress

data class VenvEntity(val eid: Int) : Entity {
    val address by addressAttr

    companion object : EntityType<VenvEntity>(VenvEntity::class, ::VenvEntity) {
        val addressAttr = attr<FileAddress>()
        val projectRootAddressAttr = attr<FileAddress>()
    }
}
