/*
 * Builds the catch-up screen's list from DataStore.liveItems. A channel is kept only when its
 * archive value is "1", and each kept channel is shown by name in a plain ListView. A click passes
 * the chosen channel's stream id and logo to EpgListingsActivity. The channel vector and the name
 * vector are filled in the same loop, so a row position indexes both.
 */
package com.calretec.link4k;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ChannelItem;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import java.util.Vector;

/**
 * Lists the live channels that the server keeps an archive of (tv_archive 1), from the streams
 * HomeActivity loaded before opening this screen. A click opens the channel's catch-up days and
 * programs in EpgListingsActivity.
 */
public class CatchUpTvActivity extends AppCompatActivity {
    public Vector<ChannelItem> archiveChannels = new Vector<>();
    public ListView channelList;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up_tv);

        // The field starts empty on each new instance, so clearing it here only matters if
        // onCreate runs again on the same object.
        archiveChannels.clear();
        Vector<String> names = new Vector<>();
        for (ChannelItem item : DataStore.liveItems) {
            // Comparing from the literal is null-safe, so a channel with no archive value is
            // skipped rather than failing.
            if ("1".equals(item.archive)) {
                archiveChannels.add(item);
                names.add(item.name);
            }
        }
        Log.d("CatchUpTvActivity", "onCreate: " + archiveChannels.size() + " of " + DataStore.liveItems.size());

        channelList = findViewById(R.id.catchup_channel_list);
        // The empty text shows instead of the list when no loaded channel has an archive.
        channelList.setEmptyView(findViewById(R.id.catchup_empty_text));
        channelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is valid here because names and archiveChannels were built in
                // the same order.
                ChannelItem channel = archiveChannels.get(position);
                Intent intent = new Intent(CatchUpTvActivity.this, EpgListingsActivity.class);
                intent.putExtra("chid", channel.streamId);
                intent.putExtra("logo", channel.logoUrl);
                startActivity(intent);
            }
        });
        // Focus starts on the list so the D-pad can move through it at once.
        channelList.requestFocus();
    }
}
