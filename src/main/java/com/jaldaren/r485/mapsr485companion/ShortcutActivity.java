/*
 * Handles the launcher's create-shortcut request and returns a shortcut that opens MainActivity
 * for a chosen app, or for a chosen saved route in a chosen app. onCreate shows a dialog whose
 * buttons map to entries of m_DialogActions. Action 0 lists all apps. Action 1 asks
 * SavedRoutesManager for the saved route names, lists them in onActivityResult, then lists the
 * route-capable apps. Whichever path completes sets the shortcut intent as this activity's result
 * and finishes; Cancel finishes without a result.
 */
package com.jaldaren.r485.mapsr485companion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ShortcutActivity extends AppCompatActivity
{
   //----
   @Override protected void onCreate(Bundle savedInstanceState)
   //----
   {
      Intent intent;

      super.onCreate(savedInstanceState);
      // An empty layout gives the dialogs a window to attach to; all interaction happens in the
      // dialogs.
      setContentView(new RelativeLayout(this));
      intent = getIntent();
      // Any launch other than ACTION_CREATE_SHORTCUT, including one with no action, closes at
      // once.
      if (intent.getAction() != null)
         {
         if (intent.getAction().equals(Intent.ACTION_CREATE_SHORTCUT))
            {
            m_CreateShortcutDialog_WidgetList();
            }
         else
            finish();
         }
      else
         finish();
      return;
   }

   //----
   private void m_CreateShortcutDialog_WidgetList()
   //----
   {
      // Only action 0 is offered here, so this dialog leads into the app shortcut flow.
      m_Dialog("Shortcut on home screen",
              -1,
              "Would you like to create a shortcut for a specific app on your home screen?",
              new String[] {"Yes! Let me select the app."},
              new int[] {0});
      return;
   }

   /**
    * One callback per dialog action id, stored in m_DialogActions.
    */
   interface m_DialogActionsInterface
   {
      void m_DialogActionsInterface_DO();
   }

   /**
    * Array position is the action id passed to m_DialogAction: 0 starts the app shortcut flow, 1
    * the route shortcut flow.
    */
   private m_DialogActionsInterface[] m_DialogActions =
      {
         new m_DialogActionsInterface()
            {
            @Override
            public void m_DialogActionsInterface_DO()
               {
               m_DialogAction_0();
               }
            },

         new m_DialogActionsInterface()
            {
            @Override
            public void m_DialogActionsInterface_DO()
               {
               m_DialogAction_1();
               }
            }
      };

   //----
   private void m_CreateShortcutDialog_ShortcutToRoute()
   //----
   {
      Intent intent;
      // SavedRoutesManager finishes immediately with the name list, which arrives in
      // onActivityResult under the same request code.
      intent = new Intent(this,SavedRoutesManager.class);
      intent.putExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION,SavedRoutesManager.ROUTE_MANAGER_INTENT_ACTION_GET_FILE_LIST);
      startActivityForResult(intent, SavedRoutesManager.ROUTE_MANAGER_REQUEST_CODE);
      return;
   }

   @Override
   //----
   public void onActivityResult (int requestCode, int resultCode, Intent intent)
   //----
   {
      super.onActivityResult(requestCode, resultCode, intent);
      String Filenames_str;

      // Results for other request codes are ignored.
      if (requestCode != SavedRoutesManager.ROUTE_MANAGER_REQUEST_CODE) {return;}

      Filenames_str = intent.getStringExtra(SavedRoutesManager.ROUTE_MANAGER_INTENT_RETURN_FILE_LIST);
      // A null list ends here with no dialog; an empty one shows how to save a route first.
      if (Filenames_str != null)
         {
         if (!Filenames_str.isEmpty())
            {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select a route or destination:");
            builder.setIcon(R.mipmap.ic_launcher);
            // Splits the ">"-terminated list so that the item index chosen below matches the list
            // position.
            final ArrayList<String> m_Filenames_List= SavedRoutesManager.m_ReadFileNames_List(Filenames_str);
            CharSequence[] m_Filenames_List_Filenms_CharSequence = new CharSequence[m_Filenames_List.size()];
            for (int fnames_idx = 0; fnames_idx < m_Filenames_List.size(); fnames_idx++)
               {
               m_Filenames_List_Filenms_CharSequence[fnames_idx] = m_Filenames_List.get(fnames_idx);
               }

            builder.setItems(m_Filenames_List_Filenms_CharSequence, new DialogInterface.OnClickListener()
               {
               @Override
               public void onClick(DialogInterface dialog, int which)
                  {
                  m_CreateShortcutForRoute_WhichApp(m_Filenames_List.get(which));
                  }
               });
            AlertDialog alert = builder.create();
            alert.show();
            }
         else
            {
            // Action -1 makes the OK button simply finish the activity.
            m_Dialog("First you have to save a route or destination!",
                    -1,
                    "Use one of the following apps to save a route or a destination:" +
                            "\n\n -" + MainActivity.APP_NAME_ARRAY[0] +
                            "\n- " + MainActivity.APP_NAME_ARRAY[1] +
                            "\n- " + MainActivity.APP_NAME_ARRAY[2] +
                            "\n- " + MainActivity.APP_NAME_ARRAY[3] +
                            "\n- " + MainActivity.APP_NAME_ARRAY[6] +
                            "\n- " + MainActivity.APP_NAME_ARRAY[7],
                    new String[]{"OK, I got it."},
                    new int[] {-1});
            }
         }
      return;
   }

   //----
   private void m_CreateShortcutForRoute_WhichApp(final String aRouteFilename)
   //----
   {
      // Maps the position in the route-app list to the index in the full app arrays, e.g. picking
      // the fifth entry (which = 4) selects app 6; APP_NAME_ARRAY_ROUTE_APPS must list the same
      // apps in this order.
      final int[] route_app_numbers = {0,1,2,3,6,7};
      Integer[] thumbnails = new Integer[MainActivity.APP_ICON_ARRAY_ROUTE_APPS.length];
      int idx = 0;
      for (int i : MainActivity.APP_ICON_ARRAY_ROUTE_APPS) thumbnails[idx++] = i;

      ArrayAdapterWithIcon adapterWithIcon = new ArrayAdapterWithIcon(this, MainActivity.APP_NAME_ARRAY_ROUTE_APPS, thumbnails);

      new AlertDialog.Builder(this)
              .setTitle("Choose the app which will open it:")
              .setAdapter(adapterWithIcon, new DialogInterface.OnClickListener()
                 {
                 public void onClick(DialogInterface dialog, int which)
                    {
                    m_CreateShortcutForRoute(aRouteFilename,route_app_numbers[which]);
                    }
                 }).show();
      return;
   }

   //----
   private void m_CreateShortcutForRoute(String RouteFilename, int AppNumber)
   //----
   {
      Intent Shortcut;
      Intent dumyIntent;

      Shortcut = new Intent(this,MainActivity.class);
      // CLEAR_TASK together with NEW_TASK makes each tap start MainActivity in a fresh task rather
      // than on top of an existing one.
      Shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      Shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The app number and route name travel as extras of the launch intent; the route name also
      // labels the shortcut.
      Shortcut.putExtra("LOAD_ROUTE_INTENT_APP_NUMBER", AppNumber);
      Shortcut.putExtra("LOAD_ROUTE_INTENT_FILENAME", RouteFilename);
      Shortcut.setAction(Intent.ACTION_MAIN);
      dumyIntent = new Intent();
      // The launcher takes the launch intent, label and icon from this result intent; AppNumber
      // indexes the full APP_ICON_ARRAY.
      dumyIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,Shortcut);
      dumyIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,RouteFilename);
      dumyIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, MainActivity.APP_ICON_ARRAY[AppNumber]));
      setResult(RESULT_OK, dumyIntent);
      finish();
      return;
   }

   //----
   private void m_CreateShortcutDialog_ShortcutToApp()
   //----
   {
      // Icons are boxed to Integer for ArrayAdapterWithIcon; the clicked position is then the app
      // index used for both names and icons.
      Integer[] thumbnails = new Integer[MainActivity.APP_ICON_ARRAY.length];
      int idx = 0;
      for (int i : MainActivity.APP_ICON_ARRAY) thumbnails[idx++] = i;

      ArrayAdapterWithIcon adapterWithIcon = new ArrayAdapterWithIcon(this, MainActivity.APP_NAME_ARRAY, thumbnails);

      new AlertDialog.Builder(this)
              .setTitle("Choose an app")
              .setAdapter(adapterWithIcon, new DialogInterface.OnClickListener()
                 {
                 public void onClick(DialogInterface dialog, int which)
                    {
                    m_CreateShortcut_ShortcutToApp(which);
                    }
                 }).show();
      return;
   }

   //----
   private void m_CreateShortcut_ShortcutToApp(int AppNumber)
   //----
   {
      Intent Shortcut;
      Intent dumyIntent;

      Shortcut = new Intent(this,MainActivity.class);
      Shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      Shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Unlike a route shortcut, only the app number is passed, under a different extra key.
      Shortcut.putExtra("WIDGET_INTENT_APP_NUMBER", AppNumber);
      Shortcut.setAction(Intent.ACTION_MAIN);

      dumyIntent = new Intent();
      dumyIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,Shortcut);
      dumyIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,MainActivity.APP_NAME_ARRAY[AppNumber]);
      dumyIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, MainActivity.APP_ICON_ARRAY[AppNumber]));
      setResult(RESULT_OK, dumyIntent);
      finish();
      return;
   }

   //----
   private void m_Dialog(final String title, final int icon,final String msg,final String[] buttons,final int[] actions)
   //----
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      // -1 selects the default launcher icon.
      builder.setIcon(icon == -1 ? R.mipmap.ic_launcher : icon);
      builder.setMessage(msg);
      // Not cancelable, so the dialog closes only through a button, each of which either continues
      // a flow or finishes the activity.
      builder.setCancelable(false);
      // Button_0
      builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int id)
         {
            dialog.dismiss();
            // A negative action id means the first button just closes the activity.
            if (actions[0] >= 0)
               m_DialogAction(actions[0]);
            else
               finish();
         }
      });
      // Button_1
      if (actions.length > 1)
        builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener()
           {
           public void onClick(DialogInterface dialog, int id)
           {
               dialog.dismiss();
               // This second button exists only when actions has more than one entry, and buttons
               // must then be at least as long.
               m_DialogAction(actions[1]);
            }
           });

      // Button_Cancel
      builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int id)
         {
             dialog.dismiss();
             // Cancel always ends the activity without setting a result.
             finish();
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
      return;
   }

   //----
   public void m_DialogAction(int id)
   //----
   {
      // An id outside 0..1 throws ArrayIndexOutOfBoundsException.
      m_DialogActions[id].m_DialogActionsInterface_DO();
      return;
   }
   
   //----
   public void m_DialogAction_0()
   //----
   {
      m_CreateShortcutDialog_ShortcutToApp();
      return;
   }

   //----
   public void m_DialogAction_1()
   //----
   {
      m_CreateShortcutDialog_ShortcutToRoute();
      return;
   }

}
