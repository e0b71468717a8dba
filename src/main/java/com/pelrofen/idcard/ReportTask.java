/*
 * Runs IdCardScanSdk.report() on a background thread and logs any exception instead of letting it
 * escape.
 */
package com.pelrofen.idcard;

import com.valmelix.logger.Logger;

final class ReportTask implements Runnable
{
  private IdCardScanSdk sdk;

  ReportTask(IdCardScanSdk sdk)
  {
    this.sdk = sdk;
  }

  public final void run()
  {
    try
    {
      this.sdk.report();
      return;
    }
    catch (Exception e)
    {
      Logger.printStackTrace(e);
    }
  }
}
