package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;

import h1.q_2;
import h1.t_2;

/**
 * Error callback that ignores the failure completely.
 */
public class IjkNoOpErrorCallback implements q_2.a_2 {
    @Override
    public void a(t_2 error) {
    }

    /**
     * The activity argument is not kept.
     */
    public IjkNoOpErrorCallback(TvBoxIjkNormalTvPlayerActivity activity) {
    }
}
