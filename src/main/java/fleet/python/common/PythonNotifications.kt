/*
 * Declares the entity types behind two Python toolchain notifications. One is for an error from
 * running a toolchain executable and is found by that executable's address. The other is for a
 * missing executable and is found by host and settings key.
 */
package fleet.python.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.api.HostId

data class PythonToolchainErrorNotificationPayload(val eid: Int) : Entity {
    val description by descriptionAttr
    /**
     * The tests set this to true to make executeSafe run its action again; deleting the entity
     * instead makes executeSafe give up and return null.
     */
    val waitingForRetry by waitingForRetryAttr

    companion object : EntityType<PythonToolchainErrorNotificationPayload>(PythonToolchainErrorNotificationPayload::class, ::PythonToolchainErrorNotificationPayload) {
        val titleAttr = attr<String>()
        val descriptionAttr = attr<String>()
        val executableAddressAttr = attr<FileAddress>()
        val waitingForRetryAttr = attr<Boolean>()
    }
}

data class PythonMissingToolchainExecutableNotificationPayload(val eid: Int) : Entity {
    val hostId by hostIdAttr

    companion object : EntityType<PythonMissingToolchainExecutableNotificationPayload>(PythonMissingToolchainExecutableNotificationPayload::class, ::PythonMissingToolchainExecutableNotificationPayload) {
        val hostIdAttr = attr<HostId>()
        val settingsKeyAttr = attr<String>()
        val titleAttr = attr<String>()
    }
}
