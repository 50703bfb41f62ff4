/*
 * Prepares a MediaPlayer for a stream URL in the background and starts playback on the main
 * thread. A ProgressBar is shown while this runs, and CompletedCallback reports start, completion
 * or error. execute takes two strings: the URL, and a mode in which "source_open" plays the URL
 * directly while any other value first resolves it with getDirectLink. The constructor resets the
 * player, so one player can be reused by successive Player tasks.
 */
package com.teldetro.downloader.media;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Player extends AsyncTask<String, Void, Boolean> {
    
    private MediaPlayer mediaPlayer;
    private ProgressBar mProgess;
    private CompletedCallback mListener;
    
    public Player(MediaPlayer mPlayer, ProgressBar mProgess, CompletedCallback listener) {

        this.mediaPlayer = mPlayer;
        this.mProgess = mProgess;
        this.mListener = listener;
            
        // A playing player is stopped, and any player is reset, since setDataSource on a player that
        // is not idle (paused, say) throws IllegalStateException, which ends in onError.
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
        }

    }

    @Override
    protected Boolean doInBackground(String... arg0) {

        Boolean prepared = false;

        try {
        	if (arg0[1].equals("source_open")){
        		  mediaPlayer.setDataSource(arg0[0]);
        	}
        	else {
	            String response = getDirectLink(arg0[0]);
	            // A null link means getDirectLink failed; returning false leads to onError.
	            if(response==null)
	            	return false;
	            mediaPlayer.setDataSource(response);
        	}
          mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the player is returned to idle before the listener is told, so a
				// later Player can call setDataSource on it.
				mediaPlayer.stop();
	            mediaPlayer.reset();
				mListener.onCompleted();
				
			}
		});

          // prepare blocks until the stream is ready, which is why it runs here on the background
          // thread and not on the main thread.
          mediaPlayer.prepare();

          prepared = true;
          
        } catch (IllegalArgumentException e) {
          prepared = false;
          e.printStackTrace();
        } catch (SecurityException e) {
          prepared = false;
          e.printStackTrace();
        } catch (IllegalStateException e) {
          prepared = false;
          e.printStackTrace();
        } catch (IOException e) {
          prepared = false;
          e.printStackTrace();
        }

        return prepared;
        
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The spinner is hidden on both outcomes, and start is called only after prepare
        // succeeded.
        mProgess.setVisibility(View.INVISIBLE);

        if (result) {
          mediaPlayer.start();
          mListener.onStart();
        } else {
          mListener.onError();
        }
      }
      
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        mProgess.setVisibility(View.VISIBLE);
      }
      
      // Resolves the redirect target without following it
      public static String getDirectLink(String urlstr){

    	  String response = null;
    	  HttpURLConnection connection = null;

    	  try{
    	    URL url = new URL(urlstr); 
    	    connection = (HttpURLConnection) url.openConnection();
    		connection.setInstanceFollowRedirects(false);
    	    connection.setUseCaches (false);
    	    // No output: on Android it would turn the GET into a POST.
    	    connection.setDoOutput(false);
    	    connection.setDoInput(true);
    	    connection.setConnectTimeout(5000);
    	    connection.setRequestMethod("GET");

    	    // getResponseCode sends the request and waits for the headers. The status is not
    	    // checked, so any response that carries a Location header succeeds.
    	    connection.getResponseCode();
    	    response = connection.getHeaderField("Location").replace(" ","%20");    	    

    	  } catch(Exception e){
    	    e.printStackTrace();
    	  } finally {
    	    if (connection != null)
    	      connection.disconnect();
    	  }

    	  return response;

    	}
      
      public interface CompletedCallback {

    	  void onStart();
          void onCompleted();
          void onError();
      }
}
