package com.galvoria.loong.gtvm;

import android.util.Log;

import com.galvoria.loong.LoongActivity;
import com.talritia.loong.ui.UIContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The form scripts' virtual machine and the game's record store.
 * 
 * The script interpreter is a plain stand-in: no script and no script compiler exist, so a form
 * gets no script side. setUiContainer is kept, and execute and call run nothing (call returns
 * null, which no caller reads). A VM is made for each form opened with a script name.
 * 
 * The record store is real: each record is a file named after it in the folder "rms" of the
 * app's private files (LoongActivity.instance.getFilesDir()), holding the record's bytes as
 * they are.
 */
public class GTVM
{

	private UIContainer uiContainer;

	/**
	 * The name of the script the form was opened with (the UI panel's createFromFile).
	 */
	private String scriptName;

	public GTVM(String scriptName)
	{
		this.scriptName = scriptName;
	}

	public void setUiContainer(UIContainer uiContainer)
	{
		this.uiContainer = uiContainer;
	}

	/**
	 * Entry 0 is the form's init, entry 2 its packet handler.
	 */
	public void execute(int entry)
	{
	}

	public Object call(String function, int argc, Object[] args)
	{
		return null;
	}

	private static File getRMSFile(String name)
	{
		// name is used as the file name as it stands, so each record is one file in rms.
		return new File(new File(LoongActivity.instance.getFilesDir(), "rms"), name);
	}

	public static void saveRMSFile(String name, byte[] data)
	{
		File file = getRMSFile(name);
		// Creates rms on the first save. A failure here shows up as the IOException of the open
		// below.
		file.getParentFile().mkdirs();
		try
		{
			// FileOutputStream truncates the file, so a save replaces the whole record.
			OutputStream os = new FileOutputStream(file);
			try
			{
				os.write(data);
			} finally
			{
				os.close();
			}
		} catch (IOException e)
		{
			// A failed save is only logged; the caller is not told.
			Log.e("GTVM", "save " + name, e);
		}
	}

	/**
	 * The record's bytes, or null when it was never saved or cannot be read.
	 */
	public static byte[] loadRMSFile(String name)
	{
		File file = getRMSFile(name);
		// A record never saved returns null without logging.
		if (!file.exists())
			return null;
		try
		{
			InputStream is = new FileInputStream(file);
			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// Stops when read returns -1 at end of file. An empty record gives an empty array,
				// not null.
				while ((n = is.read(buf)) > 0)
					bos.write(buf, 0, n);
				return bos.toByteArray();
			} finally
			{
				is.close();
			}
		} catch (IOException e)
		{
			Log.e("GTVM", "load " + name, e);
			return null;
		}
	}
}
