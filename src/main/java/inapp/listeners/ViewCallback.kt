package inapp.listeners

import android.view.View

/** Told of a view, e.g. the one that should have focus first. */
typealias ViewCallback = (View) -> Unit
