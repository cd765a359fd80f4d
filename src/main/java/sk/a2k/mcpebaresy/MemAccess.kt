/*
 * Record of one storage: whether it is granted, its paths, folders and load flags.
 */
package sk.a2k.mcpebaresy

data class MemAccess(var exists:Boolean=false, val path:String?=null, var pathUniFile: UniFile?=null, var backupPathUniFile:UniFile?=null, val uuid:String="", var initialized : Boolean=false,var naplnSvetyFirstTime:Boolean=false)
