package com.component.secure;

import io.reactivex.rxjava3.functions.Consumer;

public final class ReportConsumer implements Consumer<Object> {
   public final ScreenActionMonitor monitor;

   public ReportConsumer(ScreenActionMonitor monitor) {
      this.monitor = monitor;
   }

   /**
    * The value goes only to b_2.a, and onScreenAction always receives null.
    */
   @Override
   public final void accept(Object value) {
       ScreenActionMonitor monitor = this.monitor;
       android.support.v4.media.session.b_2.a(value);
       ScreenActionMonitor.onScreenAction(monitor, null);
   }
}
