// Stand-in for Fleet's fleet.common.fs: the project's root.
package fleet.common.fs

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress

data class SharedProjectRootEntity(val eid: Int) : Entity {
  val fileAddress by fileAddressAttr

  companion object : EntityType<SharedProjectRootEntity>(SharedProjectRootEntity::class, ::SharedProjectRootEntity) {
    val fileAddressAttr = attr<FileAddress>()
  }
}
