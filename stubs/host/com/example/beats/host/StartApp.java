// Host stand-in's start command (see README): launches SplashActivity as the launcher would, on
// the sample songs or on the folder given with -Dsongs=DIR, follows it into MainActivity and
// prints what the main screen shows.
package com.example.beats.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.beats.MainActivity;
import com.example.beats.R;
import com.example.beats.SplashActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host(true);
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        host.idle();
        System.out.println(describe(main));
    }

    /** The toolbar's title, the tabs, and the title and artist of each row of the Songs list. */
    public static String describe(MainActivity main) {
        StringBuilder out = new StringBuilder();
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        out.append("Toolbar: ").append(toolbar.getTitle()).append('\n');
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        out.append("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        out.append('\n');
        RecyclerView songs = main.findViewById(R.id.mysongRecyclerview);
        if (songs.getVisibility() != View.VISIBLE) return out.append("Songs: (no songs found)").toString();
        out.append("Songs:\n");
        RecyclerView.Adapter adapter = songs.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(songs, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append("  ").append(((TextView) holder.itemView.findViewById(R.id.music_title)).getText())
                    .append(" - ").append(((TextView) holder.itemView.findViewById(R.id.artist_name)).getText()).append('\n');
        }
        return out.toString();
    }
}
