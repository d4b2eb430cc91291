/*
 * Answers other activities' requests about saved routes without ever showing a screen. onCreate
 * loads the current-route file and the list of saved route names from app-private storage and
 * parses both. It then puts the answer for the requested action into a result intent and finishes
 * at once. Route data is a run of entries, each "lat,lon" optionally followed by ",instruction"
 * and ended by ">". The saved-names list uses the same ">" terminator. Outside code also uses the
 * nested parser and the static helpers, to split name lists and to turn a route string into a
 * static-map request URL.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SavedRoutesManager extends Activity
{
   /**
    * Extra key whose value selects which of the three requests onCreate answers; the constants
    * below are the action values, the filename parameter key and the result keys.
    */
   public  static final String ROUTE_MANAGER_INTENT_ACTION                      = "ROUTE_MANAGER_INTENT_ACTION_NAME";
   public  static final String ROUTE_MANAGER_INTENT_ACTION_GET_FILE_LIST        = "ROUTE_MANAGER_INTENT_ACTION_GET_FILE_LIST";
   public  static final String ROUTE_MANAGER_INTENT_RETURN_FILE_LIST            = "ROUTE_MANAGER_INTENT_RETURN_FILE_LIST";
   public  static final String ROUTE_MANAGER_INTENT_ACTION_GET_IDX              = "ROUTE_MANAGER_INTENT_ACTION_GET_IDX";
   public  static final String ROUTE_MANAGER_INTENT_PARAMETER_GET_IDX_FILENAME  = "ROUTE_MANAGER_INTENT_PARAMETER_GET_IDX_FILENAME";
   public  static final String ROUTE_MANAGER_INTENT_RETURN_GET_IDX              = "ROUTE_MANAGER_INTENT_RETURN_GET_IDX";
   public  static final String ROUTE_MANAGER_INTENT_ACTION_GET_ROUTE_STR_WIDGET = "ROUTE_MANAGER_INTENT_ACTION_GET_ROUTE_STR_WIDGET";
   public  static final String ROUTE_MANAGER_INTENT_RETURN_ROUTE_STR_WIDGET     = "ROUTE_MANAGER_INTENT_RETURN_ROUTE_STR_WIDGET";
   /**
    * Request code that callers pass to startActivityForResult and check again in onActivityResult.
    */
   public  static final int    ROUTE_MANAGER_REQUEST_CODE                       = 453;

   /**
    * Private file names: one holds the current route string, the other the ">"-terminated list of
    * saved route names.
    */
   private static final String CURRENT_ROUTE_FILENAME          = "route_r485";
   private static final String LIST_OF_SAVED_ROUTES_FILENAME   = "saves_r485";

   private String m_CurrentLatiLong_ALL_str = "";
   private String m_Filenames_str = "";
   private List<String> m_CurrentLatiLong_ALL_str_List;
   private List<String> m_Filenames_List;

   private List<String> mInstructions;
   private List<Float>  mLats;
   private List<Float>  mLons;

   /**
    * Minimum length of the marker-letter pool built in m_BuildURLGoogleMaps.
    */
   private static final int MAX_SAVESLOTS_CIQ2  = 80;

   /**
    * Parses one route string into parallel lists of latitudes, longitudes and instructions, plus
    * numbered display labels; construct it with the string, then call invoke before any getter,
    * since the getters return null until invoke has run.
    */
   public static class M_ReadLatiLong_ALL_str
   {
      private String data;
      private List<Float> lats;
      private List<Float> lons;
      private List<String> instructions;
      private List<String> routeLabels;

      public M_ReadLatiLong_ALL_str(String data)
         {
         this.data = data;
         }

      public List<Float> getaLats()
      {
         return lats;
      }

      public List<Float> getaLons()
      {
         return lons;
      }

      public List<String> getaInstructions()
      {
         return instructions;
      }

      /**
       * Returns the numbered labels, e.g. "3) Turn left" for an entry with an instruction, or "3)
       * 48.1,11.5" for one without.
       */
      public List<String> getaCurrentLatiLong_all_str_list()
      {
         return routeLabels;
      }

      public M_ReadLatiLong_ALL_str invoke()
      {
         String[] splitted_coordinates;
         String[] tmp;
         String   routeLabelFull;
         float lat;
         float lon;
         String instruction;

         lats = new ArrayList<>();
         lons = new ArrayList<>();
         instructions = new ArrayList<>();
         routeLabels = new ArrayList<>();

         // Null or empty input yields four empty lists rather than null ones.
         if ((data == null) || data.isEmpty()) return this;

         // A malformed entry, such as one with a missing comma or a non-numeric field, ends
         // parsing through the empty catch, so the lists keep what was read before it.
         try
         {
            // Drops the final character, expected to be the trailing ">", before splitting;
            // "1,2>3,4>" gives the entries "1,2" and "3,4".
            splitted_coordinates = data.substring(0, data.length() - 1).split(">");
            for (int i = 0; i < splitted_coordinates.length; i++)
            {
               tmp = splitted_coordinates[i].split(",");
               lat = Float.parseFloat(tmp[0]);
               lon = Float.parseFloat(tmp[1]);
               instruction = "";
               routeLabelFull = String.valueOf(i + 1) + ") ";
               // Zero-pads single-digit numbers only when there are more than ten entries: with 12
               // entries the first label is "01) " and the tenth is "10) ".
               if (splitted_coordinates.length > 10 && i < 9) routeLabelFull = "0" + routeLabelFull;
               // A third field counts as an instruction only when it is non-empty; otherwise the
               // raw entry text becomes the label.
               if ((tmp.length > 2) && (!tmp[2].isEmpty()))
                  {
                  instruction = tmp[2];
                  routeLabels.add(routeLabelFull + instruction);
                  }
               else
                  routeLabels.add(routeLabelFull + splitted_coordinates[i]);
               // Bounds are open, so exactly ±90 or ±180 is rejected; parsing stops at the first
               // such point and keeps the points before it, while that point's label has already
               // been added.
               if (!((lat > -90) && (lat < 90))) return this;
               if (!((lon > -180) && (lon < 180))) return this;
               lats.add(lat);
               lons.add(lon);
               instructions.add(instruction);
            }
         }
         catch (Exception exception)
         {
         }
         return this;
      }
   }

   /**
    * Runs the whole exchange in one pass: load, answer, finish. If the action is unknown or the
    * filename parameter is missing, setResult is never called and the caller receives the default
    * RESULT_CANCELED with no data.
    */
   @Override
   //----
   protected void onCreate(Bundle savedInstanceState)
   //----
   {
      Intent        intent;
      String        intent_request;
      String        intent_request_filename;

      super.onCreate(savedInstanceState);

      // Must run before the request is handled, since the file-list and index answers read the
      // fields it fills.
      m_Initialize();

      intent = getIntent();
      if (intent != null)
         {
         intent_request = intent.getStringExtra(ROUTE_MANAGER_INTENT_ACTION);
         if (intent_request != null)
            {
            if (intent_request.equals(ROUTE_MANAGER_INTENT_ACTION_GET_FILE_LIST))
               {
               Intent returnIntent = new Intent();
               returnIntent.putExtra(ROUTE_MANAGER_INTENT_RETURN_FILE_LIST,m_Filenames_str);
               setResult(Activity.RESULT_OK,returnIntent);
               }
            else if (intent_request.equals(ROUTE_MANAGER_INTENT_ACTION_GET_IDX))
               {
               intent_request_filename = intent.getStringExtra(ROUTE_MANAGER_INTENT_PARAMETER_GET_IDX_FILENAME);
               if (intent_request_filename != null)
                  {
                  Intent returnIntent = new Intent();
                  // The index is the name's position in the saved list, e.g. 1 for "work" in
                  // "home>work>"; an unknown name gives -1.
                  returnIntent.putExtra(ROUTE_MANAGER_INTENT_RETURN_GET_IDX,m_Filenames_List.contains(intent_request_filename) ? m_Filenames_List.indexOf(intent_request_filename) : -1);
                  setResult(Activity.RESULT_OK,returnIntent);
                  }
               }
            else if (intent_request.equals(ROUTE_MANAGER_INTENT_ACTION_GET_ROUTE_STR_WIDGET))
               {
               intent_request_filename = intent.getStringExtra(ROUTE_MANAGER_INTENT_PARAMETER_GET_IDX_FILENAME);
               if (intent_request_filename != null)
                  {
                  Intent returnIntent = new Intent();
                  // Returns the raw contents of the named file; a name with no file yields "" and,
                  // through readFromFile, creates an empty file of that name.
                  returnIntent.putExtra(ROUTE_MANAGER_INTENT_RETURN_ROUTE_STR_WIDGET,readFromFile(intent_request_filename));
                  setResult(Activity.RESULT_OK,returnIntent);
                  }
               }
            }
         }

      // Reached on every path, so no window is ever shown and any result set above is delivered as
      // soon as the activity closes.
      finish();

      return;
   }

   //----
   private void m_Initialize()
   //----
   {
      // Both strings are read before parsing, because m_ReadFileNames and m_ReadVectors work from
      // these fields.
      m_CurrentLatiLong_ALL_str =  readFromFile(CURRENT_ROUTE_FILENAME);
      m_Filenames_str           =  readFromFile(LIST_OF_SAVED_ROUTES_FILENAME);
      m_ReadFileNames();
      m_ReadVectors(m_CurrentLatiLong_ALL_str);
      return;
   }

   //----
   private boolean writeToFile(String filename, String data)
   //----
   {
      boolean result = false;
      try
      {
         // MODE_PRIVATE replaces any existing contents, so each call rewrites the whole file; the
         // result is true only when both write and close succeed.
         OutputStreamWriter OStreamWriter = new OutputStreamWriter(openFileOutput(filename,Context.MODE_PRIVATE));
         OStreamWriter.write(data);
         OStreamWriter.close();
         result = true;
      }
      catch (IOException ex1)
      {
      }
      return result;
   }

   //----
   private String readFromFile(String filename)
   //----
   {
      String result = "";
      InputStream IStream;
      InputStreamReader IStreamReader;
      BufferedReader   BufferedReader;
      StringBuilder    StringBuilder;
      String           receiveString;
      try
      {
         IStream = openFileInput(filename);
         if ( IStream != null )
            {
            IStreamReader  = new InputStreamReader(IStream);
            BufferedReader = new BufferedReader(IStreamReader);
            StringBuilder = new StringBuilder();
            // Lines are appended without separators, so a file containing line breaks comes back
            // as one joined string.
            while ( (receiveString = BufferedReader.readLine()) != null )
            {StringBuilder.append(receiveString);}
            IStream.close();
            result = StringBuilder.toString();
            }
      }
      catch (FileNotFoundException ex)
      {
         // Creates the missing file empty so later reads find it; this call still returns "".
         writeToFile(filename,"");
      }
      catch (IOException ex1)
      {
      }
      return result;
   }

   //----
   private void m_StoreInput(String NewString)
   //----
   {
      // Each stored entry carries its own ">" terminator, which the parsers rely on when they
      // strip the last character; the whole accumulated string is then written back.
      m_CurrentLatiLong_ALL_str += NewString + ">";
      writeToFile(CURRENT_ROUTE_FILENAME, m_CurrentLatiLong_ALL_str);
      return;
   }

   //----
   private void m_ReadFileNames()
   //----
   {

      m_Filenames_List = m_ReadFileNames_List(m_Filenames_str);
      return;
   }

   //----
   public static ArrayList<String> m_ReadFileNames_List(String Filenames_String)
   //----
   {
      ArrayList<String> Filenames_List = new ArrayList<String>();
      String[] splitted_Filenames;
      if ((Filenames_String == null) || (Filenames_String.isEmpty())) return Filenames_List;
      try
      {
         // Strips the trailing ">" and splits, so "home>work>" gives [home, work]; String.split
         // also drops trailing empty pieces.
         splitted_Filenames = Filenames_String.substring(0, Filenames_String.length() - 1).split(">");
         for (int i = 0; i < splitted_Filenames.length; i++)
         {
            Filenames_List.add(splitted_Filenames[i]);
         }
      }
      catch (Exception exception)
      {
      }
      return Filenames_List;
   }

   //----
   private void m_ReadVectors(String text_input_All)
   //----
   {
      // Replaces all four fields with the parser's fresh lists, which stay parallel for the
      // accepted points.
      M_ReadLatiLong_ALL_str res = new M_ReadLatiLong_ALL_str(text_input_All).invoke();
      List<String> cur_str_list  = res.getaCurrentLatiLong_all_str_list();
      List<String> instructions  = res.getaInstructions();
      List<Float >     lats      = res.getaLats();
      List<Float >     lons      = res.getaLons();

      m_CurrentLatiLong_ALL_str_List   = cur_str_list;
      mInstructions                    = instructions;
      mLats                            = lats;
      mLons                            = lons;

      return;
   }

   //----
   public static String m_BuildURLGoogleMaps(String textinput)
   //----
   {
      // Points the parser rejects are not drawn, so a route whose first point is out of range
      // gives an empty URL.
      M_ReadLatiLong_ALL_str res = new M_ReadLatiLong_ALL_str(textinput).invoke();
      List<Float >     lats = res.getaLats();
      List<Float >     lons = res.getaLons();
      return m_BuildURLGoogleMaps(lats,lons);
   }

   //----
   public static String m_BuildURLGoogleMaps(List<Float> lats,List<Float> lons)
   //----
   {
      // Builds a static-map request: empty lists give "", one point gives a tiny marker and a
      // short red line, and more points give a red path plus labelled markers when there are at
      // most 30 points. lons must be at least as long as lats, since both are read by the same
      // index.
      String      googlemaps_url;
      StringBuilder      markers;
      StringBuilder      path;

      googlemaps_url = "";

      path       = new StringBuilder();
      path.append("path=color:0xff0000|weight:5");
      markers    = new StringBuilder();

      if (lats.size() == 1)
         {
         markers.append("markers=size:tiny");
         for (int i =0; i < lats.size(); i++)
         {
            markers.append("|").append(String.valueOf(lats.get(i))).append(",").append(String.valueOf(lons.get(i)));
            // second point slightly offset so that a single location still draws a path
            path.append("|").append(String.valueOf(lats.get(i))).append(",").append(String.valueOf(lons.get(i))).
                    append("|").append(String.valueOf(lats.get(i)+0.00001)).append(",").append(String.valueOf(lons.get(i)+0.00001));
         }
         googlemaps_url = "https://maps.googleapis.com/maps/api/staticmap?" + markers + "&" + path + "&size=600x600";
         }
      else if (lats.size() > 1)
         {
         {
         // Routes of up to 30 points get a thinner weight-2 line; longer ones keep the weight-5
         // path started above.
         if (lats.size() <= 30) path = new StringBuilder().append("path=color:0xff0000|weight:2");
         StringBuilder alphabet = new StringBuilder();
         int iter = 0;
         // Repeats A–Z until the pool reaches MAX_SAVESLOTS_CIQ2: 26, 52, 78, then 104 characters
         // after four rounds; iter caps the loop at 50 rounds.
         while((alphabet.length()<MAX_SAVESLOTS_CIQ2) && (iter < 50))
            {
            alphabet.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            iter++;
            }
         int alphabet_idx = 0;
         for (int i =0; i < lats.size(); i++)
            {
            // The first nine points are labelled 1 to 9 and later ones take letters, so the 10th
            // point gets A and the 35th gets Z.
            if (i < 9)
               {
               markers.append("markers=label:").append(String.valueOf(i+1)).append("|").append(String.valueOf(lats.get(i))).append(",").append(String.valueOf(lons.get(i))).append("&");
               }
            else
               {
               markers.append("markers=label:").append(alphabet.substring(alphabet_idx,alphabet_idx+1)).append("|").append(String.valueOf(lats.get(i))).append(",").append(String.valueOf(lons.get(i))).append("&");
               // The index wraps at 104, and because the pool repeats A–Z, the 36th point is
               // labelled A again.
               alphabet_idx = (alphabet_idx + 1) % alphabet.length();
               }
            path.append("|").append(String.valueOf(lats.get(i))).append(",").append(String.valueOf(lons.get(i)));
            }
         // Each marker already ends with "&" and one more is added, so the marker block always
         // leaves a separator before the path parameter.
         markers.append("&");
         // markers are only shown for routes with up to 30 points
         googlemaps_url = "https://maps.googleapis.com/maps/api/staticmap?" + (lats.size() <= 30 ? markers.toString() : "") + path + "&size=600x600";
         }
         }
      return googlemaps_url;
   }

}
