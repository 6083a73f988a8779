/*
 * Switches the mobile series screen to another season. It reads the number from the tapped row,
 * replaces the activity's episodes with that season's episodes from DataStore, and refreshes the
 * episode list.
 */
package com.calretec.link4k;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.DataStore;
import app.model.SeasonData;

public class TvSeriesMobileSeasonSelectListener implements AdapterView.OnItemClickListener {

    public final TvSeriesMobileDetailActivity.Listener detail;

    public TvSeriesMobileSeasonSelectListener(TvSeriesMobileDetailActivity.Listener detail) {
        this.detail = detail;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try{
            Log.d("MoviesVivaDramaDetailAc", "onItemSelected: called...");
            // first get selected season number and then reload its episodes
            TextView selectedSeasonTextView = view.findViewById(R.id.season_number);
            // Parsing runs before the clear, so a non-numeric label throws into the catch and the
            // old episodes are kept.
            detail.activity.selectedSeason = Integer.parseInt(selectedSeasonTextView.getText().toString().trim());

            detail.activity.episodes.clear();
            // If this lookup yields null, the loop throws after the clear, and the catch skips the
            // adapter refresh.
            SeasonData seasonData = DataStore.channelsById.get(detail.activity.selectedSeason);

            for(int j = 0; j < seasonData.episodes.size(); j++){
                detail.activity.episodes.add(seasonData.episodes.get(j));

            }

            // The list is changed in place, so the adapter must be told to redraw it.
            detail.activity.episodesAdapter.notifyDataSetChanged();
            detail.activity.episodesList.invalidate();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
