// Stand-in for Fleet's fleet.common.notifications: a notification is printed.
package fleet.common.notifications

import com.jetbrains.rhizomedb.Entity

fun <T : Entity> sharedNotification(payload: T): T = payload.also { println("Notification: $it") }
