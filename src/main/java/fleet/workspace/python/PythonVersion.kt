/*
 * Turns a toolchain's version text into a version ordered by major, then minor, then micro.
 */
package fleet.workspace.python

import fleet.toolchain.protocol.ToolchainDescription

data class PythonVersion(val major: Int, val minor: Int, val micro: Int) : Comparable<PythonVersion> {
    override fun compareTo(other: PythonVersion): Int = compareValuesBy(this, other, { it.major }, { it.minor }, { it.micro })

    companion object {
        // The first digits.digits(.digits) match anywhere in the text counts, so 'Python 3.10'
        // gives 3.10.0 and 'unknown' gives null.
        fun from(toolchain: ToolchainDescription): PythonVersion? = Regex("""(\d+)\.(\d+)(?:\.(\d+))?""").find(toolchain.version)?.destructured?.let { (major, minor, micro) ->
            PythonVersion(major.toInt(), minor.toInt(), micro.toIntOrNull() ?: 0)
        }
    }
}
