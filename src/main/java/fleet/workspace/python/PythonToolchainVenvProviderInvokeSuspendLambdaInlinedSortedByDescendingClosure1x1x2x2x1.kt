/*
 * Orders toolchain descriptions from highest to lowest Python version by comparing b before a;
 * descriptions with a null version are placed at the end.
 */
package fleet.workspace.python

import fleet.toolchain.protocol.ToolchainDescription
import kotlin.comparisons.compareValues

class PythonToolchainVenvProviderInvokeSuspendLambdaInlinedSortedByDescendingClosure1x1x2x2x1<T : ToolchainDescription>(
    private val pythonVersion: PythonVersion.Companion,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(
            pythonVersion.from(b),
            pythonVersion.from(a)
        )
    }
}
