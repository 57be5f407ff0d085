/*
 * Timer task that calls CalcForm.recalculate(false) on each tick, so the form redraws only when an
 * input changed.
 */
package tordevik;

import java.util.TimerTask;

final class RecalcTask extends TimerTask {
   private final CalcForm owner;

   RecalcTask(CalcForm owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.recalculate(false);
   }
}
