// Stand-in for Fleet's fleet.util.
package fleet.util

fun <T> Iterable<T>.singleOrNullOrThrow(predicate: (T) -> Boolean): T? =
  filter(predicate).also { check(it.size < 2) { "More than one match: $it" } }.singleOrNull()
