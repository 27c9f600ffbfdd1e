/*
 * Backs a list of selectable music tracks: each row shows a track's name and type and is
 * highlighted when its name matches the current selection. Tapping a row reports the name to the
 * owning activity, stores it as the new selection and redraws every row so the highlight moves. It
 * then either stops background music for an empty name or plays the matching file under Music/.
 * With no selection given, the first row is shown as selected.
 */
package com.lenovo.vcs.magicshow.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.MusicSelectActivity;
import com.lenovo.vcs.magicshow.common.BackgroundMusic;
import com.lenovo.vcs.magicshow.model.MusicItem;

import java.util.ArrayList;

public class MusicSelectAdapter extends BaseAdapter {

    private ArrayList<MusicItem> mMusicList;
    private MusicSelectActivity mActivity;
    private BackgroundMusic mBgMusic;
    /**
     * Name of the selected track, or null when none was given; each row compares its item's name
     * with it to pick the highlighted style.
     */
    private String currentMusic;

    public MusicSelectAdapter(ArrayList<MusicItem> list, MusicSelectActivity activity, String musicname,
            BackgroundMusic bgMusic) {
        mMusicList = list;
        mActivity = activity;
        currentMusic = musicname;
        mBgMusic = bgMusic;
    }

    @Override
    public int getCount() {
        return mMusicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's child views in the row's tag so that rebinding a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView type;
        TextView group;
        LinearLayout line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated and its holder built once; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.music_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.music_selected);
            holder.name = (TextView) convertView.findViewById(R.id.music_name);
            holder.type = (TextView) convertView.findViewById(R.id.music_type);
            holder.group = (TextView) convertView.findViewById(R.id.music_group);
            holder.line = (LinearLayout) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MusicItem music = mMusicList.get(position);

        // The listener is set again on every bind, so a recycled row always acts on the item it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.setMusicName(music.getmName());
                currentMusic = music.getmName();
                // Redrawing all rows moves the highlight from the old row to the tapped one.
                notifyDataSetChanged();
                // An empty name marks the no-music row, so tapping it stops playback instead of
                // loading a file; a name such as Rain plays Music/Rain.mp3.
                if (TextUtils.isEmpty(music.getmName())) {
                    mBgMusic.stopBackgroundMusic();
                } else {
                    mBgMusic.playBackgroundMusic("Music/" + music.getmName() + ".mp3", false);
                }
            }
        });
        // The first row hides its divider line and every other row shows it.
        if (position == 0)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);

        int musicItemTextNormalColor = mActivity.getResources().getColor(R.color.music_select_normal);
        int musicItemTextSelectedColor = mActivity.getResources().getColor(R.color.music_select_selected);
        int musicItemBGNormalColor = mActivity.getResources().getColor(R.color.music_select_normal_bg);
        int musicItemBGSelectedColor = mActivity.getResources().getColor(R.color.music_select_selected_bg);

        // With no selection, row 0 gets the selected look and all others the normal one.
        if (currentMusic == null) {
            if (position == 0) {
                holder.image.setVisibility(View.VISIBLE);
                holder.name.setTextColor(musicItemTextSelectedColor);
                holder.type.setTextColor(musicItemTextSelectedColor);
                convertView.setBackgroundColor(musicItemBGSelectedColor);
            } else {
                holder.image.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(musicItemTextNormalColor);
                holder.type.setTextColor(musicItemTextNormalColor);
                convertView.setBackgroundColor(musicItemBGNormalColor);
            }
        } else if (music.getmName().equals(currentMusic)) {
            holder.image.setVisibility(View.VISIBLE);
            holder.name.setTextColor(musicItemTextSelectedColor);
            holder.type.setTextColor(musicItemTextSelectedColor);
            convertView.setBackgroundColor(musicItemBGSelectedColor);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(musicItemTextNormalColor);
            holder.type.setTextColor(musicItemTextNormalColor);
            convertView.setBackgroundColor(musicItemBGNormalColor);
        }
        // An empty name is shown as the no_music string rather than as a blank label.
        holder.name
                .setText((music.getmName().equals("") ? mActivity.getResources().getString(R.string.no_music) : music
                        .getmName()));
        holder.type.setText(music.getmType());

        // Only the second row shows the group label, which sets the first row apart from the rest.
        if (position == 1)
            holder.group.setVisibility(View.VISIBLE);
        else
            holder.group.setVisibility(View.GONE);

        return convertView;
    }
}
