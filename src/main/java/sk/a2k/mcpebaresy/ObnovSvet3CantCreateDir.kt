package sk.a2k.mcpebaresy

import android.content.Context

class ObnovSvet3CantCreateDir(
    val context: Context
) : (Context) -> Unit{
    override fun invoke(p1: Context) {
        // Uses the constructor context, not the p1 argument.
        context.toast(context.getString(R.string.cantCreateSubDirMessage))
    }
}
