// Stand-in for Fleet's fleet.schema.protocol: a setting's file path.
package fleet.schema.protocol

data class AbsoluteExistingFilePath(val path: String)
