package sokoban;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

/**
 * The game's online client. It submits records and new levels and downloads the leaderboard and
 * new levels from the server that the JAD attribute Sokoban-Server names. Each call does its
 * network work on a thread of its own, then hands the answer to the display's event thread, which
 * sets the mode that the menu paints.
 */
public final class StatusBar implements Runnable
{
	// The two submits match the pending actions of GameMenuCanvas.requestSubmit.
	private static final int SUBMIT_LEVEL = 1, SUBMIT_RECORD = 2, LEADERBOARD = 3, LEVELS = 4;

	/** False once the phone has refused network access in this run. */
	private static boolean networkAllowed = true;
	/** The transfer in progress; abort clears it, so an aborted answer changes nothing. */
	private static StatusBar current = null;

	private final Sokoban midlet;
	private int task;
	private String path;
	private String body;
	private HttpConnection connection;
	/** The HTTP status, -1 when the transfer failed and -2 when network access was refused. */
	private int status;
	private String answer;

	public StatusBar(Sokoban midlet)
	{
		this.midlet = midlet;
	}

	private StatusBar(Sokoban midlet, int task, String path, String body)
	{
		this.midlet = midlet;
		this.task = task;
		this.path = path;
		this.body = body;
	}

	/** False, with nothing sent, while the player has no name. */
	public final boolean submitRecord(int levelIndex)
	{
		if (SaveManager.getName().length() == 0)
		{
			return false;
		}
		Level level = LevelManager.getLevel(levelIndex);
		start(SUBMIT_RECORD, "record", (levelIndex + 1) + "\n" + level.getBestMoves() + "\n"
				+ level.getBestSeconds() + "\n" + player());
		return true;
	}

	/** False, with nothing sent, while the player has no name. */
	public final boolean submitLevel(int width, String text)
	{
		if (SaveManager.getName().length() == 0)
		{
			return false;
		}
		start(SUBMIT_LEVEL, "level", width + "\n" + text + "\n" + player());
		return true;
	}

	public final void downloadLeaderboard()
	{
		start(LEADERBOARD, "leaderboard", null);
	}

	public final void downloadLevels()
	{
		start(LEVELS, "levels?after=" + LevelManager.getLastServerNumber(), null);
	}

	public static void abort()
	{
		StatusBar transfer = current;
		current = null;
		if (transfer != null)
		{
			transfer.close();
		}
	}

	public static boolean canConnect()
	{
		return networkAllowed;
	}

	private static String player()
	{
		return SaveManager.getName() + "\n" + SaveManager.getCountryCode() + "\n" + Sokoban.getSMSC();
	}

	private void start(int task, String path, String body)
	{
		current = new StatusBar(midlet, task, path, body);
		new Thread(current).start();
	}

	public final void run()
	{
		try
		{
			connection = (HttpConnection) Connector.open(midlet.getAppProperty("Sokoban-Server") + path);
			if (body != null)
			{
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			status = connection.getResponseCode();
			if (status == HttpConnection.HTTP_OK)
			{
				answer = SaveManager.readText(connection.openInputStream());
			}
		}
		catch (SecurityException e)
		{
			status = -2;
		}
		catch (Exception e)
		{
			status = -1;
		}
		close();
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				finish();
			}
		});
	}

	private void close()
	{
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	/** Runs on the event thread, so it never meets a button press halfway. */
	private void finish()
	{
		if (current != this)
		{
			return;
		}
		current = null;
		boolean submit = task == SUBMIT_RECORD || task == SUBMIT_LEVEL;
		if (status == -2)
		{
			networkAllowed = false;
			GameScreen.getMenu().setReturnScreen(submit ? 1 : 11);
			GameScreen.setMode(9);
		}
		else if (submit)
		{
			if (status == HttpConnection.HTTP_OK)
			{
				GameScreen.setMode(7);
			}
			else if (status == HttpConnection.HTTP_CONFLICT)
			{
				// The name belongs to another player: the next chosen name submits again.
				GameMenuCanvas.requestSubmit(task);
				GameScreen.setMode(8);
			}
			else
			{
				GameScreen.setMode(6);
			}
		}
		else
		{
			try
			{
				if (status != HttpConnection.HTTP_OK)
				{
					throw new IllegalStateException();
				}
				// One row a line, its fields split by tabs.
				String[] lines = SaveManager.split(answer, '\n');
				for (int i = 0; i < lines.length; i++)
				{
					String[] f = SaveManager.split(lines[i], '\t');
					if (task == LEADERBOARD)
					{
						// level number, rank, moves, seconds, name, country
						LevelManager.recordScore(Integer.parseInt(f[0]) - 1, Integer.parseInt(f[2]),
								Integer.parseInt(f[3]), Integer.parseInt(f[1]), f[4], f[5]);
					}
					else
					{
						// server number, width, text, author, country
						LevelManager.addLevel(new Level(f[3], f[4], 1000000, 1000000, null, true,
								Integer.parseInt(f[1]), f[2]), Integer.parseInt(f[0]));
					}
				}
				if (task == LEADERBOARD)
				{
					GameMenuCanvas.showRecords();
				}
				else
				{
					SaveManager.save();
					GameScreen.getMenu().setDownloadCount(lines.length);
				}
			}
			catch (RuntimeException e)
			{
				GameScreen.setMode(task == LEADERBOARD ? 13 : 16);
			}
		}
		GameScreen.requestRepaint();
	}
}
