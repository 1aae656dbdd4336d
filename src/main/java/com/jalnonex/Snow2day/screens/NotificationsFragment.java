/*
 * Lists the user's favorite resorts, each with a bell showing whether any notification is on, and
 * opens a notification detail screen for the tapped resort. onCreateView loads favorites from
 * FavoritesHelper and gives the same list to NotificationsAdapter and to the item-click listener,
 * so a click position indexes the row that was drawn. The adapter asks FavoritesHelper for each
 * resort's notification settings to light the bell, and a bell click turns them off through the
 * same helper. The lifecycle methods pair setInterstitial/clearInterstitial around resume and
 * pause, and onActivityResumed/onActivityStopped around start and stop.
 */
package com.jalnonex.Snow2day.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.FavoritesHelper;
import com.jalnonex.Snow2day.Resort;
import com.jalnonex.Snow2day.notifications.notifications;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.Analytics;
import com.jalnonex.Snow2day.util.ViewHelper;

import java.util.ArrayList;

public class NotificationsFragment extends androidx.fragment.app.Fragment{
	/**
	 * Shown in place of the list when there are no favorites.
	 */
	private TextView emptyView;
	private Context context;
	ListView listView;
 
	private SharedPreferences preferences;
	//feature de ingreso desde notificaciones
	private void openNotificationDetail(Resort resort) {
		AppMessages.log("ScreenNotifications.openNotificationDetail( " + resort.provider + ")");
		
		// The detail fragment receives only the resort's provider string, under the key "Resort",
		// not the Resort object.
		Fragment detailFragment = new NotificationDetailFragment();
		Bundle args = new Bundle();
		args.putString("Resort",resort.provider );
		detailFragment.setArguments(args);
		 FragmentTransaction transaction=  getParentFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, detailFragment);
			// Adding to the back stack lets back return to this list instead of leaving the
			// content frame on the detail screen.
			transaction.addToBackStack(null);
			transaction.commit();
		
		 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the setInterstitial call made in onResume.
		Snow2dayApp.clearInterstitial();
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.logScreenView(getActivity(), "Notifications");
		Snow2dayApp.setInterstitial();
	}

	@Override
	public void onStart() {
		super.onStart();
		Snow2dayApp.onActivityResumed();
	}

	@Override
	public void onStop() {
		super.onStop();
		Snow2dayApp.onActivityStopped();
	}
	//hay q cargar la lista de estaciones y las notificaciones.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.main_notifications, container, false);
		context = root.getContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		listView = (ListView) root.findViewById(R.id.listViewNotifications);
		emptyView = (TextView) root.findViewById(R.id.tvNotificationsEmptyList);
		((LinearLayout) getActivity().findViewById(R.id.title_back_layout)).setVisibility(View.GONE);
		// These title-bar views belong to the host activity, not this fragment's layout, so they
		// are looked up through getActivity().
		getActivity().findViewById(R.id.progressUp).setVisibility(View.GONE);
		((Button) getActivity().findViewById(R.id.button_favourite)).setVisibility(View.INVISIBLE);
		TextView title = ((TextView) getActivity().findViewById(R.id.title));
		title.setText(getString(R.string.notifications_main_title).toUpperCase());
		ViewHelper.setMediumFont(title, getActivity().getApplicationContext());
		
		getActivity().findViewById(R.id.button_menu_main).setVisibility(View.VISIBLE);
		FavoritesHelper store = new FavoritesHelper(context);
		final ArrayList<Resort> favorites = store.getFavorites(context);
		// With no favorites the list is hidden and no adapter or listener is set; otherwise a
		// click at position 2 reads favorites.get(2), the same object the adapter drew from
		// resorts.get(2).
		if(favorites.size()>0){
			listView.setAdapter(new NotificationsAdapter(context, favorites));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View row,
						int position, long id) {
					AppMessages.log("Posicion : " + position);
					AppMessages.log("Resort : " + favorites.get(position).provider);
					openNotificationDetail(favorites.get(position));
				}
			});
			emptyView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		ViewHelper.setRegularFont(emptyView, getActivity());
		
		return root;
	}

	/**
	 * Draws one row per favorite with its provider name and a bell whose selected state and click
	 * handler depend on that resort's stored notification settings.
	 */
	class NotificationsAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater = null;
		ArrayList<Resort> resorts;
		/**
		 * currentResort and settings are overwritten on every getView call and describe only the
		 * row drawn last; the bell handler uses the index passed to it instead.
		 */
		Resort currentResort;
		notifications settings;
		private final FavoritesHelper store;
		public NotificationsAdapter(Context context, ArrayList<Resort> resorts) {
			this.context = context;
			this.resorts = resorts;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the fragment's context, which onCreateView assigns before it builds this adapter.
			store = new FavoritesHelper(NotificationsFragment.this.context);
		}
		
		/** 
		 * Aqui hago el setting para la notificacion
		 * @param bell imageView xa desactivar la notificacion
		 * @param index es el indice de la estacion al aplicar el preferences
		 */
		
		private void setupBellClick(final ImageView bell, final int index) {
			// The listener stays attached after the bell is unlit, so a second click disables
			// again and repeats the toast.
			bell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppMessages.log("Presionado campanita");
					store.disableNotifications(index);
					AppMessages.showToastInfo(context.getString(R.string.notifi_disabled), NotificationsAdapter.this.context);
					bell.setSelected(false);
				}
			});
		}

		
		
		@Override
		public int getCount() {
			return resorts.size();
		}

		@Override
		public Object getItem(int position) {
			return resorts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, which is also what the click listener indexes with.
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// A recycled row keeps whatever it showed before, so name, font, bell state and
			// listener are all set again below.
			if(row == null) {
				row = inflater.inflate(R.layout.row_notifications, parent, false);
			}
			this.currentResort = resorts.get(position);
			TextView resortName = (TextView) row.findViewById(R.id.tvNotificationsResortName);
			resortName.setText(currentResort.provider);
			ViewHelper.setMediumFont(resortName, NotificationsFragment.this.getActivity());
			ImageView bell = (ImageView) row.findViewById(R.id.imageviewNotificationsIcon);//0 o 1 q puede ser esta marcada o desmarcada
			// Settings are looked up by the resort's index field, the same value setupBellClick
			// later passes to disableNotifications.
			settings = this.store.getNotifications(currentResort.index);
			//SI tiene almenos una opcion seteada quiere decir que las notificaciones estan activadas
			if (settings.hasAnyOptionActivated()) {
				bell.setSelected(true);
				this.setupBellClick(bell, currentResort.index);
			}else {
				bell.setSelected(false);
				// A recycled row must not keep the listener of the resort it showed before.
				bell.setOnClickListener(null);
			}
			return row;
		}
		
	}
	
}
