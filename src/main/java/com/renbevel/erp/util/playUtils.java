/*
 * Plays one of four raw sound clips through a single shared static MediaPlayer. Each method
 * releases the previous player, which cuts off any clip still playing, then creates and starts a
 * new one.
 */
package com.renbevel.erp.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.renbevel.erp.R;

public class playUtils
{
	/**
	 * Only the most recently created player is kept; each play call releases and replaces it.
	 */
	static MediaPlayer	mMediaPlayer;

	public static void playDakachenggong (Context context)
	{
		try
		{
			if (mMediaPlayer != null) mMediaPlayer.release();
			// MediaPlayer.create returns null when creation fails; start then throws, the empty
			// catch swallows it, and the field stays null for the next call.
			mMediaPlayer = MediaPlayer.create(context, R.raw.dakachenggong);
			mMediaPlayer.start();
		}
		catch (Exception e)
		{
		}
	}

	public static void playDakashibai (Context context)
	{
		try
		{
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(context, R.raw.dakashibai);
			mMediaPlayer.start();
		}
		catch (Exception e)
		{
		}
	}

	public static void playBuzaidakafanwei (Context context)
	{

		try
		{
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(context, R.raw.buzaidakanwei);
			mMediaPlayer.start();
		}
		catch (Exception e)
		{
		}
	}

	public static void playChongxindaka (Context context)
	{
		try
		{
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(context, R.raw.qingchongxindaka);
			mMediaPlayer.start();
		}
		catch (Exception e)
		{
		}

	}
}
