/*
 * Plain enum of six constants, APPLICATION through DROPBOX, with no fields or methods.
 */
package sk.a2k.mcpebaresy

enum class Cloudy {
    APPLICATION, EXTERNAL, SDCARD, USBOTG,
    GOOGLE, DROPBOX;
}
