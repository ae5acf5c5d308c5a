// Stand-in for Fleet's fleet.toolchain.protocol: a found interpreter.
package fleet.toolchain.protocol

open class ToolchainDescription(val path: String, val version: String)
