// Stand-in for Fleet's com.jetbrains.rhizomedb: an in-memory entity store.
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.MutableStateFlow

interface Entity

open class Mixin<E : Entity> {
  fun <T> attr() = Attribute<E, T>()
}

open class EntityType<E : Entity>(val kClass: KClass<E>, val create: (Int) -> E, vararg val mixins: Mixin<*>) : Mixin<E>()

class Attribute<E : Entity, T> {
  operator fun getValue(entity: Entity, property: KProperty<*>): T = synchronized(DB) {
    val values = checkNotNull(DB.entities[entity]) { "$entity does not exist" }
    values[this] as T
  }
}

object DB {
  internal val entities = LinkedHashMap<Entity, MutableMap<Attribute<*, *>, Any?>>()
  private var lastEid = 0
  private val scope = ChangeScope()
  val version = MutableStateFlow(0L)

  fun <T> change(f: ChangeScope.() -> T): T = synchronized(this) { scope.f().also { version.value++ } }

  internal fun <E : Entity> new(type: EntityType<E>): E = type.create(++lastEid).also { entities[it] = HashMap() }
}

class ChangeScope internal constructor() {
  fun <E : Entity> new(type: EntityType<E>, init: (E) -> Unit): E = DB.new(type).also(init)

  fun delete(entity: Entity) = DB.entities.remove(entity)

  operator fun <E : Entity, T> E.set(attr: Attribute<in E, T>, value: T) {
    checkNotNull(DB.entities[this]) { "$this does not exist" }[attr] = value
  }
}

fun Entity.exists(): Boolean = synchronized(DB) { this in DB.entities }

fun <E : Entity, T> entities(attr: Attribute<E, T>, value: T): Set<E> = synchronized(DB) {
  DB.entities.filterValues { attr in it && it[attr] == value }.keys.toSet() as Set<E>
}

@JvmName("attributeEntities")
fun <E : Entity, T> Attribute<E, T>.entities(value: T): Set<E> = entities(this, value)

fun <E : Entity, T> Attribute<E, T>.entity(value: T): E? = entities(value).singleOrNull()
