/*
 * Keeps an in-memory table that maps each placement name to its slot names, with values "1" for on
 * and "0" for off. It also builds debug views for toggling those slots and turns each placement's
 * enabled slots into a JSON array string. createButtonPanel shows one button per registered
 * placement, and each button opens a dialog holding createSwitchPanel, whose checkboxes write
 * straight into the shared map. Each slot map also stores its last serialization under the
 * reserved key in cachedKey; toggling a checkbox clears that entry, so the next getEnabledSlots
 * call rebuilds the string. Nothing here is saved, so every process starts with all registered
 * slots on.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

import com.afollestad.materialdialogs.MaterialDialog;

public class AdPlacementConfig
{
  /**
   * Shared by every method: the values are the live slot states that the checkboxes edit, plus the
   * cached JSON string under cachedKey.
   */
  private static HashMap<String, HashMap<String, String>> cache = new HashMap();
  /**
   * Reserved key inside each slot map; createSwitchPanel and serializeEnabled skip it, so it never
   * shows up as a slot.
   */
  private static String cachedKey = "Cached";
  private static final String[] placementNames = { "底部小卡", "退出广告", "情趣广告", "全屏首页", "开屏全屏", "Report页面" };
  /**
   * Row i lists the slots of placementNames[i], so both arrays must keep the same length and
   * order.
   */
  private static final String[][] placementSlots = { { "a-n-h", "a-n-r", "a-b-h", "f-n-h", "vk", "s" }, { "a-n-h", "a-n-r", "f-n-h", "vk", "s" }, { "a-n-h", "a-n-r", "f-n-h", "vk", "s" }, { "a-i-h", "a-i-r", "f-i-h", "f-i-r", "vk" }, { "a-i-h", "a-i-r", "f-i-h", "f-i-r", "vk" }, { "a-v-h", "a-v-r", "f-v-h", "vk", "s" } };

  // Only the first four placements are registered, each slot enabled.
  static
  {
    // Because of the i < 4 bound, the last two names never get a map: createButtonPanel shows no
    // button for them and getEnabledSlots returns null.
    for (int i = 0; i < placementNames.length && i < 4; i++)
    {
      HashMap<String, String> localHashMap = new HashMap<>();
      for (int j = 0; j < placementSlots[i].length; j++)
        localHashMap.put(placementSlots[i][j], "1");
      cache.put(placementNames[i], localHashMap);
    }
  }

  public static View createButtonPanel(Context paramContext)
  {
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    // 1 is LinearLayout.VERTICAL.
    localLinearLayout.setOrientation(1);
    // HashMap key order decides the order of the buttons, not the order in placementNames.
    Iterator localIterator = cache.keySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return localLinearLayout;

      String str = (String)localIterator.next();
      Button localButton = new Button(paramContext);
      // The tag carries the placement name to the click handler, which reads it back from the
      // clicked view.
      localButton.setTag(str);
      localButton.setText(str);
      localButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          Object localObject = paramView.getTag();
          if ((localObject instanceof String))
          {
            Context localContext = paramView.getContext();
            MaterialDialog.Builder dialog = DebugDialogs.createBaseDialog(localContext);
            // The panel is rebuilt on every click, so its checkboxes show the map's current
            // values.
            dialog.customView(AdPlacementConfig.createSwitchPanel(localContext, (String)localObject), true);
            dialog.show();
          }
        }
      });
      localLinearLayout.addView(localButton);
    }
  }

  public static View createSwitchPanel(Context paramContext, String paramString)
  {
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    localLinearLayout.setOrientation(1);
    // paramString must be a registered placement name; the map fetched here is the same object
    // held in cache, so the listeners below change live state.
    Map _map = cache.get(paramString);
    Iterator<Map.Entry<String,String>> localIterator = _map.entrySet().iterator();

    do{
      if (!localIterator.hasNext()) {
        return localLinearLayout;
      }else {
        Map.Entry<String,String> localEntry = localIterator.next();
        String key = localEntry.getKey();
        // Skips the cached serialization entry so it is not shown as a toggle.
        if (!cachedKey.equals(key)) {
          CheckBox localCheckBox = new CheckBox(paramContext);
          // Any value other than "0" shows as checked.
          boolean b = "0".equals(localEntry.getValue());
          boolean isNotzero = !b;
          localCheckBox.setTag(key);
          localCheckBox.setText(key);
          localCheckBox.setChecked(isNotzero);
          localCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
              @Override
              public void onCheckedChanged(CompoundButton com, boolean isChecked) {
                  Object tag = com.getTag();
                  if (tag instanceof String) {
                      // Invalidate the cached serialization before updating the slot.
                      _map.put(cachedKey, (String) null);
                      _map.put((String) tag, isChecked ? "1" : "0");
                  }
              }
          });
          localLinearLayout.addView(localCheckBox);
        }
      }
    }while(true);
  }

  /**
   * Returns null for an unregistered placement; otherwise returns the cached or freshly built JSON
   * list, e.g. ["a-n-h","vk"] when only those two slots are on, in HashMap order.
   */
  public static String getEnabledSlots(String paramString)
  {
    Map<String, String> localMap = cache.get(paramString);
    if (localMap != null)
    {
      return serializeEnabled(localMap);
    }
    return null;
  }

  public static String serializeEnabled(Map<String, String> paramMap)
  {
    boolean bool;
    if (paramMap != null)
    {
      String _cachedKey = (String)paramMap.get(cachedKey);
      // A missing, null or empty cached entry means the string must be rebuilt; with every slot
      // off the result is "[]", which is not empty, so it is cached too.
      bool = TextUtils.isEmpty(_cachedKey);
      if (bool)
      {
        JSONArray jsonArray = new JSONArray();
        Iterator localIterator = paramMap.entrySet().iterator();
        while (true)
        {
          if (!localIterator.hasNext())
          {
            _cachedKey = jsonArray.toString();
            // Writes the result back into the caller's map, so the map changes; later calls return
            // this string until a checkbox clears it.
            paramMap.put(cachedKey, _cachedKey);
            return _cachedKey;
          }
          Object localObject = (Map.Entry)localIterator.next();
          String key = (String)((Map.Entry)localObject).getKey();
          bool = cachedKey.equals(key);
          // Only the exact value "0" counts as off.
          if (!bool && !"0".equals((String)((Map.Entry)localObject).getValue()))
            jsonArray.put(key);
        }
      }
      else
      {
        return _cachedKey;
      }

    }
    return null;
  }
}
