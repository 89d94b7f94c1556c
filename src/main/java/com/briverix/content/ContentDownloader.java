/*
 * Fetches five fixed zip archives over HTTP into the app's external storage folder, then expands
 * them into a content tree, advancing one shared ProgressDialog through both phases. downloadAll
 * must run first, since unpackContent reads the archives back from the same MobileXPRT folder. A
 * download is skipped when a file of the expected byte count is already there, and the bar still
 * advances by that count, so its total is the same either way.
 */
package com.briverix.content;

import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ContentDownloader {


	public static String baseUrl = "http://content.example/v2.0/";

	public static final String[] fileNames = {"XPRTContentfaces.zip", "XPRTContentAlbum.zip", "XPRTContentPersonalMedia.zip", "XPRTContentfilesforvideo.zip", "XPRTContentfiles.zip"};

	/**
	 * Parallel to fileNames by index: expectedSizes[i] is the length a complete copy of
	 * fileNames[i] must have for its download to be skipped.
	 */
	public static final long[] expectedSizes = {2276942, 60743597, 173557797, 0, 327801};

	/**
	 * Filled by downloadFile with boxed Long values, which the Long cast there relies on.
	 */
	public static Map sizeByFileName = new HashMap();

	private String storageDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + "com.briverix" + "/";

	/**
	 * Grows only with bytes actually downloaded by this instance and is never reset.
	 */
	int downloadedBytes = 0;


	public ContentDownloader(){

	}


	/**
	 * destPath must end with a separator, because entry names are appended to it directly, and
	 * only its last folder level is created. Returns false on the first IOException; the dialog,
	 * if given, advances by uncompressed bytes written.
	 */
	private boolean unpackZip(ProgressDialog progressdialog, String destPath, String sourcePath) {       
		byte[] buffer;
		String FILENAME = "";

		InputStream is;
		ZipInputStream zis;
		try 
		{
			String filename;
			is = new FileInputStream(sourcePath);
			zis = new ZipInputStream(new BufferedInputStream(is));          
			ZipEntry ze;

			File targetDir = new File(destPath);
			if(!targetDir.isDirectory()){
				targetDir.mkdir();
			}

			Log.i("unpackFromZipFile", "Inside unpackZip");
			while ((ze = zis.getNextEntry()) != null) 
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				buffer = new byte[1024 * 1024];
				int count;             

				filename = ze.getName();
				FILENAME = destPath + filename;

				// skip entries that would be written outside the target directory
				if(!new File(FILENAME).getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)){
					// For example an entry named ../x.jpg resolves one level above destPath, fails
					// the prefix test and is not written.
					zis.closeEntry();
					continue;
				}

				FileOutputStream fout = new FileOutputStream(FILENAME);

				Log.i("unpackFromZipFile", "Inside unpackZip " + FILENAME);

				while((count = zis.read(buffer)) != -1) 
				{
					baos.write(buffer, 0, count);
					byte[] bs = baos.toByteArray();
					fout.write(bs);
					baos.reset();
					if(progressdialog != null){
						progressdialog.incrementProgressBy(count);
					}
				}

				fout.close(); 
				zis.closeEntry();
			}

			Log.i("unpackFromZipFile", "outside unpackZip");
			zis.close();  
		} 
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Failures other than a malformed URL propagate to downloadAll; every other path returns true.
	 */
	private boolean downloadFile(ProgressDialog progressDialog, String urlPath, String toLocation) throws IOException {
		System.out.println("inside downloadfiles");

		for(int i=0;i<fileNames.length;i++){
			sizeByFileName.put(fileNames[i], expectedSizes[i]);
		}

		// The map key is the text after the last slash, e.g. XPRTContentAlbum.zip with expected
		// size 60743597; a name missing from the map gives null, which always downloads.
		String fileName = toLocation.substring(toLocation.lastIndexOf("/") + 1 );
		Long size = (Long) (sizeByFileName.get(fileName));
		System.out.println("from map, fileName = " + fileName + " size = " + size);

		// skip the download when a complete copy of the file is already present
		if(new File(toLocation).exists() && size != null && new File(toLocation).length() == size){

			// This path calls the dialog without a null check, so callers must pass one.
			progressDialog.incrementProgressBy(size.intValue());

		}else {

			System.out.println("starting download for " + fileName);

			int count;
			URL url;
			byte buffer[] = new byte[1024 * 1024]; 

			HttpURLConnection conn = null;

			try {

				url = new URL(urlPath);
				conn = (HttpURLConnection) url.openConnection();

				InputStream input = new BufferedInputStream(conn.getInputStream());
				// A partial file left by an earlier attempt is overwritten from the start, not
				// resumed.
				FileOutputStream output = new FileOutputStream(toLocation);
				while ((count = input.read(buffer)) > 0) {
					output.write(buffer, 0, count);
					downloadedBytes = downloadedBytes + count;
					if(progressDialog != null){
						progressDialog.incrementProgressBy(count);
					}
				}
				output.close();
				input.close();

			}catch(MalformedURLException e){

				conn.disconnect();
				return true;
			}catch (Exception e) {

				throw e;

			}finally{

				conn.disconnect();

			}

		}

		return true;              
	}

	/**
	 * Downloads in fileNames order; the first exception skips all remaining archives and makes the
	 * result false.
	 */
	public boolean downloadAll(ProgressDialog progressDialog){

		boolean success = true;

		try {
			this.downloadFile(progressDialog, baseUrl + fileNames[0], storageDir + "/MobileXPRT/" + fileNames[0]);
			this.downloadFile(progressDialog, baseUrl + fileNames[1], storageDir + "/MobileXPRT/" + fileNames[1]);
			this.downloadFile(progressDialog, baseUrl + fileNames[2], storageDir + "/MobileXPRT/" + fileNames[2]);
			this.downloadFile(progressDialog, baseUrl + fileNames[3], storageDir + "/MobileXPRT/" + fileNames[3]);
			this.downloadFile(progressDialog, baseUrl + fileNames[4], storageDir + "/MobileXPRT/" + fileNames[4]);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(baseUrl + " URL cannot be connected");
			success = false;
		} 

		return success;

	}

	/**
	 * Unpacks fileNames[4] into content/ first, creating the folder that the later single-level
	 * mkdir calls need as a parent. fileNames[2] is expanded twice, into PersonalMedia and
	 * PersonalMediaOrig, and &= does not short-circuit, so every unpack runs even after a failure.
	 */
	public boolean unpackContent(ProgressDialog progressDialog){
		boolean unpacked = this.unpackZip(progressDialog, storageDir + "/MobileXPRT/" + "content" + "/", storageDir + "/MobileXPRT/" + fileNames[4]);
		unpacked &= this.unpackZip(progressDialog, storageDir + "/MobileXPRT/" + "content/" + "faces" + "/", storageDir + "/MobileXPRT/" + fileNames[0]);
		unpacked &= this.unpackZip(progressDialog, storageDir + "/MobileXPRT/" + "content/" + "Album" + "/", storageDir + "/MobileXPRT/" + fileNames[1]);
		unpacked &= this.unpackZip(progressDialog, storageDir + "/MobileXPRT/" + "content/" + "PersonalMedia" + "/", storageDir + "/MobileXPRT/" + fileNames[2]);        
		unpacked &= this.unpackZip(progressDialog, storageDir + "/MobileXPRT/" + "content/" + "PersonalMediaOrig" + "/", storageDir + "/MobileXPRT/" + fileNames[2]);
		// Dismissed here, so progressDialog must not be null.
		progressDialog.dismiss();
		return unpacked;
	}

}
