/*
 * Prepares the app's SQLite files on local storage: it creates the database folder, copies every
 * .db file from the root of the APK assets into AppConstants.databasePath, and reports whether
 * those files are present and non-empty. copyDatabases creates missing parent folders itself, so
 * createFolders is not required before it. hasDatabases and fileExists only look at file sizes on
 * disk, while isDataReady hands the final check to DatabaseHelper.
 */
package com.jalnonex.Snow2day;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.util.AppMessages;
import com.jalnonex.Snow2day.util.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	private Context appContext;
	public AssetCopier(Context appContext){

		this.appContext=appContext;
		Snow2dayApp context=(Snow2dayApp)appContext.getApplicationContext();

	}
	
	 
	     
	/**
	 * Copies in 1024-byte chunks, writing only the count each read returned, until read gives -1
	 * at end of stream; neither stream is closed here, so the caller closes both.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
	    	
	        byte[] buffer = new byte[1024];
	        int read;
	        while((read = in.read(buffer)) != -1){
	          out.write(buffer, 0, read);
	        }		
	    }
	 public boolean hasDatabases() {
	 		
	    	// File.length() is 0 for a missing file, so a missing database and an empty one both
	    	// make this return false; both files need content for true.
	    	File stat = new File(AppConstants.databasePath + "datos_estaticos.db");
	    	File light = new File(AppConstants.databasePath + "datos_light.db");
	    	
	    	AppMessages.log(" Tamanio estaticos :"+stat.length());
			AppMessages.log(" Tamanio lights :"+light.length());
	    	
	    	if(stat.length()==0 ||light.length()==0){
	    		AppMessages.log("NO EXISTE ESTATICOS.db o LIGHT.DB");
	    	return false;
	    	}
	    	else {
	    		AppMessages.log(" EXISTEN ESTATICOS.db Y LIGHT.DB");
	    	return true;
	    	}	    		
	    
	    }
	 
	 
	 public static boolean fileExists(String fileName){
			
			File phyFile = new File(AppConstants.databasePath + fileName);
	
			// An existing but empty file counts as absent.
			if ((phyFile.exists())&&(phyFile.length()>0))
				{
				return true;
				}
			else
			{
			return false;
			}

		}
	
	 public void createFolders(){
		 AppMessages.log("SdData.builtMainFolders()");
			File base = new File(AppConstants.databasePath);
			base.mkdirs();
	 }
	 
	public boolean copyDatabases(Context context) {

		AppMessages.log("SdData > CopyAssets...");

		AssetManager assetManager = context.getAssets();
	    String[] files = null;
	    
	    
		try {
	        // obtener los ficheros....
			files = assetManager.list("");
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	return false;
	    }
	    
	    
	    for(String filename : files) {
	    	
	    	 
	      if (filename.endsWith(".db")){
	    			try {
					    InputStream in = assetManager.open(filename);
					    // The name is appended directly, so databasePath must end with a
					    // separator.
					    File outFile = new File(AppConstants.databasePath + filename);
	                     if (!(outFile).exists()) {
	                        (outFile).getParentFile().mkdirs();
	                        (outFile).createNewFile();
	                          }
					    // FileOutputStream truncates, so an existing copy is overwritten on every
					    // call.
					    OutputStream out = new FileOutputStream(AppConstants.databasePath +filename);
					    AppMessages.log("Copiando fichero... " + filename);
					    copyStream(in, out);
					    in.close();
					    out.flush();
					    out.close();
				    } catch(IOException e) {
				    	e.printStackTrace();
				    	// The first failed copy ends the loop with false; files copied before it
				    	// stay on disk.
				    	return false;
				    }  
	      }	        
	    } 
		
	    return true;

	}
	
	public boolean isDataReady(DatabaseHelper DBHelper){
			
		if (DBHelper.isDatabaseValid()){
			
			return true;
		}else	
		return false;
	}

}
