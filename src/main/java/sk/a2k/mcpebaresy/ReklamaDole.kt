/*
 * Logs a message, then asks reklamaObject, when it is non-null, to add into aca at a fixed view
 * id.
 */
package sk.a2k.mcpebaresy

fun pridajReklamuDole() {
    logD("pred pridaj reklamu")
    reklamaObject?.pridajReklamu(aca, R.id.reklamaDole1)
}
