package sk.a2k.mcpebaresy

import android.content.Context

class ObnovSvet3CantCreateDir(
    val context: Context
) : (Context) -> Unit{
    override fun invoke(ctx: Context) {
        // Uses the constructor context, not the ctx argument.
        context.toast(context.getString(R.string.cantCreateSubDirMessage))
    }
}
