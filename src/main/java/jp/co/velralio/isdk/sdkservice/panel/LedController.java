/*
 * Drives two LED entries under /sys/class/leds by writing "1" or "0" to their brightness file. The
 * constructor first makes sure each LED directory and its four control files exist, creates any
 * that are missing with default contents, and logs an error if that fails. The on/off methods pick
 * the LED by its index in directPaths and always write filePaths[0]. All file access goes through
 * the inner FileOperation, which reports failure by its return value and never throws.
 */
package jp.co.velralio.isdk.sdkservice.panel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Controller of the LEDs.
 */
public class LedController {
	private static final String PREFIX = "PNL:LCR:";
	private static final String TAG = "SdkServ";
	/**
	 * Index 0 is used by the home methods and index 1 by the back/menu methods; each entry ends in
	 * "/" so file names can be appended directly.
	 */
	static final String[] directPaths = { 
		"/sys/class/leds/led3/",
		"/sys/class/leds/led5/"
	};
	/**
	 * The order matters: CreatFile's switch picks each file's default by its index here.
	 */
	static final String[] filePaths = { "brightness", "trigger", "delay_on", "delay_off" };
	static final String ON = "1";
	static final String OFF = "0";
	FileOperation fo = new FileOperation();

	/** 
	 * constructor.
	 */
	public LedController() {
		// A failure is only logged; the object is still built, and later writes are still
		// attempted.
		boolean isCreatFile = CreatFile(directPaths, filePaths);
		if (!isCreatFile) {
			Log.e(TAG,PREFIX + "Unable Creat File");
		}
	}

	/** 
	 * on the home led
	 */
	public boolean onHomeLed() {
		File file = new File(directPaths[0] + filePaths[0]);
		// True only if the write completed; an IOException yields false.
		Boolean iswrite = fo.writeFile(file, ON);
		return iswrite;
	}

	/** 
	 * off the home led
	 */
	public boolean offHomeLed() {
		File file = new File(directPaths[0] + filePaths[0]);
		Boolean iswrite = fo.writeFile(file, OFF);
		return iswrite;
	}

	/** 
	 * on the back/menu led
	 */
	public boolean onBMLed() {
		File file = new File(directPaths[1] + filePaths[0]);
		Boolean iswrite = fo.writeFile(file, ON);
		return iswrite;
	}

	/** 
	 * off the back/menu led
	 */
	public boolean offBMLed() {
		File file = new File(directPaths[1] + filePaths[0]);
		Boolean iswrite = fo.writeFile(file, OFF);
		return iswrite;
	}

	/** 
	 * create file
	 */
	public boolean CreatFile(String[] directPaths, String[] filePaths) {
		boolean isdirectSuccess = false;
		int i;
		int j;
		for (i = 0; i < directPaths.length; i++) {
			File direct = new File(directPaths[i]);
			// The first failed mkdirs ends the whole method, so later LED directories are left
			// unprepared.
			if (!direct.exists()) {
				isdirectSuccess = direct.mkdirs();
				if (!isdirectSuccess) {
					return false;
				}
			}
			for(j = 0; j < filePaths.length; j++) {
				File file = new File(directPaths[i] + filePaths[j]);
				// A directory sitting at a file path is deleted so a plain file can take its
				// place; File.delete removes only empty directories, and otherwise exists() stays
				// true and no file is created.
				if (file.isDirectory()) {
					file.delete();
				}
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						Log.w(TAG, PREFIX + "createNewFile," + e.toString());
						return false;
					}
					// Defaults are written only to files created just now, and existing files keep
					// their contents; for example j = 1 writes "none" to trigger and the other
					// three get "0".
					switch (j) {
					// default file_set	
					case 0: fo.writeFile(file, OFF); break; // brightness
					case 1: fo.writeFile(file, "none"); break; // trigger
					case 2: fo.writeFile(file, OFF); break; // delay_on
					case 3: fo.writeFile(file, OFF); break; // delay_off
					default: break;
					}
				}
			}
		}
		return true;
	}

	/** 
	 * read file and file operation
	 */
	public class FileOperation{
		/** 
		 * read file
		 */
		public String readFromFile(File file) {
		   StringBuffer sb = new StringBuffer();
		   try {
			   BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			   String line = br.readLine();
			   // Lines are joined without separators, so "1\n" reads back as "1"; after an
			   // IOException it returns whatever was read so far, possibly "".
			   while(line != null) {
			      sb.append(line);
			      line = br.readLine();
			   }
			   br.close();

		   } catch (IOException e) {
			   Log.w(TAG,PREFIX + "readFromFile," + e.toString());
		   }
		   return sb.toString();
		}

		/** 
		 * write file
		 */
		public Boolean writeFile(File file, String string) {
			try {
				// FileOutputStream truncates the file, so afterwards it holds only the new string.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
				bw.write(string);
				bw.close();
			} catch (IOException e) {
				Log.w(TAG, PREFIX + "writeFile," + e.toString());
				return false;
			}
			return true;
		}
	}
}
