/*
 * Timer tick that switches NFC reader mode on for a MainActivity and keeps the check running. When
 * the window has focus, NFC reading is enabled and the UI semaphore is free, it enables reader
 * mode for every listed tag technology with an NfcTagReader as callback and schedules the next
 * tick after 1000 ms. When focus or NFC reading is missing, it reschedules after intervalMs.
 */
package app.support;

import android.nfc.NfcAdapter;
import android.os.Bundle;

import es.gartetix.pgplanning.pgtime.MainActivity;

import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public final class NfcPresenceTask extends TimerTask
{
	private final MainActivity activity;
	/**
	 * Delay passed to scheduleNfcTask when the activity is unfocused or NFC reading is disabled.
	 */
	private final int intervalMs;

	public NfcPresenceTask(MainActivity activity, int presenceTask)
	{
		super();
		this.activity = activity;
		this.intervalMs = presenceTask;
	}

	@Override
	public void run()
	{
		final MainActivity activity = this.activity;
		Semaphore uiSemaphore = activity.uiSemaphore;

		if (activity.hasWindowFocus()
				&& activity.isNfcReadEnabled())
		{
			// If the semaphore is busy, the task returns without rescheduling itself. The enabled
			// flag is checked again once the permit is held, because it may have changed.
			if (uiSemaphore.tryAcquire())
			{
				try
				{
					if (activity.isNfcReadEnabled())
					{
						Bundle extras = new Bundle();
						// The tag presence check delay is set to 3000 ms.
						extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 3000);
						activity.nfcAdapter
								.enableReaderMode
										(activity,
												new NfcTagReader(activity),
												NfcAdapter.FLAG_READER_NFC_A |
														NfcAdapter.FLAG_READER_NFC_B |
														NfcAdapter.FLAG_READER_NFC_F |
														NfcAdapter.FLAG_READER_NFC_V |
														NfcAdapter.FLAG_READER_NFC_BARCODE |
														NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, /*Disable default sounds*/
												extras);

						activity.scheduleNfcTask(1000);
					}
				} finally
				{
					uiSemaphore.release();
				}
				return;
			} else
				return;
		}

		activity.scheduleNfcTask(intervalMs);
	}
}
