/*
 * Text-to-speech settings list: fillOptions builds six DialogOptions rows, AchievementListAdapter
 * shows them, and onItemClick handles them with this fragment as the click listener. Each row's
 * gravity field holds a SettingItem ordinal and its minWidth field a drawable id, and onItemClick
 * turns gravity back into a SettingItem to choose the action. Choosing a voice reloads the engine
 * through ReminderHelper and then rebuilds the rows so the footers show the current engine and
 * voice. When the key_extra argument is true, opening the screen also prepares the engine and
 * shows a test tip once it completes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;

/**
 * 语音提示设置
 */
public class TtsSettingFragment extends TitleFragment implements ItemClickListener {
    RecyclerView recyclerView; // RecyclerView
    AchievementListAdapter adapter;

    View toolbarView;

    /**
     * Filled in place by fillOptions; the adapter is given this list, and refreshOptions refills
     * it.
     */
    List<DialogOptions> items = new ArrayList<>();

    /**
     * Read in onCreate, which runs before onCreateView calls setupList.
     */
    boolean extraFlag = false; // 是否有额外参数

    private void fillOptions(List<DialogOptions> items) {
        Context context = getContext();
        // Clearing first lets repeated calls rebuild the rows instead of appending duplicates.
        items.clear();
        DialogOptions option = null;
        option = new DialogOptions();
        // Every row uses style 6, and the order rows are added here is the position order seen by
        // onItemClick.
        option.setStyle(6);
        option.setTitle(context.getString(R.string.tts_test));
        option.setGravity(SettingItem.TTS_TEST.ordinal());
        option.setMinWidth(R.drawable.icon_10); // 测试
        items.add(option);

        option = new DialogOptions();
        option.setStyle(6);
        option.setTitle(context.getString(R.string.select_tts));
        option.setGravity(SettingItem.TTS_ENGINE.ordinal());
        option.setMinWidth(R.drawable.icon_06); // 选择TTS引擎
        option.setFooter(ReminderHelper.getEngineName(context));
        items.add(option);

        option = new DialogOptions();
        option.setStyle(6);
        option.setTitle(context.getString(R.string.download_tts));
        option.setGravity(SettingItem.TTS_DOWNLOAD_ENGINE.ordinal());
        option.setMinWidth(R.drawable.icon_09); // 下载TTS引擎
        items.add(option);

        option = new DialogOptions();
        option.setStyle(6);
        option.setMinWidth(R.drawable.icon_12); // 语音
        option.setTitle(context.getString(R.string.tts_name));
        option.setGravity(SettingItem.TTS_VOICE.ordinal());
        String voiceTag = ReminderHelper.getVoiceTag(context);
        // An empty tag shows the default text. Otherwise the tag is split on "-": one part is
        // shown as a language, two or more as language and country from the first two parts, both
        // named in the current configuration locale. For example, "en-US" in an English locale
        // shows "English - United States". A tag made only of dashes splits into no parts and is
        // shown unchanged.
        if(voiceTag.equals("")){
            voiceTag = getString(R.string.default_text);
        } else {
            String[] ss = voiceTag.split("-");
            Locale orgLoc = getResources().getConfiguration().locale;
            if(ss.length == 1){
                voiceTag = new Locale(ss[0]).getDisplayLanguage(orgLoc);
            } else

            if(ss.length > 1){
                Locale loc = new Locale(ss[0], ss[1]);
                voiceTag = loc.getDisplayLanguage(orgLoc) + " - " + loc.getDisplayCountry(orgLoc);
            }
        }
        option.setFooter(voiceTag);
        items.add(option);

        option = new DialogOptions();
        option.setStyle(6);
        option.setTitle(context.getString(R.string.tts_data));
        option.setGravity(SettingItem.TTS_DOWNLOAD_VOICE.ordinal());
        option.setMinWidth(R.drawable.icon_13); // 下载数据
        items.add(option);

        option = new DialogOptions();
        option.setStyle(6);
        option.setTitle(context.getString(R.string.device_tts_setting));
        option.setGravity(SettingItem.TTS_GO_SYS_SETTING.ordinal());
        option.setMinWidth(R.drawable.icon_14); // 系统TTS设置
        items.add(option);
    }

    private void setupList() {
        Context context = getContext();
        // The toolbar from the shared list layout is hidden on this screen.
        toolbarView.setVisibility(View.GONE);
        fillOptions(items);
        adapter = new AchievementListAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // extraFlag is already set here, because onCreate reads the arguments before onCreateView.
        if(extraFlag){
            bindTtsListener();
        }
    }

    private void refreshOptions(){
        fillOptions(items);
        // Rebuilds the rows in the list the adapter was given and redraws all of them.
        adapter.notifyDataSetChanged();
    }

    private void bindTtsListener(){
        Context context = getContext();
        Analytics.logEvent(context, "Setting", "点击切换TTS引擎", "");
        ReminderHelper.getInstance(context).prepareTts(context);
        final Context appContext = context.getApplicationContext();
        // The callback uses the application context captured above. On completion it shows the
        // test tip and clears itself, so the tip appears once per prepare.
        ReminderHelper.getInstance(context).callback = new ReminderHelper.TtsCallback() {
            @Override
            public void onComplete() {
                Context lctx = appContext;
                ReminderHelper.getInstance(lctx)
                        .showTip(lctx.getString(R.string.ttslib_test_result_tip));
                ReminderHelper.getInstance(lctx).callback = null;
            }
        };
    }

    private void bindViews(View view) {
        toolbarView = view.findViewById(R.id.v_toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_list, container, false);
        bindViews(v);
        setupList();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null){
            extraFlag = b.getBoolean("key_extra", false);
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object target) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        // The row's gravity value is turned back into its SettingItem; no row built in fillOptions
        // is VERSION, so every click here is logged.
        SettingItem itemAt = SettingItem.fromIndex(items.get(position).getGravity());
        Context context = getActivity();
        if (itemAt != SettingItem.VERSION) {
            Analytics.logEventSample1WithValue(getActivity(), "点击", "TTS设置界面", itemAt.name(), null);
        }
        switch (itemAt){
            case TTS_TEST:
                ReminderHelper.getInstance(context)
                        .showTip(context.getString(R.string.ttslib_test_result_tip));
                break;
            case TTS_ENGINE:
                // After TTSConfigActivity is started, the current process is ended, so the break
                // below is not reached.
                TTSConfigActivity.start(context, true);
                // 杀掉当前进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            case TTS_DOWNLOAD_ENGINE:
                ReminderHelper.openEngineDownload(context);
                break;
            case TTS_VOICE:
                ReminderHelper.getInstance(context).showVoiceDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getContext() is read when a voice is clicked in the dialog, not when the
                        // dialog was opened.
                        Context serializableContext = getContext();
                        // Nothing is reloaded when getContext() yields null.
                        if(serializableContext == null) {
                            return;
                        }
                        // The completion callback below keeps only a weak reference to the
                        // application context.
                        final WeakReference<Context> weakContext = new WeakReference<>(serializableContext.getApplicationContext());
                        // The engine is released and reloaded before the callback is set; the
                        // callback shows the tip once and then clears itself.
                        ReminderHelper.getInstance(serializableContext).release();
                        ReminderHelper.getInstance(serializableContext).reload();
                        ReminderHelper.getInstance(serializableContext).callback = new ReminderHelper.TtsCallback() {
                            @Override
                            public void onComplete() {
                                Context lctx = weakContext.get();
                                if(lctx == null) {
                                    return;
                                }
                                // 成功
                                ReminderHelper.getInstance(lctx)
                                        .showTip(lctx.getString(R.string.ttslib_test_result_tip));
                                ReminderHelper.getInstance(lctx).callback = null;
                            }
                        };
                        // The rows are rebuilt right away so the voice footer shows the newly
                        // chosen tag.
                        refreshOptions();
                    }
                });
                break;
            case TTS_DOWNLOAD_VOICE:
                ReminderHelper.openVoiceDownload(context);
                break;
            case TTS_GO_SYS_SETTING:
                ReminderHelper.openSystemTtsSettings(context);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.string.tts_option;
    }

    @Override
    public String getTitle() {
        return "TTS设置界面";
    }

    @Override
    public CharSequence getSubtitle(Context context) {
        return context.getString(R.string.tts_option);
    }

}
