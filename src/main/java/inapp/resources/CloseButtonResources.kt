package inapp.resources

import com.elbetra.R

internal object CloseButtonResources {
    /** The bundled close icon, shown when the widget names none. */
    val defaultCloseIcon: Int = R.drawable.inapp_close_icon
}
