package app.visibility;

import android.view.View;

import events.ViewActionListener;
import clicks.ButtonClicks;

public final class VisibleRunner implements ViewActionListener
{
  public final Runnable action;

  /**
   * A null action is accepted here and only throws once a view passes the check.
   */
  public VisibleRunner(Runnable action) {
    this.action = action;
  }

  @Override
  public void onViewEvent(View view, String iString) {
    // Runs the action only when the view passes the check
    if(ButtonClicks.shouldHandle(view))
      action.run();
  }
}
