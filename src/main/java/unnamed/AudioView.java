/*
 * Plays a media source named by the "FileName" attribute once the widget is marked ready. A
 * "resource:" name is opened as a class-path stream, a name containing "://" is handed to run on a
 * new thread, and any other name is resolved to a resource id whose bytes come from the midlet.
 * Each path that creates a player realizes it, sets its loop count to -1, then prefetches and
 * starts it. Lifecycle callbacks start, stop or close that shared player field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class AudioView extends BaseWidget implements PlayerListener, Runnable
{

	/**
	 * Shared by loadMedia, run and the lifecycle methods; null until a source is loaded and again
	 * after reset.
	 */
	public Player player;

	/**
	 * Set only for URL sources, just before run is started on a new thread.
	 */
	private String mediaLocation;

	public AudioView(ExecActor parent)
	{
		super(parent);
	}

	public final void setText(String text)
	{
	}

	public void markReady()
	{
		super.markReady();
		loadMedia();
	}

	public void run()
	{
		try
		{
			// Runs on the thread started by loadMedia; an IO or media failure is printed and
			// leaves no started player.
			player = Manager.createPlayer(mediaLocation);
			player.realize();
			setReady(true);

			player.prefetch();
			player.start();
		}
		catch (IOException | MediaException e)
		{
			e.printStackTrace();
		}
	}

	public void setReady(boolean addListener)
			throws MediaException
	{
		// A loop count of -1 makes the player repeat indefinitely.
		player.setLoopCount(-1);
	}

	public final void markIdle()
	{
		try
		{
			if (player != null)
			{
				player.close();
			}
			super.markIdle();
		}
		catch (Exception e)
		{}
	}

	public final void onTimer(int id, long arg)
	{
		// Restarts a player that is not in the STARTED state, then sets state to 2 whether or not
		// start succeeded.
		if (player!=null && player.getState() != Player.STARTED)
		{
			try
			{
				player.start();
			}
			catch (MediaException e)
			{}
		}
		super.state = 2;
	}

	public void markDone()
	{
		if (player != null)
		{
			player.close();
		}
		super.markDone();
	}

	public final void markActive()
	{
		// Resumes playback only when the base state is 4 and a player exists, before the base
		// transition runs.
		if (super.state == 4 && player != null)
		{
			try
			{
				player.start();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
		super.markActive();
	}

	public final void markPaused()
	{
		// Only in state 2 does pausing stop the player and reach the base method; in any other
		// state the call does nothing.
		if (super.state == 2)
		{
			if (player != null)
			{
				try
				{
					player.stop();
				}
				catch (MediaException e)
				{
					e.printStackTrace();
				}
			}
			super.markPaused();
		}
	}

	public final void reset()
	{
		if (player != null)
		{
			player.close();
			// Unlike markIdle and markDone, reset also clears the field, so later calls see no
			// player.
			player = null;
		}
		super.reset();
	}

	private static String mimeTypeFor(String fileName)
	{
		String contentType = "";

		// Takes the text from the last dot, lower-cased: "Song.MP3" gives ".mp3" and so
		// "audio/mpeg". An unknown extension yields the empty string.
		String extension = fileName.substring(fileName.lastIndexOf('.')).
				toLowerCase();
		if (extension.equals(".wav"))
		{
			contentType = "audio/x-wav";
		}
		else if (extension.equals(".mp3"))
		{
			contentType = "audio/mpeg";
		}
		else if (extension.equals(".mid"))
		{
			contentType = "audio/midi";
		}
		else if (extension.equals(".tone"))
		{
			contentType = "audio/x-tone-seq";
		}
		else if (extension.equals(".au"))
		{
			contentType = "audio/basic";
		}
		else if (extension.equals(".3gp"))
		{
			contentType = "video/3gpp";
		}
		else if (extension.equals(".mpg") || extension.equals(".avi"))
		{
			contentType = "video/mpeg";
		}
		else if (extension.equals(".txt"))
		{
			contentType = "audio/x-txt";
		}
		else if (extension.equals(".gif"))
		{
			contentType = "image/gif";
		}

		return contentType;
	}

	private void loadMedia()
	{
		String fileName = super.registry.getAttribute("FileName");

		try
		{
			synchronized (this)
			{
				// The name is template-expanded, the 9-character "resource:" prefix is stripped,
				// and the rest is opened from the class path.
				if (fileName.startsWith("resource:"))
				{
					fileName = super.registry.expandTemplate(fileName, this,
						null);
					InputStream in = this.getClass().
							getResourceAsStream(fileName.substring(9));

					String contentType = mimeTypeFor(fileName);

					// A previous player that is not yet closed is released before being replaced.
					if (player != null && player.getState() != Player.CLOSED)
					{
						player.deallocate();
						player.close();
					}
					player = Manager.createPlayer(in, contentType);
					// Only GIF content gets the listener, which rewinds playback at end of media.
					if (contentType.equals("image/gif"))
					{
						player.addPlayerListener(this);
					}
				}
				else
				{
					// URL sources leave the lock and return here; run creates and starts the
					// player on its own thread.
					if (fileName.indexOf("://") != -1)
					{
						mediaLocation = fileName;
						new Thread(this).start();
						return;
					}

					// A result of -1 means the name could not be resolved, and no player is made.
					int resId = super.registry.resolveResourceId(fileName, this);
					if (resId != -1)
					{
						byte[] data = super.registry.document.midlet.
							getResource(resId);
						if (data != null)
						{
							try
							{
								ByteArrayInputStream bis = new ByteArrayInputStream(data);
								// Bytes from this path are always opened as "image/gif" with the
								// rewind listener.
								player = Manager.createPlayer(bis, "image/gif");
								player.addPlayerListener(this);
								bis.close();
							}
							catch (Exception e)
							{} // ignore exceptions
						}
					}
				}
			}

			// Skipped when no source produced a player; an exception anywhere in loading is
			// printed.
			if (player != null)
			{
				player.realize();
				setReady(false);

				player.prefetch();
				player.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void playerUpdate(final Player player, String event,
							 Object eventData)
	{
		// Matches by identity against the END_OF_MEDIA constant; the field's player is then
		// rewound to time 0 and restarted, giving a loop.
		if (event == PlayerListener.END_OF_MEDIA)
		{
			try
			{
				this.player.setMediaTime(0);
				this.player.start();
			}
			catch (MediaException e)
			{
				System.err.println(e);
			}
		}
	}
}
