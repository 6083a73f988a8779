package com.calretec.link4k;

import h1.q_2;

public class ExecuteTaskCallback implements q_2.b_2 {
    public final HomeActivity homeActivity;

    public ExecuteTaskCallback(com.calretec.link4k.HomeActivity homeActivity1) {
        homeActivity = homeActivity1;
    }

    @Override
    public void a(Object obj) {
        String str = (String) obj;
        try {
            homeActivity.new DownloadTask().execute(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
