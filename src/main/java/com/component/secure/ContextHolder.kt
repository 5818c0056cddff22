/*
 * Takes a Context at construction but keeps no property from it.
 */
package com.component.secure

import android.content.Context

class ContextHolder(context: Context)
