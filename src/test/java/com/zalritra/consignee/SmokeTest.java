package com.zalritra.consignee;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before public void up() throws Exception { AppHost.startServer(); }
    @After public void down() { AppHost.stopServer(); }
    @Test
    public void starts() {
        Activity splash = AppHost.launch();
        Activity login = AppHost.next(splash);
        Activity lang = AppHost.next(login);
        System.out.println("SCREEN " + lang.getClass());
        ListView list = lang.findViewById(R.id.list_view);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        System.out.println("LANGS " + list.getAdapter().getCount());
    }
}
