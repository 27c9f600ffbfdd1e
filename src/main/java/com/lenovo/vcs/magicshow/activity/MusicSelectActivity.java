/*
 * Lists background music choices parsed from the musics.xml asset and marks the one passed in
 * through the "currentmusic" extra. The adapter gets the same BackgroundMusic player, and onPause
 * stops that player if it is playing. The Done button returns the current musicName in the
 * "musicname" extra and records a stats event that depends on whether a name is set. getMusicName
 * and setMusicName expose the field whose value is returned.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.adapter.MusicSelectAdapter;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.BackgroundMusic;
import com.lenovo.vcs.magicshow.model.MusicItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MusicSelectActivity extends BaseActivity {
	private ListView mListView;
	private String musicName ;
	private BackgroundMusic mBgMusic;
	

	/* (non-Javadoc)
	 * @see com.lenovo.vcs.magicshow.activity.BaseActivity#initView()
	 */
    @Override
	protected void initView() {
		setContentView(R.layout.activity_music_select);
		mBgMusic = new BackgroundMusic(this);
		mListView = (ListView) findViewById(R.id.musiclist);
		MusicSelectAdapter mAdapter = null;
		// With no "currentmusic" extra, musicName stays null. The Done handler treats null like an
		// empty name.
		if (getIntent() != null) {
			musicName = getIntent().getStringExtra("currentmusic");
		}
		ArrayList<MusicItem> list = null;
		// If opening or parsing the asset fails, the exception is only printed, and the adapter
		// receives a null list.
		try {
			list = getMusicItems(getAssets().open("musics.xml"));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAdapter = new MusicSelectAdapter(list, MusicSelectActivity.this, musicName, mBgMusic);
		mListView.setAdapter(mAdapter);
	}

	/* (non-Javadoc)
	 * @see com.lenovo.vcs.magicshow.activity.BaseActivity#initTitleBar()
	 */
	@Override
	protected void initTitleBar() {
		TextView titleLeft = (TextView) findViewById(R.id.title_bar_more_left);
		titleLeft.setText(R.string.title_back);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		TextView titleMiddle = (TextView) findViewById(R.id.title_bar_more_mid);
		titleMiddle.setText(R.string.musicselectactivity_midtitle);
		TextView titleRight = (TextView) findViewById(R.id.title_bar_more_right);
		titleRight.setText(R.string.musicselectactivity_over);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MusicSelectActivity.this,
						VideoPreviewActivity.class);
				intent.putExtra("musicname", musicName);
				// The result code is RESULT_CANCELED even for Done. The caller reads the choice
				// from the extra.
				setResult(BaseActivity.RESULT_CANCELED, intent);
				finish();
				// An empty or null name records one event code without a name. A non-empty name
				// records another code together with the name.
				if(!TextUtils.isEmpty(musicName)){
		        	WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE", "P0012", "E0027",
							"P0011", musicName, "",true);
		        }else{
		        	WeaverRecorder.getInstance(getApplicationContext()).recordAct("", "PHONE", "P0012", "E0026",
							"P0011", "", "",true);
		        }
			}
		});
	}

	/**
	 * Returns a list whose first entry is always a blank item with empty name and type, followed
	 * by one item per <music> element in document order. For example, <music name="a" type="b"/>
	 * yields [("",""), ("a","b")].
	 */
	public ArrayList<MusicItem> getMusicItems(InputStream xml) throws Exception {
		ArrayList<MusicItem> musicItems = null;
		MusicItem mi = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(xml, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				musicItems = new ArrayList<MusicItem>();
				mi = new MusicItem();
				mi.setmName("");
				mi.setmType("");
				musicItems.add(mi);
				break;
			case XmlPullParser.START_TAG:
				if ("music".equals(pullParser.getName())) {
					mi = new MusicItem();
					// Attributes are read by position, so name must come first and type second, or
					// that field is left unset. An element with fewer attributes makes
					// getAttributeName throw IndexOutOfBoundsException.
					if (pullParser.getAttributeName(0).equals("name")) {
						mi.setmName(pullParser.getAttributeValue(0));
					}
					if (pullParser.getAttributeName(1).equals("type")) {
						mi.setmType(pullParser.getAttributeValue(1));
					}

				}
				break;
			case XmlPullParser.END_TAG:
				if ("music".equals(pullParser.getName())) {
					// Items are added at the end tag. A self-closing element also produces an end
					// tag, so it is added too.
					musicItems.add(mi);
					mi = null;
				}
				break;
			}
			event = pullParser.next();
		}

		return musicItems;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any preview that is still playing when the screen is left.
		if (mBgMusic.isBackgroundMusicPlaying()) {
			mBgMusic.stopBackgroundMusic();
		}
	}
	
}
