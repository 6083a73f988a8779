/*
 * Switches the series detail screen to the season whose number appears in the clicked row. That
 * number is the key into DataStore.channelsById, and the season's episodes replace the activity's
 * episode list. The TV or the mobile adapter is then notified, as chosen by
 * HomeActivity.isTvDevice.
 */
package com.calretec.link4k;

import android.app.UiModeManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.SeasonData;
import app.ui.DataStore;

public class SeasonItemClickListener implements AdapterView.OnItemClickListener {
    public final UiModeManager uiModeManager;
    public final TvSeriesM3uDetailActivity.SeasonListBuilder owner;

    public SeasonItemClickListener(TvSeriesM3uDetailActivity.SeasonListBuilder owner, UiModeManager uiModeManager1) {
        this.owner = owner;
        uiModeManager = uiModeManager1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            TextView textView = (TextView) view.findViewById(R.id.season_number);
            String s = textView.getText().toString().trim();
            // Text that is not an integer throws here, before the list is cleared, so the previous
            // season stays on screen; a number with no entry in channelsById fails after the clear
            // and leaves the list empty.
            owner.activity.selectedSeason = Integer.parseInt(s);


            owner.activity.episodes.clear();
            SeasonData currentSeason = DataStore.channelsById.get (owner.activity.selectedSeason);

            for (int j = 0; j < currentSeason.episodes.size(); j++) {
                owner.activity.episodes.add(currentSeason.episodes.get(j));
            }

            if (HomeActivity.isTvDevice(uiModeManager, owner.activity.displayMetrics.densityDpi)) {
                owner.activity.tvAdapter.notifyDataSetChanged();
            } else {
                owner.activity.mobileAdapter.notifyDataSetChanged();
            }
            owner.activity.gridView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
