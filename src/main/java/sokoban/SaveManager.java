package sokoban;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps the player's name, the start and play counters and every level in one record store
 * between runs. With no store yet, the first start opens on Help and takes its levels from
 * /levels.txt, one level a line: its width, a space and the digits that Level.parseLevel reads.
 */
public final class SaveManager
{
	private static final String STORE_NAME = "sokoban";

	private static String name = "";
	/** Starts before this one; save counts this start too. */
	private static int numRunnings = 0;
	private static int playings = 0;

	public static void init()
	{
		try
		{
			byte[] data = null;
			try
			{
				RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
				data = store.getRecord(1);
				store.closeRecordStore();
			}
			catch (RecordStoreNotFoundException e)
			{
				// The first start: there is no store yet.
			}
			if (data != null)
			{
				load(new DataInputStream(new ByteArrayInputStream(data)));
				return;
			}
			GameScreen.setMode(24);
			String[] lines = split(readText(SaveManager.class.getResourceAsStream("/levels.txt")), '\n');
			for (int i = 0; i < lines.length; i++)
			{
				String[] fields = split(lines[i].trim(), ' ');
				if (fields.length == 2)
				{
					LevelManager.addLevel(new Level(null, null, 1000000, 1000000, null, true,
							Integer.parseInt(fields[0]), fields[1]), 0);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("SaveManager.init: " + e.toString());
		}
	}

	private static void load(DataInputStream in) throws IOException
	{
		// The name comes first, since each Level gives its best score the player's name.
		name = in.readUTF();
		numRunnings = in.readInt();
		playings = in.readInt();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			String text = in.readUTF();
			int width = in.readInt();
			String author = orNull(in.readUTF());
			String authorCountry = orNull(in.readUTF());
			int bestMoves = in.readInt();
			int bestSeconds = in.readInt();
			HighScore worldBest = null;
			if (in.readBoolean())
			{
				worldBest = new HighScore(in.readInt(), in.readInt(), in.readUTF(), in.readUTF());
			}
			Level level = new Level(author, authorCountry, bestMoves, bestSeconds, worldBest, in.readBoolean(),
					width, text);
			boolean solved = in.readBoolean();
			LevelManager.setLevel(level, i, in.readInt(), in.readInt());
			if (solved)
			{
				level.markSolved();
			}
		}
	}

	public static void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(name);
			out.writeInt(numRunnings + 1);
			out.writeInt(playings);
			int count = 0;
			while (LevelManager.getLevel(count) != null)
			{
				count++;
			}
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				Level level = LevelManager.getLevel(i);
				out.writeUTF(level.toText());
				out.writeInt(level.countEmptyColumns());
				out.writeUTF(level.getAuthor());
				out.writeUTF(level.getAuthorCountry());
				out.writeInt(level.getBestMoves());
				out.writeInt(level.getBestSeconds());
				HighScore worldBest = level.getWorldBest(0);
				out.writeBoolean(worldBest != null);
				if (worldBest != null)
				{
					out.writeInt(worldBest.getMoves());
					out.writeInt(worldBest.getSeconds());
					out.writeUTF(worldBest.getName());
					out.writeUTF(worldBest.getFlagCode());
				}
				out.writeBoolean(level.isUnlocked());
				out.writeBoolean(level.isSolved());
				out.writeInt(level.getServerNumber());
				out.writeInt(level.getSelection());
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("SaveManager.save: " + e.toString());
		}
	}

	public static String getName()
	{
		return name;
	}

	public static void setName(String newName)
	{
		name = newName;
	}

	/** The country part of the phone's locale in lower case, "gb" for "en-GB", or "unk". */
	public static String getCountryCode()
	{
		String locale = System.getProperty("microedition.locale");
		if (locale != null && locale.length() >= 5)
		{
			return locale.substring(3, 5).toLowerCase();
		}
		return "unk";
	}

	public static void incrementPlayings()
	{
		playings++;
	}

	public static int getNumRunnings()
	{
		return numRunnings;
	}

	private static String orNull(String s)
	{
		return (s.length() == 0) ? null : s;
	}

	/** Reads a stream to its end as UTF-8 text and closes it. */
	static String readText(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0; c = in.read())
		{
			bytes.write(c);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/** The parts of text between separators; an empty text has none. */
	static String[] split(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf(separator, start);
			if (end < 0)
			{
				end = text.length();
			}
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
