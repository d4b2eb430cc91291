/*
 * Lets the user lay out up to nine data fields on a drawn watch-screen preview and export the
 * layout, either as a text code copied to the clipboard or as a ConnectIQ message. Settings live
 * in five parallel per-field integer lists plus a one-element model list, all kept in default
 * SharedPreferences. Every control change goes through m_EditCurrentItem, which writes the lists;
 * m_LoadSavedPreferences then pushes them back into the controls and redraws through
 * m_ProcessChange_WatchModel and m_DrawBackGround. A non-empty ROUTEMAKERFOR extra switches to
 * ConnectIQ mode, where onSdkReady, populateDeviceList and registerWithDevice pick a device before
 * sending.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own ConnectIQ listener for SDK state, app info, device events and app messages, and
 * as the item-selected listener for both spinners, so one instance receives every callback.
 */
public class MainActivityNine extends AppCompatActivity implements ConnectIQ.ConnectIQListener,
																		ConnectIQ.IQApplicationInfoListener,
																		ConnectIQ.IQDeviceEventListener,
																		ConnectIQ.IQApplicationEventListener,
																		AdapterView.OnItemSelectedListener{

	/**
	 * Set only when a ROUTEMAKERFOR extra starts the ConnectIQ path and null otherwise; the calls
	 * that use it sit behind a non-empty myAppID.
	 */
	private ConnectIQ mConnectIQ;
    /**
     * True from onSdkReady until onInitializeError or onSdkShutDown; registerWithDevice and
     * unregisterWithDevice do nothing while it is false.
     */
    private boolean mSdkReady;
    /**
     * Empty means clipboard mode; a non-empty value is the ConnectIQ app id from the launching
     * intent, turns export into sending, and decides which app name m_GetAppNumber looks up.
     */
    private String myAppID = "";
    /**
     * Wraps myAppID; built in m_InitializeConnectIQ and used as the target of sends and app-event
     * registration.
     */
    private IQApp mMyApp;
    /**
     * Known devices from the last populateDeviceList; positions from the choose-device dialog and
     * from onItemSelected index into it.
     */
    private List<IQDevice> mDevices;
    /**
     * Null until populateDeviceList, the choose-device dialog or onItemSelected assigns one.
     */
    private IQDevice mDevice;
    /**
     * Uptime in milliseconds of the last completed export, compared against 1000 ms in
     * btnAdd_onClick to drop repeated taps.
     */
    private long mLastClickTime = 0;

    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the main thread.
     */
    private Handler handler = new Handler();
	// Re-posts itself every five seconds
	private Runnable runnableCode = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(runnableCode, 5000);
		}
	};


	// ********** My variables START **********

	// Device
	private ArrayList<Integer> MyDeviceDimensions = new ArrayList<>();

	// Item to edit
	private float m_PreviewImage_X = 0f;
	/**
	 * With m_PreviewImage_X above, the rectangle the device screen occupies inside the container
	 * bitmap, in pixels; m_DrawBackGround writes it for the current shape and m_DrawItem places
	 * boxes relative to it.
	 */
	private float m_PreviewImage_Y = 0f;
	private float m_PreviewImage_W = 0f;
	private float m_PreviewImage_H = 0f;
	/**
	 * Spinner labels for the field editor; its size of ten, with the prompt at index 0, fixes the
	 * length every per-field list must have.
	 */
	private ArrayList<String> m_FieldList = new ArrayList<>();
	/**
	 * A single element holding the watch model spinner position, saved and loaded with the field
	 * lists.
	 */
	private ArrayList<Integer> m_Device = new ArrayList<>();
	/**
	 * These five lists run parallel to m_FieldList: index i belongs to spinner entry i, including
	 * the prompt entry at 0.
	 */
	private ArrayList<Integer> m_Ds = new ArrayList<>();		// display
	private ArrayList<Integer> m_Ls = new ArrayList<>();		// show label
	private ArrayList<Integer> m_Ss = new ArrayList<>();		// size
	private ArrayList<Integer> m_Xs = new ArrayList<>();		// pos X on screen
	private ArrayList<Integer> m_Ys = new ArrayList<>();		// pos y on screen

	// Fine tune target: 0 size, 1 X, 2 Y, -1 none
	private int m_FineTue_SXY = -1;


	// ********** My variables END  **********


	// ========= Unlock button onClick START =========
	@SuppressWarnings("unused")
	public void btnUnlockNine_onClick(View v)
	{
		// Builds the store listing address of a second package and hands it to m_OpenWebPage.
		String m_UrL = "https://play.google.com/store/apps/details?id=com.jaldaren.r485.mapsr485companion2";
		m_OpenWebPage(m_UrL);
	}
	// ========= Unlock button onClick END   =========


	// ********** Open a webpage START **********
	private void m_OpenWebPage(String webpage)
	{
		// The view intent goes to whichever installed app handles the address's scheme.
		Uri webpage2 = Uri.parse(webpage);
		Intent myWebIntent = new Intent(Intent.ACTION_VIEW, webpage2);
		startActivity(myWebIntent);
	}
	// ********** Open a webpage END   **********


	// ********** Save array START **********
	private void saveArray(ArrayList<Integer> ArrayToSave, String pvName_)
	{
		// Keys carry a _Nine_ suffix, so the name m_Ds stores its count under m_Ds_Nine__size and
		// its elements under m_Ds_Nine__0, m_Ds_Nine__1 and so on.
		String pvName = pvName_ + "_Nine_";
		SharedPreferences.Editor EditorSaveArray = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// The count is written first so loadArray knows how many element keys to read; keys beyond
		// a smaller new count stay stored but are never read.
		EditorSaveArray.putInt(pvName + "_size", ArrayToSave.size());

		for(int i=0;i<ArrayToSave.size();i++)
		{
			EditorSaveArray.remove(pvName + "_" + i);
			EditorSaveArray.putInt(pvName + "_" + i, ArrayToSave.get(i));
		}
		// commit writes synchronously before returning, so the values are stored by the time the
		// call ends, including the save made from onDestroy.
		EditorSaveArray.commit();
	}
	// ********** Save array END   **********


	// ********** Load Array START **********
	private ArrayList<Integer> loadArray(String pvName_)
	{
		String pvName = pvName_ + "_Nine_";
		ArrayList<Integer> pvArray = new ArrayList<>();
		SharedPreferences LoadArraySP = PreferenceManager.getDefaultSharedPreferences(this);

		// A missing count reads as 0 and yields an empty list, which m_CheckArrays treats as no
		// saved data.
		int size = LoadArraySP.getInt(pvName + "_size", 0);

		for(int i=0;i<size;i++)
			pvArray.add(LoadArraySP.getInt(pvName + "_" + i, 0));

		return pvArray;
	}
	// ********** Load Array END   **********


	// ********** Save arrays START **********
	private void m_SaveArrays()
	{
		// Each list is stored under its own field name, the same names m_LoadArrays reads back.
		saveArray(m_Device, "m_Device");
		saveArray(m_Ds, "m_Ds");
		saveArray(m_Ls, "m_Ls");
		saveArray(m_Ss, "m_Ss");
		saveArray(m_Xs, "m_Xs");
		saveArray(m_Ys, "m_Ys");
	}
	// ********** Save arrays END   **********


	// ********** Load arrays START **********
	private void m_LoadArrays()
	{
		// Each list is replaced by a new instance rather than filled in place.
		m_Device = loadArray("m_Device");
		m_Ds = loadArray("m_Ds");
		m_Ls = loadArray("m_Ls");
		m_Ss = loadArray("m_Ss");
		m_Xs = loadArray("m_Xs");
		m_Ys = loadArray("m_Ys");
	}
	// ********** Load arrays END   **********


	// ********** Check loaded arrays START **********
	private void m_CheckArrays()
	{
		// Check if arrays exists
		boolean m_ArraysExists = !m_Device.isEmpty() && (m_Ds.size()==m_FieldList.size()) && (m_Ls.size()==m_FieldList.size()) &&
								 (m_Ss.size()==m_FieldList.size())&& (m_Xs.size()==m_FieldList.size()) &&
								 (m_Ys.size()==m_FieldList.size());

		// If array doesn't exist, load default values
		if (!m_ArraysExists) m_Clear(true);

	}
	// ********** Check loaded arrays END   **********



	// ========= On CREATE START =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call below.
		setContentView(R.layout.activity_main_nine);

		// ********** My code START **********

		// Item to edit combo
		m_FieldList = new ArrayList<>();
		// Index 0 is a prompt, not a field: the field controls hide while it is selected and
		// export starts at index 1.
		m_FieldList.add("Choose an item...");
		m_FieldList.add("Field 1");
		m_FieldList.add("Field 2");
		m_FieldList.add("Field 3");
		m_FieldList.add("Field 4");
		m_FieldList.add("Field 5");
		m_FieldList.add("Field 6");
		m_FieldList.add("Field 7");
		m_FieldList.add("Field 8");
		m_FieldList.add("Field 9");

		// Spinner declaration
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, m_FieldList);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner sItemToEdit = findViewById(R.id.spnEditItem);
        sItemToEdit.setAdapter(adapterSpinner);
        // Registering this activity means the spinner's initial selection also reaches
        // onItemSelected, which refreshes the controls and the preview.
        sItemToEdit.setOnItemSelectedListener(this);


        // Load stored arrays of user choices
		m_LoadArrays();
		// Must run after m_FieldList is filled because list sizes are compared with it; on any
		// mismatch or an empty model list, every list including m_Device is reset to defaults.
		m_CheckArrays();

		// Watch model combo
		ArrayList<String> s_WatchModelList = new ArrayList<>();
		// Order matters: a position in this list is both the value stored in m_Device and the
		// index into dimensionsByDevice in m_ProcessChange_WatchModel.
		s_WatchModelList.add("D2 Bravo");
		s_WatchModelList.add("D2 Bravo titanium");
		s_WatchModelList.add("Edge 520");
		s_WatchModelList.add("Edge 820");
		s_WatchModelList.add("Edge 1000");
		s_WatchModelList.add("Epix");
		s_WatchModelList.add("Fenix 3");
		s_WatchModelList.add("Fenix 3 HR");
		s_WatchModelList.add("Fenix 5");
		s_WatchModelList.add("Fenix 5X");
		s_WatchModelList.add("Fenix 5S");
		s_WatchModelList.add("ANY ROUND WATCH");
		s_WatchModelList.add("Forerunner 230");
		s_WatchModelList.add("Forerunner 235");
		s_WatchModelList.add("Forerunner 630");
		s_WatchModelList.add("Forerunner 935");
		s_WatchModelList.add("Forerunner 735XT");
		s_WatchModelList.add("Forerunner 920XT");
		s_WatchModelList.add("ANY RECTANGULAR DEVICE");
		s_WatchModelList.add("Rino 7");
		s_WatchModelList.add("Vivoactive");
		s_WatchModelList.add("Vivoactive HR");

		// Spinner declaration
		ArrayAdapter<String> adapterSpinner_ = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, s_WatchModelList);
        adapterSpinner_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner sWatchModelList = findViewById(R.id.spnWatchModel);
        sWatchModelList.setAdapter(adapterSpinner_);
        // m_Device has at least one element here because m_CheckArrays resets it when empty, so
        // reading its first entry for the selection is in range.
        sWatchModelList.setOnItemSelectedListener(this);
		// Set current watch model
		sWatchModelList.setSelection(m_Device.get(0));

		// Event for SeekBar S
		SeekBar mySeekBar = findViewById(R.id.seekBarS);
		// All three callbacks ignore fromUser, so setProgress calls made by m_LoadSavedPreferences
		// and the fine-tune buttons are written back and refreshed through m_EditCurrentItem too;
		// a slider callback also makes that slider the fine-tune target.
		mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
				m_EditCurrentItem(R.id.seekBarS);
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				m_EditCurrentItem(R.id.seekBarS);
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_EditCurrentItem(R.id.seekBarS);
			}
		});
		// Event for SeekBar X
		SeekBar mySeekBarX = findViewById(R.id.seekBarX);
		// Same routing for the horizontal position, which makes fine-tune target 1.
		mySeekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
				m_EditCurrentItem(R.id.seekBarX);
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				m_EditCurrentItem(R.id.seekBarX);
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_EditCurrentItem(R.id.seekBarX);
			}
		});
		// Event for SeekBar Y
		SeekBar mySeekBarY = findViewById(R.id.seekBarY);
		// Same routing for the vertical position, which makes fine-tune target 2.
		mySeekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
				m_EditCurrentItem(R.id.seekBarY);
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				m_EditCurrentItem(R.id.seekBarY);
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_EditCurrentItem(R.id.seekBarY);
			}
		});

		// Process intent ----------
		Intent oIn = this.getIntent();
		// Returning here skips only the ConnectIQ setup; the editor is already fully wired above.
		if (oIn==null) return;

		// Check if call comes from Outdoor Master App
		String myAppID_ = oIn.getStringExtra("ROUTEMAKERFOR");
		// A null or empty extra keeps clipboard mode.
		if(myAppID_!=null)
			if (!myAppID_.isEmpty())
			{
				// Call comes from Outdoor Master
				myAppID = myAppID_;
				// Readiness is reported later through onSdkReady, which is where the device gets
				// chosen.
				m_InitializeConnectIQ();
				Button btnEncode = findViewById(R.id.btnEncode);
				// Only the label changes; btnAdd_onClick picks send or copy from myAppID, not from
				// this text.
				btnEncode.setText("Send");
			}


		// ********** My code END **********
    }
	// =========  On CREATE END  =========



	public void btnCheckBoxDisplayItem_onClick(View v)
	{
		// Layout click handler; through m_EditCurrentItem it also clears the fine-tune target,
		// since a checkbox has no slider to nudge.
		m_EditCurrentItem(R.id.chkDisplayItem);
	}
	/**
	 * Shows the fine-tune label and both buttons only while m_FineTue_SXY is 0, 1 or 2, with the
	 * label naming the slider; any other value hides all three.
	 */
	private void m_ManageFineTuneViews()
	{
		TextView lblNineFineTune = findViewById(R.id.lblNineFineTune);
		Button btnNineFineTune_plus = findViewById(R.id.btnNineFineTune_plus);
		Button btnNineFineTune_minus = findViewById(R.id.btnNineFineTune_minus);

		if (m_FineTue_SXY==0)
		{
			// S
			lblNineFineTune.setText("Fine tune\n(size)");
			lblNineFineTune.setVisibility(View.VISIBLE);
			btnNineFineTune_plus.setVisibility(View.VISIBLE);
			btnNineFineTune_minus.setVisibility(View.VISIBLE);
		}
		else if (m_FineTue_SXY==1)
		{
			// X
			lblNineFineTune.setText("Fine tune\n(horizontal position)");
			lblNineFineTune.setVisibility(View.VISIBLE);
			btnNineFineTune_plus.setVisibility(View.VISIBLE);
			btnNineFineTune_minus.setVisibility(View.VISIBLE);
		}
		else if (m_FineTue_SXY==2)
		{
			// Y
			lblNineFineTune.setText("Fine tune\n(vertical position)");
			lblNineFineTune.setVisibility(View.VISIBLE);
			btnNineFineTune_plus.setVisibility(View.VISIBLE);
			btnNineFineTune_minus.setVisibility(View.VISIBLE);
		}
		else
		{
			// None
			lblNineFineTune.setVisibility(View.INVISIBLE);
			btnNineFineTune_plus.setVisibility(View.INVISIBLE);
			btnNineFineTune_minus.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Nudges the slider chosen by m_FineTue_SXY up by one and writes the value through
	 * m_EditCurrentItem; with no target it does nothing.
	 */
	public void btnNineFineTune_plus_onClick(View v)
	{
		if (m_FineTue_SXY==0)
		{
			// S
			SeekBar mySeekBar = findViewById(R.id.seekBarS);
			// At the slider's maximum the value stays put, but the item is still rewritten and the
			// preview redrawn.
			if (mySeekBar.getProgress() < mySeekBar.getMax()) mySeekBar.setProgress(mySeekBar.getProgress() + 1);
			m_EditCurrentItem(R.id.seekBarS);
		}
		else if (m_FineTue_SXY==1)
		{
			// X
			SeekBar mySeekBarX = findViewById(R.id.seekBarX);
			if (mySeekBarX.getProgress() < mySeekBarX.getMax()) mySeekBarX.setProgress(mySeekBarX.getProgress() + 1);
			m_EditCurrentItem(R.id.seekBarX);
		}
		else if (m_FineTue_SXY==2)
		{
			// Y
			SeekBar mySeekBarY = findViewById(R.id.seekBarY);
			if (mySeekBarY.getProgress() < mySeekBarY.getMax()) mySeekBarY.setProgress(mySeekBarY.getProgress() + 1);
			m_EditCurrentItem(R.id.seekBarY);
		}
	}
	/**
	 * Mirror of the plus handler, stepping down and stopping at 0.
	 */
	public void btnNineFineTune_minus_onClick(View v)
	{
		if (m_FineTue_SXY==0)
		{
			// S
			SeekBar mySeekBar = findViewById(R.id.seekBarS);
			if (mySeekBar.getProgress() > 0) mySeekBar.setProgress(mySeekBar.getProgress() - 1);
			m_EditCurrentItem(R.id.seekBarS);
		}
		else if (m_FineTue_SXY==1)
		{
			// X
			SeekBar mySeekBarX = findViewById(R.id.seekBarX);
			if (mySeekBarX.getProgress() > 0) mySeekBarX.setProgress(mySeekBarX.getProgress() - 1);
			m_EditCurrentItem(R.id.seekBarX);
		}
		else if (m_FineTue_SXY==2)
		{
			// Y
			SeekBar mySeekBarY = findViewById(R.id.seekBarY);
			if (mySeekBarY.getProgress() > 0) mySeekBarY.setProgress(mySeekBarY.getProgress() - 1);
			m_EditCurrentItem(R.id.seekBarY);
		}
	}


	/**
	 * Unlike the display checkbox, this leaves the fine-tune target as it was.
	 */
	public void btnCheckBoxShowLabel_onClick(View v)
	{
		m_EditCurrentItem(R.id.chkShowLabel);
	}


	/**
	 * Writes the changed control into the list entry of the selected field, updates which slider
	 * fine-tune drives, then reloads every control from the lists and redraws. With the prompt at
	 * position 0 selected, writes land in entry 0, which export skips.
	 */
	private void m_EditCurrentItem(int ViewHasChanged)
	{
		Spinner sItemToEdit = findViewById(R.id.spnEditItem);
		CheckBox chkDisplayItem = findViewById(R.id.chkDisplayItem);
		CheckBox chkShowLabel = findViewById(R.id.chkShowLabel);
		SeekBar mySeekBar = findViewById(R.id.seekBarS);
		SeekBar mySeekBarX = findViewById(R.id.seekBarX);
		SeekBar mySeekBarY = findViewById(R.id.seekBarY);

		// ViewHasChanged is a view id; an id not listed here skips the write and only the refresh
		// below runs.
		switch (ViewHasChanged)
		{
			case R.id.chkDisplayItem:
				// Display item
				m_FineTue_SXY = -1;
				// Stored as 1 or 0, read back as checked when greater than 0.
				m_Ds.set(sItemToEdit.getSelectedItemPosition(), chkDisplayItem.isChecked() ? 1 : 0);
				break;

			case R.id.chkShowLabel:
				// Show label
				m_Ls.set(sItemToEdit.getSelectedItemPosition(), chkShowLabel.isChecked() ? 1 : 0);
				break;

			case R.id.seekBarS:
				// Size
				m_FineTue_SXY = 0;
				// The raw progress is stored; m_DrawItem uses it both as an index into the
				// device's font heights and as the exponent of the box width.
				m_Ss.set(sItemToEdit.getSelectedItemPosition(),   mySeekBar.getProgress());
				break;

			case R.id.seekBarX:
				// X on screen
				m_FineTue_SXY = 1;
				// m_DrawItem scales this by 0.01 of the free width, so 0 puts the box flush left,
				// 100 flush right and the default 50 centers it.
				m_Xs.set(sItemToEdit.getSelectedItemPosition(),   mySeekBarX.getProgress());
				break;

			case R.id.seekBarY:
				// Y on screen
				m_FineTue_SXY = 2;
				m_Ys.set(sItemToEdit.getSelectedItemPosition(),   mySeekBarY.getProgress());
				break;

			default:
				// No view changed
				break;
		}

		// Manage fine tune views
		m_ManageFineTuneViews();

		// Load saved preferences
		m_LoadSavedPreferences();
	}


	/**
	 * Pushes the stored state into every control and rebuilds the preview: first visibility for
	 * the selected field, then checkbox and slider values, then the watch model, which triggers
	 * drawing. Setting a checkbox does not fire its onClick handler, but setting a slider fires
	 * its change listener.
	 */
	private void m_LoadSavedPreferences()
	{
		// Item to edit combo
		final Spinner sItemToEdit = findViewById(R.id.spnEditItem);
		m_ProcessChange_EditItem(sItemToEdit);

		// Set values from user-made config
		// Display item
		CheckBox chkDisplayItem = findViewById(R.id.chkDisplayItem);
		CheckBox chkShowLabel = findViewById(R.id.chkShowLabel);
		SeekBar mySeekBar = findViewById(R.id.seekBarS);
		SeekBar mySeekBarX = findViewById(R.id.seekBarX);
		SeekBar mySeekBarY = findViewById(R.id.seekBarY);

		// Reading by the selected position needs every list to have m_FieldList's size, as
		// m_CheckArrays ensures at startup and m_Clear keeps.
		chkDisplayItem.setChecked(m_Ds.get(sItemToEdit.getSelectedItemPosition())>0);
		chkShowLabel.setChecked(m_Ls.get(sItemToEdit.getSelectedItemPosition())>0);
		mySeekBar.setProgress(m_Ss.get(sItemToEdit.getSelectedItemPosition()));
		mySeekBarX.setProgress(m_Xs.get(sItemToEdit.getSelectedItemPosition()));
		mySeekBarY.setProgress(m_Ys.get(sItemToEdit.getSelectedItemPosition()));

		// Watch model combo
		Spinner sWatchMode = findViewById(R.id.spnWatchModel);
		// Drawing happens here, after the values above are in place, so the preview shows the
		// current lists.
		m_ProcessChange_WatchModel(sWatchMode);
	}


	/**
	 * Records the selected model, picks its dimension table and redraws. Tables are rebuilt on
	 * every call and each holds ten values, so index size-1 is the shape code, size-2 the screen
	 * height and size-3 the screen width.
	 */
	private void m_ProcessChange_WatchModel(Spinner sWatchMode)
	{
		// Requires m_Device to be non-empty; set on index 0 of an empty list throws.
		m_Device.set(0, sWatchMode.getSelectedItemPosition());

		// Per-device dimensions: seven font heights, then screen width, screen height and shape code
		ArrayList<Integer> dmD2Bravo = new ArrayList<>();
		dmD2Bravo.add(22);
		dmD2Bravo.add(26);
		dmD2Bravo.add(29);
		dmD2Bravo.add(38);
		dmD2Bravo.add(60);
		dmD2Bravo.add(83);
		dmD2Bravo.add(116);
		dmD2Bravo.add(218);
		dmD2Bravo.add(218);
		// Shape code 0 makes m_DrawBackGround draw a full circle.
		dmD2Bravo.add(0);

		ArrayList<Integer> dmD2Bravo_Titanium = new ArrayList<>();
		dmD2Bravo_Titanium.add(22);
		dmD2Bravo_Titanium.add(26);
		dmD2Bravo_Titanium.add(29);
		dmD2Bravo_Titanium.add(38);
		dmD2Bravo_Titanium.add(60);
		dmD2Bravo_Titanium.add(83);
		dmD2Bravo_Titanium.add(116);
		dmD2Bravo_Titanium.add(218);
		dmD2Bravo_Titanium.add(218);
		dmD2Bravo_Titanium.add(0);

		ArrayList<Integer> dmEdge520 = new ArrayList<>();
		dmEdge520.add(17);
		dmEdge520.add(19);
		dmEdge520.add(22);
		dmEdge520.add(36);
		dmEdge520.add(39);
		dmEdge520.add(50);
		dmEdge520.add(56);
		dmEdge520.add(200);
		dmEdge520.add(265);
		dmEdge520.add(2);

		ArrayList<Integer> dmEdge820 = new ArrayList<>();
		dmEdge820.add(17);
		dmEdge820.add(19);
		dmEdge820.add(22);
		dmEdge820.add(36);
		dmEdge820.add(39);
		dmEdge820.add(50);
		dmEdge820.add(56);
		dmEdge820.add(200);
		dmEdge820.add(265);
		dmEdge820.add(2);

		ArrayList<Integer> dmEdge1000 = new ArrayList<>();
		dmEdge1000.add(17);
		dmEdge1000.add(19);
		dmEdge1000.add(22);
		dmEdge1000.add(36);
		dmEdge1000.add(42);
		dmEdge1000.add(56);
		dmEdge1000.add(70);
		dmEdge1000.add(240);
		dmEdge1000.add(400);
		dmEdge1000.add(2);

		ArrayList<Integer> dmEpix = new ArrayList<>();
		dmEpix.add(19);
		dmEpix.add(19);
		dmEpix.add(27);
		dmEpix.add(32);
		dmEpix.add(36);
		dmEpix.add(41);
		dmEpix.add(70);
		dmEpix.add(205);
		dmEpix.add(148);
		dmEpix.add(2);

		ArrayList<Integer> dmFenix3 = new ArrayList<>();
		dmFenix3.add(22);
		dmFenix3.add(26);
		dmFenix3.add(29);
		dmFenix3.add(38);
		dmFenix3.add(60);
		dmFenix3.add(83);
		dmFenix3.add(116);
		dmFenix3.add(218);
		dmFenix3.add(218);
		dmFenix3.add(0);

		ArrayList<Integer> dmFenix3HR = new ArrayList<>();
		dmFenix3HR.add(22);
		dmFenix3HR.add(26);
		dmFenix3HR.add(29);
		dmFenix3HR.add(38);
		dmFenix3HR.add(60);
		dmFenix3HR.add(83);
		dmFenix3HR.add(116);
		dmFenix3HR.add(218);
		dmFenix3HR.add(218);
		dmFenix3HR.add(0);

		ArrayList<Integer> dmFenix5 = new ArrayList<>();
		dmFenix5.add(26);
		dmFenix5.add(29);
		dmFenix5.add(34);
		dmFenix5.add(41);
		dmFenix5.add(36);
		dmFenix5.add(52);
		dmFenix5.add(58);
		dmFenix5.add(240);
		dmFenix5.add(240);
		dmFenix5.add(0);

		ArrayList<Integer> dmFenix5X = new ArrayList<>();
		dmFenix5X.add(26);
		dmFenix5X.add(29);
		dmFenix5X.add(34);
		dmFenix5X.add(41);
		dmFenix5X.add(36);
		dmFenix5X.add(52);
		dmFenix5X.add(58);
		dmFenix5X.add(240);
		dmFenix5X.add(240);
		dmFenix5X.add(0);

		ArrayList<Integer> dmFenix5S = new ArrayList<>();
		dmFenix5S.add(23);
		dmFenix5S.add(25);
		dmFenix5S.add(31);
		dmFenix5S.add(37);
		dmFenix5S.add(32);
		dmFenix5S.add(46);
		dmFenix5S.add(53);
		dmFenix5S.add(218);
		dmFenix5S.add(218);
		dmFenix5S.add(0);

		ArrayList<Integer> dmAnyRoundWatch = new ArrayList<>();
		dmAnyRoundWatch.add(23);
		dmAnyRoundWatch.add(25);
		dmAnyRoundWatch.add(31);
		dmAnyRoundWatch.add(37);
		dmAnyRoundWatch.add(32);
		dmAnyRoundWatch.add(46);
		dmAnyRoundWatch.add(53);
		dmAnyRoundWatch.add(218);
		dmAnyRoundWatch.add(218);
		dmAnyRoundWatch.add(0);

		ArrayList<Integer> dmForerunner_230 = new ArrayList<>();
		dmForerunner_230.add(19);
		dmForerunner_230.add(19);
		dmForerunner_230.add(24);
		dmForerunner_230.add(32);
		dmForerunner_230.add(47);
		dmForerunner_230.add(59);
		dmForerunner_230.add(104);
		dmForerunner_230.add(215);
		dmForerunner_230.add(180);
		// Shape code 1 draws a circle clipped top and bottom to the height over width ratio, here
		// 180 over 215.
		dmForerunner_230.add(1);

		ArrayList<Integer> dmForerunner_235 = new ArrayList<>();
		dmForerunner_235.add(19);
		dmForerunner_235.add(19);
		dmForerunner_235.add(24);
		dmForerunner_235.add(32);
		dmForerunner_235.add(47);
		dmForerunner_235.add(59);
		dmForerunner_235.add(104);
		dmForerunner_235.add(215);
		dmForerunner_235.add(180);
		dmForerunner_235.add(1);

		ArrayList<Integer> dmForerunner_630 = new ArrayList<>();
		dmForerunner_630.add(19);
		dmForerunner_630.add(19);
		dmForerunner_630.add(24);
		dmForerunner_630.add(32);
		dmForerunner_630.add(47);
		dmForerunner_630.add(59);
		dmForerunner_630.add(104);
		dmForerunner_630.add(215);
		dmForerunner_630.add(180);
		dmForerunner_630.add(1);

		ArrayList<Integer> dmForerunner_935 = new ArrayList<>();
		dmForerunner_935.add(19);
		dmForerunner_935.add(19);
		dmForerunner_935.add(24);
		dmForerunner_935.add(32);
		dmForerunner_935.add(47);
		dmForerunner_935.add(59);
		dmForerunner_935.add(104);
		dmForerunner_935.add(215);
		dmForerunner_935.add(180);
		dmForerunner_935.add(1);

		ArrayList<Integer> dmForerunner_735XT = new ArrayList<>();
		dmForerunner_735XT.add(15);
		dmForerunner_735XT.add(15);
		dmForerunner_735XT.add(21);
		dmForerunner_735XT.add(26);
		dmForerunner_735XT.add(36);
		dmForerunner_735XT.add(43);
		dmForerunner_735XT.add(67);
		dmForerunner_735XT.add(205);
		dmForerunner_735XT.add(148);
		// Shape code 2 draws a rectangle with the table's proportions, here 205 wide by 148 high.
		dmForerunner_735XT.add(2);

		ArrayList<Integer> dmForerunner_920XT = new ArrayList<>();
		dmForerunner_920XT.add(26);
		dmForerunner_920XT.add(29);
		dmForerunner_920XT.add(34);
		dmForerunner_920XT.add(41);
		dmForerunner_920XT.add(36);
		dmForerunner_920XT.add(52);
		dmForerunner_920XT.add(58);
		dmForerunner_920XT.add(240);
		dmForerunner_920XT.add(240);
		dmForerunner_920XT.add(0);

		ArrayList<Integer> dmAnyRectangularDevice = new ArrayList<>();
		dmAnyRectangularDevice.add(17);
		dmAnyRectangularDevice.add(19);
		dmAnyRectangularDevice.add(22);
		dmAnyRectangularDevice.add(36);
		dmAnyRectangularDevice.add(42);
		dmAnyRectangularDevice.add(56);
		dmAnyRectangularDevice.add(70);
		dmAnyRectangularDevice.add(240);
		dmAnyRectangularDevice.add(400);
		dmAnyRectangularDevice.add(2);

		ArrayList<Integer> dmRino_7 = new ArrayList<>();
		dmRino_7.add(17);
		dmRino_7.add(19);
		dmRino_7.add(22);
		dmRino_7.add(36);
		dmRino_7.add(42);
		dmRino_7.add(56);
		dmRino_7.add(70);
		dmRino_7.add(240);
		dmRino_7.add(400);
		dmRino_7.add(2);

		ArrayList<Integer> dmVivoActive = new ArrayList<>();
		dmVivoActive.add(19);
		dmVivoActive.add(19);
		dmVivoActive.add(27);
		dmVivoActive.add(32);
		dmVivoActive.add(36);
		dmVivoActive.add(41);
		dmVivoActive.add(70);
		dmVivoActive.add(205);
		dmVivoActive.add(148);
		dmVivoActive.add(2);

		ArrayList<Integer> dmVivoActive_HR = new ArrayList<>();
		dmVivoActive_HR.add(19);
		dmVivoActive_HR.add(22);
		dmVivoActive_HR.add(25);
		dmVivoActive_HR.add(28);
		dmVivoActive_HR.add(48);
		dmVivoActive_HR.add(54);
		dmVivoActive_HR.add(70);
		dmVivoActive_HR.add(148);
		dmVivoActive_HR.add(205);
		dmVivoActive_HR.add(2);


		// Array of arrays of field dimensions, indexed by the watch model spinner position
		ArrayList<ArrayList<Integer>> dimensionsByDevice = new ArrayList<>();
		// Order must match the watch model list in onCreate, because the spinner position selects
		// the table directly.
		dimensionsByDevice.add(dmD2Bravo);					//0
		dimensionsByDevice.add(dmD2Bravo_Titanium);			//1
		dimensionsByDevice.add(dmEdge520);					//2
		dimensionsByDevice.add(dmEdge820);					//3
		dimensionsByDevice.add(dmEdge1000);					//4
		dimensionsByDevice.add(dmEpix);						//5

		dimensionsByDevice.add(dmFenix3);					//6
		dimensionsByDevice.add(dmFenix3HR);					//7
		dimensionsByDevice.add(dmFenix5);					//8
		dimensionsByDevice.add(dmFenix5X);					//9
		dimensionsByDevice.add(dmFenix5S);					//10
		dimensionsByDevice.add(dmAnyRoundWatch);			//11

		dimensionsByDevice.add(dmForerunner_230);			//12
		dimensionsByDevice.add(dmForerunner_235);			//13
		dimensionsByDevice.add(dmForerunner_630);			//14
		dimensionsByDevice.add(dmForerunner_920XT);			//15
		dimensionsByDevice.add(dmForerunner_935);			//16
		dimensionsByDevice.add(dmForerunner_735XT);			//17

		dimensionsByDevice.add(dmAnyRectangularDevice);		//18
		dimensionsByDevice.add(dmRino_7);					//19

		dimensionsByDevice.add(dmVivoActive);				//20
		dimensionsByDevice.add(dmVivoActive_HR);			//21


		// Now get the current configuration
		MyDeviceDimensions = dimensionsByDevice.get(sWatchMode.getSelectedItemPosition());


		// Need to recreate the preview screen
		m_DrawBackGround();
	}


	/**
	 * Renders the device screen into a bitmap the size of the container, records where the screen
	 * lies in the m_PreviewImage fields, draws enabled fields on top and installs the bitmap as
	 * the container background. Returns without drawing while the container has no size yet, as
	 * before its first layout pass.
	 */
	private void m_DrawBackGround()
	{
		LinearLayout mRect = findViewById(R.id.rect);

		// Total size (minimum of the container)
		int m_Size = Math.min(mRect.getWidth(), mRect.getHeight());
		// m_Size is the side of the largest centered square: a 600 by 400 container gives m_Size
		// 400 and m_HorMid 100.
		if (m_Size<=0) return;
		int m_HorMid = (mRect.getWidth() - m_Size) / 2;


		// Black paint for the device screen
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);

		// Canvas parameter represent a blank canvas
		Bitmap bitmap = Bitmap.createBitmap(mRect.getWidth(), mRect.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);


		// Shape of device circle or anything else
		int MyShape = MyDeviceDimensions.get(MyDeviceDimensions.size()-1);
		int MyWatchResX = MyDeviceDimensions.get(MyDeviceDimensions.size()-3);
		int MyWatchResY = MyDeviceDimensions.get(MyDeviceDimensions.size()-2);
		// A shape code other than 0, 1 or 2 leaves a blank bitmap and keeps the previous preview
		// rectangle.
		if (MyShape==0)
		{
			// Circle
			canvas.drawCircle(m_HorMid + m_Size / 2, m_Size / 2, m_Size / 2, mPaint);
			// Store previews bitmap canvas dimensions for future use
			m_PreviewImage_X = m_HorMid;
			m_PreviewImage_Y = 0;
			m_PreviewImage_W = m_Size;
			m_PreviewImage_H = m_Size;
		}
		else if (MyShape==1)
		{
			// Semi-round: circle cut at top and bottom
			float m_ScaledHeight = (float)MyWatchResY/MyWatchResX * m_Size;
			// Example: a 215 by 180 screen in a 400 square gives a scaled height of about 334.9
			// and a shift of about 32.6 above and below.
			float m_VertShift = (m_Size - m_ScaledHeight) * 0.5f;

			mPaint.setColor(Color.rgb(0, 150, 150));
			// Teal fill first, then the black circle, then teal bands over the circle's top and
			// bottom, so only the clipped screen shape stays black.
			canvas.drawRect(m_HorMid + 1, 1, m_Size + m_HorMid, m_Size, mPaint);

			mPaint.setColor(Color.BLACK);
			canvas.drawCircle(m_HorMid + m_Size / 2, m_Size / 2, m_Size / 2, mPaint);

			// Cover the parts of the circle outside the screen height
			mPaint.setColor(Color.rgb(0, 150, 150));
			canvas.drawRect(m_HorMid + 1, 1, m_Size + m_HorMid, m_VertShift + 1, mPaint);
			canvas.drawRect(m_HorMid + 1, m_VertShift + 1 + m_ScaledHeight, m_Size + m_HorMid, m_Size, mPaint);

			// Store previews bitmap canvas dimensions for future use
			m_PreviewImage_X = m_HorMid;
			m_PreviewImage_Y = m_VertShift;
			m_PreviewImage_W = m_Size;
			m_PreviewImage_H = m_ScaledHeight;

		}
		else if (MyShape==2)
		{
			float m_VertShift;
			float m_ScaledWidth;
			float m_ScaledHeight;
			float m_HoriShift;
			// Rectangle
			if (MyWatchResX > MyWatchResY)
			{
				// Wider than tall: the width spans the square and the height is scaled and
				// centered vertically.
				m_ScaledHeight	= (float)MyWatchResY/MyWatchResX * m_Size;
				m_VertShift		= (m_Size - m_ScaledHeight)*0.5f;
				m_ScaledWidth	= (float)m_Size;
				m_HoriShift		= 0;
			}
			else
			{
				// Example: a 240 by 400 screen in a 400 square gets a width of 240 and a
				// horizontal shift of 80.
				m_ScaledWidth	= (float)MyWatchResX/MyWatchResY * m_Size;
				m_HoriShift		= (m_Size - m_ScaledWidth)*0.5f;
				m_ScaledHeight	= (float)m_Size;
				m_VertShift		= 0;
			}

			// Store preview image dimensions and position
			m_PreviewImage_X = m_HoriShift + m_HorMid;
			m_PreviewImage_Y = m_VertShift;
			m_PreviewImage_W = m_ScaledWidth;
			m_PreviewImage_H = m_ScaledHeight;

			// Uses the same one-pixel offset that m_DrawItem applies to its boxes.
			canvas.drawRect(m_HoriShift + 1 + m_HorMid, m_VertShift + 1, m_HoriShift + 1 + m_ScaledWidth + m_HorMid, m_VertShift + 1 + m_ScaledHeight, mPaint);

		}

		// Draw each item
		m_DrawItems(canvas);

		// The background is replaced on every draw with a drawable wrapping the new bitmap.
		mRect.setBackground(new BitmapDrawable(getResources(), bitmap));

	}


	// draw items over page
	private void m_DrawItems(Canvas canvas)
	{
		// Spinner entries supply each box's text with spaces turned into line breaks, so Field 3
		// prints on two lines.
		Spinner sItemToEdit = findViewById(R.id.spnEditItem);
		// Walks every entry, index 0 included; only entries whose display flag is above 0 are
		// drawn.
		for(int i = 0; i< m_Ds.size(); i++)
		{
			// only displayed items are drawn
			if (m_Ds.get(i)>0)
				m_DrawItem(canvas, sItemToEdit.getItemAtPosition(i).toString().replace(" ", "\n"), m_Ss.get(i), m_Xs.get(i), m_Ys.get(i), m_Ls.get(i)>0);
		}
	}


	// draw one item over page
	private void m_DrawItem(Canvas canvas, String FieldName, int sel_SizePerc, int sel_PosXPos_horizontal_perc, int sel_PosYPos_vertical_perc, boolean DisplayLabel)
	{
		// The box height follows the device's font height for the size step relative to the screen
		// height, the width grows 15 percent per size step, and the position is a percentage of
		// the space left over.
		Paint mPaint = new Paint();

		// box color
		mPaint.setColor(Color.WHITE);

		// Item font
		// Factor of change
		float TextHeightFactor = (float)MyDeviceDimensions.get(sel_SizePerc)/(float)MyDeviceDimensions.get(MyDeviceDimensions.size()-2);

		// Label or not
		String FieldNameToDraw;
		// Example with the index 0 table at size step 3: 38 over 218 gives 0.174 of the screen
		// height; with a label the index 0 font height is added, giving 60 over 218, about 0.275.
		if(DisplayLabel)
		{
			FieldNameToDraw = "(label)\n" + FieldName;
			TextHeightFactor = (MyDeviceDimensions.get(sel_SizePerc) + MyDeviceDimensions.get(0)) / (float)MyDeviceDimensions.get(MyDeviceDimensions.size()-2);
		}
		else
			FieldNameToDraw = "(no label)\n" + FieldName;

		// Positions are percentages, so 50 becomes 0.5.
		float mSelected_PosXPos_horizontal_perc = sel_PosXPos_horizontal_perc * 0.01f;
		float mSelected_PosYPos_vertical_perc = sel_PosYPos_vertical_perc * 0.01f;

		// Box height follows the font height, box width grows with the size step
		float mBoxHeight = TextHeightFactor * m_PreviewImage_H;
		// Example: a 400 square preview at size step 3 gives 400 times 0.25 times 1.15 cubed,
		// about 152 pixels wide.
		float mWidth = (float)(Math.min(m_PreviewImage_W,m_PreviewImage_H) * 0.25 * Math.pow(1.15, sel_SizePerc));

		// Scaling only the leftover space keeps the box inside the preview for percentages from 0
		// to 100 while the box is smaller than the preview.
		float mLeft = m_PreviewImage_X + mSelected_PosXPos_horizontal_perc * (m_PreviewImage_W - mWidth);
		float mTop = m_PreviewImage_Y + mSelected_PosYPos_vertical_perc * (m_PreviewImage_H - mBoxHeight);

		canvas.drawRect(mLeft + 1, mTop + 1, mLeft + 1 + mWidth, mTop + 1 + mBoxHeight, mPaint);

		mPaint.setColor(Color.BLUE);

		// Font height is a quarter of the smaller box side
		int m_textSize = (int)Math.min(mWidth/4.0f, mBoxHeight/4.0f);
		// Example: a 152 by 110 box gives a text size of 27, the cast dropping the fraction.
		mPaint.setTextSize(m_textSize);

		// Text starts a sixteenth of the width in from the left and one text size above the box's
		// middle, each further line one text size lower.
		drawMultilineText(canvas,
				mPaint,
				FieldNameToDraw,
				mLeft + mWidth/16.0f,
				mTop + mBoxHeight/2.0f - m_textSize,
				m_textSize);
	}


	/**
	 * Splits on newlines and draws each line lineHeight pixels below the previous one, with y as
	 * the first baseline.
	 */
	private void drawMultilineText(Canvas canvas, Paint paint, String str, float x, float y, int lineHeight)
	{
		Rect bounds = new Rect();
		String[] lines = str.split("\n");

		int max_i = lines.length;

		for (int i = 0; i < max_i; i++)
		{
			canvas.drawText(lines[i], x, y + lineHeight * i, paint);
			paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
		}

	}


	/**
	 * Shows the field controls only when a real field at a position above 0 is selected; picking
	 * the prompt also clears the fine-tune target and hides its buttons.
	 */
	private void m_ProcessChange_EditItem(Spinner sItemToEdit)
	{
		// Set values from user-made config
		// Display item
		CheckBox chkDisplayItem = findViewById(R.id.chkDisplayItem);
		CheckBox chkShowLabel = findViewById(R.id.chkShowLabel);
		TextView lblSPos = findViewById(R.id.lblSPos);
		TextView lblXPos = findViewById(R.id.lblXPos);
		TextView lblYPos = findViewById(R.id.lblYPos);
		SeekBar mySeekBar = findViewById(R.id.seekBarS);
		SeekBar mySeekBarX = findViewById(R.id.seekBarX);
		SeekBar mySeekBarY = findViewById(R.id.seekBarY);

		int AppearOrNot = View.INVISIBLE;
		if (sItemToEdit.getSelectedItemPosition()!=0) AppearOrNot = View.VISIBLE;

		// Make views appear or not
		chkDisplayItem.setVisibility(AppearOrNot);
		chkShowLabel.setVisibility(AppearOrNot);
		lblSPos.setVisibility(AppearOrNot);
		lblXPos.setVisibility(AppearOrNot);
		lblYPos.setVisibility(AppearOrNot);
		mySeekBar.setVisibility(AppearOrNot);
		mySeekBarX.setVisibility(AppearOrNot);
		mySeekBarY.setVisibility(AppearOrNot);

		// Reset fine tune
		if (sItemToEdit.getSelectedItemPosition()==0)
		{
			m_FineTue_SXY = -1;
			m_ManageFineTuneViews();
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}


	// =========== Clear button START =========
	public void btnClear_onClick(View v)
	{
		// Reset field settings but keep the watch model
		m_Clear(false);

		// Reloading pushes the defaults into the controls and redraws; nothing is saved until an
		// export or onDestroy.
		m_LoadSavedPreferences();
	}


	/**
	 * Rebuilds every per-field list with one entry per m_FieldList item: hidden, label on, size
	 * step 3 and centered at 50 by 50. With bAll the model list also resets to position 0.
	 */
	private void m_Clear(boolean bAll)
	{
		if(bAll)
		{
			m_Device = new ArrayList<>();
			m_Device.add(0);
		}

		m_Ds = new ArrayList<>();
		m_Ls = new ArrayList<>();
		m_Ss = new ArrayList<>();
		m_Xs = new ArrayList<>();
		m_Ys = new ArrayList<>();

		// item 0 is the "Choose an item..." entry
		for (int i = 0; i < m_FieldList.size(); i++)
		{
			m_Ds.add(0);
			m_Ls.add(1);
			m_Ss.add(3);
			m_Xs.add(50);
			m_Ys.add(50);
		}
	}
	// =========== Clear button END =========


	// ========= Send button onClick START =========
	public void btnAdd_onClick(View v)
	{
		// Prevent multi-click
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
		{
			// A tap within 1000 ms of the last finished export is ignored; the time updates only
			// at the end, so a dropped tap does not extend the window.
			return;
		}

		// Save preferences
		m_SaveArrays();

		// Encoded as "X#X#...;Y#Y#...;size#size#...;label#label#...;value;"
		String MyScreenConfString = "";
		int MyScreenConfString_Len = 0;
		String MyScreenConfString_D = "";
		String MyScreenConfString_L = "";
		String MyScreenConfString_X = "";
		String MyScreenConfString_Y = "";

		// i starts at 1, so the "Choose an item..." entry is skipped
		for (int i = 1; i < m_Ds.size(); i++)
		{
			// if item is displayed, gets the size, else -1
			if(m_Ds.get(i)>0)
				MyScreenConfString_D += m_Ss.get(i).toString() + "#";
			else
				MyScreenConfString_D += ("-1#");

			// Get the position
			MyScreenConfString_X += m_Xs.get(i).toString() + "#";
			MyScreenConfString_Y += m_Ys.get(i).toString() + "#";

			// Label flags are inverted on export: a shown label stored as 1 becomes 0 and a hidden
			// one becomes 1.
			MyScreenConfString_L += Integer.toString(Math.abs(m_Ls.get(i)-1)) + "#";

			// Sum of X positions, used for the last value
			MyScreenConfString_Len += (m_Xs.get(i));
		}
		// Example: nine fields all at X 50 sum to 450, giving 450 times 2 plus 7, which is 907.
		MyScreenConfString_Len = MyScreenConfString_Len*2 + 7;

		// Sections are X, Y, display, label and the derived number, each closed by a semicolon. A
		// shown field at X 50, Y 30, size 3 with its label adds 50# to X, 30# to Y, 3# to display
		// and 0# to the label section; a hidden field adds -1# to display.
		MyScreenConfString =
				MyScreenConfString_X + ";" +
				MyScreenConfString_Y + ";" +
				MyScreenConfString_D + ";" +
				MyScreenConfString_L + ";" +
				MyScreenConfString_Len + ";";


		// If no connection with Outdoor Master App
		if(myAppID.isEmpty())
		{
			// Copy the configuration to the clipboard
			m_CopyToClipBoard(MyScreenConfString);
			// The dialog only tells the user where to paste; the text is already on the clipboard.
			m_Dialog_Encoded();
		}
		else
		{// Connection with Outdoor master
			HashMap<Object, Object> myHashMap = new HashMap<>();
			myHashMap.put("m_NineLayout", MyScreenConfString);
			myHashMap.put("m_Unlock", 0);

			// The toast appears only when the send neither threw nor was refused; each failure
			// path in m_SendHashMapToDevice shows its own toast.
			if (m_SendHashMapToDevice(myHashMap))
				Toast.makeText(getApplicationContext(), "Sending data screen configuration", Toast.LENGTH_LONG).show();
		}

		mLastClickTime = SystemClock.elapsedRealtime();

	}
	// ========= Send button onClick END   =========


	// ========= Dialog encoded START =========
	public void m_Dialog_Encoded()
	{
		AlertDialog.Builder myDialogEncoded = new AlertDialog.Builder(this);
		myDialogEncoded.setTitle("Configuration copied to your clipboard!");
		myDialogEncoded.setIcon(R.mipmap.ic_launcher);
		myDialogEncoded.setMessage(
				"The data field configuration is succesfully encoded and copied to your clipboard. " +
						"Now follow these instructions:" + "\n\n" +

						"- Open the Garmin Connect Mobile app" + "\n" +
						"- Look for Garmin Devices on the menu" + "\n" +
						"- Choose your device" + "\n" +
						"- Then Connect IQ Apps" + "\n" +
						"- Then Data Fields" + "\n" +
						"- Then Nine" + "\n" +
						"- Then Settings" + "\n" +
						"- Remove all the content of \"Configuration code\"" + "\n" +
						"- Paste the text that we've just generated and click \"Done\"" + "\n" +
						"    (tap and hold the text box, then \"paste\")" + "\n"
		);
		myDialogEncoded.setCancelable(true);
		myDialogEncoded.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});

		AlertDialog myAlertDialog = myDialogEncoded.create();
		myAlertDialog.show();
	}
	// ========= Dialog encoded END   =========


	public void sendMessageToWatchAll()
	{
		HashMap<Object, Object> tempDict = new HashMap<>();
	}


	// ========= Copy encoded to clip board START =========
	public void m_CopyToClipBoard(String c)
	{
		// Gets a handle to the clipboard service
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Creates a new text clip
		ClipData clip = ClipData.newPlainText((Double.toString(Math.random())), c);
		// Set the clipboard's primary clip
		clipboard.setPrimaryClip(clip);
	}
	// ========= Copy encoded to clip board END   =========


    // When the view will not be shown
    @Override
    public void onDestroy()
	{
        // Both steps run after super.onDestroy; the field lists are saved on every destroy,
        // whether or not an export happened.
        super.onDestroy();

        // Close comms
		if(!myAppID.isEmpty())
			m_DestroyConnectIQ();

		// Save current configuration
		m_SaveArrays();
    }


    @Override
    public void onResume()
    {
        // Refreshes controls and preview on each resume; the preview draws only once the container
        // has a size.
        super.onResume();

		// Update on resume
		m_LoadSavedPreferences();
	}


	/**
	 * Returns false with a toast if setup throws; true means only that initialization was
	 * requested, with the result arriving at onSdkReady or onInitializeError.
	 */
	private boolean m_InitializeConnectIQ()
	{
		try
		{
    		mMyApp = new IQApp(myAppID);
    		mConnectIQ = ConnectIQ.getInstance(this, ConnectIQ.IQConnectType.WIRELESS);
    		mConnectIQ.initialize(this, true, this);
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}


	/**
	 * Returns true only when sendMessage neither throws nor reports a non-success status before it
	 * returns; each failure path shows its own toast and returns false.
	 */
	private boolean m_SendHashMapToDevice(HashMap<Object, Object> myHashMap)
	{
		try
		{
			// A message that can't go out, as to no watch, is refused before sendMessage returns.
			// A later delivery status is received but not acted on.
			final ConnectIQ.IQMessageStatus[] refused = {null};
			ConnectIQ.IQSendMessageListener listener = new ConnectIQ.IQSendMessageListener() {
				@Override
				public void onMessageStatus(IQDevice device, IQApp app, ConnectIQ.IQMessageStatus status)
				{
					if (status != ConnectIQ.IQMessageStatus.SUCCESS) refused[0] = status;
				}
			};
			mConnectIQ.sendMessage(mDevice, mMyApp, myHashMap, listener);
			if (refused[0] != null)
			{
				Toast.makeText(getApplicationContext(), "Message not sent: " + refused[0], Toast.LENGTH_LONG).show();
				return false;
			}
		}
		catch (InvalidStateException ex)
		{
			Toast.makeText(getApplicationContext(), "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
			return false;
		}
		catch (ServiceUnavailableException ex)
		{
			Toast.makeText(getApplicationContext(), "ConnectIQ service is unavailable.   Is Garmin Connect Mobile installed and running?", Toast.LENGTH_LONG).show();
			return false;
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}


	private void m_DestroyConnectIQ()
	{
		try
		{
			// Event registrations are dropped before the SDK is shut down for this context.
			mConnectIQ.unregisterAllForEvents();
			mConnectIQ.shutdown(this);
		}
		catch (InvalidStateException e)
		{
			// ignored
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}
	}


    /**
     * Populate the device list from the currently paired IQ devices.
     */
    private void populateDeviceList()
    {
    	try
    	{
            // If this throws, mDevices keeps its previous value; SDK-state failures return
            // silently and other errors toast.
            mDevices = mConnectIQ.getKnownDevices();
    	}
    	catch (InvalidStateException ex)
		{
			return;
		}
		catch (ServiceUnavailableException ex)
		{
			return;
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			return;
		}


    	// With no devices nothing is chosen and mDevice keeps its value; with several the user
    	// picks from a dialog, and a single device is taken directly.
    	if (mDevices != null && !mDevices.isEmpty())
        {
            if (mDevices.size() > 1)
            {
            	String[] deviceNames = new String[mDevices.size()];
            	for (int i = 0; i < deviceNames.length; i++) {
            		deviceNames[i] = mDevices.get(i).getFriendlyName();
            	}

        		m_ShowChooseDeviceDialog(deviceNames);
            }
			else
			{
				mDevice = mDevices.get(0);
				// The friendly name is stored through a static helper on MainActivity before
				// registering.
				MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
				registerWithDevice();
			}

        }
    }


	/**
	 * Not cancelable, so the dialog closes only when a device is chosen.
	 */
	private void m_ShowChooseDeviceDialog(String[] deviceNames)
	{
		// Ask the user to choose the device to send data to
		AlertDialog.Builder a_DialogBuilder = new AlertDialog.Builder(this);
		a_DialogBuilder.setIcon(R.mipmap.ic_launcher);
		a_DialogBuilder.setCancelable(false);

		a_DialogBuilder.setTitle("Choose the device which will receive the data");

		a_DialogBuilder.setItems(deviceNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item)
			{
				// item is the index of the chosen device
				mDevice = mDevices.get(item);

				MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
				registerWithDevice();
			}
		});
		a_DialogBuilder.show();
	}



    /**
     * Register for device status updates and app messages with the chosen device.
     */
    private void registerWithDevice()
	{
        // only register if we are pointed at a valid device and the ConnectIQ
        // SDK is initialized properly
		if (mDevice == null || !mSdkReady)
		{
            return;
        }

		// Each registration has its own try, so a failure in one step still lets the following
		// steps run.
		try
        {
        	mConnectIQ.registerForDeviceEvents(mDevice, this);
		}
		catch (InvalidStateException ex)
		{
			// ignored
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}

		// Ask for the app info on the device
		try
		{
			// The answer arrives through onApplicationInfoReceived or onApplicationNotInstalled.
			mConnectIQ.getApplicationInfo(myAppID, mDevice, this);
		}
		catch (InvalidStateException | ServiceUnavailableException ex)
		{
			// ignored
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}


		// Register to receive messages from the app on the device
		try
		{
			// Registers this activity for messages from the app on the device, which arrive at
			// onMessageReceived.
			mConnectIQ.registerForAppEvents(mDevice, mMyApp, this);
		}
		catch (InvalidStateException ex)
		{
			Toast.makeText(this, "ConnectIQ is not in a valid state", Toast.LENGTH_LONG).show();
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Unregister from device events and app messages of the chosen device.
	 */
	private void unregisterWithDevice()
	{
		// only unregister validate devices and if the ConnectIQ SDK is initialized properly
		if (mDevice == null || !mSdkReady) {
			return;
		}

		try {
			// Called from onItemSelected before mDevice is switched, so the old device's
			// registrations are dropped first.
			mConnectIQ.unregisterForDeviceEvents(mDevice);

			if (mMyApp != null) {
				mConnectIQ.unregisterForApplicationEvents(mDevice, mMyApp);
			}
		} catch (InvalidStateException e) {
			// ignored
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
    	}
		return;
	}


    /**
     * Called when the SDK fails to initialize.
     *
     * @param status The status of the initialize request.
     */
    @Override
    public void onInitializeError(ConnectIQ.IQSdkErrorStatus status) {
		mSdkReady = false;
    }


    /**
     * Called when the SDK is ready.
     */
    @Override
    public void onSdkReady()
    {
		// populateDeviceList runs only after the SDK reports ready, so device queries happen on an
		// initialized SDK.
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


    /**
     * Called when the SDK has been shut down for some reason
     */
    @Override
    public void onSdkShutDown()
	{
		mSdkReady = false;
	}


    /**
     * Called when an app message comes in from the device.
     * @param device The device object from the device that sent the message.
     * @param app The application object running on the device.
     * @param messageData A list of maps containing the message data.
     * @param status The status of the received message.
     */
    @Override
    public void onMessageReceived(IQDevice device, IQApp app,
								  List<Object> messageData, ConnectIQ.IQMessageStatus status) {}


    /**
     * Called whenever we receive information about our application running on
     * the device.
     * @param app The application running on the device.
     */
    @Override
    public void onApplicationInfoReceived(IQApp app) {}


    /**
     * Called when the app is not installed on the device; offers the download page.
     */
    @Override
    public void onApplicationNotInstalled(String applicationId)
	{
		// -1 when the expected name is absent from MainActivity.APP_NAME_ARRAY, in which case no
		// dialog is shown.
		int mAppNumber = m_GetAppNumber();

		if (mAppNumber >= 0)
		{
			AlertDialog.Builder a_DialogBuilder = new AlertDialog.Builder(this);
			a_DialogBuilder.setTitle("\"" + m_GetAppName() + "\" is not installed on your Garmin.");
			a_DialogBuilder.setIcon(m_GetAppIcon());
			a_DialogBuilder.setMessage(m_GetAppName() + " is not installed on your Garmin. Do you want to open the download page?");
			a_DialogBuilder.setCancelable(true);
			a_DialogBuilder.setNegativeButton("No, thanks.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			a_DialogBuilder.setPositiveButton("Yes, please.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// The same index that picked the name and icon selects the page suffix from
					// MainActivity.INFOACTIVITYFOR_PAGE.
					m_OpenWebPage("https://apps.garmin.com/en-US/apps/" + MainActivity.INFOACTIVITYFOR_PAGE[mAppNumber]);
				}
			});

			AlertDialog a_AlertDialog = a_DialogBuilder.create();
			a_AlertDialog.show();
		}
    }


	/**
	 * Indexes with m_GetAppNumber directly, so it is called only after that result has been
	 * checked against -1.
	 */
	private String m_GetAppName()
	{
		return MainActivity.APP_NAME_ARRAY[m_GetAppNumber()];
	}


	private int m_GetAppIcon()
	{
		return MainActivity.APP_ICON_ARRAY[m_GetAppNumber()];
	}


	/**
	 * Picks one app name for clipboard mode and another for ConnectIQ mode, then returns that
	 * name's position in MainActivity.APP_NAME_ARRAY, the index also used for icons and download
	 * pages.
	 */
	private int m_GetAppNumber()
	{
		String my_ApplicationName;

		if (myAppID.isEmpty())
		{
			my_ApplicationName = "Nine";
		}
		else
		{
			my_ApplicationName = "Outdoor Master";
		}

		for (int i = 0; i < MainActivity.APP_NAME_ARRAY.length; i++)
		{
			if (my_ApplicationName.equals(MainActivity.APP_NAME_ARRAY[i]))
			{
				return i;
			}
		}

		// No elements in banner are equal to my app name
		return -1;
	}


    /**
     * A device has changed it's status.
     *
     * @param device The device with the status change
     * @param status The new status
     */
	@Override
	public void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status)
	{
	}


    @Override
    public void onNothingSelected(AdapterView<?> parent){}

	/**
	 * For either editor spinner it refreshes from the lists; a selection from any other
	 * AdapterView is read as a position in mDevices and moves the registration from the old device
	 * to the new one. Fine-tune is cleared first in every case.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Reset fine tune
		m_FineTue_SXY = -1;
		m_ManageFineTuneViews();

		int LoadPreferencesProcess = 0;

		// Both spinners refresh the preview, anything else selects a device
		switch(parent.getId())
		{
			case R.id.spnEditItem:
				// Item selected in editing screen config
				LoadPreferencesProcess = 1;
				break;

			case R.id.spnWatchModel:
				// Watch model has changed
				LoadPreferencesProcess = 1;
				break;
		}

		if (LoadPreferencesProcess == 1)
			m_LoadSavedPreferences();
		else
			try
			{
			unregisterWithDevice();
			// If position is out of range or mDevices is null, the catch only shows a toast, and
			// the old device has already been unregistered.
			mDevice = mDevices.get(position);
			MainActivity.m_SaveGarminDeviceFriendlyName(mDevice.getFriendlyName());
			registerWithDevice();
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "Error connecting Garmin Connect Mobile App", Toast.LENGTH_LONG).show();
			}
	}

}
