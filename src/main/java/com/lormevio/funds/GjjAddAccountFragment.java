/*
 * Lets the user add an account for a city and business type by fetching a login configuration,
 * building tabs and input rows from it, and posting the filled-in values as a login request.
 * Pull-to-refresh runs reloadConfig, whose config response goes through parseLoginConfig into
 * refreshLoginViews; that shows either a maintenance or non-support state, or the help list,
 * notes, tabs and inputs. Tab clicks rebuild the rows through showInputs, which fills the
 * inputViews map that updateSubmitState, sendSmsCode and submitLogin all read in insertion order.
 * Ordinary field values are stored in preferences on tab switch and on pause, then restored when
 * rows are rebuilt. A successful login ends through the loading dialog's callback, which may open
 * the query screen and then closes the activity.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.AccountRefreshEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.MaintainInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.JsonObject;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.ui.ErrorGuideDialog;
import com.lormevio.ui.HelpListDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.adapter.ItemClickListener;
import com.lormevio.ui.adapter.SelectableItem;
import com.lormevio.ui.dialog.LoadingDialog;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.DensityUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.IntParser;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fragment form for binding a new account. All network callbacks here update views directly, and
 * most shared state lives in fields: loginConfig, selectedConfig, inputViews, and counters for
 * errors and retries.
 */
public class GjjAddAccountFragment extends BaseFragment implements View.OnClickListener{

    /**
     * bindViews starts the automatic refresh only when this equals defaultType and the network is
     * available; both are 0 in the code shown here.
     */
    private int loginType;

    /**
     * City code from the CITY_CODE argument. It is sent with every request and is part of each
     * saved-input preference key.
     */
    private String addressCode;
    /**
     * Business type from the ADDACCOUNT_TYPE argument. It is sent as a string in every request and
     * is also part of the preference keys.
     */
    private int businessType;

    /**
     * Holds one tab per non-null config, filled only when there are two or more configs.
     * highlightTab walks this list, so it is cleared before tabs are rebuilt.
     */
    private List<BorderTextVeiw> tabViews=new ArrayList<>();
    private TextView submitButton;
    private LinearLayout typeContainer;
    private HorizontalScrollView typeScrollView;
    private LinearLayout inputContainer;
    private LinearLayout regardsContainer;
    private TextView helpView,protocolView,sendCodeButton;
    private View rootView;
    private RefreshLayout refreshLayout;
    private LoadingDialog progressDialog;
    private GjjLoginConfig loginConfig;
    /**
     * Seconds left before the SMS button can be clicked again. startCountdown resets it to 60, and
     * each timer tick lowers it by one.
     */
    private int countdownSeconds=60;
    private HelpListDialog helpDialog;
    private List<GjjHomeEntryItemData> helpEntries;
    private Timer countdownTimer;
    /**
     * Posts the account-change events one second after a successful login.
     */
    private Handler mainHandler=new Handler();
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment. The timer thread sends message 10002 here so that label and button changes
     * happen on that thread rather than the timer's.
     */
    private Handler countdownHandler=new Handler(){

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what){
                case 10002:{
                    // Trace: startCountdown sets 60 and the first tick has no delay, so the label
                    // shows "59秒" at once. After 59 more ticks the value reaches 0, the timer is
                    // cancelled and the original button text comes back.
                    countdownSeconds--;
                    if(countdownSeconds<=0){
                        countdownTimer.cancel();
                        // Clamps the value to 0 so that updateSendCodeButton sees a value of 0 or
                        // less and makes the button clickable again.
                        countdownSeconds=0;
                        sendCodeButton.setText(getString(R.string.gjj_login_sendcode_text));
                    }else{
                        sendCodeButton.setText(countdownSeconds+"秒");
                    }
                    updateSendCodeButton();
                    break;
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**存储输入框*/
    private LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText>
            inputViews;
    /**
     * Config of the tab currently shown. Its lparam is sent as clogintype and forms part of the
     * saved-input keys, so saveInputs must run before this field changes.
     */
    private GjjLoginConfig.ResultsEntity.ConfigEntity selectedConfig;
    /**
     * Set by loadCaptcha when a row has paramsubmit "yzm". refreshCaptcha clicks it only when a
     * captcha URL has also been stored.
     */
    private SimpleDraweeView captchaView;
    private String captchaUrl;
    private View normalAccountView;
    /**
     * Counts failed logins since the input rows were last built, because showInputs resets it.
     * From the second failure onward, the error-guide path is taken.
     */
    private int errorCount=0;
    private int defaultType =0;
    /**
     * When true, a successful bind skips opening the query screen. The flag is also passed on to
     * the step activity.
     */
    private boolean addForResult=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the views are bound, because bindViews may start a refresh
        // whose requests use addressCode and businessType.
        readArguments();
        rootView=inflater.inflate(R.layout.fragment_gjj_add_account, null);
        bindViews(rootView);
        return rootView;
    }

    private void readArguments(){
        Bundle args=getArguments();
        if(args!=null){
            businessType=args.getInt("ADDACCOUNT_TYPE");
            addressCode=args.getString("CITY_CODE");
            addForResult=args.getBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT",false);
        }
    }

    /**
     * Reuses the captcha click listener, which appends a fresh random rn value. The image is
     * reloaded only when a captcha row was built.
     */
    private void refreshCaptcha(){
        if(captchaView!=null&& !TextUtils.isEmpty(captchaUrl)){
            captchaView.performClick();
        }
    }
    

    /**
     * Looks up every view and wires its listeners. refreshLoginViews runs last because, with no
     * config loaded yet, it hides the form and calls setServiceVisibility, which needs both
     * service views to be found already.
     */
    private void bindViews(View parent){
        progressDialog=new LoadingDialog(getContext(), R.style.gjjProgressDialog);

        normalAccountView=parent.findViewById(R.id.gjj_accout_normal);
        serviceStatusView=(TextView)parent.findViewById(R.id.iv_service_status);
        notifyServiceView=(CheckedTextView) parent.findViewById(R.id.tv_notify_service);
        notifyServiceView.setOnClickListener(this);
        refreshLayout=(RefreshLayout)parent.findViewById(R.id.refresh_layout);
        refreshLayout.setNoDataDrawableVisible(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadConfig();
            }
        });
        // Starts the layout's automatic refresh only when online. Otherwise the form stays empty
        // until the user pulls to refresh.
        if(loginType==defaultType&&NetworkUtils.isNetworkAvailable()) {
            refreshLayout.autoRefresh();
        }
        helpDialog=new HelpListDialog(getContext());
        helpView=(TextView)parent.findViewById(R.id.gjj_login_help);
        helpView.setText(R.string.gjj_account_login_help_text);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // helpEntries stays null until a config has been shown in its normal state.
                helpDialog.show(helpEntries);
            }
        });

        protocolView=(TextView)parent.findViewById(R.id.gjj_login_protocol);
        // Highlights the agreement wording inside the protocol sentence using the help color.
        protocolView.setText(StringUtils.getHighlightText(getContext(),getString(R.string.gjj_account_login_protocol_text),
                getString(R.string.agreement),R.color.gjj_login_help_color,-1));

        protocolView.setOnClickListener(this);

        submitButton=(TextView)parent.findViewById(R.id.gjj_login_submit);
        submitButton.setOnClickListener(this);
        // Stays unclickable until updateSubmitState finds every input filled.
        submitButton.setClickable(false);

        typeContainer=(LinearLayout)parent.findViewById(R.id.gjj_type_linear);
        typeScrollView=(HorizontalScrollView)parent.findViewById(R.id.gjj_type_scroll);
        inputContainer=(LinearLayout)parent.findViewById(R.id.gjj_login_inputs);
        regardsContainer=(LinearLayout)parent.findViewById(R.id.gjj_regards_layout);
        refreshLoginViews();
    }

    /**
     * Sends two independent requests: the config load, and a notify-state query with handle
     * "retrieve". Their responses may arrive in either order.
     */
    private void reloadConfig(){
        loadMaintainStatus();
        requestNotifyService(addressCode, String.valueOf(businessType),"retrieve");
    }

    /**
     * Chooses one of three states. With no config, everything is cleared and hidden. When
     * maintainflag is the string "true", only the service status is shown. Otherwise the normal
     * form is built.
     */
    private void refreshLoginViews(){
        if(loginConfig==null){
            typeContainer.removeAllViews();
            inputContainer.removeAllViews();
            regardsContainer.removeAllViews();
            submitButton.setVisibility(View.GONE);
            protocolView.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
            setServiceVisibility(View.GONE);
        }
        else if(!TextUtils.isEmpty(loginConfig.getResults().getMaintainflag())&&"true".equals(loginConfig.getResults().getMaintainflag())){
            normalAccountView.setVisibility(View.GONE);
            // setServiceVisibility resets the status drawable to the maintaining image. It must
            // come before showMaintainInfo so that showNonSupport can still replace that image.
            setServiceVisibility(View.VISIBLE);
            showMaintainInfo();
        }
        else
        {
            normalAccountView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            protocolView.setVisibility(View.VISIBLE);
            helpView.setVisibility(View.VISIBLE);
            setServiceVisibility(View.GONE);

            GjjLoginConfig.ResultsEntity config = loginConfig.getResults();
            // Help entries are built from the new config each time it loads. createHelpEntry reads
            // loginConfig, so it has to be set already.
            helpEntries=buildHelpEntries(config.getNewquestions(),config.getQuestions());
            showRegards(config.getRegards());
            setupConfigTabs(config.getConfig());
        }
    }
    private CheckedTextView notifyServiceView;
    private TextView serviceStatusView;
    private boolean loginSucceeded;

    private int notifyState;
    //展示维护情况
    private void showMaintainInfo(){
        // Branches on the maintain block. A maintaincode of 1 only relabels the button, and
        // onClick then opens the volunteer page. Any other code shows the current notify state and
        // the hint. A missing block means the region is not supported.
        MaintainInfo info=loginConfig.getResults().maintain;
        if(info!=null){
            if(info.maintaincode==1){
                notifyServiceView.setText(info.maintainbtn);
            }else{
                updateNotifyButton(notifyState);
                serviceStatusView.setText(info.maintainhint);
            }
        }else{
            showNonSupport();
        }
    }

    //显示不支持地区
    private void showNonSupport() {
        serviceStatusView.setText("");
        serviceStatusView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nonsupport_service,0,0);
        serviceStatusView.setVisibility(View.VISIBLE);
        notifyServiceView.setVisibility(View.GONE);
    }


    /**
     * Always puts the maintaining image back before changing visibility. Callers that need the
     * non-support image must call showNonSupport afterwards.
     */
    private void setServiceVisibility(int visibility) {
        serviceStatusView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.maintaining_service,0,0);
        serviceStatusView.setVisibility(visibility);
        notifyServiceView.setVisibility(visibility);
    }

    /**
     * 创建公积金类型tab
     * @param config 一种类型登录固定字段
     * @param colCount 应创建几列
     * @return 创建好的tabView
     */
    private BorderTextVeiw createTab(final GjjLoginConfig.ResultsEntity.ConfigEntity config, int colCount){
        final BorderTextVeiw tab=(BorderTextVeiw)LayoutInflater.from(getContext()).inflate(R.layout.login_tab_item,null);
        tab.setText(config.getLname());
        //2到4列时均分
        if(colCount>1&&colCount<5){
            int windowWidth=DensityUtils.getScreenWidth();
            tab.setLayoutParams(new LinearLayout.LayoutParams(windowWidth/colCount, ViewGroup
                    .LayoutParams.MATCH_PARENT));
        }
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInputs();
                tab.setParams(true,null);
                highlightTab(tab);
                selectedConfig=config;
                showInputs(selectedConfig);
            }
        });
        return tab;
    }

    /**创建顶部tab栏之间的分隔线*/
    private View createDivider() {
        View divider=new View(getContext());
        LinearLayout.LayoutParams dividerParams=new LinearLayout.LayoutParams(1,ViewGroup
                .LayoutParams.MATCH_PARENT);
        divider.setBackgroundResource(R.color.gjj_login_border);
        divider.setLayoutParams(dividerParams);
        return divider;
    }

    /** 设置公积金类型tab*/
    private void setupConfigTabs(List<GjjLoginConfig.ResultsEntity.ConfigEntity> configs){
        if(!ListUtils.isEmpty(configs)) {
            int tabCount = configs.size();
            if (tabCount == 1) {
                //如果只有一个tab选项则不显示tabs
                typeContainer.setVisibility(View.GONE);
                typeScrollView.setVisibility(View.GONE);
                selectedConfig=configs.get(0);
                showInputs(selectedConfig);
            } else {
                typeContainer.setVisibility(View.VISIBLE);
                typeScrollView.setVisibility(View.VISIBLE);
                // Removes tabs from an earlier load, and tabViews is cleared to match, so that
                // highlightTab never styles tabs that are no longer attached.
                typeContainer.removeAllViewsInLayout();
                tabViews.clear();
                BorderTextVeiw firstTab=null;
                for(int i=0;i<tabCount;i++){
                    GjjLoginConfig.ResultsEntity.ConfigEntity config=configs.get(i);
                    if(config==null)
                        continue;

                    BorderTextVeiw tab=createTab(config,tabCount);
                    tabViews.add(tab);
                    typeContainer.addView(tab);

                    // A divider follows every index except the last. For three configs the row is:
                    // tab, divider, tab, divider, tab.
                    if (i < tabCount - 1) {
                        typeContainer.addView(createDivider());
                    }

                    if(i==0){
                        tab.setParams(true,null);
                        firstTab=tab;
                    }
                }
                highlightTab(firstTab);
                selectedConfig=configs.get(0);
                showInputs(selectedConfig);
            }
        }
    }

    /**生成帮助列表*/
    private List<GjjHomeEntryItemData> buildHelpEntries(List<GjjHomeEntryItemData> entries, List<GjjLoginConfig.ResultsEntity.QuestionsEntity> questions) {
        if(!ListUtils.isEmpty(entries)){
            entries.add(createHelpEntry());
            return entries;
        }
        else{
            entries=new ArrayList<GjjHomeEntryItemData>();
            if(!ListUtils.isEmpty(questions)){
                for(GjjLoginConfig.ResultsEntity.QuestionsEntity question:questions){
                    if(question!=null) {
                        GjjHomeEntryItemData item = new GjjHomeEntryItemData();
                        item.setType(0);
                        item.setTitle(question.getQues());
                        item.setTarget(question.getQlink());
                        entries.add(item);
                    }
                }
            }

            entries.add(createHelpEntry());

            return entries;
        }
    }

    /**生成提问帮助*/
    private GjjHomeEntryItemData createHelpEntry(){
        GjjHomeEntryItemData item=new GjjHomeEntryItemData();
        item.setTitle("问题帮助");
        item.setType(1);
        item.setTarget("intent:#Intent;component=pkg/"+FeedbackHelpActivity.class
                .getName()+";S.CITY_CODE="
                +addressCode+";S.GJJ_LOC_NAME="+loginConfig.getResults()
                .getLocname()+";S.WEBPAGE_TITLE=问题帮助" +
                ";S.WEBPAGE_URL=http://app.example/app/material/changjianwenti.html;end");
        return item;
    }

    /**显示说明*/
    private void showRegards(List<GjjLoginConfig.ResultsEntity.RegardsEntity> regards){
        if(regards!=null&&regards.size()>0){
            regardsContainer.removeAllViewsInLayout();
            for(final GjjLoginConfig.ResultsEntity.RegardsEntity data:regards){
                View regardsItemView= LayoutInflater.from(getContext()).inflate(R.layout.list_add_account_regards_item,null);
                TextView title=(TextView)regardsItemView.findViewById(R.id.gjj_regards_title);
                TextView regardsText=(TextView)regardsItemView.findViewById(R.id.gjj_regards_summary);
                title.setText(data.getRtitle());
                if(TextUtils.isEmpty(data.getRsummary())){
                    regardsText.setVisibility(View.GONE);
                }
                else {
                    regardsText.setText(data.getRsummary().replace(';', '\n'));
                }
                if(!TextUtils.isEmpty(data.getRlink())) {
                    regardsItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebActivity.start(getContext(), data.getRtitle(), data.getRlink());
                        }
                    });
                }
                regardsContainer.addView(regardsItemView);
            }
        }
        else{
            regardsContainer.removeAllViewsInLayout();
        }
    }

    /**保存输入框内容（不含验证码和密码）*/
    private void saveInputs(){
        // Runs only when rows exist and a tab is selected. The key is "LOCAL_GJJ_INPUT_DATA_KEY_"
        // followed by mobile number, addressCode, businessType, lparam and paramsubmit, joined by
        // underscores. loadSavedInput builds the same string, so the two must stay identical.
        if(inputViews!=null&&inputViews.size()>0&&selectedConfig!=null){
            Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText>>
                    entries=inputViews.entrySet();
            for(Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText> entry:entries){
                EditText edit=entry.getValue();
                // Skips the "yzm" field, any field with a button, and any name containing both 密
                // and 码, which showInputs masks as a password. None of these values are ever
                // written to preferences.
                if(!entry.getKey().getParamsubmit().equals("yzm")&&TextUtils.isEmpty(entry.getKey().getBtn())
                        &&!(entry.getKey().getParamname().contains("密") && entry.getKey().getParamname()
                        .contains("码"))
                        ){
                    PreferenceUtils
                            .putString("LOCAL_GJJ_INPUT_DATA_KEY_"+
                                    UserInfoActivity.getLocalMobileNo(getContext())+"_"+addressCode+ "_"+businessType+
                                            "_"+selectedConfig.getLparam()+"_"+entry.getKey().getParamsubmit(),
                                            edit.getText().toString());

                }
            }
        }
    }

    /**加载已保存的输入*/
    private String loadSavedInput(GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity){
        if(selectedConfig!=null){
            if(inputEntity.getParamsubmit().equals("yzm"))
                return "";

            if(!TextUtils.isEmpty(inputEntity.getBtn()))
                return "";

            if(inputEntity.getParamname().contains("密")&&inputEntity.getParamname().contains("码"))
                return "";

            return PreferenceUtils.getString("LOCAL_GJJ_INPUT_DATA_KEY_"+
                    UserInfoActivity.getLocalMobileNo(getContext())+"_"+addressCode + "_"+businessType+
                    "_"+selectedConfig.getLparam()
                    +"_"+ inputEntity.getParamsubmit(),"");
        }
        return "";
    }

    /**高亮tab*/
    private void highlightTab(BorderTextVeiw tab){
        for (BorderTextVeiw tabView : tabViews) {
            if (tabView != tab) {
                tabView.setParams(true,null);
                tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
            } else {
                tabView.setParams(false,null);
                tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_help_color));
            }
        }
    }

    /**显示输入框*/
    private void showInputs(GjjLoginConfig.ResultsEntity.ConfigEntity config){
        // Rebuilds the rows from scratch and resets errorCount, so the error-guide threshold
        // counts failures per form. inputViews is cleared rather than replaced, and its insertion
        // order matches the on-screen order.
        inputContainer.removeAllViewsInLayout();
        errorCount=0;

        View inputView;
        TextView inputName;
        EditText inputEdit;
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> inputs=config.getInput();

        if(inputViews!=null)
            inputViews.clear();
        else
            inputViews=new LinkedHashMap<>();
        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity focusKey=null;
        for(int i=0;i<inputs.size();i++){

            final GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity =inputs.get(i);

            //paramsubmit为yzm时为图片验证码,有按钮时为短信验证码
            if(inputEntity.getParamsubmit().equals("yzm")){
                inputView=LayoutInflater.from(getContext()).inflate(R.layout.login_input_itemwithyzm,null);
                // Points captchaView and captchaUrl at this row's image, replacing any captcha
                // from an earlier tab.
                loadCaptcha(config,inputView);
            }else if(!TextUtils.isEmpty(inputEntity.getBtn())){
                inputView=LayoutInflater.from(getContext()).inflate(R.layout.login_input_item_sms_verfiycode,null);
                // The field keeps only the last SMS row built. The countdown and
                // updateSendCodeButton change that row's button.
                sendCodeButton=(TextView)inputView.findViewById(R.id.input_sendbtn);
                sendCodeButton.setText(inputEntity.getBtn());
                // The row's position is captured so that sendSmsCode sends only the inputs above
                // it.
                final int index=i;
                sendCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSmsCode(index);
                    }
                });
            }else{
                inputView= LayoutInflater.from(getContext()).inflate(R.layout.login_input_item,null);
                final EditText plainEdit=(EditText) inputView.findViewById(R.id.input_edittxt);
                final ImageView clearButton=(ImageView) inputView.findViewById(R.id.input_clear_text);
                plainEdit.addTextChangedListener(new TextWatcherAdapter(){

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(s.toString().trim().length()>0)
                            clearButton.setVisibility(View.VISIBLE);
                        else
                            clearButton.setVisibility(View.GONE);
                    }
                });

                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plainEdit.getText().clear();
                    }
                });
                // Only plain rows get a saved value. The clear-button watcher is attached first,
                // so restoring non-empty text also shows the clear button.
                String savedInput=loadSavedInput(inputEntity);
                plainEdit.setText(savedInput);
            }
            //获取输入项名称和输入框
            inputName=(TextView)inputView.findViewById(R.id.input_name);
            // Every row layout must contain input_name and input_edittxt, because all three
            // branches are read through these ids.
            inputEdit=(EditText)inputView.findViewById(R.id.input_edittxt);

            inputViews.put(inputEntity,inputEdit);

            // Strips both ASCII and full-width colons, then adds a single full-width colon. A
            // two-character name "AB" becomes "A   B：" so it lines up with longer labels.
            String text=inputEntity.getParamname().replaceAll(":","");
            text=text.replaceAll("：","");
            //两个字的名称中间加空格对齐
            if(text.length()==2){
                char[] first=new char[1];
                text.getChars(0,1,first,0);
                char[] second=new char[1];
                text.getChars(1,2,second,0);
                text=first[0]+"   "+second[0]+"：";
                inputName.setText(text);
            }else{
                inputName.setText(text+"：");
            }

            inputEdit.setHint(inputEntity.getHint());
            // Every edit re-checks the submit button. Plain rows therefore have two watchers: one
            // for the clear button and this one.
            inputEdit.addTextChangedListener(new TextWatcherAdapter(){
                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            });

            inputContainer.addView(inputView);
            // Only index 0 sets the key, so focus and the keyboard go to the first row.
            focusKey=i==0?inputEntity:focusKey;

            // A 1px divider with a 72dp left inset goes between rows, never after the last one.
            if(i < inputs.size()-1){
                View divider=new View(getContext());
                divider.setBackgroundResource(R.color.gjj_divider);
                LinearLayout.LayoutParams dividerParams=new LinearLayout.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT,1);
                dividerParams.setMargins(PreferenceUtils.dip2px(getContext(),72.0F),0,0,0);
                divider.setLayoutParams(dividerParams);
                inputContainer.addView(divider);
            }

            if(inputEntity.getParamname().contains("密")&&inputEntity.getParamname().contains("码"))
                inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Runs once after building, so restored text can enable submit without any typing.
        updateSubmitState();

        // With no inputs, focusKey stays null and the lookup returns null, so the keyboard is not
        // shown.
        if(inputViews.get(focusKey)!=null) {
            PreferenceUtils.showKeyboard(getContext(), inputViews.get(focusKey));
            inputViews.get(focusKey).requestFocus();
        }

    }

    /**加载验证码*/
    private void loadCaptcha(GjjLoginConfig.ResultsEntity.ConfigEntity config, View inputView) {
        //获取并设置验证码
        captchaView=(SimpleDraweeView)inputView.findViewById(R.id.input_yzm);
        final StringBuilder url=new StringBuilder();
        url.append(AppConfig.getInstance().getCaptchaUrl())
                .append(addressCode)
                .append("&appId=")
                .append(PreferenceUtils.getString("appId"))
                .append("&accessToken=")
                .append(PreferenceUtils.getString("accessToken").replaceAll("\\+","%2b"))
                .append("&businessType=")
                .append(String.valueOf(businessType))
                .append("&clogintype=")
                .append(config.getLparam());

        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaView.setImageURI(Uri.parse(url.toString() + "&rn=" + Math.random()));
            }
        });
        this.captchaUrl=url.toString();
        captchaView.setImageURI(Uri.parse(url.toString() + "&rn=" + Math.random()));
    }

    /**
     * Enabled only when every edit has text, and whitespace counts as text here. With an empty map
     * the loop never runs, so the button becomes enabled.
     */
    private void updateSubmitState(){
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entries=inputViews.entrySet();
        entries.iterator();
        boolean enabled=true;
        for(Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText>entry:entries){
            EditText edit=entry.getValue();
            if(TextUtils.isEmpty(edit.getText().toString())){
                enabled=false;
                break;
            }
        }
        if(enabled){
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            submitButton.setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_white));
        }
        else{
            submitButton.setClickable(false);
            submitButton.setTextColor(ContextCompat.getColor(getContext(),R.color
                    .gjj_login_submit_disabled_color));
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gjj_login_submit:{
                if(!NetworkUtils.isNetworkAvailable())
                    return;
                if(loginConfig==null)
                    return;
                submitLogin();
                break;
            }
            case R.id.gjj_login_protocol:{
                //跳转到协议内容
                WebActivity.start(getContext(), "用户协议", "http://cms.example/gongjijinwenzhang/2016/0117/673.html");
                break;
            }
            case R.id.tv_notify_service:{
                MaintainInfo info=loginConfig.getResults().maintain;
                if(info!=null&&info.maintaincode==1){
                    WebActivity.start(getContext(),"征集志愿者",info.AndroidUrl);
                }else{
                    notifyServiceView.toggle();
                    requestNotifyService(addressCode,String.valueOf(businessType),notifyServiceView.isChecked()?"add":"delete");
                    notifyServiceView.setEnabled(false);
                }
                break;
            }
        }
    }

    /**
     * Sends city, business type and a handle of "retrieve", "add" or "delete". Any response
     * re-enables the button. On code 1 the "results" value is read as an int, defaulting to 0. The
     * button is restyled only when that value differs from notifyState; for example, going from 0
     * to 1 switches to the "already set" look.
     */
    private void requestNotifyService(String cityCode,String businessType,String operation) {
        String url= AppConfig.getInstance().getNotifyServiceUrl();
        FormEncodingBuilder params=new FormEncodingBuilder();
        params.add("addressCode",cityCode);
        params.add("businesstype",businessType);
        params.add("handle",operation);
        NetClient.request(getContext(), url, params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg response) {
                notifyServiceView.setEnabled(true);
                if(response.getCode()==1){
                    int state=IntParser.parseIntOrDefault(JsonUtils.getString(response.getResult(),"results"),0);
                    if(notifyState!=state){
                        updateNotifyButton(state);
                        notifyState=state;
                    }
                }

            }
        });
    }

    /**
     * Only states 0 and 1 change the button's text, background and check mark. Any other value
     * leaves it unchanged.
     */
    private void updateNotifyButton(int state) {
        switch (state){
            case 0:{
                notifyServiceView.setText(R.string.notify_me_service_available);
                notifyServiceView.setBackgroundResource(R.drawable.bg_green_2ebb2f_corner_5dp);
                notifyServiceView.setChecked(false);
                break;
            }
            case 1:{
                notifyServiceView.setText(R.string.had_set_notify_service);
                notifyServiceView.setBackgroundResource(R.drawable.bg_green_89e18a_corner_5dp);
                notifyServiceView.setChecked(true);
                break;
            }
        }
    }

    /**发送短信请求*/
    private void sendSmsCode(int index){
        String smsUrl= AppConfig.getInstance().getSmsCodeUrl();
        FormEncodingBuilder params=new FormEncodingBuilder();
        params.add("clogintype",selectedConfig.getLparam());
        params.add("city",addressCode);
        params.add("businessType",String.valueOf(businessType));
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText>>
                entries=inputViews.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iter=entries.iterator();
        int i=0;
        // The loop takes entries only while i is below index and breaks once it reaches it, so
        // rows at or after the button are never read.
        while(iter.hasNext()){
            if(i<index){
                Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>
                        entry=iter.next();
                EditText edit=entry.getValue();
                if(TextUtils.isEmpty(edit.getText().toString())){
                    showError(edit.getHint().toString());
                    return;
                }
                //发送验证码时不发送按钮下面的输入框内容
                params.add(entry.getKey().getParamsubmit(),entry.getValue().getText().toString()
                        .trim());
                i++;
            }else{
                break;
            }

        }
        ((BaseActivity)getActivity()).showLoadingDialog();
        NetClient.request(getContext(), smsUrl, params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg response) {
                ((BaseActivity)getActivity()).dismissLoadingDialog();
                if(response.getCode()== 1){
                    showError(response.getDesc());
                    startCountdown();
                }else{
                    showError(response.getDesc(),R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Counts re-submissions after a success response that failed to parse, up to three.
     */
    private int retryCount;
    /**提交登录请求*/
    private void submitLogin(){
        String loginUrl= AppConfig.getInstance().getLoginUrl();
        FormEncodingBuilder params=new FormEncodingBuilder();
        params.add("clogintype",selectedConfig.getLparam());
        params.add("city",addressCode);
        params.add("businessType",String.valueOf(businessType));

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText>>
                entries=inputViews.entrySet();
        for(Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText> entry:
                entries){
            EditText edit=entry.getValue();
            if(TextUtils.isEmpty(edit.getText().toString())){
                showError(edit.getHint().toString());
                return;
            }
            params.add(entry.getKey().getParamsubmit(),entry.getValue().getText().toString()
                    .trim());
        }

        final String lparam=selectedConfig.getLparam();
        final int accountType=businessType;

        progressDialog.showDialog();
        NetClient.request(getContext(), loginUrl, params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg response) {
                // Reads results.accountInfo into GjjAccountData and marks the account list for
                // refresh. It then queues both bus events one second later, stores boundAccount
                // and finishes the dialog through dialogCallback, whose onFinished acts only when
                // loginSucceeded is true.
                if(response.getCode()== 1){
                    JSONObject result=response.getResult();
                    if(result!=null){
                        try {
                            JSONObject results=result.getJSONObject("results");
                            final GjjAccountData data=new GjjAccountData();
                            data.fromJson(results.optJSONObject("accountInfo"));
                            if(com.lormevio.funds.AppConfig.DEBUG){
                                Log.i("GjjAddAccountFragment",data.toString());
                            }
                            AccountListActivity.setNeedRefresh(getContext(),accountType);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppEventBus.getInstance().post(new ChangeAccountEvent(accountType,
                                            data.getCaccount(),data.getAddressCode()));
                                    AppEventBus.getInstance().post(new AccountRefreshEvent(data.getAddressCode(),data.getBusinessType()));
                                }
                            },1000);
                            retryCount=0;
                            boundAccount=data;
                            progressDialog.finish(dialogCallback);
                        }catch (Exception e){
                            Log.e("GjjAddAccountFragment",e.toString());
                            // Trace: retryCount 0, 1 and 2 each re-submit while the dialog is
                            // still showing. At 3 the count resets and the dialog is dismissed.
                            // The count goes up after the call, which returns before its response
                            // arrives.
                            if(retryCount<3&&progressDialog.isShowing()){
                                submitLogin();
                                retryCount++;
                            }else{
                                retryCount=0;
                                progressDialog.dismissDialog();
                            }
                        }
                    }
                    loginSucceeded=true;
                }
                else{
                    // Any non-1 code increments errorCount. Code -4 opens the step screen with the
                    // step config and the captured lparam. Codes -1150 and -1151, or a second
                    // failure, try the error-guide dialog. Every path ends by dismissing the
                    // dialog.
                    JSONObject result=response.getResult();
                    errorCount++;
                    if(-4==response.getCode()){
                        GjjLoginStepConfig stepConfig= JsonUtils.parseObject(response.getResultStr(), GjjLoginStepConfig.class);
                        if(stepConfig.getResults()!=null){
                            stepConfig.getResults().setLparam(lparam);
                        }
                        Intent intent=AddAccountStepActivity.newIntent(getContext(),stepConfig,addForResult);
                        startActivity(intent);
                    } else if(-1150==response.getCode()||-1151==response.getCode()||errorCount>=2){
                        // Exceptions thrown while building the guide dialog are caught here, so
                        // the reset, dismiss and captcha refresh below still run.
                        try{
                            if(result!=null){
                                // Built from results.errorguide, using its title, content and
                                // btnlist. If results or errorguide is missing, the response's
                                // desc is shown as a friendly error instead.
                                ErrorGuideDialog<ServiceButton> errorGuideDialog=new ErrorGuideDialog<>(getContext());
                                JSONObject results=result.optJSONObject("results");
                                if(results!=null){
                                    JSONObject errorGuide=results.optJSONObject("errorguide");
                                    if(errorGuide!=null){
                                        errorGuideDialog.setTitleText(errorGuide.optString("ctitle"));
                                        errorGuideDialog.setContentText(errorGuide.optString("ccontent"));
                                        errorGuideDialog.setButtons(JsonUtils.parseList(errorGuide.optString("btnlist"), ServiceButton.class));
                                        errorGuideDialog.setOnItemClickListener(new ItemClickListener<ServiceButton>() {
                                            @Override
                                            public void onItemClick(View view, ServiceButton item) {
                                                // Each guide button becomes a home entry item, so
                                                // EntryNavigator can choose where to go from its
                                                // type, target and Android parameter.
                                                GjjHomeEntryItemData data=new GjjHomeEntryItemData();
                                                //将当前Button类作为参数传入，点击后自动解析跳转
                                                data.setType(item.getButtonType());
                                                data.setTarget(item.getButtonUrl());
                                                data.setTitle(item.getName());
                                                data.setAndroid_param(item.getAndroidParam());
                                                EntryNavigator.navigate(getContext(),null,data);
                                            }
                                        });
                                        errorGuideDialog.showDialog();
                                    }else{
                                        showFriendlyError(response.getDesc());
                                    }
                                }else{
                                    showFriendlyError(response.getDesc());
                                }
                            }else{
                                showFriendlyError(response.getDesc());
                            }
                        }catch (Exception e){

                        }
                    }
                    else{
                        showFriendlyError(response.getDesc());
                    }
                    retryCount=0;
                    progressDialog.dismissDialog();
                    // Failures other than -4 reload the captcha so the next attempt shows a new
                    // image. The -4 case moves on to the step screen instead.
                    if(-4!=response.getCode()){
                        refreshCaptcha();
                    }
                }
            }
        });
    }

    /**
     * Shows the message together with the friendly error toast text resource.
     */
    private void showFriendlyError(String message){
        showError(message,R.string.gjj_friendly_error_toast);
    }

    /** 封装加载框回调 */
    private LoadingDialog.LoadingDialogListener dialogCallback=new LoadingDialog
            .LoadingDialogListener() {
        @Override
        public void onFinished() {
            if(loginSucceeded) {
                if (!addForResult&&boundAccount!=null) {
                    Intent intent = GjjQueryActivity.createIntent(getContext(), boundAccount
                            .getCaccount(), boundAccount.getAddressCode(),
                            boundAccount.getBusinessType());
                    startActivity(intent);
                }
                loginSucceeded=false;
                showError(R.string.gjj_bind_account_success);
                getActivity().finish();
            }
        }
    };
    /**
     * Account parsed from the last successful login, read by dialogCallback to open the query
     * screen.
     */
    private GjjAccountData boundAccount;

    //加载有无维护信息
    private void loadMaintainStatus(){
        if(NetworkUtils.isNetworkAvailable()&&isAdded()){

            String loadUrl=AppConfig.getInstance().getLoginConfigUrl();
            FormEncodingBuilder params=new FormEncodingBuilder();
            params.add("addressCode",addressCode);
            params.add("businessType", String.valueOf(businessType));
            NetClient.request(getContext(), loadUrl, params, new NetCallback() {
                @Override
                public void onResponse(RequestMsg response) {
                    refreshLayout.finishRefresh(null);
                    if(response.getCode()== 1){
                        parseLoginConfig(response);
                    }else{
                        handleLoadError(response);
                    }

                }
            });

        }else{
            refreshLayout.finishRefresh(null);
        }
    }

    /**
     * Replaces loginConfig with the parsed response and redraws the whole form from it.
     */
    private void parseLoginConfig(RequestMsg response) {
        loginConfig= JsonUtils.parseObject(response.getResultStr(), GjjLoginConfig.class);
        refreshLoginViews();
    }

    /**
     * Code -3000 hides the form and shows the non-support state. Any other failure shows the
     * response desc as a friendly error.
     */
    private void handleLoadError(RequestMsg response) {
        if(-3000==response.getCode()){
            normalAccountView.setVisibility(View.GONE);
            showNonSupport();
        }else{
            showError(response.getDesc(),R.string.gjj_friendly_error_toast);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInputs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer =null;
        }
        countdownHandler.removeMessages(10002);
    }


    /**
     * 初始化倒计时器
     */
    private void startCountdown(){
        countdownSeconds=60;
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer =null;
        }
        TimerTask countdownTask=new TimerTask() {
            @Override
            public void run() {
                PowerManager.WakeLock wl=null;
                try{
                    PowerManager pm=(PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
                    wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"GjjAddAccountFragment");
                    wl.acquire();
                    Message msg=countdownHandler.obtainMessage(10002);
                    countdownHandler.sendMessage(msg);
                }finally {
                    if(wl!=null)
                        wl.release();
                }
            }
        };
        countdownTimer =new Timer();
        countdownTimer.schedule(countdownTask,0,1000);
    }

    /**
     * The button is clickable and green only once the count is 0 or below. Otherwise it is
     * disabled and grey.
     */
    private void updateSendCodeButton(){
        if(countdownSeconds<=0){
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_white));
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }else{
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            sendCodeButton.setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * One button of the error guide, parsed from btnlist. getItemContent supplies the button name
     * for the dialog's list, and getButtonUrl returns the android_btnurl field.
     */
    @JsonObject
    public static class ServiceButton implements SelectableItem, Serializable {
        private String cbtnname;
        private String cbtnurl;
        private String android_btnurl;
        private String android_param;
        private int cbtntype;

        public String getName() {
            return cbtnname;
        }

        public int getButtonType() {
            return cbtntype;
        }

        public String getButtonUrl() {
            return android_btnurl;
        }

        public String getAndroidParam() {
            return android_param;
        }

        @Override
        public String getItemContent() {
            return getName();
        }
    }
}
