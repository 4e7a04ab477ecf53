/*
 * Base activity for the game screens that, in onCreate, reads the shared preferences, the display
 * metrics and the default locale, creates a Languages and a VolumeControl, and takes the talk set
 * from the intent. Subclasses must call initParallax after setting their layout before using the
 * background methods, and createAds before showInterstitialAndCloseActivity. Their layout needs
 * button_say and mute views for the talk and mute helpers. The activity finishes once the
 * interstitial is closed.
 */
package com.ralrelio.mandalamatchgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Locale;

/**
 * The base of the game screens: shared settings, the background plane, the talk set, the
 * mute button and the interstitial shown on leaving.
 */
public class ParallaxActivity extends Activity {

	protected Context mContext;
	protected SharedPreferences preferences;
	protected DisplayMetrics metrics;
	protected String mLang;
	protected String mCountry;
	protected Languages mLanguages;
	/**
	 * LoopedPlayer reads its player volume from here when it is created with this activity.
	 */
	protected VolumeControl mVolumeControl;
	/**
	 * Position in the talkSets array, 0 when the intent carries none.
	 */
	protected int mTalkSet;
	protected boolean mResolvingConnectionFailure = false;
	protected MemoryView mMemView;
	protected GoogleApiClient mGoogleApiClient;

	private RecyclingImageView mBackgroundPlane;
	private InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// One private preferences file, shared by every screen that opens it under this name.
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		metrics = getResources().getDisplayMetrics();
		mLang = Locale.getDefault().getLanguage();
		mCountry = Locale.getDefault().getCountry();
		mLanguages = new Languages();
		mVolumeControl = new VolumeControl(this);
		mTalkSet = getIntent().getIntExtra("talkSet", 0);
	}

	protected void initParallax() {
		mBackgroundPlane = (RecyclingImageView) findViewById(R.id.background_plane);
	}

	protected void setParallaxBackgroundPlane(Drawable drawable) {
		mBackgroundPlane.setImageDrawable(drawable);
	}

	protected void releaseParallaxPlanes() {
		// Clearing the drawable lets RecyclingImageView recycle a RecyclingBitmapDrawable it was
		// showing.
		mBackgroundPlane.setImageDrawable(null);
	}

	protected void setMuteButton() {
		// The toggle mirrors the music stream's mute state, which VolumeControl flips.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		((ToggleButton) findViewById(R.id.mute)).setChecked(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	protected void showTalkOptionDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.talkSet)
		.setSingleChoiceItems(R.array.talkSets, mTalkSet, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is kept in mTalkSet, so the list opens at it next time.
				mTalkSet = which;
				updateSayButton();
				dialog.dismiss();
			}
		})
		.show();
	}

	protected void updateSayButton() {
		((Button) findViewById(R.id.button_say)).setText(getResources().getStringArray(R.array.talkSets)[mTalkSet]);
	}

	protected void createAds() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdListener(new InterstitialAd.AdListener() {
			@Override
			public void onAdClosed() {
				// Leaving waits until the ad is closed, so finish is called from its listener.
				finish();
			}
		});
	}

	protected void showInterstitialAndCloseActivity() {
		mInterstitialAd.show();
	}
}
