package com.component.secure;

import androidx.core.util.ObjectsCompat;

import io.reactivex.rxjava3.functions.Consumer;

public final class ReportConsumer implements Consumer<Object> {
   public final ScreenActionMonitor monitor;

   public ReportConsumer(ScreenActionMonitor monitor) {
      this.monitor = monitor;
   }

   /**
    * The value is only checked for null, and onScreenAction always receives null.
    */
   @Override
   public final void accept(Object value) {
       ObjectsCompat.requireNonNull(value);
       ScreenActionMonitor.onScreenAction(this.monitor, null);
   }
}
