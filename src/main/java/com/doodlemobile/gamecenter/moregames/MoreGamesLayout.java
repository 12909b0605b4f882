/*
 * Builds a vertical screen with a close button above a ListView. If the network is up, it fetches
 * the more-games JSON on a background task and fills the list with package names. Two collections
 * stay in step: games holds FullScreenGame objects and the adapter holds their package names at
 * the same positions, so a tap at a position opens games.get(position). The layout serves as an
 * activity's content or as a view added over another screen. The close button finishes the
 * activity in the first case and detaches the layout in the second.
 */
package com.doodlemobile.gamecenter.moregames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.doodlemobile.gamecenter.ClientInfo;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.fullscreen.FullScreenFetcher;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.network.HttpClientHelper;
import com.doodlemobile.gamecenter.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A close button over the list of the server's more games, each shown by package name.
 */
public final class MoreGamesLayout extends LinearLayout {

	private final Activity activity;
	private final ArrayAdapter<String> adapter;
	/**
	 * Appended only in onPostExecute, together with the adapter, so index i in both refers to the
	 * same game.
	 */
	private final List<FullScreenGame> games = new ArrayList<FullScreenGame>();

	public MoreGamesLayout(final Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(0x10, 0x30, 0x50));

		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside MoreGamesActivity the whole activity finishes; anywhere else only this
				// view is detached, and the host keeps running.
				if (activity instanceof MoreGamesActivity) {
					activity.finish();
				} else if (getParent() != null) {
					((ViewManager) getParent()).removeView(MoreGamesLayout.this);
				}
			}
		});
		addView(close);

		ListView list = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openGame(games.get(position));
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Without a network no request is made, so the list stays empty behind the dialog.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// A new cached pool runs this task, so it does not queue behind tasks on AsyncTask's
			// default serial executor.
			new LoadTask().executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			NetworkUtils.showNoNetworkDialog(activity);
		}
	}

	private void openGame(FullScreenGame game) {
		// A failed start is printed and the tap is still reported, labelled MoreGames_ plus the
		// package name.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getMarketUrl())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientInfo.trackEvent(game.packageName, "Clicks", "MoreGames_" + game.packageName);
	}

	private final class LoadTask extends AsyncTask<Void, Void, List<FullScreenGame>> {
		@Override
		protected List<FullScreenGame> doInBackground(Void... params) {
			List<FullScreenGame> result = new ArrayList<FullScreenGame>();
			// The request carries the device id and the comma-separated list from
			// getInstalledGames.
			String json = HttpClientHelper.post(GameCenter.getServer() + "/feature_server/moreGames/get.php",
					new BasicNameValuePair("deviceId", ClientInfo.getDeviceId()),
					new BasicNameValuePair("installedGames", ClientInfo.getInstalledGames()));
			if (json != null) {
				try {
					// Expects an object with a games array. A missing key or malformed entry
					// throws, the error is printed, and games parsed before it are kept; if entry
					// three fails, entries one and two remain.
					JSONArray array = new JSONObject(json).getJSONArray("games");
					for (int i = 0; i < array.length(); i++) {
						// Each entry goes back to text for FullScreenFetcher.parseGame, and
						// entries it returns as null are skipped.
						FullScreenGame game = FullScreenFetcher.parseGame(array.getJSONObject(i).toString());
						if (game != null) {
							result.add(game);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Never null, so onPostExecute iterates without a check; an empty list leaves only the
			// close button.
			return result;
		}

		@Override
		protected void onPostExecute(List<FullScreenGame> result) {
			for (FullScreenGame game : result) {
				games.add(game);
				adapter.add(game.packageName);
			}
		}
	}
}
