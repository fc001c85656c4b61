/*
 * Reader-mode callback that reads a discovered tag and reports either a card record or an error
 * string to MainActivity.onNfcTagRead. IsoDep tags go through a chain of APDU exchanges, each
 * checked against NfcUtils.STATUS_OK; the chain ends with an NDEF message that is searched for a
 * TagRecordInfo. If the first exchange fails, the reader falls back to NfcUtils.readCardInfo. Tags
 * without IsoDep get a CardInfoRecord built from the tag id. Each failed step reports its own
 * error message.
 */
package app.support;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.widget.Toast;

import app.location.ApduCommands;

import app.nfc.NfcUtils;

import app.nfc2.CardInfoRecord;
import app.nfc2.NdefBaseRecord;
import app.nfc2.TagRecordInfo;

import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import java.io.IOException;
import java.util.ArrayList;

public final class NfcTagReader implements NfcAdapter.ReaderCallback
{
	private final MainActivity activity;

	public NfcTagReader(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTagDiscovered(final Tag tag)
	{
		MainActivity activity = this.activity;

		// Android calls onTagDiscovered off the UI thread, so the toast is posted with
		// runOnUiThread.
		if (!activity.isNfcReadEnabled())
			activity.runOnUiThread(() -> Toast.makeText(activity.activityContext, R.string.menuNfcStopped, Toast.LENGTH_SHORT).show());
		else
		{
			if (IsoDep.get(tag) != null)
			{
				try
				{
					byte[] command, response, lenBytes, data;
					short dataLen;
					IsoDep isoDep = IsoDep.get(tag);
					//Transceive timeout of 10 seconds
					isoDep.setTimeout(10000);
					isoDep.connect();

					command = NfcUtils.hexToBytes(String.format("", 0x07));
					response = isoDep.transceive(ApduCommands.concat(new byte[0], command,
							NfcUtils.EMPTY_BYTES));

					// A non-OK reply here is not an error: the else branch at the end falls back
					// to readCardInfo.
					if (NfcUtils.regionMatches(response, 0, NfcUtils.STATUS_OK, response.length))
					{
						command = NfcUtils.hexToBytes(String.format("", 0x02));
						response = isoDep.transceive(ApduCommands.concat(new byte[0], command,
								NfcUtils.CC_HEADER));

						if (NfcUtils.regionMatches(response, 0, NfcUtils.STATUS_OK, response.length))
						{
							response = isoDep.transceive(new byte[0]);

							// In this reply, bytes 0 and 1 carry a two-byte length and bytes 2 and
							// 3 carry the status.
							if (NfcUtils.regionMatches(response, 2, NfcUtils.STATUS_OK,
									2))
							{
								lenBytes = new byte[2];
								System.arraycopy(response, 0, lenBytes, 0, 2);
							} else
								lenBytes = new byte[0];

							if (lenBytes.length > 0)
							{
								// The two length bytes are sent back as the next command; with no
								// length, the NDEF-record error is reported instead.
								response = isoDep.transceive(ApduCommands.concat(new byte[0], lenBytes));

								if (NfcUtils.regionMatches(response, 0, NfcUtils.STATUS_OK, response.length))
								{
									dataLen = (short) 0;
									response = isoDep.transceive(new byte[0]);

									if (NfcUtils.regionMatches(response, 2,
											NfcUtils.STATUS_OK, 2))
										dataLen = (short) ((response[0] != (byte) 0) ? -1 : response[1]);

									if (dataLen != (byte) 0)
									{
										response = isoDep.transceive(new byte[0]);

										// The last two bytes are the status and everything before
										// them is payload; a 20-byte reply gives 18 data bytes.
										if (NfcUtils.regionMatches(
												response,
												response.length - 2,
												NfcUtils.STATUS_OK, 2))
										{
											data = new byte[response.length - 2];
											System.arraycopy(response, 0, data, 0, response.length - 2);
										} else
											data = new byte[0];

										if (data.length > 0)
										{
											TagRecordInfo cardInfo = null;
											try
											{
												// The first TagRecordInfo among the parsed records
												// is used. A FormatException leaves cardInfo null,
												// which is then reported as a card that is not
												// legible.
												ArrayList<NdefBaseRecord> list = ApduCommands.parseRecords
														(new NdefMessage(data).getRecords());
												for (NdefBaseRecord record : list)
												{
													if (record instanceof TagRecordInfo)
													{
														cardInfo = (TagRecordInfo) record;
														break;
													}
												}
											} catch (FormatException e)
											{ /*Unable to parse message*/}

											if (cardInfo != null)
												activity.onNfcTagRead(cardInfo, "");
											else
												activity.onNfcTagRead(null,
														activity.getString(R.string.errToastCardNotLegible));
										} else
											activity.onNfcTagRead(null,
													activity.getString(R.string.errToastNfcCouldntReadRecord));
									} else
										activity.onNfcTagRead(null,
												activity.getString(R.string.errToastNfcUnecessaryFile));
								} else
									activity.onNfcTagRead(null,
											activity.getString(R.string.errToastNfcCANMissmatch));
							} else
								activity.onNfcTagRead(null,
										activity.getString(R.string.errToastNfcNoNDEFRecord));
						} else
							activity.onNfcTagRead(null,
									activity.getString(R.string.errToastNfcInvalidNDEFMessage));
					} else
					{
						CardInfoRecord ciri = NfcUtils.readCardInfo(isoDep, tag.getTechList());
						if (ciri != null)
							activity.onNfcTagRead(ciri);
						else
							activity.onNfcTagRead(null, activity.getString(R.string.errToastNfcAppNotInstalled));
					}
					isoDep.close();
				} catch (IOException e)
				{
					activity.onNfcTagRead(null,
							activity.getString(R.string.errToastErrorCommTag));
					e.printStackTrace();
				}
				return;
			} else
			{
				// For a non-IsoDep tag, the record built from the tag is wrapped as a single NDEF
				// message and handed to findCardRecord.
				activity.onNfcTagRead(NfcUtils.findCardRecord(
						new NdefMessage[]{new CardInfoRecord(tag).toNdefMessage(tag.getId())}));
			}
		}
	}
}
