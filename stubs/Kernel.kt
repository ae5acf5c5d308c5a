// Stand-in for Fleet's fleet.kernel: changes to the in-memory store, and waiting on them.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

suspend fun <T> change(f: ChangeScope.() -> T): T = DB.change(f)

fun <T> ChangeScope.shared(f: ChangeScope.() -> T): T = f()

fun <T> query(f: () -> T): Flow<T> = DB.version.map { f() }.distinctUntilChanged()

suspend fun waitFor(condition: () -> Boolean) {
  query(condition).first { it }
}

suspend fun <T : Any> waitForNotNull(f: () -> T?): T = query(f).first { it != null }!!

suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T? =
  if (entities.all { it.exists() }) coroutineScope { body() } else null
