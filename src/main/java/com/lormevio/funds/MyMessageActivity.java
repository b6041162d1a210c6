/*
 * Requests the user's message list from the backend and shows each message as a two-line row, with
 * the title above and the content and time below. The request starts in onCreate. On code 1 the
 * array under results.list goes to showMessages; otherwise a toast is shown.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's messages (title, text and time) as the backend lists them; listing them marks them
 * read there, which clears the unread count of the push channel.
 */
public class MyMessageActivity extends BaseActivity {
    private ListView messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_message_title);
        setSupportActionBar(toolbar);
        messageList = (ListView) findViewById(R.id.lv_message);
        // The empty view shows whenever the adapter has no rows, including when the list was null.
        messageList.setEmptyView(findViewById(R.id.tv_message_empty));
        NetClient.request(this, AppConfig.getInstance().getBaseUrl() + "user/getMessageList.go", null, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // Code 1 is success; any other code takes the toast path.
                if (msg.getCode() == 1) {
                    showMessages(msg.getResult().optJSONObject("results").optJSONArray("list"));
                } else {
                    showToastOrDefault(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void showMessages(JSONArray list) {
        List<Map<String, String>> rows = new ArrayList<>();
        // A null list makes the loop run zero times, which gives an empty adapter.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject message = list.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            row.put("title", message.optString("title"));
            // Missing keys give empty strings. Content "Hi" and time "t" give "Hi  t", with two
            // spaces between them.
            row.put("text", message.optString("content") + "  " + message.optString("time"));
            rows.add(row);
        }
        // The keys title and text map in order to text1 and text2 of the platform's two-line item.
        messageList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
