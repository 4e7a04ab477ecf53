/*
 * Drives a grid game screen for one to four players, with every method reading and writing one
 * shared GameState: active player, per-player scores, level, elapsed seconds, timer flag and the
 * MemoryHelper board. onCreate takes that state from the saved bundle, from the file written in
 * onPause, or builds it fresh from the launching intent's extras; it then sizes the board by
 * difficulty, level and orientation and hands the state to the MemoryView through setupBoard.
 * onPause stops the one-second timer, board and sounds and writes the state to file, and onResume
 * restarts them. Public methods such as incScore, nextPlayer, markWinner and showWin update the
 * player panels and the win window from the state. A Play Games client is connected only while the
 * saved sign-in flag is set.
 */
package com.ralrelio.mandalamatchgame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralrelio.mandalamatchgame.MemoryHelper.GameListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.Random;

public class MemoryActivity extends ParallaxActivity
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Single source of truth for the session; it is serialized into the instance bundle under
	 * "game" and written to file in onPause, so any field added to it survives both rotation and
	 * process restarts.
	 */
	private GameState gameState;
	/**
	 * Recreated on every setupBoard call with the current difficulty and API client; used for
	 * storing scores and showing the win window.
	 */
	private GameHelper gameHelper;
	SoundManager soundManager = null;
	/**
	 * Created lazily by playBkgSound; null again after releaseBkgSound, which forces the next
	 * playBkgSound to create a new player.
	 */
	private LoopedPlayer bkgPlayer = null;
	
	private Handler timerHandler = new Handler();
	/**
	 * Points at the current self-reposting tick while the clock runs; stopTimer removes it and
	 * sets it back to null.
	 */
	private Runnable timerRunnable = null;
	
    /**
     * Captured in onPause before stopTimer clears timerControl, so onResume restarts the clock
     * only if it was counting.
     */
    private boolean timerWasRunning = false;
    
    /**
     * This array and the next two are parallel and indexed by player number 0 to 3, matching the
     * indices of gameState.playersScore.
     */
    private int[] playerViewIds = { R.id.player_1,
    		R.id.player_2,
    		R.id.player_3,
    		R.id.player_4};
    private int[] playerTextIds = { R.id.player_1_text,
    		R.id.player_2_text,
    		R.id.player_3_text,
    		R.id.player_4_text};
    private int[] playerScoreIds = { R.id.player_1_score,
    		R.id.player_2_score,
    		R.id.player_3_score,
    		R.id.player_4_score};
    
	/**
	 * One {first, second} MemoryHelper size pair per level, indexed by levelCounter - 1, so
	 * levelCounter must stay within 1..10; portrait passes the pair as given and landscape swaps
	 * it. Example: easy level 4 builds MemoryHelper(4, 5) in portrait and MemoryHelper(5, 4) in
	 * landscape.
	 */
	private Integer[][] easyGridSizes = {
			{3, 4}, {3, 4}, {3, 4},
			{4, 5}, {4, 5}, {4, 5},
			{5, 6}, {5, 6}, 
			{5, 6}, {5, 6}};
	
	private Integer[][] mediumGridSizes = {
			{5, 6}, {5, 6}, {5, 6},
			{6, 7}, {6, 7}, {6, 7},
			{7, 8}, {7, 8}, {7, 8}, {7, 8}};
	
	private Integer[][] hardGridSizes = {
			{6, 8}, {6, 8}, {6, 8},
			{6, 9}, {6, 9}, {6, 9},
			{7, 10}, {7, 10}, {7, 10}, {7, 10}};

	/**
	 * True on a fresh launch and false when restoring from the instance bundle, so the level
	 * picture is not replayed after rotation; onResume clears it once the picture is shown.
	 */
	private boolean showLevelIntro = true;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Utilities.setScreenOrientation(getWindowManager(), this);	

		// Preselects the language entry that matches the current language and country.
		mLanguages.selectedItem = mLanguages.checkLanguagePosition(mLang, mCountry);

		Bundle extras;
		boolean gameStateDataAvailable = false;
		// With no saved bundle the state comes from file, and a missing or finished game is
		// replaced by a new state built from the intent extras, with gameType always 0.
		if(savedInstanceState == null){
			extras = getIntent().getExtras();
			gameState = GameState.readFromFile(mContext);
			if(gameState == null || gameState.isGameOver){
				gameState = new GameState();
				if(extras != null){
					gameState.gameType = 0;
					gameState.category = extras.getInt("category");
					gameState.gameDifficulty = extras.getInt("gameDifficulty");
					gameState.numberOfPlayers = extras.getInt("numberOfPlayers");
					// Volume defaults to 100 and sign-in to false when the caller passes no value.
					gameState.playerVolume = extras.getInt("playerVolume", 100);
					gameState.signInClicked = extras.getBoolean("gAutoSignIn", false);
				}
				// False means scores are zeroed and, for one player, setupBoard rebuilds the board
				// for the current level.
				gameStateDataAvailable = false;
			} else {
				// Continuing a saved game keeps its board and scores but takes volume and sign-in
				// choice from the new intent.
				if(extras != null){
					gameState.playerVolume = extras.getInt("playerVolume", 100);
					gameState.signInClicked = extras.getBoolean("gAutoSignIn", false);
				}
				gameStateDataAvailable = true;
			}
		}
		else {
			// Rotation path: the serialized state already holds the board, so no board is built
			// and the intro picture is skipped.
			gameState = (GameState) savedInstanceState.getSerializable("game");
			showLevelIntro = false;
			gameStateDataAvailable = true;
		}

		// A board is built here only when the state has none; single-player games then get it
		// replaced by setupBoard(false) below, so this level-one size is the board multi-player
		// games actually play on. gameDifficulty must be 0, 1 or 2 or the board stays null.
		if(gameState.game == null){
			// Grid pairs are passed as given in portrait and swapped in landscape. Hard always starts
			// at 7 by 10.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				switch(gameState.gameDifficulty){
				case 0:
					gameState.game = new MemoryHelper(easyGridSizes[0][0],
							easyGridSizes[0][1]);
					break;
				case 1:
					gameState.game = new MemoryHelper(mediumGridSizes[0][0],
							mediumGridSizes[0][1]);
					break;
				case 2:
					gameState.game = new MemoryHelper(7, 10);
					break;
				}
			} else {
				switch(gameState.gameDifficulty){
				case 0:
					gameState.game = new MemoryHelper(easyGridSizes[0][1],
							easyGridSizes[0][0]);
					break;
				case 1:
					gameState.game = new MemoryHelper(mediumGridSizes[0][1],
							mediumGridSizes[0][0]);
					break;
				case 2:
					gameState.game = new MemoryHelper(10, 7);
					break;
				}
			}
		}
		
		// The layout has to be inflated before any findViewById below.
		setContentView(R.layout.activity_memory);

		mMemView = (MemoryView) findViewById(R.id.memoryview);
		
		initParallax();

		soundManager = new SoundManager(mContext);
		soundManager.initMemorySounds();
		
		((TextView)findViewById(R.id.winscore)).setTypeface(Typeface.createFromAsset(this.getAssets(), "Comfortaa-Light.ttf"));
		((TextView)findViewById(R.id.win_clock_value)).setTypeface(Typeface.createFromAsset(this.getAssets(), "Comfortaa-Light.ttf"));
		((TextView)findViewById(R.id.congrats)).setTypeface(Typeface.createFromAsset(this.getAssets(), "Comfortaa-Regular.ttf"));

		((TextView)findViewById(R.id.player_1_text)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_1_score)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_2_text)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_2_score)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_3_text)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_3_score)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_4_text)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.player_4_score)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.level_text)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.level_value)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.clock_title)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));
		((TextView)findViewById(R.id.clock_value)).setTypeface(Typeface.createFromAsset(this.getAssets(), "GelPen.ttf"));

		// Panels and the highlight depend on numberOfPlayers and activePlayer from the state, so
		// they must follow state selection.
		showPlayerPanels(gameState.numberOfPlayers);
		showActivePlayer();
		// A continued game redraws the stored scores; a new one zeroes them.
		if(gameStateDataAvailable)
			restoreScorePlayers();
		else
			zeroScorePlayers();

		findViewById(R.id.next).setOnClickListener(buttonClickListener);
		findViewById(R.id.button_say).setOnClickListener(buttonClickListener);
		findViewById(R.id.home).setOnClickListener(buttonClickListener);
		findViewById(R.id.saveHighscore).setOnClickListener(buttonClickListener);
		findViewById(R.id.button_arrow_back).setOnClickListener(buttonClickListener);
		findViewById(R.id.mute).setOnClickListener(buttonClickListener);
		setMuteButton();
		
		// In single player the score column counts moves.
		if(gameState.numberOfPlayers == 1)
			((TextView)findViewById(R.id.player_1_text)).setText("Moves: ");
		
		// Built here but connected only in onStart when signInClicked is set.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
		
		mVolumeControl.setPlayerVolume(gameState.playerVolume);
		// Volume changes reach the background music only once bkgPlayer exists.
		mVolumeControl.setOnPlayerVolumeChangeListener(new PlayerVolumeChangeListener(){

			@Override
			public void onPlayerVolumeChangeListener(int playerVolume) {
				if(bkgPlayer != null) bkgPlayer.setPlayerVolume(playerVolume);
			}			
		});
		
		if(gameStateDataAvailable){
			// Re-applying the active player's own score rewrites its text and the level label
			// without changing the state.
			setScore(gameState.playersScore[gameState.activePlayer]);
			// Passing true keeps the restored board instead of building a new one.
			setupBoard(gameStateDataAvailable);
			if(gameState.numberOfPlayers == 1)
				((TextView)findViewById(R.id.clock_value)).setText(String.format("%02d:%02d:%02d",
						gameState.timeCounter / 3600,
						gameState.timeCounter / 60 % 60,
						gameState.timeCounter % 60));
			else
				findViewById(R.id.clock).setVisibility(View.GONE);
		
			// A finished restored game shows the win window straight away, without the win sound,
			// and the clock stays stopped.
			if(gameState.game.isDone()){
				showFinishedGameWindow();
			}
			else {
				// A countdown pending when the state was saved is restarted in the view.
				if(gameState.game.isWaitingForTimeout()){
					mMemView.startTimeoutCountdown();
				}
				startTimer();
			}
		} else {
			setScore(0);
			setupBoard(gameStateDataAvailable);
			if(gameState.game.isWaitingForTimeout()){
				mMemView.startTimeoutCountdown();
			}
			startTimer();
		}
		
		// Ad setup is done by the parent activity.
		createAds();
	}

    @Override
    public void onStart() {
    	
    	super.onStart();
    	
    	// The background is reloaded on every start because onStop releases the parallax planes.
    	loadBackground();
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	// Only reconnects a player who signed in before; otherwise Play Games stays offline.
    	if(gameState.signInClicked)
    		mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
    	super.onStop();
    	releaseParallaxPlanes();
    	
	    if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
	    	mGoogleApiClient.disconnect();
	    }    	
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// The view may be null if onCreate failed before findViewById.
    	if(mMemView != null) 
    		mMemView.recycleBitmap();
    	
    	releaseBkgSound();
    	
    	soundManager.releaseAllSounds();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        
        // Copies the live volume into the state so it travels with the bundle.
        gameState.playerVolume = mVolumeControl.getPlayerVolume();
        savedInstanceState.putSerializable("game", gameState);
    }
	  
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// Builds a tiled strip for the "tiled" view on each focus change: portrait repeats top1
		// across the view's width at the image's own height, landscape repeats top2 down the
		// view's height at the image's own width. It relies on the view being laid out, since one
		// side of the bitmap is taken from it.
		super.onWindowFocusChanged(hasFocus);
		
		BitmapDrawable bg; 
		int width, height;
		
		View tiledLayout = findViewById(R.id.tiled);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			bg = (BitmapDrawable) getResources().getDrawable(R.drawable.top1);
			width = tiledLayout.getWidth();
			height = bg.getIntrinsicHeight();

			Rect bounds = new Rect(0, 0, width, height);
			bg.setTileModeX(Shader.TileMode.REPEAT);
			bg.setBounds(bounds);

			// Drawing the tiled drawable into a fixed bitmap freezes the repeat so the background
			// keeps the computed size.
			Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), bg.getBitmap().getConfig());
			Canvas canvas = new Canvas(bitmap);
			bg.draw(canvas);
			tiledLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		else {
			bg = (BitmapDrawable) getResources().getDrawable(R.drawable.top2);
			height = tiledLayout.getHeight();
			width = bg.getIntrinsicWidth();

			Rect bounds = new Rect(0, 0, width, height);
			bg.setTileModeY(Shader.TileMode.REPEAT);
			bg.setBounds(bounds);

			Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), bg.getBitmap().getConfig());
			Canvas canvas = new Canvas(bitmap);
			bg.draw(canvas);
			tiledLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		
    }

	@Override
	protected void onPause(){
		super.onPause();

		// Order matters: the running flag is read before stopTimer sets timerControl to false.
		timerWasRunning = gameState.timerControl;
		stopTimer();
		
		gameState.game.pause();
		
		soundManager.pauseAllSounds();
		
		stopBkgSound();
		
		// This file is what readFromFile loads in onCreate when the activity starts without a
		// bundle.
		gameState.writeToFile(mContext, mVolumeControl.getPlayerVolume());
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
        // timerWasRunning is still false on the first resume, and onCreate has already started the
        // timer for an unfinished game.
        if (timerWasRunning)
        	startTimer();
		
		// Only a started board is resumed; an untouched board stays as it is.
		if (gameState.game.isStarted())
			gameState.game.resume();

		// The level picture is shown at most once per fresh launch and never over a finished game.
		if(showLevelIntro){
			if(!gameState.game.isDone()){
				showLevelIntro = false;
				showAndHidePictureWithLevelNumber(gameState.levelCounter);
			}
		}
		
		// Creates the looped player on first resume and restarts it after stopBkgSound.
		playBkgSound("memory_background");
		
		updateSayButton();		
	}
	  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is consumed and goes through returnToMenu so the result bundle is still sent to the
        // caller.
        case KeyEvent.KEYCODE_BACK:
        	returnToMenu();
   	        return true;
        case KeyEvent.KEYCODE_CALL :
        case KeyEvent.KEYCODE_ENDCALL :
        case KeyEvent.KEYCODE_CAMERA :
        case KeyEvent.KEYCODE_HOME :
	        // These keys only pause effects and then fall through to default handling.
	        soundManager.pauseAllSounds();
        	break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	private OnClickListener buttonClickListener = new OnClickListener(){
	    public void onClick(View v) {
	    	switch (v.getId()) {
	    	case R.id.next :
	    		// Ignored until every pair on the board is done.
	    		if(! gameState.game.isDone() ) return;
	    		
	    		// Single player advances a level; multi-player replays the same level with scores
	    		// reset.
	    		if(gameState.numberOfPlayers == 1){
	    			gameState.levelCounter ++;
					((TextView)findViewById(R.id.player_1_text)).setText("Moves: ");
	    		}
	    		
				gameState.activePlayer = 0;
				// The view's shuffle position is saved into the state before the board is rebuilt.
				gameState.shufflePosition = mMemView.getShufflePosition();
				zeroScorePlayers();
				showPlayerPanels(gameState.numberOfPlayers);
				showActivePlayer();
				
				// Old level bitmaps are recycled before setupBoard re-initializes the view, then
				// the new level's background, bitmaps and photos are loaded.
				mMemView.recycleBitmapNextLevel();

				setupBoard(false);
				loadBackground();
				mMemView.loadNextUnknownBitmaps(true);
				mMemView.loadPhotos();
				gameState.game.restart();
				mMemView.invalidate();
				
		        soundManager.pauseAllSounds();
		        
		        findViewById(R.id.win_layout).setVisibility(View.INVISIBLE);
				showAndHidePictureWithLevelNumber(gameState.levelCounter);
				startTimer();
				
	    		break;
	    	// Stores the active player's score and marks the game over so the next launch starts
	    	// fresh instead of resuming.
	    	case R.id.saveHighscore :
	    		gameHelper.storeScore(gameState.playersScore[gameState.activePlayer]);
				gameState.isGameOver = true;
				break;
	    	case R.id.home :
	    		// Falls through to the back-arrow case, so home both ends the game and returns to
	    		// the menu.
	    		gameState.isGameOver = true;
	    	case R.id.button_arrow_back :
	    		returnToMenu();	    		
	    		break;
	    	case R.id.button_say :
	    		showTalkOptionDialog();
	    		break;
	    	case R.id.mute :
	    		// Toggles mute through the shared volume control.
	    		mVolumeControl.controlSysVolume(0, false, true);	   	     
	    		break;	    		
	    	}
	    }
	};

	private void returnToMenu(){
		
		soundManager.pauseAllSounds();
		
		// The caller gets the talk set, current volume and sign-in flag back through the result
		// intent.
		Bundle bundle = new Bundle();

		bundle.putInt("talkSet", mTalkSet);
		bundle.putInt("playerVolume", mVolumeControl.getPlayerVolume());
		bundle.putBoolean("gAutoSignIn", gameState.signInClicked);
		
		Intent returnIntent = new Intent();
		returnIntent.putExtras(bundle);
		setResult(Activity.RESULT_OK, returnIntent);
		// The parent activity shows an interstitial and then closes this screen.
		this.showInterstitialAndCloseActivity();
	}

	/**
	 * Finds the highest score among all four slots, unused ones included, then collects every
	 * index with that score. Example: scores {3, 5, 5, 0} give maxScore 5 at index 1 and return
	 * [1, 2].
	 */
	private ArrayList<Integer> getWinnerIndices(){
		ArrayList<Integer> p = new ArrayList<Integer>();
		
		int winIx = 0, maxScore = gameState.playersScore[0];

		for (int i = 0; i < 4; i++){
			if (gameState.playersScore[i] > maxScore){
				maxScore = gameState.playersScore[i];
				winIx = i;
			}
		}
		for (int i = 0; i < 4; i++){
			if (gameState.playersScore[winIx] == gameState.playersScore[i])
				p.add(i);
		}
		
		return p;
	}
	
	private void loadBackground(){
		int id, playerLevel;
		
		playerLevel = gameState.levelCounter;
		
		// Multi-player games pick a random background from 1 to 10 each time; single player uses
		// the level number.
		if(gameState.numberOfPlayers > 1){
			Random rand = new Random();
			playerLevel = rand.nextInt(10) + 1; 
		} 
		
		id = getResources().getIdentifier("memory_bkg_level"+playerLevel, "drawable", getPackageName());	    
		// Decoded at a sample size matched to the screen metrics to limit memory.
		setParallaxBackgroundPlane(new RecyclingBitmapDrawable(getResources(), 
				BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
	    			mContext, getResources(), id, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)));
	}
	
	/**
	 * Returns the stored best time for the difficulty, replacing it first when a single-player
	 * game has reached level 10 faster or no record exists yet (0 means none). Example: stored
	 * 600, timeCounter 540 at level 10 saves and returns 540. Multi-player always returns 0.
	 */
	private int updateBestTime(){
		int bestTime = 0;
		
		if(gameState.numberOfPlayers == 1){
			switch(gameState.gameDifficulty){
			case 0:
			    bestTime = preferences.getInt("bestTimeEasy", 0);
				break;
			case 1:
				bestTime = preferences.getInt("bestTimeMedium", 0);
				break;
			case 2:
				bestTime = preferences.getInt("bestTimeHard", 0);
				break;
			}
			
			if(gameState.levelCounter == 10){
				if(bestTime == 0 || gameState.timeCounter < bestTime){
					bestTime = gameState.timeCounter;

					SharedPreferences.Editor editor = preferences.edit();
					switch(gameState.gameDifficulty){
					case 0:
						editor.putInt("bestTimeEasy", bestTime);
						break;
					case 1:
						editor.putInt("bestTimeMedium", bestTime);
						break;
					case 2:
						editor.putInt("bestTimeHard", bestTime);
						break;
					}
					editor.apply();
				}
			}
		}
		
		return bestTime;
	}
	
	/**
	 * Single player reports player one's move count; multi-player names the winner or lists tied
	 * players, 1-based. Example: winners [0, 2] give " 1, 3" inside the tie string.
	 */
	private String buildResultText(){
		String resultText;
		
		if(gameState.numberOfPlayers == 1){
			resultText = String.format(getResources().getString(R.string.gameMoves), gameState.playersScore[0]);
		}
		else {
			ArrayList<Integer> p = getWinnerIndices(); 
			
			if (p.size() == 1){
				resultText = String.format(getResources().getString(R.string.gameWinner), (p.get(0) + 1));
			} else {
				resultText = "";
				for (int i = 0; i < p.size(); i++){
					if (i != 0)
						resultText += ",";
					resultText += " " + (p.get(i) + 1);
				}
				
				resultText = String.format(getResources().getString(R.string.gameTie), resultText);
			}
		}

		return resultText;
	}

	/**
	 * When the flag is true the current board is kept as it is; when false, single player gets a
	 * new board for the current level and orientation while multi-player keeps its existing board.
	 */
	private void setupBoard(boolean orientationChange) {
	    
		if(!orientationChange)
			if(gameState.numberOfPlayers == 1){
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					switch(gameState.gameDifficulty){
					case 0:
						gameState.game = new MemoryHelper(easyGridSizes[gameState.levelCounter - 1][0],
								easyGridSizes[gameState.levelCounter - 1][1]);
						break;
					case 1:
						gameState.game = new MemoryHelper(mediumGridSizes[gameState.levelCounter - 1][0],
								mediumGridSizes[gameState.levelCounter - 1][1]);
						break;
					case 2:
						gameState.game = new MemoryHelper(hardGridSizes[gameState.levelCounter - 1][0],
								hardGridSizes[gameState.levelCounter - 1][1]);
						break;
					}
				} else {
					switch(gameState.gameDifficulty){
					case 0:
						gameState.game = new MemoryHelper(easyGridSizes[gameState.levelCounter - 1][1],
								easyGridSizes[gameState.levelCounter - 1][0]);
						break;
					case 1:
						gameState.game = new MemoryHelper(mediumGridSizes[gameState.levelCounter - 1][1],
								mediumGridSizes[gameState.levelCounter - 1][0]);
						break;
					case 2:
						gameState.game = new MemoryHelper(hardGridSizes[gameState.levelCounter - 1][1],
								hardGridSizes[gameState.levelCounter - 1][0]);
						break;
					}
				}
			}
		
		// A fresh helper each call keeps it bound to the current difficulty and client.
		gameHelper = new GameHelper();
		gameHelper.init(this, gameState.gameType, gameState.gameDifficulty, mGoogleApiClient);
		
		// The board requires a listener, but these callbacks do nothing here.
		GameListener listener = new GameListener() {
			
			@Override
			public void gameStarted(MemoryHelper game) {
			}
		
			@Override
			public void gameResumed(MemoryHelper game) {
			}
		
			@Override
			public void gamePaused(MemoryHelper game) {
			}
		
			@Override
			public void gameOver(MemoryHelper game) {
			}
		};
		gameState.game.setListener(listener); 
		    
	    // The view takes the shared state and sound manager, so it reads and changes the same
	    // scores and board.
	    mMemView.init(gameState, soundManager, easyGridSizes);	
		// Hidden until after layout so it never draws at the wrong size.
		mMemView.setVisibility(View.INVISIBLE);
		final AnimatorSet zoomin = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_memory_view);
		zoomin.setTarget(mMemView);
	
		// Posted so it runs after the layout pass, when getWidth and getHeight are real;
		// onSizeChanged is called by hand to make the view recompute for that size before it is
		// shown and zoomed in.
		mMemView.post(new Runnable(){
			@Override
            public void run() {
	    		mMemView.onSizeChanged(mMemView.getWidth(), mMemView.getHeight(), mMemView.getWidth(), mMemView.getHeight());
	    		mMemView.invalidate();
	    		
	    		mMemView.setVisibility(View.VISIBLE);
				zoomin.start();
            }
		});
	}

	/**
	 * Shows the first nrOfPlayers panels and hides the rest; the level panel is shown only for one
	 * player.
	 */
	private void showPlayerPanels(int nrOfPlayers){
    	for (int i = 0; i < 4; i++) {
    		if(i < nrOfPlayers)
    			findViewById(playerViewIds[i]).setVisibility(View.VISIBLE);
    		else
    			findViewById(playerViewIds[i]).setVisibility(View.GONE);
		}
    	if(nrOfPlayers == 1)    		
    		findViewById(R.id.level).setVisibility(View.VISIBLE);
    	else    		
    		findViewById(R.id.level).setVisibility(View.GONE);
	}
	
	/**
	 * Same window as showWin but shown at once and without the win sound; it passes player one's
	 * score whatever the player count.
	 */
	private void showFinishedGameWindow(){
		gameHelper.showWinWindowAtOnce(gameState.playersScore[0],
				gameState.numberOfPlayers,
				buildResultText(),
				gameState.timeCounter,
				updateBestTime(),
				gameState.levelCounter);
	}
    
    /**
     * Only single player has a clock; multi-player hides it and never counts time.
     */
    private void startTimer(){
    	final LinearLayout clock = (LinearLayout)findViewById(R.id.clock);
    	final TextView clockValue = (TextView)findViewById(R.id.clock_value);
    	if(gameState.numberOfPlayers == 1){
    		gameState.timerControl = true;
    		clock.setVisibility(View.VISIBLE);
    		timerRunnable = new Runnable() {
        		@Override
        		public void run() {
        			// Each tick adds one second, redraws the clock and reposts itself only while
        			// timerControl is still true, so clearing the flag ends the chain.
        			if(gameState.timerControl){
        		        gameState.timeCounter++;
        				clockValue.setText(String.format("%02d:%02d:%02d",
        						gameState.timeCounter / 3600,
        			            gameState.timeCounter / 60 % 60,
        			    		gameState.timeCounter % 60));
        		        timerHandler.postDelayed(timerRunnable, 1000);
        			}
        		}
        	};

    		timerHandler.postDelayed(timerRunnable, 1000);
    	} else {
    		clock.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Raises the active player's score by one and redraws it together with the level label.
	 */
	public void incScore(){ 
		gameState.playersScore[gameState.activePlayer]++;
    	((TextView)findViewById(playerScoreIds[gameState.activePlayer])).setText(gameState.playersScore[gameState.activePlayer] + "");
		((TextView)findViewById(R.id.level_value)).setText(gameState.levelCounter + "");
	}	
	
	/**
	 * Greys every name and drops the active highlight, then whitens each player tied for the top
	 * score.
	 */
	public void markWinner(){
		ArrayList<Integer> p = getWinnerIndices(); 

		for (int i = 0; i < 4; i++){
			((TextView)findViewById(playerTextIds[i])).setTextColor(0xFFAAAAAA);
			((TextView)findViewById(playerTextIds[i])).setBackgroundResource(0);
		}
		for (int i = 0; i < p.size(); i++){
			((TextView)findViewById(playerTextIds[p.get(i)])).setTextColor(Color.WHITE);
		}	
	}
		
	/**
	 * Cycles through active players only; with three players the order is 0, 1, 2, 0.
	 */
	public void nextPlayer() {
		if (gameState.activePlayer < gameState.numberOfPlayers - 1)
			gameState.activePlayer++;
		else
			gameState.activePlayer = 0;
	}
    
    /**
     * Both new and stopped players start at minimum volume and fade in, which avoids a sudden loud
     * start.
     */
    public void playBkgSound(String name) {
		if(bkgPlayer == null){
			bkgPlayer = LoopedPlayer.create(this, name, true);
			bkgPlayer.setMinPlayerVolume();
			bkgPlayer.start();
			bkgPlayer.fadeIn();
		} else if(!bkgPlayer.isPlaying()){
			bkgPlayer.setMinPlayerVolume();
			bkgPlayer.start();
			bkgPlayer.fadeIn();
		}
    	
    }

    public void releaseBkgSound() {
    	if (bkgPlayer != null){
			bkgPlayer.release();
    		bkgPlayer = null;
    	}
    }
    
    /**
     * Redraws all four score slots and the level label from the state without changing it.
     */
    public void restoreScorePlayers(){
		for (int i = 0; i < 4; i++) {
	    	((TextView)findViewById(playerScoreIds[i])).setText(gameState.playersScore[i] + "");
		}
		((TextView)findViewById(R.id.level_value)).setText(gameState.levelCounter + "");
    }
	
	/**
	 * Note the parameter order is height before width. Example: a 200 by 100 source into 100 by
	 * 100 gives xScale 0.5, yScale 1, scale 1, a 200 by 100 target at left -50, so 50 pixels are
	 * cropped from each side.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Compute the scaling factors to fit the new height and width, respectively.
		// To cover the final image, the final scaling will be the bigger 
		// of these two.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the source bitmap will now
		// be
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		// Finally, we create a new bitmap of the specified size and draw our new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}
	
	/**
	 * Overwrites only the active player's score.
	 */
	public void setScore(int score){
		gameState.playersScore[gameState.activePlayer] = score;
		((TextView)findViewById(playerScoreIds[gameState.activePlayer])).setText(gameState.playersScore[gameState.activePlayer] + "");
		((TextView)findViewById(R.id.level_value)).setText(gameState.levelCounter + "");
	}
	
	/**
	 * The active player's name gets the blue highlight and white text; the others are reset to
	 * grey with no background.
	 */
	public void showActivePlayer(){
		for (int i = 0; i < 4; i++) {
			if(i == gameState.activePlayer){
				((TextView)findViewById(playerTextIds[i])).setBackgroundResource(R.drawable.blue_window);
				((TextView)findViewById(playerTextIds[i])).setTextColor(Color.WHITE);
			}
			else {
				((TextView)findViewById(playerTextIds[i])).setBackgroundResource(0);
				((TextView)findViewById(playerTextIds[i])).setTextColor(0xFFAAAAAA);
			}
		}
	}
	
	public void showAndHidePictureWithLevelNumber(int level) {
		// Shown only in single player and on Jelly Bean or later; the picture is the drawable
		// named "level" plus the level number.
		if(gameState.numberOfPlayers == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			int id;
			final RecyclingImageView levelPicture = (RecyclingImageView)findViewById(R.id.level_nr);
			
			id = getResources().getIdentifier("level"+level, "drawable", getPackageName());
			levelPicture.setBackgroundResource(id);
			levelPicture.setVisibility(View.VISIBLE);
			
			AnimatorSet zoomin = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_level);
			zoomin.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					
					// Clearing the background when the animation ends releases the picture and
					// hides the view again.
					levelPicture.setBackgroundResource(0);
					levelPicture.setVisibility(View.GONE);
				}
			});
			zoomin.setTarget(levelPicture);
			zoomin.start();
		}
	}
	
	/**
	 * Plays the win sound, then opens the win window; updateBestTime may save a new record as part
	 * of building it.
	 */
	public void showWin(){
		soundManager.playWinSound();

		gameHelper.showWinWindow(gameState.playersScore[0],
				gameState.numberOfPlayers,
				buildResultText(),
				gameState.timeCounter,
				updateBestTime(),
				gameState.levelCounter);
	}

    public void stopBkgSound() {
    	if (bkgPlayer != null){
			// The player is only stopped, not released, so playBkgSound restarts it through its
			// not-playing branch.
			bkgPlayer.stop();
   	}
    }
    
	public void stopTimer(){
		// The flag is cleared first so a tick already running does not repost itself, then any
		// pending tick is removed.
		gameState.timerControl = false;
		if(timerRunnable != null)
			timerHandler.removeCallbacks(timerRunnable);
		timerRunnable = null;
	}
	
	public void zeroScorePlayers(){
		for (int i = 0; i < 4; i++) {
			// In single player the first slot is kept, so the move count carries over from level
			// to level; every other slot is reset.
			if(!(i == 0 && gameState.numberOfPlayers == 1))
				gameState.playersScore[i] = 0;

			((TextView)findViewById(playerScoreIds[i])).setText(gameState.playersScore[i] + ""); 
		}
		((TextView)findViewById(R.id.level_value)).setText(gameState.levelCounter + "");
	}
	
	@Override
	public void onConnected(@Nullable Bundle connectionHint) {
		// Remembered in the state so later starts reconnect automatically.
		gameState.signInClicked = true;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Ignores further failures while a resolution is already in progress.
		if (mResolvingConnectionFailure) return;

		// Resolution is tried only for a player who asked to sign in, and the flag is cleared so a
		// failure does not loop on the next start.
		if (gameState.signInClicked) {
			gameState.signInClicked = false;
		    mResolvingConnectionFailure = true;
		    // Uses request code 9001; if no resolution could be started the guard is lifted so
		    // later failures are handled again.
		    if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, result, 
		        9001, getString(R.string.signin_other_error))) {
		        mResolvingConnectionFailure = false;
	        }
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once after any suspension.
		mGoogleApiClient.connect();
	}
}
