package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;

import h1.q_2;
import h1.t_2;

/**
 * Error callback for requests from the VLC player. Errors are ignored on purpose.
 */
public class VlcNormalNoOpCallback
implements q_2.a_2 {

    public VlcNormalNoOpCallback(TvBoxVlcNormalTvPlayerActivity outerActivity) {
    }

    @Override
    public void a(t_2 error) {
    }
}
