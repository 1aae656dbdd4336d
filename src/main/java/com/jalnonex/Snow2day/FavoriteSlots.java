package com.jalnonex.Snow2day;

import android.content.Context;

import com.jalnonex.Snow2day.app.Snow2dayApp;

public class FavoriteSlots {

	int [] slotIds;
	String [] slotKeys;
	
	public FavoriteSlots(Context con) { 

		int numberOfSlots;
		
		if(((Snow2dayApp) con.getApplicationContext()).hasAnySubscription()){
			// Subscribers get 999 slots and others get 8. Keys run from PREF_FAVORITE_RESORT_1 up
			// to numberOfSlots, the numbering FavoritesHelper adds and removes with.
			numberOfSlots = 999;	
		}
		else{
			numberOfSlots = 8;
		}
		
		slotIds = new int[numberOfSlots];
		slotKeys  = new String[numberOfSlots];
		
		for(int i = 0; i < numberOfSlots; i++){
			slotIds[i] = i;
			slotKeys[i] =  "PREF_FAVORITE_RESORT_" + (i + 1);

		}
		
	}
		
	}
