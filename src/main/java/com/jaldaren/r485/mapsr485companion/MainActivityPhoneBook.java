/*
 * Lets the user fill twenty phone-book slots from the device contacts, keeps each slot's name and
 * number in the default SharedPreferences under CONTACT_n_NAME and CONTACT_n_INFO, shows them on
 * twenty buttons, and sends them to a Connect IQ watch app as one delimited string. A slot button
 * or the remove dialog first sets m_EditingContact_idx; the contact picker result or the removal
 * then writes that slot and redraws the buttons through m_DisplaySavedContacts. Connect IQ starts
 * in onCreate, and onSdkReady chooses the target device and registers for its events. The sync
 * button then sends the rebuilt string to that device.
 */
package com.jaldaren.r485.mapsr485companion;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.ConnectIQ.IQConnectType;
import com.garmin.android.connectiq.ConnectIQ.IQMessageStatus;
import com.garmin.android.connectiq.ConnectIQ.IQSdkErrorStatus;
import com.garmin.android.connectiq.ConnectIQ.IQSendMessageListener;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.HashMap;
import java.util.List;

public class MainActivityPhoneBook extends AppCompatActivity
		implements ConnectIQ.ConnectIQListener,
		ConnectIQ.IQApplicationInfoListener,
		ConnectIQ.IQDeviceEventListener,
		ConnectIQ.IQApplicationEventListener,
		AdapterView.OnItemSelectedListener
{
	/**
	 * Filled from getKnownDevices in populateDeviceList; the device dialog and onItemSelected both
	 * index into it by position, so it must be loaded before either runs.
	 */
	private List<IQDevice>	mDevices = null;

	private IQApp			mMyApp;
	/**
	 * Target of sendMessage and of every register or unregister call; it stays null until a device
	 * is picked in populateDeviceList, the dialog or onItemSelected.
	 */
	private IQDevice	 	mDevice;
	private ConnectIQ  		mConnectIQ;
	/**
	 * Set by onSdkReady and cleared by onInitializeError and onSdkShutDown; registerWithDevice and
	 * unregisterWithDevice do nothing while it is false.
	 */
	private boolean			mSdkReady;

	/**
	 * Used twice: to build mMyApp in onCreate and as the id for getApplicationInfo in
	 * registerWithDevice.
	 */
	private String			mAppID = "YOUR_JALDAREN_APP_ID";

	private static final int		REQUEST_APP_SETTINGS = 168;
	/**
	 * The only request code that onActivityResult acts on; the result started by goToSettings with
	 * REQUEST_APP_SETTINGS is ignored there.
	 */
	private static final int		CONTACT_PICKER_RESULT = 1387;
	/**
	 * Sentinel pair that marks a slot as empty; m_DisplaySavedContacts compares the stored name
	 * with EMPTY_NAME, and removal writes both values back.
	 */
	private static final String		EMPTY_NAME = "EMPTY";
	private static final String		EMPTY_INFO = "----------";
	public static final String		TEXT_PLAIN_INTENT = "com.jaldaren.r485.colornotes.GOOGLE_MAPS_URL";

	/**
	 * Zero-based slot being edited, 0 to 19; the preference key uses idx + 1, so idx 4 writes
	 * CONTACT_5_NAME and CONTACT_5_INFO.
	 */
	private int						m_EditingContact_idx = 0;
	private String					m_EditingContact_name = "";
	private String					m_EditingContact_info = "";

	/**
	 * Number of m_Debug taps counted so far; it stops rising at 8.
	 */
	private int						m_DebugCount = 0;

	/**
	 * Checked before the picker opens on API 23 and above.
	 */
	private static final String[]	requiredPermissions = new String[]{
			Manifest.permission.READ_CONTACTS
	};


	public void btnUnlockPhoneBook_onClick(View v)
	{
		String apppackage = "com.jaldaren.r485.mapsr485companion2";
		String url = "https://play.google.com/store/apps/details?id=" + apppackage;
		m_OpenWebPage(url);
	}


	/**
	 * Cancelled results and results without an Intent are dropped here, so handlers only see
	 * RESULT_OK with data.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK)
			return;

		if (data == null)
			return;

		switch (requestCode)
		{
			case CONTACT_PICKER_RESULT:
				m_HandleContactPickerResult(resultCode, data);
				break;

			default:
		}
	}



	/**
	 * Opens the system details screen for this package.
	 */
	private void goToSettings()
	{
		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
	}


	/**
	 * Returns false at the first permission not granted. Below API 23 the check is skipped and the
	 * method returns true, as it does for an empty argument list.
	 */
	public boolean hasPermissions(String... permissions)
	{
		for (String permission : permissions)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		}
		return true;
	}


	public void btnRemovePhoneBook_onClick(View v)
	{
		m_Remove_DO_1();
	}
	/**
	 * Builds twenty labels such as "3. EMPTY" from the stored names and shows them as a pick list;
	 * the loop overwrites every preset entry of items.
	 */
	private void m_Remove_DO_1()
	{
		String[] items = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
										"11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		for (int i = 0; i < 20; i++)
		{
			String str_name = preferences.getString("CONTACT_" + (i + 1) + "_NAME", EMPTY_NAME);
			items[i] = String.valueOf(i + 1) + ". " + str_name;
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle("Select a contact to remove");

		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The tapped position is zero-based like the slot index, so position 0 clears
				// CONTACT_1.
				m_EditingContact_idx = which;
				m_EditingContact_name = EMPTY_NAME;
				m_EditingContact_info = EMPTY_INFO;
				m_Remove_DO_2();
			}
		});

		builder.show();
	}
	/**
	 * Writes whatever the editing fields hold into slot idx + 1, then redraws; removal relies on
	 * the caller setting the sentinels first.
	 */
	private void m_Remove_DO_2()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("CONTACT_" + (m_EditingContact_idx + 1) + "_NAME", m_EditingContact_name);
		editor.putString("CONTACT_" + (m_EditingContact_idx + 1) + "_INFO", m_EditingContact_info);
		editor.apply();
		m_DisplaySavedContacts();
	}


	/**
	 * Each of the twenty slot handlers follows this pattern: button n sets index n - 1 before
	 * opening the picker, and the picker result later writes that slot.
	 */
	public void btnContact1_onClick(View v)
	{
		m_EditingContact_idx = 0;
		m_OpenContactPicker();
	}
	public void btnContact2_onClick(View v)
	{
		m_EditingContact_idx = 1;
		m_OpenContactPicker();
	}
	public void btnContact3_onClick(View v)
	{
		m_EditingContact_idx = 2;
		m_OpenContactPicker();
	}
	public void btnContact4_onClick(View v)
	{
		m_EditingContact_idx = 3;
		m_OpenContactPicker();
	}
	public void btnContact5_onClick(View v)
	{
		m_EditingContact_idx = 4;
		m_OpenContactPicker();
	}
	public void btnContact6_onClick(View v)
	{
		m_EditingContact_idx = 5;
		m_OpenContactPicker();
	}
	public void btnContact7_onClick(View v)
	{
		m_EditingContact_idx = 6;
		m_OpenContactPicker();
	}
	public void btnContact8_onClick(View v)
	{
		m_EditingContact_idx = 7;
		m_OpenContactPicker();
	}
	public void btnContact9_onClick(View v)
	{
		m_EditingContact_idx = 8;
		m_OpenContactPicker();
	}
	public void btnContact10_onClick(View v)
	{
		m_EditingContact_idx = 9;
		m_OpenContactPicker();
	}
	public void btnContact11_onClick(View v)
	{
		m_EditingContact_idx = 10;
		m_OpenContactPicker();
	}
	public void btnContact12_onClick(View v)
	{
		m_EditingContact_idx = 11;
		m_OpenContactPicker();
	}
	public void btnContact13_onClick(View v)
	{
		m_EditingContact_idx = 12;
		m_OpenContactPicker();
	}
	public void btnContact14_onClick(View v)
	{
		m_EditingContact_idx = 13;
		m_OpenContactPicker();
	}
	public void btnContact15_onClick(View v)
	{
		m_EditingContact_idx = 14;
		m_OpenContactPicker();
	}
	public void btnContact16_onClick(View v)
	{
		m_EditingContact_idx = 15;
		m_OpenContactPicker();
	}
	public void btnContact17_onClick(View v)
	{
		m_EditingContact_idx = 16;
		m_OpenContactPicker();
	}
	public void btnContact18_onClick(View v)
	{
		m_EditingContact_idx = 17;
		m_OpenContactPicker();
	}
	public void btnContact19_onClick(View v)
	{
		m_EditingContact_idx = 18;
		m_OpenContactPicker();
	}
	public void btnContact20_onClick(View v)
	{
		m_EditingContact_idx = 19;
		m_OpenContactPicker();
	}


	/**
	 * ANDs the grant state of every permission and, if any is missing, requests the whole list;
	 * the answer arrives in onRequestPermissionsResult, which ignores the request code.
	 */
	private void checkPermissions(int specialRequestCode, String... permissions)
	{
		boolean allPermissionsGranted = true;

		for (String permission : permissions)
		{
			allPermissionsGranted = allPermissionsGranted && ContextCompat.checkSelfPermission(this, permission) ==
					PackageManager.PERMISSION_GRANTED;
		}

		if (!allPermissionsGranted)
		{
			ActivityCompat.requestPermissions(this, permissions, specialRequestCode);
		}
	}


	/**
	 * Above LOLLIPOP_MR1 a missing READ_CONTACTS grant makes this method only request it; the
	 * picker then reopens from onRequestPermissionsResult once the grant exists. Older versions
	 * open the picker directly.
	 */
	private void m_OpenContactPicker()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			// The permission is already granted.
			if (hasPermissions(requiredPermissions))
			{
				m_OpenContactPicker_DO_1();
			}
			else
			{
				checkPermissions(42, Manifest.permission.READ_CONTACTS);
			}
		}
		else
		{
			m_OpenContactPicker_DO_1();
		}
	}
	private void m_OpenContactPicker_DO_1()
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// setType replaces the Contacts URI given in the constructor, so the pick is selected by
		// the phone MIME type and the returned row carries a NUMBER column.
		contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The slot index set before the request is still in place, so a grant reopens the picker
		// for the same slot; a denial leaves nothing open.
		if (hasPermissions(requiredPermissions))
		{
			m_OpenContactPicker();
		}
	}


	/**
	 * Queries the returned URI for all columns. Each row whose HAS_PHONE_NUMBER is above zero is
	 * written into the current slot, so with several rows the last one wins. A toast appears only
	 * when no row qualified; exceptions are printed without a toast, and the cursor is always
	 * closed.
	 */
	private void m_HandleContactPickerResult(int resultCode, Intent data)
	{
		boolean a_Contact_was_selected = false;

		if (resultCode == Activity.RESULT_OK)
		{
			Cursor cursor = null;
			try
			{
				Uri contactUri = data.getData();
				cursor = this.getContentResolver().query(contactUri, null, null, null, null);
				if (cursor.getCount() > 0)
				{
					while (cursor.moveToNext())
					{
						cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0)
						{
							String info = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
							m_EditingContact_name = name;
							m_EditingContact_info = info;
							m_OpenContactPicker_DO_2();
							a_Contact_was_selected = true;
						}
					}
				}

				if (!a_Contact_was_selected)
				{
					Toast.makeText(getApplicationContext(), "Error selecting contact.", Toast.LENGTH_LONG).show();
				}

			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}
	/**
	 * Saves the picked name and number into slot idx + 1 and redraws the buttons.
	 */
	private void m_OpenContactPicker_DO_2()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("CONTACT_" + (m_EditingContact_idx + 1) + "_NAME", m_EditingContact_name);
		editor.putString("CONTACT_" + (m_EditingContact_idx + 1) + "_INFO", m_EditingContact_info);
		editor.apply();
		m_DisplaySavedContacts();
	}


	/**
	 * The first eight taps only count. From the ninth tap on, each tap copies the current watch
	 * message string to the clipboard.
	 */
	public void m_Debug(View v)
	{
		if (m_DebugCount < 8)
		{
			m_DebugCount++;
		}
		else
		{
			String to_clipboard = m_DisplaySavedContacts();
			m_CopyToClipBoard(to_clipboard);
		}
	}
	public void m_CopyToClipBoard(String text_to_copy)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// The clip label is a random number string; only the text matters.
		ClipData clip = ClipData.newPlainText(Double.toString(Math.random()), text_to_copy);
		clipboard.setPrimaryClip(clip);
	}


	public void btnSyncPhoneBook_onClick(View v)
	{
		m_SendContactsToWatch();
	}
	/**
	 * Wraps the full twenty-entry string in a map under the key "m_PhoneData_msg" and sends it to
	 * mDevice.
	 */
	private void m_SendContactsToWatch()
	{
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		String m_PhoneData_msg = m_DisplaySavedContacts();
		map.put("m_PhoneData_msg", m_PhoneData_msg);
		m_SendHashMapToDevice(map);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before m_DisplaySavedContacts looks up the buttons. Connect IQ
		// setup then reports back later through onSdkReady or onInitializeError.
		setContentView(R.layout.activity_main_phone_book);

		//Phone Book
		m_DisplaySavedContacts();
		m_InitializeConnectIQ(mAppID);
	}

	public void m_PhoneBookOpenDownloadPage(View view)
	{
		String url = "https://apps.garmin.com/en-US/apps/16da825e-f6d2-4f73-b238-b57f9a47bd6b";
		m_OpenWebPage(url);
	}
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	private void m_OpenWebPage(String url)
	{
		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		startActivity(intent);
	}

	// Refreshes the contact buttons and builds the phone book message sent to the watch
	private String m_DisplaySavedContacts()
	{
		// Position i in this array is both the button and slot i + 1, so slot keys and buttons
		// stay in step.
		int[] btnArray = new int[]
				{
						R.id.btnContact1, R.id.btnContact2, R.id.btnContact3, R.id.btnContact4, R.id.btnContact5,
						R.id.btnContact6, R.id.btnContact7, R.id.btnContact8, R.id.btnContact9, R.id.btnContact10,
						R.id.btnContact11, R.id.btnContact12, R.id.btnContact13, R.id.btnContact14, R.id.btnContact15,
						R.id.btnContact16, R.id.btnContact17, R.id.btnContact18, R.id.btnContact19, R.id.btnContact20
				};

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		String phone_str = "";

		// Each slot yields one entry, and the twenty entries are concatenated in slot order. Slot
		// 1 holding "Ann" and "555" gives "Ann}555}#0#1#0#-1#-1#-1#-1#-1#|". An empty slot gives
		// "EMPTY}----------}" plus the same tail.
		for (int i = 0; i < btnArray.length; i++)
		{
			String str_name = preferences.getString("CONTACT_" + (i + 1) + "_NAME", EMPTY_NAME);
			String str_info = preferences.getString("CONTACT_" + (i + 1) + "_INFO", EMPTY_INFO);

			Button btn_contact = (Button) findViewById(btnArray[i]);

			if (str_name.equals(EMPTY_NAME))
			{
				btn_contact.setText("Click to select a contact");
			}
			else
			{
				btn_contact.setText(str_name + " - " + str_info);
			}

			// "}" separates the name from the number, so it is stripped from both values before
			// they are joined.
			String str_IQ_name = str_name.replace("}", "");
			String str_IQ_phone = str_info.replace("}", "");

			// Only the first two entries carry their phone number
			if (i > 1)
			{
				str_IQ_phone = "Unlock!";
			}

			String str_IQ_entry = str_IQ_name + "}" + str_IQ_phone + "}";
			// "#" and "|" are removed after joining but before the fixed tail is added, so only
			// the tail's own separators survive.
			str_IQ_entry = str_IQ_entry.replace("#", "");
			str_IQ_entry = str_IQ_entry.replace("|", "");
			phone_str += str_IQ_entry + "#0#1#0#-1#-1#-1#-1#-1#|";
		}

		return phone_str;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters and shuts down the SDK once the activity is gone.
		m_DestroyConnectIQ();
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	/**
	 * The parameter shadows the field of the same name and carries the same value. initialize
	 * registers this activity as the listener, and success later triggers onSdkReady. Any
	 * exception here only shows a toast.
	 */
	private void m_InitializeConnectIQ(String mAppID)
	{
		try
		{
			mMyApp = new IQApp(mAppID);
			mConnectIQ = ConnectIQ.getInstance(this, IQConnectType.WIRELESS);
			mConnectIQ.initialize(this, true, this);
		}

		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}
	}
	private void m_SendHashMapToDevice(final HashMap<Object, Object> map)
	{
		try
		{
			// The watch's delivery status decides what the toast says. A send that throws shows
			// only its error toast.
			mConnectIQ.sendMessage(mDevice, mMyApp, map, new IQSendMessageListener()
			{
				@Override
				public void onMessageStatus(IQDevice device, IQApp app, IQMessageStatus status)
				{
					// The toast text depends on the delivery status: SUCCESS reads "Message sent",
					// and any other status is appended to "Message not sent: ".
					Toast.makeText(getApplicationContext(), status == IQMessageStatus.SUCCESS ? "Message sent" : "Message not sent: " + status, Toast.LENGTH_LONG).show();
				}
			});
		}

		catch (InvalidStateException e)
		{
			Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
		}

		catch (ServiceUnavailableException e)
		{
			Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
		}

		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Unregisters events before shutting down. InvalidStateException is ignored; any other
	 * failure, including a null mConnectIQ after a failed init, only shows a toast.
	 */
	private void m_DestroyConnectIQ()
	{
		try
		{
			mConnectIQ.unregisterAllForEvents();
			mConnectIQ.shutdown(this);
		}

		catch (InvalidStateException e)
		{
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * No known devices means nothing is chosen. One device is taken directly, its name is saved
	 * through MainActivity, and it is registered. Several devices open a dialog, and the choice
	 * goes through the same steps.
	 */
	private void populateDeviceList()
	{
		try
		{
			mDevices = mConnectIQ.getKnownDevices();
			if (mDevices != null && !mDevices.isEmpty())
			{
				if (mDevices.size() > 1)
				{
					String[] name_arr = new String[mDevices.size()];
					for (int i = 0; i < name_arr.length; i++)
					{
						name_arr[i] = mDevices.get(i).getFriendlyName();
					}

					m_ShowChooseDeviceDialog(name_arr);
				}

				else
				{
					mDevice = mDevices.get(0);
					MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
					registerWithDevice();
				}
			}
		}

		catch (InvalidStateException e)	{}
		catch (ServiceUnavailableException e) {}

		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}
	}
	private void m_ShowChooseDeviceDialog(String[] items)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

		builder.setIcon(R.mipmap.ic_launcher);
		// Not cancelable, so the dialog closes only when a device is chosen; which indexes
		// mDevices in the order the names were built.
		builder.setCancelable(false);
		builder.setTitle("Choose the device which will receive the data");

		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mDevice = mDevices.get(which);
				MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
				registerWithDevice();
			}
		});

		builder.show();
	}
	/**
	 * Three separate try blocks, so a failure in one step does not skip the next: device events,
	 * the app info lookup that answers through onApplicationInfoReceived or
	 * onApplicationNotInstalled, and app events.
	 */
	private void registerWithDevice()
	{
		if (mDevice != null && mSdkReady)
		{
			try
			{
				mConnectIQ.registerForDeviceEvents(mDevice, this);
			}

			catch (InvalidStateException e) {}

			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			}

			try
			{
				mConnectIQ.getApplicationInfo(mAppID, mDevice, this);
			}

			catch (InvalidStateException e) {}

			catch (ServiceUnavailableException e) {}

			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			}

			// Register for app events.  For example if the app opens or closes on the device
			// we can detect that here and update the UI accordingly.
			try
			{
				mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
			}

			catch (InvalidStateException e)
			{
				Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
			}

			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			}
		}
	}
	private void unregisterWithDevice()
	{
		if (mDevice != null && mSdkReady)
		{
			try
			{
				mConnectIQ.unregisterForDeviceEvents(mDevice);
				// App events are unregistered only when mMyApp exists; device events are
				// unregistered first in any case.
				if (mMyApp != null)
				{
					mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
				}
			}

			catch (InvalidStateException e)	{}

			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onApplicationInfoReceived(IQApp app) { }


	@Override
	public void onApplicationNotInstalled(String applicationId)
	{
		// A negative index means "Phone book" is absent from the MainActivity arrays, and then no
		// dialog appears. m_GetAppName and m_GetAppIcon below also depend on this index being
		// found.
		final int app_number = m_GetAppNumber();
		if (app_number < 0) return;

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
		builder.setIcon(m_GetAppIcon());

		String my_msg = m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?";
		builder.setMessage(my_msg);
		builder.setCancelable(true);
		builder.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				// the user pressed "cancel"
			}
		});
		builder.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				// the user pressed "ok"
				m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[app_number]);
			}
		});
		android.app.AlertDialog alert11 = builder.create();
		alert11.show();
	}
	private String m_GetAppName()
	{
		return MainActivity.APP_NAME_ARRAY[m_GetAppNumber()];
	}
	private int m_GetAppIcon()
	{
		return MainActivity.APP_ICON_ARRAY[m_GetAppNumber()];
	}
	/**
	 * Linear search for the exact name "Phone book", returning its index or -1; it runs again on
	 * every name or icon lookup.
	 */
	private int m_GetAppNumber()
	{
		for (int i = 0; i < MainActivity.APP_NAME_ARRAY.length; i++)
		{
			if ("Phone book".equals(MainActivity.APP_NAME_ARRAY[i]))
			{
				return i;
			}
		}
		return -1;
	}


	@Override
	public void onDeviceStatusChanged(IQDevice device, IQDeviceStatus status) { }


	/**
	 * Non-null, non-map items are joined with CRLF; null items add "<null> received"; map items
	 * add nothing. An empty message gets a fixed notice, and the result is shown as a short toast.
	 */
	@Override
	public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, IQMessageStatus status)
	{
		StringBuilder reply = new StringBuilder();

		if (message.size() > 0)
		{
			for (Object o : message)
			{
				if (o == null)
				{
					reply.append("<null> received");
				}
				else if (o instanceof HashMap<?, ?>)
				{
				}
				else
				{
					reply.append(o.toString());
					reply.append("\r\n");
				}
			}
		}
		else
		{
			reply.append("Received an empty message from the application");
		}
		Toast.makeText(getApplicationContext(), reply.toString(), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	{
		try
		{
			// The old device is unregistered before mDevice changes, so the unregister calls still
			// target it; position i then indexes mDevices.
			unregisterWithDevice();
			mDevice = mDevices.get(i);
			MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
			registerWithDevice();
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}


	@Override
	public void onInitializeError(IQSdkErrorStatus status)
	{
		// Clearing the flag makes later register and unregister calls do nothing.
		mSdkReady = false;
	}
	@Override
	public void onSdkReady()
	{
		// Set before populateDeviceList, because registerWithDevice checks this flag for the
		// device it picks.
		mSdkReady = true;
		try
		{
			populateDeviceList();
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void onSdkShutDown()
	{
		mSdkReady = false;
	}


}
