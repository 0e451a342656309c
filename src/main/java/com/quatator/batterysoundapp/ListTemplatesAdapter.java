/*
 * Shows battery-event templates as list rows and lets the user toggle, open or delete each one.
 * getView binds a Template to a cached ViewHolder, picking mode or level text, text colour and
 * on/off icon from the template's mode and status strings. Tapping the switch goes through
 * ChangeStatusListener to changeStatus; disabling first asks for confirmation. changeStatus stores
 * the new status, resets Processor and BatteryHelper for that mode, broadcasts the change and
 * calls the static FragmentRefreshListener. A long press deletes the template through
 * MainActivity's static DAO, list and adapter.
 */
package com.quatator.batterysoundapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.quatator.batterysoundapp.dao.TemplateDAO;
import com.quatator.batterysoundapp.service.BatteryHelper;

import java.util.List;

/**
 * Adapter used by the ListView to display the list of templates.
 */

public class ListTemplatesAdapter extends BaseAdapter {

  /**
   * Backing list; it may be null, and getCount, getItem and getItemId treat null and empty alike.
   */
  private List<Template> mItems;
  private TemplateDAO mTemplateDao;
  private LayoutInflater mInflater;
  /**
   * Static, so one listener is shared by every adapter instance; the last call to
   * setFragmentRefreshListener wins.
   */
  private static FragmentRefreshListener fragmentRefreshListener;

  public interface FragmentRefreshListener{
    void onRefresh();
  }

  public FragmentRefreshListener getFragmentRefreshListener(){
    return fragmentRefreshListener;
  }

  public static void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener){
    ListTemplatesAdapter.fragmentRefreshListener =fragmentRefreshListener;
  }
  public static final String TAG = "ListTemplatesAdapter";
  public static final String EXTRA_TEMPLATE                = "template";
  public static final String EXTRA_NEW_TEMPLATE            = "extra_key_new_template";
  public static final String EXTRA_LIST_SIZE               = "extra_list_size";

  public  Context mContext;
  public Resources res;
  MainActivity mainActivity = new MainActivity();

  public ListTemplatesAdapter(Context context, List<Template> items,TemplateDAO templateDao) {
    setItems(items);
    mInflater = LayoutInflater.from(context);
    mContext = context;

    mTemplateDao = templateDao;

    res = context.getResources();
  }

  public int getCount() {
    // Null or empty both give 0 rows, so the ListView never asks getItem for a position in an
    // empty list.
    return (getItems() == null || getItems().isEmpty() ? 0 : getItems().size());
  }

  public Template getItem(int i) {
    // Returns null only for a null or empty list; otherwise the position must be below getCount.
    return (getItems() == null || getItems().isEmpty() ? null : getItems().get(i));
  }

  public long getItemId(int i) {
    // With no items the position itself serves as the id; otherwise the template's stored id is
    // used.
    return (getItems() == null || getItems().isEmpty() ? i : getItems().get(i).getId());
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;

    // Views are created and looked up once, then reused through the tag, so every field below must
    // be set again on each bind.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.list_item_template, parent, false);
      holder = new ViewHolder();
      holder.tName = convertView.findViewById(R.id.tName);
      holder.tDescription = convertView.findViewById(R.id.tDescription);
      holder.tMode = convertView.findViewById(R.id.tMode);
      holder.tLevel = convertView.findViewById(R.id.tLevel);
      holder.tMedia = convertView.findViewById(R.id.tMedia);
      holder.bStatus = convertView.findViewById(R.id.bStatus);
      holder.bRunning = convertView.findViewById(R.id.bRunning);
      holder.list=convertView.findViewById(R.id.list);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }


    final Template item = getItem(position);

    if (item != null) {
      holder.tName.setText(item.getName());
      holder.tName.setVisibility(Globals.isValidValue(item.getName()) ? View.VISIBLE : View.GONE);

      holder.tDescription.setText(item.getDescription());
      holder.tDescription.setVisibility(Globals.isValidValue(item.getDescription()) ? View.VISIBLE : View.GONE);

      // Level based modes show the level instead of the mode text
      final boolean levelMode = (Globals.isValidValue(item.getMode()) && (item.getMode().equals("CHARGING_LEVEL") || item.getMode().equals("DISCHARGING_LEVEL")));

      final String tModeString = getModeText(item.getMode());
      holder.tMode.setText(tModeString);
      holder.tMode.setTextColor(getTextColor(item.getMode(), item.getStatus(), mContext));
      holder.tMode.setVisibility(!levelMode ? View.VISIBLE : View.GONE);

      // Builds the comparison string (greater-or-equal for CHARGING_LEVEL, less-or-equal
      // otherwise), then a space only if Globals.isValidValue accepts that string, then the level
      // and "%"; level 80 in CHARGING_LEVEL gives that string, a space and "80%".
      final String tLevelString = (item.getMode().equals("CHARGING_LEVEL") ? res.getString(R.string.greater_than_or_equal) : res.getString(R.string.less_than_or_equal)) + (Globals.isValidValue((item.getMode().equals("CHARGING_LEVEL") ? res.getString(R.string.greater_than_or_equal) : res.getString(R.string.less_than_or_equal))) ? " " : "") + String.valueOf(item.getLevel()) + "%";
      holder.tLevel.setText(tLevelString);
      holder.tLevel.setTextColor(getTextColor(item.getMode(), item.getStatus(), mContext));
      holder.tLevel.setVisibility(levelMode ? View.VISIBLE : View.GONE);

      // MEDIA and RINGTONE templates show their media value; any other type shows the template
      // text.
      final String tMediaText = (item.getType().equals("MEDIA") || item.getType().equals("RINGTONE") ? item.getMedia() : item.getText());

      holder.tMedia.setText(tMediaText);
      holder.tMedia.setVisibility(Globals.isValidValue(tMediaText) ? View.VISIBLE : View.GONE);

      // A fresh listener is attached on every bind so a reused row acts on its current template
      // and position.
      holder.bStatus.setOnClickListener(new ChangeStatusListener(item,position));
      // Status 1 means enabled: the switch is checked and the mode's "on" icon is used; any other
      // status uses the "off" icon.
      if(item.getStatus() == 1) {
        holder.bStatus.setChecked(true);
        holder.bRunning.setImageResource(getServiceImageResource(item.getMode(), mContext));
      } else{
        holder.bStatus.setChecked(false);
        holder.bRunning.setImageResource(getServiceImageResourceoff(item.getMode(), mContext));
      }
      holder.bRunning.setFocusable(false);

      holder.list.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.e(TAG, "onClick: adptr .............");
          Bundle extras = new Bundle();
          extras.putSerializable(EXTRA_TEMPLATE, item);
          extras.putBoolean("true",true);
          // Passes the current list size, or 0 when there is no list, alongside the serialized
          // template.
          extras.putInt(EXTRA_LIST_SIZE, getItems() != null ? getItems().size() : 0);

          // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity.
          Globals.startGenericActivity(mContext, extras, Intent.FLAG_ACTIVITY_NEW_TASK, ApptempleteACtivity.class);
        }
      });

      holder.list.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          showDeleteDialogConfirmation(item);
          // Returning true consumes the long press, so the row's click listener does not also open
          // the template.
          return true;
        }
      });
    }

    return convertView;
  }

  private void showDeleteDialogConfirmation(final Template template) {

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

    builder.setTitle(res.getString(R.string.delete_service));

    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        // Deletion goes through MainActivity's static DAO, list and adapter: the template is
        // removed from storage, then from the shared list, and the adapter is pointed at that list
        // and redrawn.
        if(MainActivity.mTemplateDao!=null)
        {
          MainActivity.mTemplateDao.deleteTemplate(template);
          MainActivity.mListTemplates.remove(template);
          MainActivity.refreshList();
          MainActivity.mAdapter.setItems(MainActivity.mListTemplates);
          MainActivity.mAdapter.notifyDataSetChanged();
        }

        dialog.dismiss();
        Toast.makeText(mContext, R.string.service_deleted_successfully, Toast.LENGTH_SHORT).show();
      }
    });

    builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  public List<Template> getItems() {
    return mItems;
  }

  public void setItems(List<Template> items) {
    mItems = items;
  }

  public void changeStatus(Template template,int position) {

    // Toggles between 1 and 0; any status other than 1 becomes 1.
    final int newStatus = (template.getStatus() == 1 ? 0 : 1);
    // Persists only the "status" column for this template's id, before the services for its mode
    // are reset so they see the new value.
    mTemplateDao.updateTemplate(newStatus, template.getId(),"status");
    Processor.resetConfiguration(mContext, mTemplateDao, template.getMode());
    BatteryHelper.resetBatteryService(mContext, mTemplateDao, template.getMode());

    final String message = res.getString(newStatus == 1 ? R.string.service_enabled : R.string.service_disabled);

    Globals.showToastMessage(message, mContext);
    Intent intent = new Intent();
    // Receivers get the new status and the row position as the STATUS and POSITION extras.
    intent.setAction("com.quatator.batterysoundapp.SERVICE_STATUS_CHANGED");
    intent.putExtra("STATUS", newStatus);
    intent.putExtra("POSITION", position);
    mContext.sendBroadcast(intent);

    if (getFragmentRefreshListener() != null) getFragmentRefreshListener().onRefresh();
  }

  public void showChangeStatusConfirmation(final Template template, final int position) {

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

    builder.setTitle(res.getString(R.string.disable));
    builder.setMessage(res.getString(R.string.disable_service_confirmation));

    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        changeStatus(template,position);
        dialog.dismiss();
      }
    });

    builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // cancel rather than dismiss, so the cancel listener runs and the switch is redrawn
        // unchanged.
        dialog.cancel();
      }
    });

    // "No" and Back leave the status as stored, so the rows are bound again to show it.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        notifyDataSetChanged();
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  public int getBackgroundResource(int level, Context context, boolean usingOldIcons) {
    return 0;
  }

  class ViewHolder {
    TextView tName;
    TextView tDescription;
    TextView tMode;
    TextView tLevel;
    TextView tMedia;
    ImageView bRunning;
    SwitchCompat bStatus;
   CardView list;
  }

  public int getBackgroundResource(boolean backgroundColor, boolean error, int type, Context context){

    // Priority is backgroundColor, then error, then type: with both flags true the green drawable
    // wins; type 0 with no flags gives the black one.
    String drawableName = (type == 0 ? "black_circle_drawable" : "blue_500_circle_drawable");

    if (error) {
      Log.e(TAG, "getBackgroundResource: ");
      drawableName = "deep_orange_500_circle_drawable";
    }

    if (backgroundColor) {
      Log.e(TAG, "getBackgroundResource: *********");
      drawableName = "green_500_circle_drawable";
    }

    int resId = 0;

    try {
      // getIdentifier returns 0 when no drawable has this name, the same value returned if the
      // lookup throws.
      resId = res.getIdentifier(drawableName, "drawable", context.getPackageName());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return resId;
  }

  public int getServiceImageResource(String mode, Context context){

    int id = 0;

    try
    {
      // Used when the mode matches no case; a null mode makes the switch throw, which the catch
      // turns into id 0.
      String drawableImage = "ic_battery_unknown_white";
      switch (mode) {
        case "PLUGGED":
          drawableImage = "connect";
          break;
        case "CHARGING_LEVEL":
          drawableImage = "fullbattry";
          break;
        case "UNPLUGGED":
          drawableImage = "disconnect";
          break;
        case "DISCHARGING_LEVEL":
          drawableImage = "lowbattry";
          break;

      }

      // The name is fully qualified with package and type, so the type and package arguments can
      // be null.
      id=res.getIdentifier("com.quatator.batterysoundapp:drawable/"+drawableImage,null,null);

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return id;
  }

  public int getServiceImageResourceoff(String mode, Context context){

    int id = 0;

    try
    {
      // Same mapping as getServiceImageResource but to the disabled-state drawables; unknown modes
      // keep the fallback name.
      String drawableImage = "ic_battery_unknown_white";
      switch (mode) {
        case "PLUGGED":
          drawableImage = "reconnrct";
          break;
        case "CHARGING_LEVEL":
          drawableImage = "refullbattry";
          break;
        case "UNPLUGGED":
          drawableImage = "redisconnect";
          break;
        case "DISCHARGING_LEVEL":
          drawableImage = "relowbattry";
          break;

      }

      id=res.getIdentifier("com.quatator.batterysoundapp:drawable/"+drawableImage,null,null);

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return id;
  }

  public int getTextColor(String mode, int status, Context context){
    int textColor=0;
    // Disabled templates are always grey regardless of mode.
    if(status==0)
    {
      try {
        textColor = res.getColor(R.color.gray);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    {
      // Enabled modes are green for charging or plugged and red for unplugged or discharging; an
      // unmatched mode leaves the colour at 0.
      switch (mode)
      {
        case "CHARGING_LEVEL":
        case "PLUGGED":
          textColor=res.getColor(R.color.green_500);
          break;
        case "UNPLUGGED":
        case "DISCHARGING_LEVEL":
          textColor=res.getColor(R.color.red_500);
          break;
      }
    }
    return textColor;
  }

  public String getModeText(String mode) {
    // Starts as the raw mode so that, if the switch throws on a null mode, the null is returned
    // unchanged.
    String modeText=mode;
    try {
      switch (mode)
      {

        case "CHARGING_LEVEL":
          modeText = (res.getString(R.string.full_battery_option));
          break;
        case "PLUGGED":
          modeText = (res.getString(R.string.power_connected_option));
          break;
        case "DISCHARGING_LEVEL":
          modeText = (res.getString(R.string.low_battery_option));
          break;
        // UNPLUGGED and every unrecognised mode share the "power disconnected" label.
        case "UNPLUGGED":
        default:
          modeText = (res.getString(R.string.power_disconnected_option));
          break;

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return modeText;
  }
  public int getTypeImageResource(String type, Context context) {

    int id;

    try {

      String drawableImage = "ic_music_note_white";

      switch (type) {
        case "MEDIA":
          drawableImage = "ic_play_arrow_white";
          break;
        case "TTS":
          drawableImage = "ic_record_voice_over_white";
          break;
        case "RINGTONE":
          drawableImage = "ic_music_note_white";
          break;
      }

      // The chosen name gets an "_18dp" suffix and is looked up as a mipmap; "TTS" resolves to
      // ic_record_voice_over_white_18dp, and unknown types use the music note.
      id = res.getIdentifier("com.quatator.batterysoundapp:mipmap/" + drawableImage + "_18dp", null, null);

    } catch (Exception e) {
      id = 0;
      e.printStackTrace();
    }

    return id;
  }


  /**
   * Holds the template and position captured at bind time, so a tap acts on the row as it was last
   * drawn.
   */
  private final class ChangeStatusListener implements View.OnClickListener {


    private final Template template;
    private final int position;


    private boolean results = false;

    private ChangeStatusListener(Template t,int p ) { template = t; position = p;}

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.bStatus:
          // Disabling an active service asks for confirmation first
          if (template.getStatus() == 1) {

            showChangeStatusConfirmation(template,position);
          } else {

            changeStatus(template,position);

          }
          break;
      }
    }
  }

  private final class RunningListener implements View.OnClickListener {

    private final Template template;

    private RunningListener(Template t) {
      template = t;
    }

    @Override
    public void onClick(View v) {

      // Stops every running task through Processor, not just this template's, and confirms with a
      // toast.
      switch (v.getId()) {
        case R.id.bRunning:
          Processor.stopAllRunningTasks(mContext);
          Globals.showToastMessage(res.getString(R.string.service_stopped_successfully), mContext);
          break;
      }
    }
  }
}
