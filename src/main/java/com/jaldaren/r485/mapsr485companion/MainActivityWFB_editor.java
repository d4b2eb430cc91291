package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Item editor of the watch face builder. It gets the configuration (WFB_EDITOR_CONFIGURATION_STRING_IN)
 * and the model name, lets the user turn each item on with a colour or hide it, and OK hands the
 * configuration back as WFB_EDITOR_CONFIGURATION_STRING_OUT. Back keeps the old one.
 */
public class MainActivityWFB_editor extends AppCompatActivity {

    /**
     * The palette. A stored colour c (1 to 14) is entry c-1; 0, or 15 and above, hides an item.
     */
    public static final String[] colors_str = {"White", "Black", "Light gray", "Dark gray", "Red", "Dark red", "Orange",
            "Yellow", "Green", "Dark green", "Blue", "Dark blue", "Purple", "Pink"};
    public static final int[] colors_rgb = {0xFFFFFFFF, 0xFF000000, 0xFFAAAAAA, 0xFF555555, 0xFFFF0000, 0xFFAA0000, 0xFFFF5500,
            0xFFFFAA00, 0xFF00FF00, 0xFF00AA00, 0xFF00AAFF, 0xFF0000FF, 0xFFAA00FF, 0xFFFF00FF};
    private static final String HIDDEN_COLOR = "15";
    /** The nameless items after "Calendar", in the roles that the preview gives them. */
    private static final String[] CALENDAR_PARTS = {"Calendar border", "Calendar background", "Calendar day names",
            "Calendar day numbers", "Calendar today circle"};
    private static final int CALENDAR_ITEM = Arrays.asList(MainActivityWFB.m_FieldName_str).indexOf("Calendar");

    /** Xs, Ys, Ss, Cs and extras, in the order MainActivityWFB.m_StringToVectors gives them. */
    private ArrayList<ArrayList<String>> m_Vectors;
    /** The item index of each row: items without a name or a calendar role are not listed. */
    private final ArrayList<Integer> m_RowItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wfb_editor);
        Intent intent = getIntent();
        setTitle("Items: " + intent.getStringExtra(MainActivityWFB.WFB_EDITOR_SELECTED_DEVICE_IN));
        m_Vectors = MainActivityWFB.m_StringToVectors(intent.getStringExtra(MainActivityWFB.WFB_EDITOR_CONFIGURATION_STRING_IN));
        for (int i = 0; i < m_Vectors.get(3).size() && i < MainActivityWFB.m_FieldName_str.length; i++)
            if (!m_Label(i).isEmpty())
                m_RowItems.add(i);

        ListView lstItems = findViewById(R.id.lstItemsWFBEditor);
        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_ChooseColor(m_RowItems.get(position));
            }
        });
        m_ShowItems();
    }

    private void m_ShowItems() {
        ArrayList<String> rows = new ArrayList<>();
        for (int item : m_RowItems) {
            int color = Integer.parseInt(m_Vectors.get(3).get(item));
            rows.add(m_Label(item) + ": " + (color > 0 && color <= colors_str.length ? colors_str[color - 1] : "hidden"));
        }
        ((ListView) findViewById(R.id.lstItemsWFBEditor)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String m_Label(int item) {
        int part = item - CALENDAR_ITEM - 1;
        return part >= 0 && part < CALENDAR_PARTS.length ? CALENDAR_PARTS[part] : MainActivityWFB.m_FieldName_str[item];
    }

    /** "Hidden" hides the item; colour k of the palette shows it in that colour. */
    private void m_ChooseColor(final int item) {
        String[] choices = new String[colors_str.length + 1];
        choices[0] = "Hidden";
        System.arraycopy(colors_str, 0, choices, 1, colors_str.length);
        new AlertDialog.Builder(this)
                .setTitle(m_Label(item))
                .setIcon(R.mipmap.ic_wfb)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_Vectors.get(3).set(item, which == 0 ? HIDDEN_COLOR : String.valueOf(which));
                        m_ShowItems();
                    }
                }).show();
    }

    public void btnOKWFBEditor_onClick(View v) {
        Intent result = new Intent();
        result.putExtra(MainActivityWFB.WFB_EDITOR_CONFIGURATION_STRING_OUT, MainActivityWFB.m_VectorToConfigString_allVectors(
                m_Vectors.get(4), m_Vectors.get(0), m_Vectors.get(1), m_Vectors.get(2), m_Vectors.get(3)));
        setResult(RESULT_OK, result);
        finish();
    }
}
